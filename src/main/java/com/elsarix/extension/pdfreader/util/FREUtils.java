package com.elsarix.extension.pdfreader.util;

/**
 * Logging and error reporting for the PDF reader, as the camera extension does them.
 */
public class FREUtils
{

	public static void log( String tag, String format, Object... args )
	{
		com.elsarix.extension.camera.util.FREUtils.log( tag, format, args );
	}


	public static void handleException( Exception e )
	{
		// No context is passed, so errors are logged but never dispatched.
		com.elsarix.extension.camera.util.FREUtils.handleException( e );
	}

}
