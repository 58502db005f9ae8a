/*
 * Moves the current camera device's focus point of interest to the doubles in the second and third
 * arguments and returns whether the device accepted it.
 */
package com.elsarix.extension.camera.functions.device.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class SetFocusPointOfInterestFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		boolean isSet = false;
		try
		{
			CameraContext ctx = (CameraContext) context;

			if (ctx.v)
			{
				args[0].getAsString();
				double x = 0, y = 0;
				// Read failures are dropped silently: if x fails both stay 0; if only y fails, x
				// keeps its value and y is 0. Either way the point is still sent.
				try
				{
					x = args[1].getAsDouble();
					y = args[2].getAsDouble();
				}
				catch (Exception e)
				{
					
				}
				
				ICameraDevice device = ctx.controller().getCurrentDevice();
				if (device != null  &&  device.parameters() != null)
				{
					isSet = device.parameters().setFocusPoint( x,y );
				}
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		// Kept apart from the main try so earlier failures still return false rather than null.
		try
		{
			result = FREObject.newObject( isSet );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
