/*
 * Exposes a native function that copies the fields of a contact object from the caller into a new
 * Contact and asks the context's controller to add it. The controller's boolean outcome goes back
 * as an FREObject. If the context is not initialised, the controller is never called and false is
 * returned.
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

public class AddContactFunction implements FREFunction
{
	public static final String TAG = AddContactFunction.class.getSimpleName();
	
	
	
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
				// contactId is read as an int and stored as its decimal string, so 42 becomes
				// "42". A failure reading this or any later property ends in the catch and leaves
				// the result null.
				contact.id = Integer.toString( args[0].getProperty("contactId").getAsInt() );
				contact.firstName  = args[0].getProperty("firstName").getAsString();
				contact.lastName   = args[0].getProperty("lastName").getAsString();
				contact.middleName = args[0].getProperty("middleName").getAsString();
				contact.fullName   = args[0].getProperty("fullName").getAsString();
				
				// organisation must be an object holding title and name. AddContactWithUIFunction
				// does not read it.
				FREObject organisation = args[0].getProperty("organisation");
				contact.organisationTitle = organisation.getProperty("title").getAsString();
				contact.organisationName = organisation.getProperty("name").getAsString();
				
				// Emails, phones and addresses are converted into the Contact's own collections
				// rather than returned.
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("emailAddresses"), contact.emails );
				ContactsFREObjectHelper.convertPropertyArray( (FREArray) args[0].getProperty("phoneNumbers"), contact.phones );
				ContactsFREObjectHelper.convertAddressArray( (FREArray) args[0].getProperty("addresses"), contact.addresses );
				
				success = ctx.controller().addContact( contact );
			}
			
			result = FREObject.newObject(success);
		}
		catch (Exception e)
		{
			// On an exception the result stays null, not false, so a failure gives a different
			// value from a refused add.
			FREUtils.handleException(context,e);
		}
		
		return result;
	}
	
}
