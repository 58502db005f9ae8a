package com.elsarix.extension.camera.util;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import com.adobe.fre.FREContext;
import com.elsarix.extension.camera.CameraExtension;

import java.util.Locale;

/**
 * Logging and error reporting shared by the extensions' native code.
 */
public class FREUtils
{

	public static final String TAG = "elsarix";

	public static final String ERROR = "extension:error";


	/**
	 * Logs a printf-style message; a message without arguments is logged as it is.
	 */
	public static void log( String tag, String format, Object... args )
	{
		// Without arguments String.format is skipped, so a literal '%' cannot throw. Locale.UK
		// keeps numbers independent of the device locale.
		Log.d( TAG, tag + "::" + (args.length == 0 ? format : String.format( Locale.UK, format, args )) );
	}


	public static void handleException( Exception e )
	{
		handleException( null, e );
	}


	public static void handleException( FREContext context, Exception e )
	{
		handleException( context, ERROR, e );
	}


	/**
	 * Logs the exception and, when a context is given, reports its message to the AIR side as an
	 * event of the given type.
	 */
	public static void handleException( FREContext context, String eventType, Exception e )
	{
		// String.valueOf turns a null message into "null" rather than failing.
		Log.e( TAG, String.valueOf( e.getMessage() ), e );
		if (context != null)
		{
			try
			{
				// Failures while dispatching are swallowed so that reporting an error never
				// throws.
				context.dispatchStatusEventAsync( eventType, String.valueOf( e.getMessage() ) );
			}
			catch (Exception ignored)
			{
			}
		}
	}


	/**
	 * The rotation of the extension's activity display, in degrees: 0, 90, 180 or 270.
	 */
	public static int getScreenRotation()
	{
		// Requires CameraExtension.context to be set and to have an activity.
		Activity activity = CameraExtension.context.getActivity();
		switch (activity.getWindowManager().getDefaultDisplay().getRotation())
		{
			case Surface.ROTATION_90:	return 90;
			case Surface.ROTATION_180:	return 180;
			case Surface.ROTATION_270:	return 270;
			// ROTATION_0 and any unknown value give 0.
			default:					return 0;
		}
	}

}
