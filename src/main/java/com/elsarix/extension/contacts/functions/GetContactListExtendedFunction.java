/*
 * Exposes a native function that returns the controller's extended contact list as a string,
 * produced synchronously.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class GetContactListExtendedFunction implements FREFunction
{
	public static String TAG = GetContactListExtendedFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs ) 
	{		
		FREUtils.log(TAG,"call");
		
		FREObject result = null;   
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			// {} is returned when the context is not initialised. After an exception the result is
			// null.
			String json = "{}";
			if (ctx.initialised)
			{
				json = ctx.controller().getContactListExtended();
			}

			result = FREObject.newObject(json);
		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}
		
		return result;
	}	
	
}
