/*
 * Names the authorisation change event and builds its JSON payload with status and authType keys.
 */
package com.elsarix.extension.camera.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{

    public static final String CHANGED = "authorisation:changed";





    public static String formatForEvent( String status, String authType )
    {
        // If building the JSON fails, this string is returned unchanged, so the payload is an
        // empty object.
        String s = "{}";
        try
        {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put( "status", status );
            jsonObj.put( "authType", authType );

            s = jsonObj.toString();
        } catch ( Exception e )
        {
            e.printStackTrace();
        }

        return s;
    }


}
