/*
 * Native handler that passes the permission type in args[0] to the controller's
 * requestAuthorisation and returns its Boolean result. When ctx.v is false it returns false and
 * does not read args.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class RequestAuthorisationFunction
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
		
			boolean success = false;
			if (ctx.v)
			{
				String type = args[0].getAsString();
				success = ctx.controller().requestAuthorisation( type );
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			// On an exception, null is returned instead of a Boolean.
			FREUtils.handleException( e );
		}
		
		return result;
	}
	
}
