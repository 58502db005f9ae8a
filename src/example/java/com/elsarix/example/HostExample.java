// The start: does the AIR runtime's part for one extension, on Robolectric as the Android host.
// It registers what a device would have (the contacts provider stand-in, one back camera and a
// front one), loads the FREExtension class named by -Dext, creates its context, hands it the
// activity, then makes each call in -Dcalls (a JSON array of [name, args...]) and prints the
// result and every status event, in order. Arguments: JSON objects become objects with
// properties, arrays become Arrays, "BitmapData(WxH)" a BitmapData and "ByteArray()" a ByteArray.
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.provider.ContactsContract;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.stubs.ContactsProvider;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric installs these shadows for the whole run, in place of its own for the same classes.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = { CameraDeviceShadows.Device.class, CameraDeviceShadows.Session.class, CameraDeviceShadows.Reader.class } )
public class HostExample
{
    // For example, "BitmapData(32x16)" gives width 32 and height 16. The whole string must match.
    private static final Pattern BITMAP = Pattern.compile( "BitmapData\\((\\d+)x(\\d+)\\)" );

    @Test
    public void run() throws Exception
    {
        // The provider is registered before the activity and extension exist, so their first
        // queries reach it.
        Robolectric.setupContentProvider( ContactsProvider.class, ContactsContract.AUTHORITY );
        Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
        // Without this feature flag, camera availability checks would report no camera.
        shadowOf( activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
        CameraManager cameras = activity.getSystemService( CameraManager.class );
        // Id "0" is the back camera and "1" the front one.
        shadowOf( cameras ).addCamera( "0", CameraDeviceShadows.characteristics( true ) );
        shadowOf( cameras ).addCamera( "1", CameraDeviceShadows.characteristics( false ) );

        Host host = new Host( activity, System.getProperty( "ext" ) );
        // A missing -Dcalls means no calls. A missing -Dext has already failed in Host.
        JSONArray calls = new JSONArray( System.getProperty( "calls", "[]" ) );
        int printed = 0;
        for (int i = 0; i < calls.length(); i++)
        {
            JSONArray call = calls.getJSONArray( i );
            // Each call needs at least its name. An empty inner array gives length -1 and throws
            // NegativeArraySizeException.
            FREObject[] args = new FREObject[ call.length() - 1 ];
            for (int a = 0; a < args.length; a++) args[ a ] = toFRE( call.get( a + 1 ) );
            FREObject result = host.call( call.getString( 0 ), args );
            // Lets loaders, tasks and the camera thread finish what the call started.
            for (int n = 0; n < 30; n++)
            {
                Thread.sleep( 10 );
                Host.idle();
            }
            System.out.println( "> " + call );
            System.out.println( "< " + result );
            // printed carries over between calls, so each event is printed once. An event that
            // arrives late shows under a later call.
            for (; printed < host.events.size(); printed++)
            {
                System.out.println( "  event " + host.events.get( printed )[ 0 ] + " " + host.events.get( printed )[ 1 ] );
            }
        }
    }

    private static FREObject toFRE( Object json )
    {
        if (json instanceof JSONObject)
        {
            FREObject object = FREObject.newObject( "Object", null );
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); )
            {
                String key = keys.next();
                object.setProperty( key, toFRE( ((JSONObject) json).opt( key ) ) );
            }
            return object;
        }
        if (json instanceof JSONArray)
        {
            JSONArray array = (JSONArray) json;
            FREArray fre = FREArray.newArray( array.length() );
            for (int i = 0; i < array.length(); i++) fre.setObjectAt( i, toFRE( array.opt( i ) ) );
            return fre;
        }
        // Only the exact string "ByteArray()" makes a ByteArray.
        if ("ByteArray()".equals( json )) return FREByteArray.newByteArray();
        // String.valueOf lets numbers and booleans be tested without a cast.
        Matcher bitmap = BITMAP.matcher( String.valueOf( json ) );
        if (bitmap.matches())
        {
            return FREBitmapData.newBitmapData( Integer.parseInt( bitmap.group( 1 ) ), Integer.parseInt( bitmap.group( 2 ) ), true, new Byte[] { 0, 0, 0, 0 } );
        }
        // A JSON null arrives as JSONObject.NULL, and Host.value rejects it with
        // ClassCastException.
        return Host.value( json );
    }
}
