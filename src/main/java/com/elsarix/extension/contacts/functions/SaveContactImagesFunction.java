/*
 * Exposes a native function that asks the controller to save contact images under one path and
 * returns its boolean.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class SaveContactImagesFunction implements FREFunction
{
	public static String TAG = SaveContactImagesFunction.class.getSimpleName();

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			boolean success = false;
			 
			if (ctx.initialised)
			{	
				// The single argument is the path string. The result is false when the context is
				// not initialised and null after an exception.
				String path = args[0].getAsString();
				success = ctx.controller().saveContactImages( path );			
			}

			result = FREObject.newObject( success );
			
		}
		catch ( Exception e)
		{
			FREUtils.handleException(e);
		}

		return result;
	}
	
}
