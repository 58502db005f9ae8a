/*
 * Hosts a third-party PDF view under a toolbar overlay that holds a done button and a title, plus
 * a page status line. Each constructor calls init, which inflates the layout and looks up the
 * child views that every other method uses. fromFile sets up and loads the document, then shows or
 * hides the toolbar at once based on the settings. Taps on the PDF toggle the toolbar, and every
 * page change after the first hides it. Both requests go through one handler with a 200 ms delay,
 * and the _toolbarHidden and _hasShownFirstPage flags track the state between them.
 */
package com.elsarix.pdfview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsarix.extension.pdfreader.R;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFViewAlt extends RelativeLayout
        implements OnPageChangeListener, IPDFView, View.OnClickListener
{
    private static final String TAG = PDFViewAlt.class.getSimpleName();


    private RelativeLayout _toolbar;

    private Button _done;

    private TextView _title;

    private TextView _statusText;

    private com.github.barteksc.pdfviewer.PDFView _pdfView;

    private  PDFViewListener _listener = null;

    private boolean _hasShownFirstPage = false;

    private boolean _toolbarActive = true;

    private boolean _toolbarHidden = false;

    private long _toolbarChangeTime = 0;


    public PDFViewAlt( Context context )
    {
        super(context);

        init();
    }

    public PDFViewAlt( Context context, AttributeSet attrs )
    {
        super(context, attrs);

        init();
    }

    public PDFViewAlt( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Returns true only on API level 11 or higher.
     */
    public static boolean isSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public void fromFile(File file, PDFViewSettings settings) throws FileNotFoundException, IOException
    {
        Log.d( TAG, String.format( "fromFile( %s (%s) )", file.getName(), file.getAbsolutePath() ) );

        if (_pdfView != null)
        {
            // Cleared so that the first onPageChanged from this load is taken as the initial
            // display and does not hide the toolbar.
            _hasShownFirstPage = false;
            // The toolbar stays active only if it has something to show. When inactive,
            // showToolbarNow does nothing, so taps can never bring it back.
            _toolbarActive = (settings.showDoneButton || settings.showTitle);

            // Vertical swiping is used only when scrollDirection is exactly 1. onPageChange(this)
            // sends page updates from the library back into onPageChanged.
            _pdfView.fromFile(file)
                    .defaultPage( 1 )
                    .showMinimap( false )
                    .enableSwipe( true )
                    .enableDoubletap( true )
                    .swipeVertical( settings.scrollDirection == 1 )
                    .setFitMode( settings.fitMode )
                    .onPageChange( this )
                    .mask( 0xFFFFFFFF, 0xFF )
                    .load();

            _title.setText( file.getName() );
            showDoneButton( settings.showDoneButton );
            showTitle( settings.showTitle );

            // Shows "1 / 0" until the first page event supplies the real page count.
            updateStatusText( 1, 0 );

            // The immediate variants are used here, so the toolbar state is settled without
            // waiting for the handler delay.
            if (_toolbarActive)
                showToolbarNow();
            else
            {
                hideToolbarNow();
            }
        }
    }

    @Override
    public void setListener(final PDFViewListener listener)
    {
        _listener = listener;
    }

    @Override
    public void dispose()
    {
        // After this, taps on done and page events reach no listener.
        if (_done != null)
            _done.setOnClickListener( null );
        _listener = null;
    }

    @Override
    public void showDoneButton(boolean enable)
    {
        if (_done != null)
        {
            if (enable)
                _done.setVisibility(View.VISIBLE);
            else
                _done.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTitle(boolean enable)
    {
        if (_title != null)
        {
            if (enable)
                _title.setVisibility(View.VISIBLE);
            else
                _title.setVisibility(View.GONE);
        }
    }

    //
    //  LOAD LAYOUT
    //

    private void init()
    {
        // Attaches the layout's children to this view, so the findViewById calls below can find
        // them.
        inflate( getContext(), R.layout.pdfviewalt, this );

        _pdfView = (com.github.barteksc.pdfviewer.PDFView) findViewById(R.id.pdfView);
        // Alpha 0 makes the PDF view's background fully transparent, so the layout behind it shows
        // through.
        _pdfView.setBackgroundColor( 0x00FFFFFF );

        _toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        // The alpha byte 0xCC keeps the toolbar translucent white over the page.
        _toolbar.setBackgroundColor( 0xCCFFFFFF );

        _done = (Button) _toolbar.findViewById(R.id.done);
        _done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Taps that come before setListener or after dispose are ignored.
                if (_listener != null)
                    _listener.onDoneButtonClicked();
            }
        } );

        _title = (TextView) _toolbar.findViewById(R.id.title);

        _statusText = (TextView) findViewById(R.id.status);

        // This view handles taps on the PDF itself by toggling the toolbar.
        _pdfView.setOnClickListener( this );
    }

    private void updateStatusText( int page, int pageCount )
    {
        if (_statusText != null)
        {
            // For example, page 3 of 10 shows as "3 / 10".
            _statusText.setText( String.format("%d / %d", page, pageCount) );
        }
    }

    private void toggleToolbar()
    {
        // Chooses from the logical flag, not from the view's visibility, so a pending but not yet
        // applied request is not taken into account.
        if (_toolbarHidden)
            showToolbar();
        else
            hideToolbar();
    }


    private void showToolbar()
    {
        Log.d( TAG, "showToolbar()" );
        // Every pending post is cancelled first, so only the latest request within the delay takes
        // effect. For example, a tap followed by a page change within 200 ms leads only to a hide.
        handler.removeCallbacksAndMessages( null );
        handler.postDelayed( delayedShowToolbar, INTERACTION_DELAY );
    }

    private void hideToolbar()
    {
        Log.d( TAG, "hideToolbar()" );
        handler.removeCallbacksAndMessages( null );
        handler.postDelayed( delayedHideToolbar, INTERACTION_DELAY );
    }

    /**
     * Delay in milliseconds before a show or hide request is applied.
     */
    private static final int INTERACTION_DELAY = 200;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, and the
     * runnables run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable delayedHideToolbar = new Runnable()
    {
        @Override
        public void run()
        {
            hideToolbarNow();
        }
    };
    private Runnable delayedShowToolbar = new Runnable()
    {
        @Override
        public void run()
        {
            showToolbarNow();
        }
    };

    private void showToolbarNow()
    {
        Log.d( TAG, "showToolbarNow()" );
        if (_toolbarActive)
        {
            _toolbarHidden = false;
            // Visibility and the change time are touched only on an actual GONE to VISIBLE
            // transition.
            if (_toolbar.getVisibility() == View.GONE)
            {
                _toolbarChangeTime = System.currentTimeMillis();
                _toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideToolbarNow()
    {
        Log.d( TAG, "hideToolbarNow()" );
        // The flag is set even when the toolbar is already gone, so the next tap asks for a show.
        _toolbarHidden = true;
        if (_toolbar.getVisibility() == View.VISIBLE)
        {
            _toolbarChangeTime = System.currentTimeMillis();
            _toolbar.setVisibility(View.GONE);
        }
    }

    //
    //  INTERFACES
    //

    @Override
    public void onPageChanged(int page, int pageCount)
    {
        Log.d( TAG, String.format("onPageChanged( %d, %d )", page, pageCount) );
        updateStatusText( page, pageCount );

        // Only page changes after the first one, meaning the user has moved through the document,
        // hide the toolbar.
        if (_hasShownFirstPage)
        {
            hideToolbar();
        }
        else
        {
            _hasShownFirstPage = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        Log.d( TAG, "onClick()" );
        toggleToolbar();
    }


}
