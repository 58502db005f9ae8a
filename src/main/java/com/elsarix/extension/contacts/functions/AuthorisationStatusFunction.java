/*
 * Exposes a native function that returns the controller's authorisation status string to the
 * caller.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class AuthorisationStatusFunction implements FREFunction
{
	public static final String TAG = AuthorisationStatusFunction.class.getSimpleName();
		
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;

		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			// The empty string is the answer when the context is not initialised. Null is returned
			// only if an exception is caught.
			String authorisationStatus = "";
			if (ctx.initialised)
			{
				authorisationStatus = ctx.controller().authorisationStatus();
			}
			
			result = FREObject.newObject( authorisationStatus );
		}
		catch (Exception e)
		{			
			FREUtils.handleException(e);
		}
		
		return result;
	}
	
}
