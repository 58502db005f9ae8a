package com.elsarix.extension.contacts.util;

import com.adobe.fre.FREContext;
import com.elsarix.extension.contacts.events.ExtensionEvent;

/**
 * Logging and error reporting for the contacts extension; errors go to the AIR side as
 * ExtensionEvent.ERROR through the given context, or the extension's own.
 */
public class FREUtils
{

	public static String		ID		= "";
	public static FREContext	context	= null;


	public static void log( String tag, String format, Object... args )
	{
		com.elsarix.extension.camera.util.FREUtils.log( tag, format, args );
	}


	public static void handleException( Exception e )
	{
		// Uses the static context; while it is null, the error is only logged.
		handleException( context, e );
	}


	public static void handleException( FREContext ctx, Exception e )
	{
		// Reported as ExtensionEvent.ERROR instead of the camera extension's default error type.
		com.elsarix.extension.camera.util.FREUtils.handleException( ctx, ExtensionEvent.ERROR, e );
	}

}
