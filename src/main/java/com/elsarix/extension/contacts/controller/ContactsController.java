/*
 * Reads and writes the device contacts for the extension, gated on a fixed group of runtime
 * permissions checked through Authorisation. The synchronous list methods query
 * ContactsContract.Data on the calling thread and return JSON strings. The async methods restart a
 * LoaderManager loader: its id selects the projection and filter in onCreateLoader, and the
 * processing and result event in onLoadFinished. All async contact queries share _contactsMap:
 * each start clears it, ContactsCursor fills it from the finished cursor, and the map is formatted
 * and sent to the dispatcher. dispose destroys the five contact loaders and drops the activity,
 * after which every async start returns false.
 */
package com.elsarix.extension.contacts.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.events.ContactsJSONEvent;
import com.elsarix.extension.contacts.helpers.ContactsJSONHelper;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.permissions.Authorisation;
import com.elsarix.extension.contacts.util.FREUtils;
import com.elsarix.core.utils.IEventDispatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance acts as the loader callbacks for all five contact loader ids it starts. Those
 * callbacks tell the queries apart only by loader id.
 */
@SuppressLint("InlinedApi")
public class ContactsController implements LoaderManager.LoaderCallbacks<Cursor> 
{

	public static String TAG = ContactsController.class.getSimpleName();

	

	/**
	 * Supplies the content resolver and the loader manager. It is null after dispose, and every
	 * async start checks for that.
	 */
	private Activity						_activity;
	/**
	 * Receives all async results and error events. It is also handed to Authorisation and to each
	 * SaveImagesLoaderManager.
	 */
	private IEventDispatcher				_dispatcher;
	
	/**
	 * Holds the contacts of the current async query, keyed by id. It is cleared at each start and
	 * returned live by getContacts, so a new request replaces the previous results.
	 */
	private HashMap<String, Contact>		_contactsMap;
	
	private Authorisation                   _auth;
	/**
	 * Checked and requested as one group: hasAccess is true only when Authorisation reports all of
	 * them.
	 */
	private String[]                        _permissions;    
	
	///
	//	CONSTANTS
	///
	
	private static final int GET_CONTACTS_BASIC_QUERY_ID 				= 11;
	/**
	 * Each async request type has its own loader id, so restarting one type does not destroy the
	 * loader of another.
	 */
	private static final int GET_CONTACTS_EXTENDED_QUERY_ID 			= 12;
	private static final int GET_CONTACTS_JSON_QUERY_ID 				= 13;
	private static final int GET_CONTACTS_MODIFIED_QUERY_ID             = 14;
	private static final int GET_CONTACTS_MODIFIED_JSON_QUERY_ID 		= 15;
	
	/**
	 * Bundle key that carries the cutoff, in milliseconds, from the modified-since calls to
	 * onCreateLoader.
	 */
	private static final String TIMESTAMP								= "timestamp";
	
	
	
	
	
	
	///
	//	PROJECTIONS
	///

	/**
	 * Basic projection, results in a full list of the name and number for 
	 * each contact
	 */
    public static final String[] BASIC_PROJECTION = new String[] 
    	{
					ContactsContract.Data._ID,								// 0	
					ContactsContract.Data.RAW_CONTACT_ID,					// 1
					ContactsContract.Data.CONTACT_ID,						// 2
					ContactsContract.Data.MIMETYPE,							// 3

					ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,							// 4
					ContactsContract.CommonDataKinds.Phone.DATA1,								// 5	
					ContactsContract.CommonDataKinds.Phone.DATA2,								// 6	
					ContactsContract.CommonDataKinds.Phone.DATA3,								// 7
					ContactsContract.CommonDataKinds.Phone.DATA4,	 							// 8	
					ContactsContract.CommonDataKinds.Phone.DATA5,								// 9	
					ContactsContract.CommonDataKinds.Phone.DATA6, 								// 10
					ContactsContract.CommonDataKinds.Phone.DATA7, 								// 11
					ContactsContract.CommonDataKinds.Phone.DATA8, 								// 12
					ContactsContract.CommonDataKinds.Phone.DATA9, 								// 13
					ContactsContract.CommonDataKinds.Phone.DATA10, 								// 14	
					ContactsContract.CommonDataKinds.Phone.DATA11,								// 15
					ContactsContract.CommonDataKinds.Phone.DATA12,								// 16
					ContactsContract.CommonDataKinds.Phone.DATA13,								// 17
					ContactsContract.CommonDataKinds.Phone.DATA14,								// 18		
					ContactsContract.CommonDataKinds.Phone.DATA15,								// 19	
	   };

	
    
