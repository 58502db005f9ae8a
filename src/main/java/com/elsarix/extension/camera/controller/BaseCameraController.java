/*
 * Maps the three permission groups "camera", "audio" and "photos" onto fixed Android permission
 * arrays, and answers support, status and request queries by passing those arrays to
 * Authorisation. Subclasses share the extension context it stores. Type strings must match one of
 * the three lowercase names exactly; any other value falls through to "not_determined" or false.
 */
package com.elsarix.extension.camera.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.permissions.Authorisation;
import com.elsarix.extension.camera.util.FREUtils;

public class BaseCameraController
{
    /**
     * Protected so subclasses reach the activity and dispatch events through the same context.
     */
    protected IExtensionContext     _extContext;

    private static final String     TAG                 = BaseCameraController.class.getSimpleName();

    private String[]                _cameraPermissions;
    private String[]                _audioPermissions   = new String[]  { Manifest.permission.RECORD_AUDIO };
    private String[]                _photosPermissions  = new String[]  { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private Authorisation           _auth;



    public BaseCameraController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        _auth = new Authorisation( _extContext );
        // Camera access pairs CAMERA with external storage writes, so every camera query covers
        // both permissions together.
        _cameraPermissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }



    public void dispose()
    {

    }



    public boolean isSupported()
    {
        // From API 17 FEATURE_CAMERA_ANY counts any camera, front or external included; older
        // releases only offer FEATURE_CAMERA, which reports a back-facing camera.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                ? _extContext.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY )
                : _extContext.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
    }



    public String authorisationStatus( String type )
    {
        FREUtils.log( TAG, "authorisationStatus( %s )", type );
        if (type.equals( "camera" ))
        {
            // Granted is checked before the rationale question, so an already authorised group
            // never reports "should_explain".
            if (_auth.hasPermissions( _cameraPermissions ))            return "authorised";
            if (_auth.shouldExplainPermissions( _cameraPermissions ))  return "should_explain";
        }
        else if (type.equals( "audio" ))
        {
            if (_auth.hasPermissions( _audioPermissions ))            return "authorised";
            if (_auth.shouldExplainPermissions( _audioPermissions ))  return "should_explain";
        }
        else if (type.equals( "photos" ))
        {
            if (_auth.hasPermissions( _photosPermissions ))            return "authorised";
            if (_auth.shouldExplainPermissions( _photosPermissions ))  return "should_explain";
        }
        // Reached for an unknown type or a group neither granted nor flagged for explanation; a
        // null type throws at the first equals call.
        return "not_determined";
    }



    public boolean hasAuthorisation( String type )
    {
        FREUtils.log( TAG, "hasAuthorisation( %s )", type );
        boolean result = false;
        if (type.equals( "camera" ))
        {
            result = _auth.hasPermissions( _cameraPermissions );
        }
        else if (type.equals( "audio" ))
        {
            result = _auth.hasPermissions( _audioPermissions );
        }
        else if (type.equals( "photos" ))
        {
            result = _auth.hasPermissions( _photosPermissions );
        }
        return result;
    }



    public boolean requestAuthorisation( String type )
    {
        FREUtils.log( TAG, "requestAuthorisation( %s )", type );

        boolean result = false;
        if (type.equals( "camera" ))
        {
            // The type name travels with the permissions, and the result is whatever Authorisation
            // returns; an unknown type returns false without any request.
            result = _auth.requestPermissions( _cameraPermissions, type );
        }
        else if (type.equals( "audio" ))
        {
            result = _auth.requestPermissions( _audioPermissions, type );
        }
        else if (type.equals( "photos" ))
        {
            result = _auth.requestPermissions( _photosPermissions, type );
        }
        return  result;
    }

}
