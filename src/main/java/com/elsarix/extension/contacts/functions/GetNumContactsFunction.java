/*
 * Exposes a native function that ignores its context and arguments and always returns null to the
 * caller.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetNumContactsFunction implements FREFunction
{
	public static String TAG = GetNumContactsFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		return result;
	}
	

}
