/*
 * Called by a PDF view when its done button is clicked.
 */
package com.elsarix.pdfview;

public interface PDFViewListener
{

	public void onDoneButtonClicked();

}
