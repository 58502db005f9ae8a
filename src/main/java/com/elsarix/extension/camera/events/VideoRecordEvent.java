package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class VideoRecordEvent
{
	/**
	 * Serialises a recording error as JSON with its code and message, e.g. {"code":1,"error":"..."}.
	 */
	public static String formatErrorForEvent( final int code, final String error )
	{
		String event = "";
		// Any failure while building the JSON yields the empty string instead of an exception.
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put( "code", code );
			jsonObj.put( "error", error );
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
		}
		return event;
	}

}
