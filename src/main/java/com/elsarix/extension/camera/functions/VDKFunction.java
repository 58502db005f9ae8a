package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.camera.CameraContext;

public class VDKFunction
	implements FREFunction
{
	@Override
	public FREObject call( final FREContext context, final FREObject[] args )
	{
		FREObject result = null;
		
		// Stays false unless VDK.v completes. The inner catch swallows argument or call failures,
		// so false can still be returned.
		Boolean success = false;
		try
		{
			try
			{
				String key = args[0].getAsString();
				int    id  = args[1].getAsInt();
				
				success = VDK.v( context.getActivity(), key, id );
			}
			catch (Exception e)
			{ }
			
			result = FREObject.newObject( success.booleanValue() );
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			// Runs even when building the result fails, so ctx.v always reflects this call;
			// the other functions gate on it.
			CameraContext ctx = (CameraContext)context;
			ctx.v = success;
		}
		
		return result;
	}
	

}