    /**
     * Same twenty columns as BASIC_PROJECTION, with the contact's last-updated timestamp added at
     * index 20.
     */
    @SuppressWarnings("deprecation")
	public static final String[] EXTENDED_PROJECTION_SDK_OLD = new String[] 
            {
				ContactsContract.Data._ID,								// 0	
				ContactsContract.Data.RAW_CONTACT_ID,					// 1
				ContactsContract.Data.CONTACT_ID,						// 2
				ContactsContract.Data.MIMETYPE,							// 3
				ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,								// 4
				ContactsContract.CommonDataKinds.Phone.DATA1,									// 5	
				ContactsContract.CommonDataKinds.Phone.DATA2,									// 6	
				ContactsContract.CommonDataKinds.Phone.DATA3,									// 7
				ContactsContract.CommonDataKinds.Phone.DATA4,	 								// 8	
				ContactsContract.CommonDataKinds.Phone.DATA5,									// 9	
				ContactsContract.CommonDataKinds.Phone.DATA6, 									// 10
				ContactsContract.CommonDataKinds.Phone.DATA7, 									// 11
				ContactsContract.CommonDataKinds.Phone.DATA8, 									// 12
				ContactsContract.CommonDataKinds.Phone.DATA9, 									// 13
				ContactsContract.CommonDataKinds.Phone.DATA10, 									// 14	
				ContactsContract.CommonDataKinds.Phone.DATA11,									// 15
				ContactsContract.CommonDataKinds.Phone.DATA12,									// 16
				ContactsContract.CommonDataKinds.Phone.DATA13,									// 17
				ContactsContract.CommonDataKinds.Phone.DATA14,									// 18		
				ContactsContract.CommonDataKinds.Phone.DATA15,									// 19	
				ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,       // 20
			};
    
    
    /**
     * Same contents as the old variant. This copy carries the API 18 target annotation, the level
     * that introduced CONTACT_LAST_UPDATED_TIMESTAMP.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static final String[] EXTENDED_PROJECTION_SDK_18 = new String[] 
            {
				ContactsContract.Data._ID,								// 0	
				ContactsContract.Data.RAW_CONTACT_ID,					// 1
				ContactsContract.Data.CONTACT_ID,						// 2
				ContactsContract.Data.MIMETYPE,							// 3
				ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,								// 4
				ContactsContract.CommonDataKinds.Phone.DATA1,									// 5	
				ContactsContract.CommonDataKinds.Phone.DATA2,									// 6	
				ContactsContract.CommonDataKinds.Phone.DATA3,									// 7
				ContactsContract.CommonDataKinds.Phone.DATA4,	 								// 8	
				ContactsContract.CommonDataKinds.Phone.DATA5,									// 9	
				ContactsContract.CommonDataKinds.Phone.DATA6, 									// 10
				ContactsContract.CommonDataKinds.Phone.DATA7, 									// 11
				ContactsContract.CommonDataKinds.Phone.DATA8, 									// 12
				ContactsContract.CommonDataKinds.Phone.DATA9, 									// 13
				ContactsContract.CommonDataKinds.Phone.DATA10, 									// 14	
				ContactsContract.CommonDataKinds.Phone.DATA11,									// 15
				ContactsContract.CommonDataKinds.Phone.DATA12,									// 16
				ContactsContract.CommonDataKinds.Phone.DATA13,									// 17
				ContactsContract.CommonDataKinds.Phone.DATA14,									// 18		
				ContactsContract.CommonDataKinds.Phone.DATA15,									// 19	
				ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,       // 20
			};
    
    public static String[] getExtendedProjection ()
    {
    	// Chosen from the runtime SDK level. Every extended query and every caller goes through
    	// this method rather than naming an array directly.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)		return EXTENDED_PROJECTION_SDK_18;
    	else									return EXTENDED_PROJECTION_SDK_OLD;
    }
	
	/**
	 * A null sort order leaves row order to the contacts provider.
	 */
	public static final String SORT_ORDER	= null;
	
	
	///
	//	INITIALISATION
	///
	
