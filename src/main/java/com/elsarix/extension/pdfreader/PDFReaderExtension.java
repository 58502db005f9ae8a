package com.elsarix.extension.pdfreader;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point the runtime instantiates; keeps the latest context in a static.
 */
public class PDFReaderExtension implements FREExtension
{

	public static String ID = "com.elsarix.PDFReader";

	public static PDFReaderContext context;


	@Override
	public FREContext createContext( String contextType )
	{
		// Each new context replaces the static, which then holds only the latest one.
		context = new PDFReaderContext();
		return context;
	}


	@Override
	public void dispose()
	{
		context = null;
	}


	@Override
	public void initialize()
	{
	}

}
