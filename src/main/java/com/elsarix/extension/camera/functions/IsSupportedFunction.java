package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * 
 * <p><code>public static function get isSupported() : Boolean</code></p>
 *
 * <p>Indicates whether the device can work with the camera.</p>
 * 
 */
public class IsSupportedFunction 
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			// This call does not check ctx.v, so the controller is queried whatever
			// VDKFunction set. A failure leaves the result null.
			boolean isSupported = ctx.controller().isSupported();
			result = FREObject.newObject( isSupported );
			
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );		
		}
		
		return result;
	}
	
}
