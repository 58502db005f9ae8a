package com.elsarix.extension.camera.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;

/**
 * Runtime permission checks for the extension's activity; a request is made by AuthorisationActivity,
 * which reports the outcome through the extension context.
 */
public class Authorisation
{

	private IExtensionContext _extContext;


	public Authorisation( IExtensionContext extensionContext )
	{
		_extContext = extensionContext;
	}


	/**
	 * True when every permission is granted.
	 */
	public boolean hasPermissions( String[] permissions )
	{
		return hasPermissions( _extContext.getActivity(), permissions );
	}


	/**
	 * True when the system advises explaining any of the permissions before asking again.
	 */
	public boolean shouldExplainPermissions( String[] permissions )
	{
		return shouldExplainPermissions( _extContext.getActivity(), permissions );
	}


	/**
	 * Starts AuthorisationActivity to ask for the permissions; type is sent back with the result.
	 */
	public boolean requestPermissions( String[] permissions, String type )
	{
		Activity activity = _extContext.getActivity();
		// The activity reads the context from this static, so it must be set before the intent
		// starts. Each later request replaces it.
		AuthorisationActivity.extContext = _extContext;
		Intent intent = new Intent( activity, AuthorisationActivity.class );
		intent.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
		intent.putExtra( AuthorisationActivity.EXTRA_AUTHTYPE, type );
		activity.startActivity( intent );
		// True only means the request was started; the grant or refusal arrives later through the
		// context.
		return true;
	}


	/**
	 * An empty array counts as all granted.
	 */
	public static boolean hasPermissions( Activity activity, String[] permissions )
	{
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission( activity, permission ) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}


	/**
	 * An empty array gives false; any single permission needing a rationale gives true.
	 */
	public static boolean shouldExplainPermissions( Activity activity, String[] permissions )
	{
		for (String permission : permissions)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale( activity, permission )) return true;
		}
		return false;
	}

}
