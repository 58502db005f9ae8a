/*
 * Native handler that returns the controller's authorisation status string for the permission type
 * in args[0] and logs that status. When ctx.v is false it returns unknown and does not read args.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class AuthorisationStatusFunction
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
		
			String status = "unknown";
			if (ctx.v)
			{
				String type = args[0].getAsString();
				status = ctx.controller().authorisationStatus(type);
				FREUtils.log(AuthorisationStatusFunction.class.getSimpleName(), "status=%s", status );
			}
			
			result = FREObject.newObject( status );
		}
		catch (Exception e)
		{
			// This overload of handleException takes no context, and result stays null.
			FREUtils.handleException( e );
		}
		
		return result;
	}
	
}
