/*
 * Answers an extension call asking whether the current camera device supports the exposure mode
 * named in the second argument, returning a Boolean. False comes back when ctx.v is false, no
 * device is current, or the device's parameters are null.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class IsExposureSupportedFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			CameraContext ctx = (CameraContext) context;

			boolean isSupported = false;
			if (ctx.v)
			{
				args[0].getAsString();
				String mode = args[1].getAsString();
				ICameraDevice device = ctx.controller().getCurrentDevice();
				if (device != null  &&  device.parameters() != null)
				{
					isSupported = device.parameters().isExposureSupported( mode );
				}
			}
			result = FREObject.newObject( isSupported );
		}
		catch (Exception e)
		{
			// Reached after a bad cast or argument read; result is still null, so the caller gets
			// null, not false.
			FREUtils.handleException( context, e );
		}
		return result;
	}

}
