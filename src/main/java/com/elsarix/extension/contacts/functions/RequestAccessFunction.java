/*
 * Exposes a native function that asks the controller to request contacts access and returns that
 * call's boolean.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class RequestAccessFunction implements FREFunction
{
	public static final String TAG = RequestAccessFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			// The answer is false when the context is not initialised, and null if an exception is
			// caught.
			boolean success = false;
			if (ctx.initialised)
			{
				success = ctx.controller().requestAccess();
			}
			
			result = FREObject.newObject( success );
		}
		catch ( Exception e)
		{
			FREUtils.handleException(e);
		}
		
		return result;
	}

	
}
