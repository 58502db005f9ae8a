/*
 * Serializes Contact objects to org.json structures for sending as text. contactsToJSONArray
 * converts each map value through convertContactToJSONObject. That method writes every field under
 * the key constants declared on Contact and nests emails, phones, addresses, dates, websites,
 * instant messaging and linked ids as arrays. convertContactToJSONString wraps the result in a
 * string with a fallback. Only contacts passing Contact.validContact produce an object.
 */
package com.elsarix.extension.contacts.helpers;

import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsJSONHelper
{
	
	
	/**
	 * The map keys are used only to look up values. Array order follows HashMap iteration, which
	 * is unspecified, so callers should not rely on a contact's position.
	 */
	public static JSONArray contactsToJSONArray( HashMap<String,Contact> contacts ) throws Exception
	{
		JSONArray json = new JSONArray();
		for (String key : contacts.keySet()) 
		{
			json.put( convertContactToJSONObject( contacts.get(key) ) );
		}
		return json;
	}
	
	
	
	public static JSONObject convertContactToJSONObject( Contact contact ) throws Exception
	{
		JSONObject jobj = null;
		// A contact with no full, first or last name yields null instead of an object.
		if (Contact.validContact(contact))
		{
			jobj = new JSONObject();
			
			jobj.put( Contact.CONTACT_ID, contact.id );
			jobj.put( Contact.PREFIX, contact.prefix );
			jobj.put( Contact.FIRST_NAME, contact.firstName );
			jobj.put( Contact.MIDDLE_NAME, contact.middleName );
			jobj.put( Contact.LAST_NAME, contact.lastName );
			jobj.put( Contact.FULL_NAME, contact.fullName );
			
			jobj.put( Contact.NICKNAME, contact.nickName );
			jobj.put( Contact.SUFFIX, contact.suffix );
			
			jobj.put( Contact.BIRTHDAY, contact.birthday );
			jobj.put( Contact.NOTE, contact.note );
			
			jobj.put( Contact.PHONE_COUNT, contact.phoneCount );
			jobj.put( Contact.EMAIL_COUNT, contact.emailCount );
			
			JSONArray emails = new JSONArray();
			for (ContactProperty cprop : contact.emails) 
			{
				JSONObject jprop = new JSONObject();
				jprop.put( "isPrimary", cprop.isPrimary );
				jprop.put( "label", cprop.label );
				jprop.put( "value", cprop.value );
				emails.put( jprop );
			}
			jobj.put( Contact.EMAILS, emails );
			
			JSONArray phones = new JSONArray();
			for (ContactProperty cprop : contact.phones) 
			{
				JSONObject jprop = new JSONObject();
				jprop.put( "isPrimary", cprop.isPrimary );
				jprop.put( "label", cprop.label );
				jprop.put( "value", cprop.value );
				phones.put( jprop );
			}
			jobj.put( Contact.PHONES, phones );
			
			JSONObject organisation = new JSONObject();
			organisation.put("name", contact.organisationName);
			organisation.put("title", contact.organisationTitle);
			jobj.put(Contact.ORGANISATION, organisation);
			
			JSONArray addresses = new JSONArray();
			for (Address addressObj : contact.addresses) {
				JSONObject jaddress = new JSONObject();
				for (ContactProperty item : addressObj.properties) {
					// Address property labels become the keys, so the address shape depends on
					// which labels were stored. A repeated label keeps the later value because put
					// replaces an existing mapping.
					jaddress.put( item.label, item.value );
				}
				addresses.put( jaddress );
			}
			jobj.put( Contact.ADDRESSES, addresses );
			
			JSONArray dates = new JSONArray();
			for (ContactDate date : contact.dates) {
				JSONObject jdate = new JSONObject();
				jdate.put( "label", date.label );
				jdate.put( "value", date.dateString );
				dates.put( jdate );
			}
			jobj.put( Contact.DATES, dates );
			
			JSONArray websites = new JSONArray();
			for (ContactProperty item : contact.websites) {
				JSONObject website = new JSONObject();
				website.put( "isPrimary", item.isPrimary );
				website.put( "label", item.label );
				website.put( "value", item.value );
				websites.put( website );
			}
			jobj.put( Contact.WEBSITES, websites );
			
			JSONArray instantMessaging = new JSONArray();
			for (InstantMessageService item : contact.instantMessaging) {
				JSONObject service = new JSONObject();
				service.put( "service", item.service );
				service.put( "username", item.username );
				instantMessaging.put( service );
			}
			jobj.put( Contact.INSTANTMESSAGING, instantMessaging );
			
			jobj.put( Contact.HASIMAGE, contact.hasImage );
			jobj.put( Contact.IMAGEWIDTH, contact.imageWidth );
			jobj.put( Contact.IMAGEHEIGHT, contact.imageHeight );
			
			// Zero is treated as unset, so these keys are left out entirely rather than sent as 0.
			if (contact.creationDate != 0) {
				jobj.put( Contact.CREATIONDATE, contact.creationDate );
			}
			if (contact.modificationDate != 0) {
				jobj.put( Contact.MODIFICATIONDATE, contact.modificationDate );
			}
			
			JSONArray linkedIds = new JSONArray();
			for (String linkedId : contact.linkedIds) {
				linkedIds.put( linkedId );
			}
			jobj.put( Contact.LINKED_IDS, linkedIds );
			
		}
		return jobj;
	}	
	
	
	
	public static String convertContactToJSONString( Contact contact )
	{
		// For an invalid contact, convertContactToJSONObject returns null and toString then
		// throws. The empty catch leaves this "{}" default, and any exception while building the
		// object ends the same way.
		String s = "{}";
		try { 
			JSONObject jobj = convertContactToJSONObject( contact ); 
			s = jobj.toString();
		} catch (Exception e) {
		}
		return s;
	}
	
	

	
	
}
