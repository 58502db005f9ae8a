/*
 * Hosts the system contact picker for the extension. isSupported checks whether any installed
 * activity can handle a pick request on the contacts URI. onCreate registers this instance in
 * ContactsContext.pickerActivity and launches the picker once. onActivityResult reads the chosen
 * contact's id, reports the selection or the cancel and then the close as status events through
 * ContactsExtension.context, and finishes. finish clears the shared pickerActivity reference so it
 * does not keep pointing at a finished activity.
 */
package com.elsarix.extension.contacts.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.util.FREUtils;

import java.util.List;

public class ContactPickerActivity extends Activity
{

	public static String TAG = ContactPickerActivity.class.getSimpleName();
	
	
	private static final int REQUEST_CODE = 343222;
	
	
	
	///
	//	PUBLIC API
	//	 - isSupported()
	///
	
	public static boolean isSupported (Context context)
	{
		// Stays false if the package query throws, so any failure reads as unsupported.
		boolean supported = false;
		try
		{
        	PackageManager pm = context.getPackageManager();
        	Intent	i = new Intent( Intent.ACTION_PICK,  ContactsContract.Contacts.CONTENT_URI );
        	
        	List<ResolveInfo>  activities = pm.queryIntentActivities( i, 0 );
        	// An empty list means no installed app handles ACTION_PICK on the contacts URI.
        	if (activities.size() > 0)
        	{
        		supported = true;
        	}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return supported;
	}
	
	
	
	
	///
	//	ACTIVITY EVENTS
	///
	
	public void onCreate (Bundle savedInstanceState)
	{
    	FREUtils.log( TAG, "onCreate" );
    	
    	super.onCreate( savedInstanceState );
    	
    	// This is set before the early return, so a recreated instance also becomes the current
    	// picker.
    	ContactsContext.pickerActivity = this;
    	
    	// A recreated activity keeps the picker that is already open.
    	if (savedInstanceState != null) return;
    	
    	//
		//	Open the system contact picker

		Intent	i = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );	
		// REQUEST_CODE lets onActivityResult recognise this result and ignore results for any
		// other request.
		startActivityForResult( i, REQUEST_CODE );
	
	}

	
	
	public void finish ()
	{
		ContactsContext.pickerActivity = null;
		super.finish();

	}
	
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		FREUtils.log( TAG, "onActivityResult( %d, %d )", requestCode, resultCode );
	
    	// For other request codes no events are sent, but the activity still finishes below.
    	if (requestCode == REQUEST_CODE)
    	{
    		switch (resultCode)
    		{
    			case RESULT_OK:
		            Uri contactData = data.getData();
		            if (contactData != null)
		            {
		                FREUtils.log( TAG, "uri=%s", contactData.toString() );
		                
		                Cursor c =  null;
		                try 
		                {
		                    c = getContentResolver().query(contactData, null, null, null, null);
		                    if (c != null && c.moveToFirst()) 
		                    {
		                    	// The picked URI names a single contact, so the _ID of the first
		                    	// row is the contact id, sent as a decimal string in the
		                    	// CONTACT_SELECTED event.
		                    	int id = c.getInt( c.getColumnIndex( ContactsContract.Contacts._ID ) );

		                        if (ContactsExtension.context != null)
		                        {
		                        	ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACT_SELECTED, Integer.toString( id ) );
		                        }
		                    }
		                } 
		                finally 
		                {
		                    // Closing in finally releases the cursor even if reading the column
		                    // throws.
		                    if (c != null) 
		                    {
		                        c.close();
		                    }
		                }
		            }
		            break;
		            
    			case RESULT_CANCELED:
    	    		if (ContactsExtension.context != null)
                    {
                    	ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CANCEL, "" );
                    }
    				break;    				
    		}

    		// CONTACTPICKER_CLOSED follows the selection or cancel event for every result of this
    		// request, including result codes other than OK and CANCELED.
    		if (ContactsExtension.context != null)
            {
            	ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CLOSED, "" );
            }
    	}

		// Finishing on every result returns control to the caller and, through the overridden
		// finish, clears ContactsContext.pickerActivity.
		finish();
	}
	
}
