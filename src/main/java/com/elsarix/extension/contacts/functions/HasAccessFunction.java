/*
 * Exposes a native function that reports whether the controller currently has contacts access.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

public class HasAccessFunction implements FREFunction
{
	public static String TAG = HasAccessFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{		
		FREObject result = null;
		
		try
		{
			ContactsContext ctx = (ContactsContext) context;
			
			// The answer is false when the context is not initialised. It is null only if an
			// exception is caught.
			boolean hasAccess = false;
			if (ctx.initialised)
			{
				hasAccess = ctx.controller().hasAccess();
			}
			
			result = FREObject.newObject( hasAccess );
		}
		catch ( Exception e)
		{
			FREUtils.handleException(e);
		}
		
		return result;
	}

	
}
