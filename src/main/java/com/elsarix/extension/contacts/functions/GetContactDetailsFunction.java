/*
 * Exposes a native function that looks up one contact by id through the controller and returns it
 * as a JSON string.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.helpers.ContactsJSONHelper;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.util.FREUtils;

public class GetContactDetailsFunction implements FREFunction
{
	public static String TAG = GetContactDetailsFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			// The int argument is widened to long. It is read before the initialised check, so a
			// bad argument fails even when the context is not ready.
			long contactId = args[0].getAsInt();
			
			// {} is returned when the context is not initialised. The conversion below replaces it
			// otherwise.
			String jsonString = "{}";
			ContactsContext ctx = (ContactsContext) context;
			if (ctx.initialised)
			{
				Contact contact = ctx.controller().getContactDetails( contactId );
				jsonString = ContactsJSONHelper.convertContactToJSONString( contact );
			}
			
			result = FREObject.newObject( jsonString );
		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}
		
		return result;
	}
	
}
