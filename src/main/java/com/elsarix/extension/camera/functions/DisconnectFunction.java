/*
 * Native handler that calls the controller's disconnect when ctx.v, set by VDKFunction, is true
 * and returns its Boolean result. It returns false when ctx.v is false, and null when an exception
 * reaches handleException.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class DisconnectFunction 
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			boolean success = false;
			if (ctx.v) success = ctx.controller().disconnect();
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
}
