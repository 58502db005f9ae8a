/*
 * Reports, as a Boolean FREObject, whether a client for the contacts provider could be acquired.
 * On any exception the error goes out as ExtensionEvent.ERROR, and null, not false, is returned.
 */
package com.elsarix.extension.contacts.functions;

import android.content.ContentProviderClient;
import android.provider.ContactsContract;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.util.FREUtils;

/**
 * Supported when the device has a contacts provider to read from and write to.
 */
public class IsSupportedFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			ContentProviderClient client = context.getActivity().getContentResolver().acquireContentProviderClient( ContactsContract.AUTHORITY );
			// The client is only a probe, so it is closed at once; the answer depends only on it
			// being non-null.
			if (client != null) client.close();
			result = FREObject.newObject( client != null );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}
}
