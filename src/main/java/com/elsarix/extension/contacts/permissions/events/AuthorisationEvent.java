package com.elsarix.extension.contacts.permissions.events;

import org.json.JSONObject;

/**
 * This class handles the organising of events so that all adherents to this event
 * will use a common location for eventType and formatForEvent.
 */
public class AuthorisationEvent 
{
    /**
     * Event type dispatched whenever a permission request completes.
     */
    public static final String 		CHANGED								= "authorisation:changed";

	
	/**
	 * Formats the authorisation status as a JSON string to be passed
	 * to the AIR SDK.
	 * 
	 * @param status The authorisation status.
	 * @return The JSON formatted String, or an empty String on failure.
	 */  
	public static String formatForEvent( final String status )
	{
		// Stays empty if building the JSON fails, so listeners must accept an empty payload, e.g.
		// {"status":"denied"} or "".
		String eventStr = "";
        try
        {
            JSONObject eventObject = new JSONObject();
            eventObject.put( "status", status );         
            eventStr = eventObject.toString();               
        }
        catch (Exception e) {}
        
        return eventStr;
	}
}
