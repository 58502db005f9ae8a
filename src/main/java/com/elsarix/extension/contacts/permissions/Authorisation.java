package com.elsarix.extension.contacts.permissions;

import android.app.Activity;
import android.content.Intent;

import com.elsarix.core.utils.IEventDispatcher;

/**
 * Runtime permission checks for the contacts; a request is made by AuthorisationActivity, which
 * reports the outcome through the static dispatcher.
 */
public class Authorisation
{

	/**
	 * Read by AuthorisationActivity when the request completes.
	 */
	public static IEventDispatcher dispatcher = null;

	private Activity _activity;


	public Authorisation( Activity activity, IEventDispatcher eventDispatcher )
	{
		_activity = activity;
		// Static, so each new instance replaces it; only the last one constructed receives
		// results.
		dispatcher = eventDispatcher;
	}


	public boolean hasPermissions( String[] permissions )
	{
		// Uses the same static checks as the camera extension's Authorisation.
		return com.elsarix.extension.camera.permissions.Authorisation.hasPermissions( _activity, permissions );
	}


	public boolean shouldExplainPermissions( String[] permissions )
	{
		return com.elsarix.extension.camera.permissions.Authorisation.shouldExplainPermissions( _activity, permissions );
	}


	public boolean requestPermissions( String[] permissions )
	{
		Intent intent = new Intent( _activity, AuthorisationActivity.class );
		intent.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
		_activity.startActivity( intent );
		// True only means the request was started; the outcome comes through the dispatcher.
		return true;
	}

}
