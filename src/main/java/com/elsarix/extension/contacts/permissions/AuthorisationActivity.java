/*
 * Requests runtime permissions passed in the launching intent, then sends a single status through
 * Authorisation.dispatcher as a CHANGED event and closes. onCreate reads the permission list that
 * onStart passes to the request.
 */
package com.elsarix.extension.contacts.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elsarix.extension.contacts.permissions.events.AuthorisationEvent;
import com.elsarix.extension.contacts.util.FREUtils;

public class	AuthorisationActivity
		extends		Activity
{
	private static final String		TAG						= AuthorisationActivity.class.getSimpleName();


	private static final int		PERMISSIONS_REQUEST		= 0x0B;


	public static final String		EXTRA_PERMISSIONS		= "extra_permissions";

	
	
	//
	//	vars
	
	private String[]				_permissions;
	
	
	
	
	///////////////////////////////////////////////////////////
	//	LIFECYCLE
	///////////////////////////////
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        Bundle extras 	= getIntent().getExtras();
        
		// Kept for onStart, which may run more than once and requests this same array each time.
		_permissions	= extras.getStringArray( EXTRA_PERMISSIONS ); 
	}
	
	@Override 
	protected void onStart() 
	{
		super.onStart();
		
		// The answer comes back in onRequestPermissionsResult tagged with PERMISSIONS_REQUEST.
		ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );	
	}

	
	
	///////////////////////////////////////////////////////////
	//	EVENT HANDLERS
	///////////////////////////////
	//
	
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		FREUtils.log( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "" ,"" );
		
		// Starts as authorised and is only downgraded; an empty result array, as when the request
		// is interrupted, decides nothing and reports not determined.
		String status = permissions.length > 0 ? AuthorisationStatus.AUTHORISED : AuthorisationStatus.NOT_DETERMINED;
		
		for (int i = 0; i < permissions.length; i++)
		{
			FREUtils.log( TAG, "%s=%d", permissions[i], grantResults[i] );
			
			if ( grantResults[i] != PackageManager.PERMISSION_GRANTED )
			{
				// DENIED is final, but SHOULD_EXPLAIN can still become DENIED. For example, the
				// results granted, denied with a rationale, and denied without one give
				// AUTHORISED, then SHOULD_EXPLAIN, then DENIED.
				if (!status.equals( AuthorisationStatus.DENIED ) &&
					ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ) )
				{
					status = AuthorisationStatus.SHOULD_EXPLAIN;
				}
				else
				{
					status = AuthorisationStatus.DENIED;
				}
			}
		}
		
		// The status is dropped if the code differs or no dispatcher is set.
		if ( PERMISSIONS_REQUEST == requestCode && Authorisation.dispatcher != null )
		{
			Authorisation.dispatcher.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent( status ) );	
		}
		
		// Runs on every path, so the activity closes once the answer is handled.
		finish();
	}

}
