/*
 * Exposes a native function that asks the controller to save one contact's image to a path and
 * returns its boolean.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class SaveContactImageFunction implements FREFunction
{
	public static String TAG = SaveContactImageFunction.class.getSimpleName();

	
	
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
				// The first argument is the contact id as an int and the second is the path
				// string. Both are read only once the context is initialised.
				int contactId = args[0].getAsInt();
				String path = args[1].getAsString();
				success = ctx.controller().saveContactImage( contactId, path );			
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
