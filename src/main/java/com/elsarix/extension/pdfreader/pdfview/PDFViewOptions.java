package com.elsarix.extension.pdfreader.pdfview;

/**
 * The options createView reads from ActionScript. filepath is a local path or an http(s) URL.
 */
public class PDFViewOptions
{

	/**
	 * Empty by default, so a caller must set it for a view to have anything to open.
	 */
	public String	filepath			= "";
	public String	password			= "";

	public boolean	showEmail			= false;
	public boolean	showBookmarks		= false;
	public boolean	showThumbnails		= false;
	public boolean	showExport			= false;
	public boolean	showPrint			= false;
	public boolean	showDoneButton		= true;
	public boolean	showTitle			= true;
	public boolean	showSearch			= false;

	public String	emailSubject		= "";
	public String	emailContent		= "";

	/**
	 * Plain codes passed on as they are; PDFViewSettings treats scrollDirection 1 as vertical.
	 */
	public int		orientation			= 0;
	public int		fitMode				= 0;
	public int		scrollDirection		= 0;

	public boolean	shouldOverrideLinks	= false;

}
