// Stand-in for the PDF renderer's page-change listener (com.github.barteksc.pdfviewer); no served
// version of the renderer has every call the project makes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener
{
    void onPageChanged( int page, int pageCount );
}
