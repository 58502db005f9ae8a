/*
 * Exposes a native function that builds a Contact from the caller's object and hands it to the
 * controller's addContactWithUI. It returns that call's boolean, false when the context is not
 * initialised, or null after an exception.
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

public class AddContactWithUIFunction implements FREFunction
{
	public static final String TAG = AddContactWithUIFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		boolean success = false;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			if (ctx.initialised)
			{
				Contact contact = new Contact();
				// The id is read as an int and kept as a decimal string. The organisation fields
				// are not copied on this path.
				contact.id = Integer.toString( args[0].getProperty("contactId").getAsInt() );
				contact.firstName  = args[0].getProperty("firstName").getAsString();
				contact.lastName   = args[0].getProperty("lastName").getAsString();
				contact.middleName = args[0].getProperty("middleName").getAsString();
				contact.fullName   = args[0].getProperty("fullName").getAsString();
				
				// The three arrays are converted into the Contact's own collections before the
				// controller sees the contact.
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("emailAddresses"), contact.emails );
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("phoneNumbers"), contact.phones );
				ContactsFREObjectHelper.convertAddressArray( (FREArray) args[0].getProperty("addresses"), contact.addresses );
				
				success = ctx.controller().addContactWithUI( contact );
			}
			
			result = FREObject.newObject(success);
		}
		catch (Exception e)
		{
			// After an exception, result is left null instead of false.
			FREUtils.handleException(context,e);
		}
		
		return result;
	}
	
}
