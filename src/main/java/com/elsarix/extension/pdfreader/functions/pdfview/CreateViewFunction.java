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



	/**
	 * Returns the new view's identifier, or -1 when ctx.v is false. On any exception the result is
	 * null rather than -1, so callers must handle both.
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{		
		FREObject result = null;
		
		try
		{
			PDFReaderContext ctx = (PDFReaderContext)context;
			int identifier = -1;

			// When ctx.v is false no view is created and no options are read, yet -1 is still
			// returned.
			if (ctx.v)
			{
				PDFViewOptions vo = new PDFViewOptions();
				// Every property is read from args[0], so a missing argument throws and the call
				// returns null.
				vo.filepath 			= args[0].getProperty("filepath").getAsString();
				vo.password 			= args[0].getProperty("password").getAsString();
				vo.showEmail 			= args[0].getProperty("showEmail").getAsBool();
				vo.showBookmarks 		= args[0].getProperty("showBookmarks").getAsBool();
				vo.showThumbnails 		= args[0].getProperty("showThumbnails").getAsBool();
				vo.showExport 			= args[0].getProperty("showExport").getAsBool();
				vo.showPrint 			= args[0].getProperty("showPrint").getAsBool();
				vo.showDoneButton 		= args[0].getProperty("showDoneButton").getAsBool();
				vo.showTitle 			= args[0].getProperty("showTitle").getAsBool();
				vo.showSearch 			= args[0].getProperty("showSearch").getAsBool();
				vo.emailSubject 		= args[0].getProperty("emailSubject").getAsString();
				vo.emailContent 		= args[0].getProperty("emailContent").getAsString();
				vo.orientation 			= args[0].getProperty("orientation").getAsInt();
				vo.fitMode 				= args[0].getProperty("fitMode").getAsInt();
				vo.scrollDirection 		= args[0].getProperty("scrollDirection").getAsInt();
				vo.shouldOverrideLinks 	= args[0].getProperty("shouldOverrideLinks").getAsBool();
				
				// The manager assigns the identifier; it is passed back to the caller unchanged.
				identifier = ctx.manager().createView( vo );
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
