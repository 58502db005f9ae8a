/*
 * Exposes a native function that asks the controller to load the contact list as JSON and returns
 * whether it reported success.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class GetContactListAsJSONFunction implements FREFunction
{
	public static String TAG = GetContactListAsJSONFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{		
		FREObject result = null;   
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			boolean success = false;
			if (ctx.initialised)
			{
				// Access is checked before loading, so without permission the result is false and
				// the loader is never called.
				if (ctx.controller().hasAccess())
				{
					success = ctx.controller().getContactListAsJSON();
				}
			}

			result = FREObject.newObject(success);
		}
		catch (Exception e)
		{
			FREUtils.handleException(e);
		}
		
		return result;
	}	
	
}
