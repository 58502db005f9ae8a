package com.elsarix.extension.pdfreader.events;

import org.json.JSONObject;

/**
 * Payloads of the pdfview events: the view's identifier, and for errors a code and a message.
 */
public class PDFViewEvent
{

	public static String formatForEvent( int identifier )
	{
		// A null message means only the identifier is written.
		return formatForErrorEvent( identifier, 0, null );
	}


	/**
	 * Without a message only the identifier is written, e.g. {"identifier":0}.
	 */
	public static String formatForErrorEvent( int identifier, int code, String message )
	{
		String event = "{}";
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put( "identifier", identifier );
			if (message != null)
			{
				jsonObj.put( "code", code );
				jsonObj.put( "message", message );
			}
			event = jsonObj.toString();
		}
		catch (Exception e)
		{
			// On a JSON failure the payload falls back to "{}".
			e.printStackTrace();
		}
		return event;
	}

}
