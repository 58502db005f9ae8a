/*
 * Defines the event type strings for access, contact picking, contact loading and image saving,
 * and builds the payload that carries a set of contacts. Each name is a colon-separated string
 * that begins with contacts.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.helpers.ContactsJSONHelper;
import com.elsarix.extension.contacts.objects.Contact;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactsEvent
{
	// ACCESS
	
	public static String	ACCESS_GRANTED					= "contacts:access:granted";
	public static String	ACCESS_DENIED					= "contacts:access:denied";
	
	// PICKER
	
	public static String	CONTACT_SELECTED				= "contacts:contact:selected";
	public static String	CONTACTPICKER_CLOSED			= "contacts:contactpicker:closed";
	public static String	CONTACTPICKER_CANCEL			= "contacts:contactpicker:cancel";
	
	// LOADING
	
	public static String	GET_CONTACTS_ERROR				= "contacts:get:contacts:error";
	public static String	GET_CONTACTS					= "contacts:get:contacts:basic";
	public static String	GET_CONTACTS_EXTENDED			= "contacts:get:contacts:extended";
	public static String	GET_CONTACTS_MODIFIED			= "contacts:get:contacts:modified";
	
	// SAVING (IMAGES) 
	
	public static String	SAVE_IMAGES_COMPLETE			= "contacts:save:images:complete";
	public static String 	SAVE_IMAGES_ERROR				= "contacts:save:images:error";
	
	
	/**
	 * Format all the contacts passed in the map into one big JSON object
	 */
	public static String formatForEvent( HashMap<String, Contact> contactsMap )
		throws Exception
	{
		JSONObject jsonObj = new JSONObject();
		// The helper's array is wrapped under the single key contacts, so the result reads
		// {"contacts":[...]}. Any exception from the helper passes to the caller through the
		// throws clause.
		jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contactsMap ) );
		return jsonObj.toString();
	}
	
}
