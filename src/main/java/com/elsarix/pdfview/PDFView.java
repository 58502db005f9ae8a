/*
 * fromFile renders every page up front into its own bitmap and ImageView, inside a scroller that
 * replaces the content frame's children. The renderer stays open until the next fromFile or
 * dispose. The toolbar overlays the top of the content and hides itself when both the done button
 * and the title are hidden. Done clicks reach the listener given to setListener, if there is one.
 */
package com.elsarix.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of a PDF, rendered with Android's PdfRenderer, in a scrolling strip under a
 * toolbar with the done button and the title.
 */
public class PDFView extends FrameLayout implements IPDFView
{

	private final LinearLayout _toolbar;
	private final Button _done;
	private final TextView _title;
	private final FrameLayout _content;

	private PdfRenderer _renderer = null;
	private PDFViewListener _listener = null;


	/**
	 * PdfRenderer exists only from API level 21 (LOLLIPOP) upward.
	 */
	public static boolean isSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}


	public PDFView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		_content = new FrameLayout( context );
		// The content is added first so that the toolbar, added later, is drawn above it in the
		// FrameLayout.
		addView( _content, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

		_toolbar = new LinearLayout( context );
		// The alpha of 0xCC (204 of 255) leaves the white toolbar slightly see-through over the
		// pages.
		_toolbar.setBackgroundColor( 0xCCFFFFFF );
		_done = new Button( context );
		_done.setText( "Done" );
		_done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// The listener is null before setListener and after dispose.
				if (_listener != null) _listener.onDoneButtonClicked();
			}
		} );
		_title = new TextView( context );
		_title.setTextColor( Color.BLACK );
		_title.setGravity( Gravity.CENTER_VERTICAL );
		_toolbar.addView( _done );
		// Zero width with weight 1 lets the title fill whatever width the button leaves.
		_toolbar.addView( _title, new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 ) );
		addView( _toolbar, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP ) );
	}


	@Override
	public void fromFile( File file, PDFViewSettings settings ) throws IOException
	{
		// The previous renderer is closed first; if the open below throws, _renderer stays null
		// while the old pages remain on screen.
		closeRenderer();
		_renderer = new PdfRenderer( ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY ) );

		// Only the value 1 means vertical; 0, 2 or any other value gives a horizontal strip.
		boolean vertical = settings.scrollDirection == 1;
		LinearLayout pages = new LinearLayout( getContext() );
		pages.setOrientation( vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL );
		for (int i = 0; i < _renderer.getPageCount(); i++)
		{
			PdfRenderer.Page page = _renderer.openPage( i );
			// Page sizes are in points, so a 612 x 792 page becomes a 612 x 792 pixel bitmap, held
			// for as long as it is shown.
			Bitmap bitmap = Bitmap.createBitmap( page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888 );
			// PdfRenderer leaves unpainted areas transparent, so the bitmap is filled white before
			// rendering.
			bitmap.eraseColor( Color.WHITE );
			page.render( bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
			// PdfRenderer allows only one open page at a time, so each page must be closed before
			// the next openPage.
			page.close();

			ImageView image = new ImageView( getContext() );
			image.setAdjustViewBounds( true );
			image.setImageBitmap( bitmap );
			pages.addView( image );
		}

		// Both scroller classes are FrameLayouts that take a single child, which is why the pages
		// share one LinearLayout.
		FrameLayout scroller = vertical ? new ScrollView( getContext() ) : new HorizontalScrollView( getContext() );
		scroller.addView( pages );
		_content.removeAllViews();
		_content.addView( scroller );

		_title.setText( file.getName() );
		showDoneButton( settings.showDoneButton );
		showTitle( settings.showTitle );
	}


	@Override
	public void setListener( PDFViewListener listener )
	{
		_listener = listener;
	}


	@Override
	public void dispose()
	{
		// The listener is cleared first so a click arriving later does nothing.
		_listener = null;
		_content.removeAllViews();
		closeRenderer();
	}


	@Override
	public void showDoneButton( boolean enable )
	{
		_done.setVisibility( enable ? View.VISIBLE : View.GONE );
		updateToolbar();
	}


	@Override
	public void showTitle( boolean enable )
	{
		_title.setVisibility( enable ? View.VISIBLE : View.GONE );
		updateToolbar();
	}


	private void updateToolbar()
	{
		// The toolbar is hidden only when both the button and the title are GONE.
		boolean empty = _done.getVisibility() == View.GONE && _title.getVisibility() == View.GONE;
		_toolbar.setVisibility( empty ? View.GONE : View.VISIBLE );
	}


	private void closeRenderer()
	{
		if (_renderer != null)
		{
			_renderer.close();
			// Setting the field to null makes repeated dispose or fromFile calls skip a second
			// close, which PdfRenderer rejects.
			_renderer = null;
		}
	}

}
