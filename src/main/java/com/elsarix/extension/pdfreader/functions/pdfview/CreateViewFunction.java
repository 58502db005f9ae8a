/*
 * Creates a PDF view from the settings object in args[0] and returns the manager's identifier for
 * it to the runtime. The settings are copied field by field into a PDFViewOptions, which
 * ctx.manager().createView() turns into an identifier. If ctx.v is false, no options are read and
 * -1 is returned. Any exception is passed to FREUtils.handleException and the call returns null
 * instead of an identifier.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.pdfview.PDFViewOptions;
import com.elsarix.extension.pdfreader.util.FREUtils;

public class CreateViewFunction implements FREFunction 
{
	public CreateViewFunction() {}



	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{		
		FREObject result = null;
		
		try
		{
			PDFReaderContext ctx = (PDFReaderContext)context;
			// Stays -1 unless createView() runs, so -1 is what the caller gets whenever ctx.v is
			// false.
			int identifier = -1;

			if (ctx.v)
			{
				PDFViewOptions options = new PDFViewOptions();
				// If any of these property reads throws, createView() is skipped and the catch
				// leaves the result null.
				options.filepath 			= args[0].getProperty("filepath").getAsString();
				options.password 			= args[0].getProperty("password").getAsString();
				options.showEmail 			= args[0].getProperty("showEmail").getAsBool();
				options.showBookmarks 		= args[0].getProperty("showBookmarks").getAsBool();
				options.showThumbnails 		= args[0].getProperty("showThumbnails").getAsBool();
				options.showExport 			= args[0].getProperty("showExport").getAsBool();
				options.showPrint 			= args[0].getProperty("showPrint").getAsBool();
				options.showDoneButton 		= args[0].getProperty("showDoneButton").getAsBool();
				options.showTitle 			= args[0].getProperty("showTitle").getAsBool();
				options.showSearch 			= args[0].getProperty("showSearch").getAsBool();
				options.emailSubject 		= args[0].getProperty("emailSubject").getAsString();
				options.emailContent 		= args[0].getProperty("emailContent").getAsString();
				options.orientation 		= args[0].getProperty("orientation").getAsInt();
				options.fitMode 			= args[0].getProperty("fitMode").getAsInt();
				options.scrollDirection 	= args[0].getProperty("scrollDirection").getAsInt();
				options.shouldOverrideLinks = args[0].getProperty("shouldOverrideLinks").getAsBool();
				
				identifier = ctx.manager().createView( options );
			}
			
			result = FREObject.newObject( identifier );
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		
		return result;
	}

}