	public ContactsController( Activity activity, IEventDispatcher dispatcher )
	{
		_activity = activity;
		_dispatcher = dispatcher;
		
		_contactsMap = new HashMap<String, Contact>();
        _auth = new Authorisation( activity, dispatcher );
        // WRITE_EXTERNAL_STORAGE is part of the group, so it must also be granted before any
        // permission-gated call proceeds.
        _permissions = new String[] {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
	}
	
	
	/**
	 * Every contacts loader is destroyed here, so none calls back once the activity is dropped.
	 */
	public void dispose ()
	{
	    // Destroying the loaders before nulling _activity means no onLoadFinished arrives
	    // afterwards to use the null activity.
	    _contactsMap.clear();
		if (_activity != null)
		{
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_BASIC_QUERY_ID );
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_EXTENDED_QUERY_ID );
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_JSON_QUERY_ID );
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_QUERY_ID );
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID );
		}
		_activity = null;
	}
	
	

    ///
    //  PERMISSIONS
    ///
    
    public boolean hasAccess ()
    {
        FREUtils.log( TAG, "hasAccess()" );
        // True only if Authorisation reports every permission in the group as granted.
        return _auth.hasPermissions( _permissions );
    }
    
    
    public String authorisationStatus ()
    {
        FREUtils.log( TAG, "authorisationStatus()" );
        // Checked in order: "authorised" when all are granted, otherwise "should_explain" when
        // Authorisation says a rationale should be shown, otherwise "not_determined".
        return _auth.hasPermissions( _permissions ) ? "authorised" : _auth.shouldExplainPermissions(_permissions) ? "should_explain" : "not_determined";
    }
    
    
    public boolean requestAccess ()
    {
        FREUtils.log( TAG, "requestAccess()" );
        // The returned boolean is whatever Authorisation.requestPermissions reports for the group.
        return _auth.requestPermissions( _permissions );
    }
	
    ///
	//	PUBLIC API
	///
	public Contact getContactDetails (long contactID)
    {
        // A local map keeps the shared async _contactsMap untouched. The CONTACT_ID filter limits
        // the rows to the one requested contact.
        HashMap<String, Contact> contacts               = new HashMap<String, Contact>();
        ContentResolver cr                              = _activity.getContentResolver();
        String where                                    = String.format( "%s = ?", ContactsContract.Data.CONTACT_ID );
        String[] args                                   = new String[] { Long.toString( contactID ) };
        Cursor cursor                                   = cr.query( ContactsContract.Data.CONTENT_URI, getExtendedProjection(), where, args, null);
        
        ContactsCursor.processExtendedContacts( cursor, contacts, cr );
        cursor.close();
        
        // getContact creates an empty Contact with this id when the query returned no rows, so the
        // result is never null.
        return getContact( Long.toString( contactID ), contacts );
    }
    
	/**
	 * Runs on the calling thread over every Data row. Any exception is logged and "{}" is returned
	 * instead of a contacts array.
	 */
	public String getContactListBasic ()
	{
		FREUtils.log( TAG, "getContactListBasic()" );
		try
		{
			HashMap<String, Contact> contacts = new HashMap<String, Contact>();
			
	        ContentResolver cr                              = _activity.getContentResolver();
	        
	        Cursor cursor                                   = cr.query( ContactsContract.Data.CONTENT_URI, BASIC_PROJECTION, null, null, null);
	        
	        ContactsCursor.processBasicContacts( cursor, contacts );
	        cursor.close();
			
			JSONObject jsonObj = new JSONObject();
			// The result has the form {"contacts": [...]}, with one array entry per contact in the
			// merged map.
			jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contacts ) );
			
			contacts.clear();

			return jsonObj.toString();
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return "{}";
	}
	
	public String getContactListExtended ()
	{
		FREUtils.log( TAG, "getContactListExtended()" );
		try
		{
			HashMap<String, Contact> contacts = new HashMap<String, Contact>();
			
	        ContentResolver cr                              = _activity.getContentResolver();
	        
	        // Same flow as the basic list, but with the extended projection. The resolver is
	        // passed on for processExtendedContacts to use.
	        Cursor cursor                                   = cr.query( ContactsContract.Data.CONTENT_URI, getExtendedProjection(), null, null, null);
	        
	        
	        ContactsCursor.processExtendedContacts( cursor, contacts, cr );
            cursor.close();
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contacts ) );
			
			contacts.clear();
			
			return jsonObj.toString();
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return "{}";
	}
	
	public boolean getContactListBasicAsync ()
	{
		FREUtils.log( TAG, "getContactListBasicAsync()" );
		// Returns false without permission or after dispose. True only means the loader was
		// started; the data arrives later as a GET_CONTACTS or GET_CONTACTS_ERROR event.
		if (hasAccess() && _activity != null) 
		{
			_contactsMap.clear();
			// initLoader on its own would reuse an existing loader with this id and its old
			// cursor. Destroying it first forces a new query.
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_BASIC_QUERY_ID );
			_activity.getLoaderManager().initLoader( GET_CONTACTS_BASIC_QUERY_ID, null, this );
			return true;
		}
		return false;
	}
	
	public boolean getContactListExtendedAsync ()
	{
		FREUtils.log( TAG, "getContactListExtendedAsync()" );
		if (hasAccess() && _activity != null) 
		{
			_contactsMap.clear();
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_EXTENDED_QUERY_ID );
			_activity.getLoaderManager().initLoader( GET_CONTACTS_EXTENDED_QUERY_ID, null, this );
			return true;
		}
		return false;
	}

	/**
	 * Runs the same extended query as getContactListExtendedAsync, but its result is sent as a
	 * ContactsJSONEvent.
	 */
	public boolean getContactListAsJSON ()
	{
		FREUtils.log( TAG, "getContactListAsJSON()" );
		if (hasAccess() && _activity != null) 
		{
			_contactsMap.clear();
			_activity.getLoaderManager().destroyLoader( GET_CONTACTS_JSON_QUERY_ID );
			_activity.getLoaderManager().initLoader( GET_CONTACTS_JSON_QUERY_ID, null, this );
			return true;
		}
		return false;
	}

	public boolean getContactListModifiedSince (Date date)
	{
	    // date must not be null, because it is formatted for the log before any other check.
	    FREUtils.log( TAG, "getContactListModifiedSince( %s )", date.toString() );
		if (hasAccess() && _activity != null) 
		{
		    // Below API 18 the timestamp column is not available, so nothing is started and the
		    // call returns false.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		    {
		        _contactsMap.clear();
		        
		        final Bundle args = new Bundle();
		        // Stored as milliseconds since the epoch. For example, a Date of 1000 ms becomes
		        // the selection argument "1000" in onCreateLoader.
		        args.putLong( TIMESTAMP, date.getTime() );
		        _activity.getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_QUERY_ID );
		        _activity.getLoaderManager().initLoader( GET_CONTACTS_MODIFIED_QUERY_ID, args, this );
		        return true;
		    }
		    else
		    {
		        FREUtils.log( TAG, "NOT SUPPORTED ON ANDROID < 18" );
		    }
		}
		return false;
	}
	
	public boolean getContactListModifiedSinceAsJSON (Date date)
	{
	    FREUtils.log( TAG, "getContactListModifiedSinceAsJSON( %s )", date.toString() );
		if (hasAccess() && _activity != null) 
		{
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		    {
		        _contactsMap.clear();
    	        
    	        final Bundle args = new Bundle();
    	        args.putLong( TIMESTAMP, date.getTime() );
    	        // Same as getContactListModifiedSince, but under its own loader id, so the result
    	        // goes out as GET_CONTACTS_MODIFIED_JSON.
    	        _activity.getLoaderManager().destroyLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID );
    	        _activity.getLoaderManager().initLoader( GET_CONTACTS_MODIFIED_JSON_QUERY_ID, args, this );
    	        return true;
		    }
            else
            {
                FREUtils.log( TAG, "NOT SUPPORTED ON ANDROID < 18" );
            }
		}
		return false;
	}
	


    /**
	 * Starts a loader that saves the images of all contacts to the given path
	 */
	public boolean saveContactImages( String path )
	{
		// The bundle carries only the path. A new SaveImagesLoaderManager, given the activity and
		// dispatcher, becomes the callbacks for this load.
		if (hasAccess() && _activity != null) 
		{
			final Bundle args = new Bundle();
	        args.putString( SaveImagesLoaderManager.ARG_PATH, path );
	        // Destroying the loader first means a new image request cancels one still in progress.
	        _activity.getLoaderManager().destroyLoader( SaveImagesLoaderManager.LOADER_ID );
	        _activity.getLoaderManager().initLoader( SaveImagesLoaderManager.LOADER_ID, 
	        							args,
	        							new SaveImagesLoaderManager( _activity, _dispatcher ) );
	        return true;
		}
		return false;
	}
	
	
	/**
	 * Starts a loader that saves the image of a single contact to the given path
	 */
	public boolean saveContactImage( int contactId, String path )
	{
		if (hasAccess() && _activity != null) 
		{
			final Bundle args = new Bundle();
	        args.putString( SaveImagesLoaderManager.ARG_PATH, path );
	        // The contact id is the only addition over saveContactImages. Both share one loader
	        // id, so either call replaces a pending save started by the other.
	        args.putInt( SaveImagesLoaderManager.ARG_CONTACTID, contactId );
	        _activity.getLoaderManager().destroyLoader( SaveImagesLoaderManager.LOADER_ID );
	        _activity.getLoaderManager().initLoader( SaveImagesLoaderManager.LOADER_ID, 
	        							args,
	        							new SaveImagesLoaderManager( _activity, _dispatcher ) );
	        return true;
		}
		return false;
	}
	

	
	
	
	public HashMap<String, Contact> getContacts ()
	{
		// Returns the live shared map, not a copy. Its contents change whenever an async contact
		// query starts or finishes.
		return _contactsMap;
	}
	
	
	/**
	 * Attempt to add a contact to the address book
	 * @param contact
	 * @return
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public boolean addContact (Contact contact)
	{
	    FREUtils.log( TAG, "addContact( %s )", contact.toString() );
		// Contacts that fail Contact.validContact are rejected before anything is logged or
		// written.
		if (!Contact.validContact( contact )) return false;
		
		// DEBUG 
		for (ContactProperty prop : contact.emails) 
	  	{
			FREUtils.log( TAG, "email: %s:%s", prop.label, prop.value );
		}
		
		for (ContactProperty prop : contact.phones) 
		{
			FREUtils.log( TAG, "phone: %s:%s", prop.label, prop.value );
		}
		
		for (Address address : contact.addresses) 
		{
			FREUtils.log( TAG, "address ---------- " );
			for (ContactProperty prop : address.properties) 
			{
				FREUtils.log( TAG, "address: %s:%s", prop.label, prop.value );
		  	}
		}
		
	    // All inserts for the new contact are collected here and submitted in a single applyBatch
	    // call at the end.
	    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	    // Null account type and name create a local raw contact that is not tied to any sync
	    // account.
	    ops.add( ContentProviderOperation.newInsert( RawContacts.CONTENT_URI )
	        .withValue( RawContacts.ACCOUNT_TYPE, null )
	        .withValue( RawContacts.ACCOUNT_NAME, null )
	        .build() );

	    // The back reference fills RAW_CONTACT_ID from the result of operation 0. The raw contact
	    // insert must therefore stay first in ops.
	    ops.add( ContentProviderOperation.newInsert( Data.CONTENT_URI )
	        .withValueBackReference( CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0 )
	        .withValue( Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE )
	        .withValue( CommonDataKinds.StructuredName.GIVEN_NAME, contact.firstName )
	        .withValue( CommonDataKinds.StructuredName.MIDDLE_NAME, contact.middleName )
	        .withValue( CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName )
	        .withValue( CommonDataKinds.StructuredName.DISPLAY_NAME, contact.fullName )
	        .build() );
	    
	    // Set the Company	    
	    ops.add( ContentProviderOperation.newInsert( Data.CONTENT_URI )
	        .withValueBackReference( CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0 )
	        .withValue( Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE )
	        .withValue( CommonDataKinds.Organization.COMPANY, contact.organisationName )
	        .withValue( CommonDataKinds.Organization.TITLE, contact.organisationTitle )
	        .build() );
	    
	    
	    // Emails
	    
	    for (ContactProperty prop : contact.emails) 
	    {
	    	// Adds one Email row per property. label is written as TYPE and isPrimary as
	    	// IS_PRIMARY, exactly as given.
	    	ops.add( ContentProviderOperation.newInsert( Data.CONTENT_URI )
		        .withValueBackReference( CommonDataKinds.Email.RAW_CONTACT_ID, 0 )
		        .withValue( Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE )
		        .withValue( CommonDataKinds.Email.DATA, prop.value )
		        .withValue( CommonDataKinds.Email.TYPE, prop.label )
		        .withValue( CommonDataKinds.Email.IS_PRIMARY, prop.isPrimary )
		        .build() );
	    }
	    

	    // Phone numbers
	    
	    for (ContactProperty prop : contact.phones) 
	    {
	    	// Adds one Phone row per property, with the same label and isPrimary handling as the
	    	// emails.
	    	ops.add( ContentProviderOperation.newInsert( Data.CONTENT_URI )
		        .withValueBackReference( CommonDataKinds.Phone.RAW_CONTACT_ID, 0 )
		        .withValue( Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE )
		        .withValue( CommonDataKinds.Phone.NUMBER, prop.value )
		        .withValue( CommonDataKinds.Phone.TYPE, prop.label )
		        .withValue( CommonDataKinds.Phone.IS_PRIMARY, prop.isPrimary )
			    .build() );
	    }
	    
	    
	    // Postal addresses 
	    
	    for (Address address : contact.addresses) 
	    {
	    	// Builds one StructuredPostal row per address, filled field by field from the address
	    	// properties.
	    	ContentProviderOperation.Builder addressBuilder = ContentProviderOperation.newInsert( Data.CONTENT_URI );
	    	addressBuilder.withValueBackReference( CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0 );
	    	addressBuilder.withValue( Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE );
	    	
	    	for (ContactProperty prop : address.properties) 
	    	{
				// Labels are matched exactly and case-sensitively, and any other label is skipped.
				// A repeated label overwrites the earlier value in the builder. prop.label must
				// not be null.
				if (prop.label.equals( "street" ))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.STREET, prop.value );
				}
				else if (prop.label.equals( "city" ))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.CITY, prop.value );
				}
				else if (prop.label.equals( "zip" ))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.POSTCODE, prop.value );
				}
				else if (prop.label.equals( "state"))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.REGION, prop.value );
				}
				else if (prop.label.equals( "country"))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.COUNTRY, prop.value );				
				}
				else if (prop.label.equals( "formatted_address"))
				{
					addressBuilder.withValue( CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, prop.value );					
				}
			}
	    	ops.add( addressBuilder.build() );
	    }
	    
	    
	    
	    // Ask the Contact provider to create a new contact
	    try 
	    {
	    	// All collected operations are sent to the contacts provider authority in one call.
	    	_activity.getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops );
	    	return true;
	    } 
	    catch (Exception e) 
	    {
	    	// Any exception from the batch is logged and reported as false.
	    	FREUtils.handleException( null, e );
	    }
	    return false;
	}
	
	/**
	 * Not supported, always returns false
	 */
	public Boolean addContactWithUI (Contact contact)
    {
        FREUtils.log( TAG, "addContactWithUI( %s )", contact.toString() );
        return false;
    }
	
	
	///
	//	CONTACTS LOADER
	///

	public static Contact getContact (String id, HashMap<String,Contact> contacts)
	{
		Contact contact;
		// Looks up the id, or creates and stores a Contact under it. Later calls with the same id
		// then return the same object.
		if (contacts.containsKey( id ))
		{
			contact = contacts.get( id );			
		}
		else
		{
			contact = new Contact();
			contact.id = id;
			contacts.put( contact.id, contact );			
		}
		return contact;
	}

	
	
	@Override
	public Loader<Cursor> onCreateLoader (int loaderId, Bundle args)
	{
		// Stays null for any loader id not handled below.
		CursorLoader loader = null;
		switch (loaderId)
		{
			case GET_CONTACTS_BASIC_QUERY_ID:
			{
		        loader = new CursorLoader( 	_activity,
		        								ContactsContract.Data.CONTENT_URI,
		                                		BASIC_PROJECTION,
		                                		null,
		                                		null,
		                                		SORT_ORDER );
				break;
			}

			case GET_CONTACTS_EXTENDED_QUERY_ID:
			{
		        loader = new CursorLoader( 	_activity,
		        								ContactsContract.Data.CONTENT_URI,
		                                		getExtendedProjection(),
		                                		null,
		                                		null,
		                                		SORT_ORDER );
				break;
			}
			// Identical to the extended query. The difference lies only in the event that
			// onLoadFinished sends.
			case GET_CONTACTS_JSON_QUERY_ID:
			{
		        loader = new CursorLoader( 	_activity,
		        								ContactsContract.Data.CONTENT_URI,
		                                		getExtendedProjection(),
		                                		null,
		                                		null,
		                                		SORT_ORDER );
				break;
			}
			
			case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
			case GET_CONTACTS_MODIFIED_QUERY_ID:
			{
			    
			    // args is non-null here, because only the modified-since methods start these ids,
			    // and both pass a bundle.
			    long time = args.getLong( TIMESTAMP );
			    FREUtils.log( TAG, "onCreateLoader(): modified query: %d", time);
			    
			    // Both modified-since methods start these ids only on API 18 and above, so the
			    // unfiltered else branch is not reached from this class.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			    {
    		        // Keeps Data rows whose contact was updated strictly after the cutoff, which
    		        // is passed as a string selection argument.
    		        loader = new CursorLoader(     _activity,
    		                                        ContactsContract.Data.CONTENT_URI,
    		                                        getExtendedProjection(),
    		                                        String.format( "%s > ?", ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP ),
    		                                        new String[] { Long.toString( time ) },
    		                                        SORT_ORDER );
			    }
			    else
			    {
			        loader = new CursorLoader(     _activity,
			                                        ContactsContract.Data.CONTENT_URI,
			                                        getExtendedProjection(),
			                                        null,
			                                        null,
			                                        SORT_ORDER );
			    }
				break;
			}
			
			default:
				break;
			
		}
		return loader;
	}

	
	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor cursor) 
	{
		// Every handled branch fills _contactsMap from the cursor, destroys the finished loader,
		// and then dispatches the map.
		switch (loader.getId() )
		{
			case GET_CONTACTS_BASIC_QUERY_ID:
			{
				FREUtils.log( TAG, "count: %d", cursor.getCount() );
				
				ContactsCursor.processBasicContacts( cursor, _contactsMap );
				// The cursor belongs to the loader: destroying the finished loader closes it.
				_activity.getLoaderManager().destroyLoader( loader.getId() );
				
				try 
				{
					// If formatting or dispatching throws, the exception is logged and
					// GET_CONTACTS_ERROR carries its message.
					_dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS, ContactsEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e) 
				{
					FREUtils.handleException( e );
					_dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
				}
				break;
			}

			case GET_CONTACTS_EXTENDED_QUERY_ID:
			{
			    // The extended results are merged into the shared map, using the resolver for
			    // processExtendedContacts.
			    ContactsCursor.processExtendedContacts( cursor, _contactsMap, _activity.getContentResolver() );
				_activity.getLoaderManager().destroyLoader( loader.getId() );
				
				try 
				{
					_dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS_EXTENDED, ContactsEvent.formatForEvent( _contactsMap ) );
				}
				catch (Exception e) 
				{
					FREUtils.handleException( e );
					_dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
				}
				break;
			}

			case GET_CONTACTS_JSON_QUERY_ID:
			{
				ContactsCursor.processExtendedContacts( cursor, _contactsMap, _activity.getContentResolver() );
				_activity.getLoaderManager().destroyLoader( loader.getId() );

				try 
				{
					// The JSON variants use ContactsJSONEvent formatting and their own error event
					// type.
					_dispatcher.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON, ContactsJSONEvent.formatForEvent( _contactsMap ) );
				} 
				catch (Exception e) 
				{
					FREUtils.handleException( e );
					_dispatcher.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON_ERROR, e.getLocalizedMessage() );
				}
				break;
			}
			
			case GET_CONTACTS_MODIFIED_QUERY_ID:
			{
			    ContactsCursor.processExtendedContacts( cursor, _contactsMap, _activity.getContentResolver() );
                _activity.getLoaderManager().destroyLoader( loader.getId() );
                
                try 
                {
                    // Reports GET_CONTACTS_MODIFIED, but failures share GET_CONTACTS_ERROR with
                    // the other non-JSON queries.
                    _dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS_MODIFIED, ContactsEvent.formatForEvent( _contactsMap ) );
                }
                catch (Exception e) 
                {
                    FREUtils.handleException( e );
                    _dispatcher.dispatchEvent( ContactsEvent.GET_CONTACTS_ERROR, e.getLocalizedMessage() );
                }
                break;
			}
			
			case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
			{
			    ContactsCursor.processExtendedContacts( cursor, _contactsMap, _activity.getContentResolver() );
			    _activity.getLoaderManager().destroyLoader( loader.getId() );
			    
			    try 
			    {
			        // Failures here report GET_CONTACTS_JSON_ERROR, the same error type as the
			        // plain JSON query.
			        _dispatcher.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_MODIFIED_JSON, ContactsJSONEvent.formatForEvent( _contactsMap ) );
			    }
			    catch (Exception e) 
			    {
			        FREUtils.handleException( e );
			        _dispatcher.dispatchEvent( ContactsJSONEvent.GET_CONTACTS_JSON_ERROR, e.getLocalizedMessage() );
			    }
			    break;
			}
			
			default: // Other queries
				// Closes the cursor for any loader id this class does not handle.
				cursor.close();
				break;
		}
	}

	
	/**
	 * Left empty because this class keeps no reference to any loader's cursor.
	 */
	@Override
	public void onLoaderReset (Loader<Cursor> loader)
	{
		
	}

	

}
