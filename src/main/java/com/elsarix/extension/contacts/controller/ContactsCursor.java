/*
 * Folds rows of the ContactsContract Data table into Contact objects held in a map keyed by
 * contact id. Each row is one data item tagged with a mime type. Both methods walk the cursor from
 * its first row, branch on that mime type, and write into the Contact that
 * ContactsController.getContact returns for the row's id, so many rows build up one entry.
 * processBasicContacts keeps names, phone and email counts, the birthday and the photo size, while
 * processExtendedContacts also fills the phone, email, date, address, website and messaging lists,
 * the organisation, nickname, note and linked raw ids. Neither method closes the cursor, and the
 * cursor must project every column the matching branch reads.
 */
package com.elsarix.extension.contacts.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;
import com.elsarix.extension.contacts.util.FREUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ContactsCursor 
{
	public static final String TAG = ContactsCursor.class.getSimpleName();
	
	
	/**
	 * Each row has its own try, so a row that throws is reported through FREUtils.handleException
	 * and the scan moves on to the next row. Counts grow by one per row: three phone rows for one
	 * contact add 3 to its phoneCount. Single-valued fields such as the name parts are
	 * overwritten, so the last matching row wins.
	 */
	public static void processBasicContacts( Cursor cursor, HashMap<String,Contact> contacts )
	{
		try
		{
			// An empty cursor adds nothing.
			if (!cursor.moveToFirst()) return;
			do
			{
				try
				{
				
					String
							contactId = cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID)),
							mime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
	
					// Every field set below is written onto the entry for this contact id,
					// obtained through ContactsController.getContact with the shared map.
					Contact contact = ContactsController.getContact( contactId, contacts );
				
					//
					//	Process information:
					//
					if (mime.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) 
					{
						contact.prefix = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.PREFIX));
						contact.fullName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));				
						contact.firstName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
						contact.middleName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
						contact.lastName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
						contact.suffix = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
					} 
					else if (mime.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) 
					{
						contact.phoneCount++;
					}
					else if (mime.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) 
					{
						contact.emailCount++;
					}
					else if (mime.equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE))
					{
						// Only birthday events are kept in this pass and every other event type is
						// ignored. If a contact has several birthday rows, the last one read is
						// kept.
						int eventType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE));
						if ( eventType == CommonDataKinds.Event.TYPE_BIRTHDAY )
						{
							contact.birthday = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.START_DATE));	
						}
					}
					else if (mime.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
					{
						byte[] photoBlob = cursor.getBlob(cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO));
						if ( photoBlob != null )
						{
							contact.hasImage = true;
							
						    final InputStream is = new ByteArrayInputStream(photoBlob);
					        final BitmapFactory.Options options = new BitmapFactory.Options();
					        // With inJustDecodeBounds set, decodeStream allocates no pixels and
					        // only fills outWidth and outHeight. For bytes it cannot decode, those
					        // stay at -1. A later photo row for the same contact overwrites these
					        // sizes.
					        options.inJustDecodeBounds = true;
					        BitmapFactory.decodeStream(is, null, options);
							contact.imageHeight = options.outHeight;
							contact.imageWidth = options.outWidth;
							
						}
					}
					
					
				} 
				catch (Exception e) 
				{
					FREUtils.handleException( e );
				}
			} 
			while (cursor.moveToNext());
			
		} 
		catch (Exception e) 
		{
			FREUtils.handleException(e);
		}
	}

	

	
	@SuppressLint("InlinedApi")
	public static void processExtendedContacts( Cursor cursor, HashMap<String,Contact> contacts, ContentResolver cr )
	{
		try
		{
			// An empty cursor adds nothing.
			if (!cursor.moveToFirst()) return;
			do
			{
				String
						contactId = cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID)),
						rawId = cursor.getString(cursor.getColumnIndex(Data.RAW_CONTACT_ID)),
						mime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
				// Used only in the log line below. The list branches parse IS_PRIMARY again
				// themselves.
				boolean	isPrimary = cursor.getInt(cursor.getColumnIndex(Data.IS_PRIMARY)) != 0;

				FREUtils.log( TAG, "CURSOR: %s :: %s [%b]", contactId, mime, isPrimary );
				
				// Unlike processBasicContacts there is no per-row try here. An exception on any
				// row ends the whole scan, and rows already read stay applied to the map.
				Contact contact = ContactsController.getContact( contactId, contacts );
				
				//
				//	Process information:
				//
				if (mime.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
				{
					contact.prefix = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.PREFIX));
					contact.fullName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));				
					contact.firstName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
					contact.middleName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME));
					contact.lastName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
					contact.suffix = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
					
			        // CONTACT_LAST_UPDATED_TIMESTAMP exists only from API 18 (JELLY_BEAN_MR2),
			        // which is also why the InlinedApi lint is suppressed. On older devices
			        // modificationDate is left as it was.
			        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
			        {
			        	contact.modificationDate = cursor.getLong(cursor.getColumnIndex(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
			        }		        
				} 
				else if (mime.equals(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) 
				{
					contact.nickName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Nickname.NAME));
				}
				else if (mime.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) 
				{ 
					// IS_PRIMARY is read as text and parsed, and any non-zero value marks the
					// entry primary.
					int  primaryValue = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Data.IS_PRIMARY)));
					int  phoneType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
					String phoneLabel = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.LABEL));
					// Needs ContactsExtension.context to hold an activity for its resources.
					// Standard types give the platform's localized name, and TYPE_CUSTOM gives
					// phoneLabel.
					CharSequence phoneName = CommonDataKinds.Phone.getTypeLabel(ContactsExtension.context.getActivity().getResources(), phoneType, phoneLabel);
					
					ContactProperty p = new ContactProperty();
					p.value = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));        					
					p.label = phoneName.toString();
					p.isPrimary = ( primaryValue != 0 );
					
					contact.phones.add( p );
					// The count follows the list size here rather than being incremented, so it
					// equals the number of phone rows seen for this contact.
					contact.phoneCount = contact.phones.size();
				}
				else if (mime.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) 
				{
					int  primaryValue = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Data.IS_PRIMARY)));
					int  emailType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email.TYPE));
					String emailLabel = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.LABEL));
					CharSequence emailName = CommonDataKinds.Email.getTypeLabel(ContactsExtension.context.getActivity().getResources(), emailType, emailLabel);

					ContactProperty p = new ContactProperty();
					p.value = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.ADDRESS));        					
					p.label = emailName.toString();
					p.isPrimary = ( primaryValue != 0 );
					
					contact.emails.add( p );
					contact.emailCount = contact.emails.size();
				}
				else if (mime.equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE))
				{
					int eventType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE));
					// A birthday goes to contact.birthday, where the last row wins. Any other
					// event is appended to dates: an anniversary row becomes a ContactDate
					// labelled "Anniversary" holding START_DATE as read.
					if ( eventType == CommonDataKinds.Event.TYPE_BIRTHDAY )
					{
						contact.birthday = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.START_DATE));	
					}
					else							
					{
						ContactDate d = new ContactDate();
						d.label 		= getEventTypeLabel( 	cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE)),
																cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.LABEL)) );
						d.dateString 	= cursor.getString(cursor.getColumnIndex(CommonDataKinds.Event.START_DATE));	
					
						contact.dates.add(d);
					}
				}				
				else if (mime.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
				{
					// Each contact has one organisation name and title, so a later organisation
					// row replaces an earlier one.
					contact.organisationName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.COMPANY));						
					contact.organisationTitle = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.TITLE));						
				}
				else if (mime.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
				{
					Address a = new Address();
					// Each postal row becomes one Address with five properties in a fixed order:
					// street, city, zip, country, formatted_address. A missing column is stored as
					// a null value.
					a.properties.add( new ContactProperty( "street", cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.STREET))) );
					a.properties.add( new ContactProperty( "city", cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY))) );
					a.properties.add( new ContactProperty( "zip", cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE))) );
					a.properties.add( new ContactProperty( "country", cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY))) );
					a.properties.add( new ContactProperty( "formatted_address", cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))) );
					
					contact.addresses.add( a );
					
					
				}
				else if (mime.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
				{
					byte[] photoBlob = cursor.getBlob(cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO));
					// Only the first non-null photo sets the size; later photo rows for the same
					// contact are skipped. The basic pass behaves differently, letting later rows
					// overwrite earlier ones.
					if ( (photoBlob != null) && (contact.hasImage == false) )
					{
						contact.hasImage = true;
						
					    final InputStream is = new ByteArrayInputStream(photoBlob);
				        final BitmapFactory.Options options = new BitmapFactory.Options();
				        options.inJustDecodeBounds = true;
				        BitmapFactory.decodeStream(is, null, options);
						contact.imageHeight = options.outHeight;
						contact.imageWidth = options.outWidth;
					}
					FREUtils.log( TAG, "PHOTO: %b (%dx%d)", contact.hasImage, contact.imageWidth, contact.imageHeight );
				}
				else if (mime.equals(CommonDataKinds.Website.CONTENT_ITEM_TYPE))
				{ 
					ContactProperty w = new ContactProperty();
					// The label comes from getWebsiteTypeLabel, so TYPE_BLOG gives "Blog" and
					// TYPE_CUSTOM keeps the row's LABEL text.
					w.label 		= getWebsiteTypeLabel( 		cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Website.TYPE)),
																cursor.getString(cursor.getColumnIndex(CommonDataKinds.Website.LABEL)) );

					w.value = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Website.URL));        					
					w.isPrimary = ( Integer.parseInt(cursor.getString(cursor.getColumnIndex(Data.IS_PRIMARY))) != 0 );
					
					contact.websites.add( w );
				}
				else if (mime.equals(CommonDataKinds.Im.CONTENT_ITEM_TYPE))
				{
					InstantMessageService i = new InstantMessageService();
					// getProtocolLabel turns the protocol number into its localized name, using
					// CUSTOM_PROTOCOL for a custom protocol. It needs the same activity resources
					// as the phone branch.
					i.service = CommonDataKinds.Im.getProtocolLabel( ContactsExtension.context.getActivity().getResources(),
																		cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Im.PROTOCOL)),
																		cursor.getString(cursor.getColumnIndex(CommonDataKinds.Im.CUSTOM_PROTOCOL)) ).toString();
					i.username = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Im.DATA));     						
					
					contact.instantMessaging.add( i );
				}
				else if (mime.equals(CommonDataKinds.Note.CONTENT_ITEM_TYPE))
				{
					// A later note row replaces an earlier one.
					contact.note = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE));	
				}						
					
				// Runs for every row, whatever its mime type. The same raw id is therefore passed
				// once per data row that raw contact contributes.
				contact.addLinkedId( rawId );
				
			} 
			while (cursor.moveToNext());
			
		} 
		catch (Exception e) 
		{
			FREUtils.handleException(e);
		}
	}
	

	/**
	 * Maps a Website TYPE to a fixed English label. TYPE_CUSTOM returns the caller's label
	 * unchanged, possibly null. TYPE_OTHER and any unrecognised number give "Other".
	 */
	private static String getWebsiteTypeLabel( int type, String label )
	{
		String r = label;
		switch (type) 
		{
			case CommonDataKinds.Website.TYPE_CUSTOM:
				break;
			case CommonDataKinds.Website.TYPE_HOMEPAGE:
				r = "Homepage";
				break;
			case CommonDataKinds.Website.TYPE_BLOG:
				r = "Blog";
				break;
			case CommonDataKinds.Website.TYPE_PROFILE:
				r = "Profile";
				break;
			case CommonDataKinds.Website.TYPE_HOME:
				r = "Home";
				break;
			case CommonDataKinds.Website.TYPE_WORK:
				r = "Work";
				break;
			case CommonDataKinds.Website.TYPE_FTP:
				r = "FTP";
				break;
			case CommonDataKinds.Website.TYPE_OTHER:
			default:
				r = "Other";
		}
		
		return r;
	}

	
	/**
	 * Same scheme as getWebsiteTypeLabel for event types; TYPE_CUSTOM returns the given label
	 * unchanged.
	 */
	private static String getEventTypeLabel( int type, String label )
	{
		String r = label;
		switch (type) 
		{
			case CommonDataKinds.Event.TYPE_CUSTOM:
				break;
			case CommonDataKinds.Event.TYPE_ANNIVERSARY:
				r = "Anniversary";
				break;
			case CommonDataKinds.Event.TYPE_BIRTHDAY:
				r = "Birthday";
				break;
			// As with websites, a type number outside the listed cases falls through to "Other".
			case CommonDataKinds.Event.TYPE_OTHER:
			default:
				r = "Other";
		}
		
		return r;
	}
	

}
