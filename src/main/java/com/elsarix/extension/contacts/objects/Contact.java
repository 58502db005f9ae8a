/*
 * Holds one contact's data as public fields, alongside the string constants the JSON helper uses
 * as keys; the FRE helper writes literal strings matching several of them. Lists start empty, and
 * counts, timestamps and image size start at zero, so the serializers can loop over the lists
 * directly. addLinkedId keeps linkedIds free of duplicates and of the contact's own id.
 * validContact decides which contacts the helpers serialize at all.
 */
package com.elsarix.extension.contacts.objects;

import com.elsarix.extension.contacts.util.FREUtils;

import java.util.ArrayList;

public class Contact
{
		
	public static final String	TAG							= Contact.class.getSimpleName();
	
	public static final String 	CONTACT_ID 					= "contactId";
	public static final String 	PREFIX 						= "prefix";
	public static final String 	FIRST_NAME 					= "firstName";
	public static final String 	MIDDLE_NAME 				= "middleName";
	public static final String 	LAST_NAME 					= "lastName";
	public static final String 	NICKNAME 					= "nickName";
	public static final String 	SUFFIX 						= "suffix";
	public static final String 	FULL_NAME 					= "fullName";
	public static final String 	BIRTHDAY 					= "birthday";
	public static final String 	NOTE 						= "note";
	public static final String 	ORGANISATION 				= "organisation";
	public static final String	PHONE_COUNT					= "phoneCount";
	public static final String	EMAIL_COUNT					= "emailCount";
	public static final String	PHONES						= "phoneNumbers";
	public static final String	EMAILS						= "emailAddresses";
	public static final String	ADDRESSES					= "addresses";
	public static final String	DATES						= "dates";
	public static final String	WEBSITES					= "websites";
	public static final String	INSTANTMESSAGING			= "instantMessaging";
	
	public static final String	HASIMAGE					= "hasImage";
	public static final String	IMAGEWIDTH					= "imageWidth";
	public static final String	IMAGEHEIGHT					= "imageHeight";
	
	public static final String	ACCOUNT_NAME				= "accountName";
	public static final String	LINKED_IDS					= "linkedIds";
	
	public static final String	CREATIONDATE				= "creationDate";
	public static final String	MODIFICATIONDATE			= "modificationDate";

	
	
	public String					id;
	
	public String					firstName;
	public String					middleName;
	public String					lastName;
	public String					fullName;
	
	public String					prefix;
	public String					suffix;
	
	public String					nickName;
	public String					birthday;
	public String					note			= "";
	
	public ArrayList<ContactProperty>	emails		= new ArrayList<ContactProperty>();
	/**
	 * Kept apart from the size of emails, just as phoneCount is kept apart from phones. The
	 * serializers write both counts as set, without recomputing them from the lists.
	 */
	public int						emailCount		= 0;
	
	public ArrayList<ContactProperty>	phones		= new ArrayList<ContactProperty>();					
	public int 						phoneCount 		= 0;
	
	public String					organisationName		= "";
	public String					organisationTitle		= "";
	
	public ArrayList<Address>		addresses			= new ArrayList<Address>();
	
	public ArrayList<ContactDate> dates = new ArrayList<ContactDate>();
	
	public ArrayList<ContactProperty> websites = new ArrayList<ContactProperty>();
	
	public ArrayList<InstantMessageService> instantMessaging = new ArrayList<InstantMessageService>();
	
	public boolean					hasImage		= false;
	public int						imageWidth		= 0;
	public int						imageHeight		= 0;
	
	
	public ArrayList<String>		linkedIds = new ArrayList<String>();
	
	/**
	 * Zero means unset; the JSON helper omits these keys when they are 0.
	 */
	public long						creationDate 		= 0;
	public long						modificationDate	= 0;
	
	
	
	/**
	 * Scans the whole list without stopping early, ORing each comparison, then adds rawId only
	 * when it matches neither an existing entry nor this contact's id. For example, with id "3"
	 * and linkedIds ["5"], passing "5" or "3" changes nothing while "7" is appended. rawId must be
	 * non-null because equals is called on it.
	 */
	public void addLinkedId( String rawId )
	{
		boolean isDuplicate = false;
		for ( int i = 0; i < linkedIds.size(); i++) {
			isDuplicate |= rawId.equals( linkedIds.get(i) );
		}
		
		if ( !isDuplicate && !rawId.equals(id) ) {
			FREUtils.log( TAG, "[%s] %s %s -> addLinkedId( %s )", id, firstName, lastName, rawId );
			linkedIds.add( rawId );
		}
	}
	
	
	@Override
	public String toString()
	{
		return String.format( "[Contact(%s,%s,%s)]", firstName, middleName, lastName );	
	}
	
	/**
	 * Accepts a contact when at least one of fullName, firstName or lastName is non-null and
	 * non-empty; a middle name, phones or emails alone do not qualify. The contact itself must be
	 * non-null because its fields are read directly.
	 */
	public static Boolean validContact( Contact contact) {
		if ((contact.fullName != null && !contact.fullName.isEmpty()) 
			|| (contact.firstName != null && !contact.firstName.isEmpty()) 
			|| (contact.lastName != null && !contact.lastName.isEmpty())) 
		{
			return true;
		}
		return false;
	}

}
