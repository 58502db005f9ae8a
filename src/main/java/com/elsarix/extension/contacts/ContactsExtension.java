package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elsarix.extension.contacts.util.FREUtils;

/**
 * Entry point the runtime instantiates; keeps the latest context in a static so helper code can
 * reach it.
 */
public class ContactsExtension implements FREExtension
{
	public static String ID = "com.elsarix.Contacts";
	public static FREContext context;
	
	@Override
	public FREContext createContext(String contextType) 
	{		
		// Create a new context and pass it the extension ID.
		context = new ContactsContext();
		// FREUtils needs the ID and context set before any function uses it.
		FREUtils.ID = ID;
		FREUtils.context = context;		
		return context;
	}

	/**
	 * Clears only the static reference; FREUtils.context keeps the old value.
	 */
	@Override
	public void dispose() 
	{
		// Set the context to null whenever a .dispose() comes in
		context = null;
	}

	@Override
	public void initialize() 
	{	}
}
