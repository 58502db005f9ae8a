/*
 * Exposes a native function that starts the controller's basic asynchronous contact load and
 * returns its boolean.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class GetContactListBasicAsyncFunction implements FREFunction
{
	public static String TAG = GetContactListBasicAsyncFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{		
		FREUtils.log(TAG,"call");
		
		FREObject result = null;   
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			boolean success = false;
			if (ctx.initialised)
			{
				// No access check is made here, unlike in GetContactListAsJSONFunction. The result
				// is false when the context is not initialised.
				success = ctx.controller().getContactListBasicAsync();
			}

			result = FREObject.newObject(success);
		}
		catch (Exception e)
		{
			FREUtils.handleException(context,e);
		}
		
		return result;
	}	
	
}
