/*
 * Defines the camera event name constants and builds their JSON payloads, which are either frame
 * size and frame number or a device error message. When building the JSON throws, each formatter
 * returns its initial value unchanged, because the catch blocks do nothing.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

/**
 * 
 *
 *	Event.READY						When the camera is ready.
 *
 */
public class CameraEvent
{
	public static final String	READY				= "camera:ready";
	public static final String	FOCUS_START			= "camera:focus:start";
	public static final String	FOCUS_COMPLETE		= "camera:focus:complete";
	public static final String	VIDEO_FRAME			= "camera:video:frame";
	public static final String	DEVICE_ERROR		= "camera:device:error";


	public static String formatVideoFrameEvent( final int width, final int height, final int frame )
	{
		String event = "";
		try
		{
			JSONObject jsonObj = new JSONObject();
			// For example, 640, 480 and 12 give {"width":640,"height":480,"frame":12}. The key
			// order in the string may differ.
			jsonObj.put( "width", width );
			jsonObj.put( "height", height );
			jsonObj.put( "frame", frame );
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
		}
		
		return event;
	}
	

	/**
	 * An error happened in the current device
	 */
	public static String formatErrorForEvent( final String error )
	{
		String event = "";
		try
		{
			JSONObject jsonObj = new JSONObject();
			// No null or empty check is made here, and org.json's put removes the key when the
			// value is null, which leaves {}.
			jsonObj.put( "error", error );
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
		}
		
		return event;
	}
	
	
	
}
