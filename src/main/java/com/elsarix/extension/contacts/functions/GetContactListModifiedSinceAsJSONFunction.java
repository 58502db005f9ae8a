/*
 * Exposes a native function that asks the controller for contacts modified after a given time, in
 * JSON form. It returns false when the context is not initialised or access is missing.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

import java.util.Date;

public class GetContactListModifiedSinceAsJSONFunction implements FREFunction
{
	public static String TAG = GetContactListModifiedSinceAsJSONFunction.class.getSimpleName();
	
	
	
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
				if (ctx.controller().hasAccess())
				{
					// The timestamp is read only after access is confirmed. It is truncated to
					// whole milliseconds since the epoch, so 1500.7 gives a Date at 1500 ms.
					double timestamp = args[0].getAsDouble();
					Date date = new Date( (long)timestamp );
					
					success = ctx.controller().getContactListModifiedSinceAsJSON( date );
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
