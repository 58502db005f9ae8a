/*
 * Reads the thumbnail photo stored for a contact through the Android contacts provider. openPhoto
 * builds the contact's photo sub-URI from its id and queries the single PHOTO column. It returns
 * the first row's bytes as an in-memory stream, or null when there is no cursor, no row, no blob,
 * or an exception.
 */
package com.elsarix.extension.contacts.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.util.FREUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContactsImageHelper
{
	public static String TAG = ContactsImageHelper.class.getSimpleName(); 
	
	/**
	 * Open contact photo, if any
	 * @param contactId
	 * @param contentResolver
	 * @return The photo input stream if available, null otherwise
	 */
	public static InputStream openPhoto(long contactId, ContentResolver contentResolver)
	{
		FREUtils.log( TAG, "openPhoto( %d )", contactId );
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		
		Cursor cursor = contentResolver.query( photoUri, new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null );
		
		try
		{
			if (cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					final byte[] data = cursor.getBlob(0);
					if (data != null) 
					{
						// The byte array is already held in memory, so the returned stream stays
						// readable after the finally block closes the cursor.
						return new ByteArrayInputStream(data);
					}
				}
			}
		} 
		catch (Exception e)
		{
			// Failures go to FREUtils.handleException instead of being thrown, so the caller only
			// ever sees null.
			FREUtils.handleException( e );
		}
		finally 
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return null;
	}
	
	

}
