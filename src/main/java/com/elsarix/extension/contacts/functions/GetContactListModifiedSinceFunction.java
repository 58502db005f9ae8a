/*
 * Exposes a native function that asks the controller for contacts modified after a given time and
 * returns its boolean.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.util.FREUtils;

import java.util.Date;

public class GetContactListModifiedSinceFunction implements FREFunction
{
	public static String TAG = GetContactListModifiedSinceFunction.class.getSimpleName();
	
	
	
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
				// Unlike the JSON variant, no access check comes first. The double is truncated to
				// whole milliseconds, so 1500.7 becomes 1500.
				double timestamp = args[0].getAsDouble();
				Date date = new Date( (long)timestamp );
				
				success = ctx.controller().getContactListModifiedSince( date );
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
