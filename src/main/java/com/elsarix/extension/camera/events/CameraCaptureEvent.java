/*
 * Builds the JSON payload strings for the image capture and image save events named by the
 * constants below. A success payload may hold a file path and an error payload may hold a message;
 * either one is left out when it is null or empty.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class CameraCaptureEvent
{
	public static final String	COMPLETE			= "image:capture:complete";
	public static final String	ERROR				= "image:capture:error";

	public static final String	IMAGE_SAVE_COMPLETE	= "image:save:complete";
	public static final String	IMAGE_SAVE_ERROR	= "image:save:error";

	
	public static String formatForEvent()
	{
		// With no path, the call takes the null branch below and returns {}.
		return formatForEvent( null );
	}


	public static String formatForEvent( String path )
	{
		String event = null;
		

		try
		{
			JSONObject jsonObj = new JSONObject();
			// A null or empty path leaves the key out, so the result is {}. A path such as a.jpg
			// gives {"path":"a.jpg"}.
			if (path != null && path.length() > 0)
			{
				jsonObj.put( "path", path );
			}
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The fallback keeps the payload parseable as JSON even when building it throws.
			event = "{}";
		}
		
		return event;
		
	}


	
	public static String formatForErrorEvent( String error )
	{
		String event = null;
		
		try
		{
			JSONObject jsonObj = new JSONObject();
			// The rule is the same as for the path: a null or empty message yields {}, and so does
			// any exception.
			if (error != null && error.length() > 0)
			{
				jsonObj.put( "error", error );
			}
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			event = "{}";
		}
		
		return event;
		
	}
	
	
	
}
