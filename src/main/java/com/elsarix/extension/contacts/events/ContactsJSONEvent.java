/*
 * Names the event types for JSON contact loads and their error, and turns a contact map into their
 * payload string.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.helpers.ContactsJSONHelper;
import com.elsarix.extension.contacts.objects.Contact;

import java.util.HashMap;


public class ContactsJSONEvent
{
	public static String	GET_CONTACTS_JSON				= "contacts:get:contacts:json";
	public static String	GET_CONTACTS_MODIFIED_JSON		= "contacts:get:contacts:modified:json";
	public static String	GET_CONTACTS_JSON_ERROR			= "contacts:get:contacts:json:error";
	
	
	public static String formatForEvent( HashMap<String, Contact> contactsMap ) throws Exception
	{
		// Unlike ContactsEvent.formatForEvent, the array is returned bare, as [...], with no
		// wrapping object.
		return ContactsJSONHelper.contactsToJSONArray( contactsMap ).toString();
	}
	
	
}
