/*
 * Native handler that returns a fixed one-element String vector holding jpeg. It never consults
 * the controller or ctx.v.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * 
 * <p><code>public static function availableImageFormats () : Vector.<String></code></p>
 *
 * <p>jpeg</p>
 * 
 */
public class GetAvailableImageFormatsFunction
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREArray result = null;
		try
		{
			FREObject formatString = null;
			formatString = FREObject.newObject( "jpeg" );  
			
			// The String type, length 1 and a fixed flag of false make an ActionScript
			// Vector.<String>, and slot 0 is set next.
			result = FREArray.newArray("String", 1, false );
			result.setObjectAt(0, formatString);
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );		
		}
		return result;		
	}
}
