/*
 * Exposes a native function that converts every contact held in the controller's map into an
 * object for the caller and returns them as one array. Contacts that fail to convert are left out.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.helpers.ContactsFREObjectHelper;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.util.FREUtils;

import java.util.HashMap;

public class GetLoadedContactsFunction implements FREFunction
{
	public static String TAG = GetLoadedContactsFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log(TAG, "call");
		
		ContactsContext ctx = (ContactsContext) context;
		HashMap<String,Contact> contactsMap = ctx.controller().getContacts();
		
		FREArray contacts = null;
		try
		{
			// The array is created before the loop, so an exception partway through still returns
			// the entries added so far.
			contacts = FREArray.newArray(0);
			
			int i = 0;
			// HashMap iteration order is unspecified, so the array order need not match load
			// order.
			for (String key : contactsMap.keySet()) 
			{			
				Contact contact = contactsMap.get( key );
				
				FREObject freContact = ContactsFREObjectHelper.convertContactToFREObject( contact );
				// Null conversions are skipped and i advances only on success, keeping indices
				// contiguous. With three contacts of which the middle one fails, the array has
				// length 2.
				if (freContact != null)
				{
					contacts.setLength( i+1 );
					contacts.setObjectAt( i, freContact );
					i++;
				}			
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}
		
		return contacts;
	}
	

}
