package com.elsarix.pdfview;

/**
 * How a PDF view shows its file: scrollDirection 1 is vertical, anything else horizontal.
 */
public class PDFViewSettings
{

	/**
	 * With both defaults true, the toolbar is shown.
	 */
	public boolean	showDoneButton	= true;
	public boolean	showTitle		= true;
	public int		scrollDirection	= 0;
	public int		fitMode			= 0;

}
