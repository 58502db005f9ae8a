/*
 * Converts between ActionScript objects passed through the AIR native extension interface and the
 * Contact model, in both directions. convertPropertyArray reads an array of {isPrimary, label,
 * value} objects into ContactProperty entries. convertAddressArray reuses it for each address's
 * nested "properties" array, appending to lists the caller supplies. convertContactToFREObject
 * goes the other way: it builds a plain Object whose keys mostly match the key strings in Contact,
 * but only for contacts that pass Contact.validContact.
 */
package com.elsarix.extension.contacts.helpers;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;

import java.util.ArrayList;

public class ContactsFREObjectHelper
{
	
	
	/**
	 * Appends to destination rather than replacing it, so entries already in the list are kept. A
	 * failure reading any element propagates as an exception and leaves the entries added so far
	 * in destination.
	 */
	public static void convertPropertyArray( FREArray propertyArray, ArrayList<ContactProperty> destination ) throws Exception
	{
		for (int i = 0; i < propertyArray.getLength(); ++i)
		{
			FREObject propObj = propertyArray.getObjectAt(i);
			ContactProperty property = new ContactProperty();
			property.isPrimary = propObj.getProperty("isPrimary").getAsBool();
			property.label = propObj.getProperty("label").getAsString();
			property.value = propObj.getProperty("value").getAsString(); 
			destination.add( property );
		}
	}
	
	
	public static void convertAddressArray( FREArray propertyArray, ArrayList<Address> destination ) throws Exception
	{
		for (int i = 0; i < propertyArray.getLength(); ++i)
		{
			FREObject propObj = propertyArray.getObjectAt(i);
			
			Address address = new Address();
			
			// Only the nested "properties" array of each element is read. Its labels later become
			// the keys of the address object when the contact is sent back.
			convertPropertyArray( (FREArray) propObj.getProperty("properties"), address.properties );
			
			destination.add( address );
		}
	}
	
	
	public static FREObject convertContactToFREObject( Contact contact ) throws Exception
	{
		// Stays null for a contact with no full, first or last name, so callers must handle a null
		// result.
		FREObject freContact = null;
		if (Contact.validContact(contact)) {
			freContact = FREObject.newObject("Object", null);
			freContact.setProperty("contactId", FREObject.newObject(contact.id));
			freContact.setProperty("fullName", FREObject.newObject(contact.fullName));
			freContact.setProperty("firstName", FREObject.newObject(contact.firstName));
			freContact.setProperty("middleName", FREObject.newObject(contact.middleName));
			freContact.setProperty("lastName", FREObject.newObject(contact.lastName));
			freContact.setProperty("birthday", FREObject.newObject(contact.birthday));
			freContact.setProperty("phoneCount", FREObject.newObject(contact.phoneCount));
			freContact.setProperty("emailCount", FREObject.newObject(contact.emailCount));

			// The array is sized up front to the list length and filled by index, which is why i
			// is reset to zero before each list.
			FREArray emails = FREArray.newArray(0);
			int i = 0;
			emails.setLength(contact.emails.size());

			for (ContactProperty item : contact.emails) {
				FREObject email = FREObject.newObject("Object", null);

				email.setProperty("isPrimary", FREObject.newObject(item.isPrimary));
				email.setProperty("label", FREObject.newObject(item.label));
				email.setProperty("value", FREObject.newObject(item.value));
				emails.setObjectAt(i, email);
				i++;
			}
			freContact.setProperty("emailAddresses", emails);

			FREArray phones = FREArray.newArray(0);
			i = 0;
			phones.setLength(contact.phones.size());

			for (ContactProperty item : contact.phones) {
				FREObject curr = FREObject.newObject("Object", null);
				curr.setProperty("isPrimary", FREObject.newObject(item.isPrimary));
				curr.setProperty("label", FREObject.newObject(item.label));
				curr.setProperty("value", FREObject.newObject(item.value));
				phones.setObjectAt(i, curr);
				i++;
			}
			freContact.setProperty("phoneNumbers", phones);

			FREObject organisation = FREObject.newObject("Object", null);
			organisation.setProperty("name", FREObject.newObject(contact.organisationName));
			organisation.setProperty("title", FREObject.newObject(contact.organisationTitle));
			freContact.setProperty("organisation", organisation);

			FREArray addresses = FREArray.newArray(0);
			addresses.setLength(contact.addresses.size());
			i = 0;
			for (Address address : contact.addresses) {
				FREObject addressObject = FREObject.newObject("Object", null);
				
				// Each property label becomes a key on the address object, so two properties
				// sharing a label leave only the later value.
				for (ContactProperty item : address.properties) {
					addressObject.setProperty(item.label, FREObject.newObject(item.value));
				}
				
				addresses.setObjectAt(i, addressObject);
				i++;
			}
			freContact.setProperty("addresses", addresses);
			
			freContact.setProperty("hasImage", FREObject.newObject( contact.hasImage ) );
			freContact.setProperty("imageWidth", FREObject.newObject( contact.imageWidth ) );
			freContact.setProperty("imageHeight", FREObject.newObject( contact.imageHeight ) );

		}
		return freContact;
	}

}
