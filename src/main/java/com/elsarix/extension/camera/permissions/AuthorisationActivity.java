/*
 * Runs a runtime permission request in its own activity and reports the outcome to the extension.
 * The permissions and an auth type arrive as intent extras in onCreate, and the request is issued
 * in onStart. onRequestPermissionsResult folds the per-permission results into one status,
 * dispatches it through the static extContext, and finishes the activity.
 */
package com.elsarix.extension.camera.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.permissions.events.AuthorisationEvent;
import com.elsarix.extension.camera.util.FREUtils;

public class AuthorisationActivity
        extends Activity
{

    private static final String TAG = AuthorisationActivity.class.getSimpleName();
    public static final String EXTRA_PERMISSIONS = "extra_permissions";
    public static final String EXTRA_AUTHTYPE = "extra_authType";
    private static final int PERMISSIONS_REQUEST = 1121332;


    /**
     * This is set from outside the activity. When it is null, the status is still computed but no
     * event is dispatched.
     */
    public static IExtensionContext extContext = null;


    private String[] _permissions;
    private String _type;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the launching intent must carry these
        // extras.
        _permissions = extras.getStringArray( EXTRA_PERMISSIONS );
        _type = extras.getString( EXTRA_AUTHTYPE );
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // Issued on every onStart, so the request is made again if the activity restarts before
        // finishing.
        ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );
    }


    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        FREUtils.log( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );

        if ( PERMISSIONS_REQUEST == requestCode )
        {

            // An interrupted request delivers empty arrays: nothing was decided.
            String status = permissions.length > 0 ? "authorised" : "not_determined";
            // Any ungranted permission gives should_explain when a rationale should be shown, and
            // denied otherwise. Once denied is set it sticks, so rationale-then-none and
            // none-then-rationale both end as denied.
            for ( int i = 0; i < permissions.length; i++ )
            {
                FREUtils.log( TAG, "%s=%d", permissions[i], grantResults[i] );
                if ( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                {
                    if ( status.equals( "denied" ) == false &&
                         ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ) )
                    {
                        status = "should_explain";
                    }
                    else
                    {
                        status = "denied";
                    }
                }
            }

            // Dispatch the authorisation event
            if ( extContext != null )
            {
                extContext.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent( status, _type ) );
            }

            // Only this request code finishes the activity.
            finish();
        }
    }

}
