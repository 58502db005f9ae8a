/*
 * Contract for a view that loads one PDF file with display settings, reports done clicks to a
 * listener and frees its resources on dispose. getParent and setLayoutParams share View's
 * signatures, so a View subclass meets them without extra code.
 */
package com.elsarix.pdfview;

import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;
import java.io.IOException;

/**
 * A view that shows one PDF file; implementations are ViewGroups.
 */
public interface IPDFView
{

	public void			fromFile( File file, PDFViewSettings settings ) throws IOException;

	public void			setListener( PDFViewListener listener );

	public void			dispose();

	public void			showDoneButton( boolean enable );

	public void			showTitle( boolean enable );

	public ViewParent	getParent();

	public void			setLayoutParams( ViewGroup.LayoutParams params );

}
