/*
 * Sets the current camera device's flash mode to the string in the second argument, passed
 * unchanged, and returns whether the device reported success.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class SetFlashModeFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		boolean set = false;
		try
		{
			CameraContext ctx = (CameraContext) context;
			if (ctx.v)
			{
				args[0].getAsString();
				String flashMode = "";
				try
				{
					flashMode = args[1].getAsString();
				}
				catch (Exception e)
				{
					// An unreadable mode is reported but not fatal: flashMode stays the empty
					// string and that is still passed to setFlashMode.
					FREUtils.handleException( context, e );
				}
				
				ICameraDevice device = ctx.controller().getCurrentDevice();
				if (device != null  &&  device.parameters() != null)
				{
					set = device.parameters().setFlashMode( flashMode );
				}
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		// Kept apart from the main try so a failed cast, read or device call still returns false
		// instead of null.
		try
		{
			result = FREObject.newObject( set );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
