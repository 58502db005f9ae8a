// Stand-in for the PDF renderer view (com.github.barteksc.pdfviewer.PDFView); no served version
// has every configurator call the project makes. load() reads the file, counts its pages and
// reports the default page and the count to the page-change listener once loading is done, as
// the real renderer does; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View
{
    private static final Pattern PAGE = Pattern.compile( "/Type\\s*/Page(?![a-zA-Z])" );

    public PDFView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public Configurator fromFile( File file )
    {
        return new Configurator( file );
    }

    public class Configurator
    {
        private final File _file;
        private int _defaultPage = 1;
        private OnPageChangeListener _onPageChange;

        private Configurator( File file )
        {
            _file = file;
        }

        public Configurator defaultPage( int page )              { _defaultPage = page; return this; }

        /**
         * These display options are ignored here, unlike the real view, which applies them when it
         * draws.
         */
        public Configurator showMinimap( boolean show )          { return this; }

        public Configurator enableSwipe( boolean enable )        { return this; }

        public Configurator enableDoubletap( boolean enable )    { return this; }

        public Configurator swipeVertical( boolean vertical )    { return this; }

        public Configurator setFitMode( int fitMode )            { return this; }

        public Configurator onPageChange( OnPageChangeListener listener ) { _onPageChange = listener; return this; }

        public Configurator mask( int color, int alpha )         { return this; }

        public void load() throws IOException
        {
            Matcher m = PAGE.matcher( new String( Files.readAllBytes( _file.toPath() ), StandardCharsets.ISO_8859_1 ) );
            int count = 0;
            while (m.find()) count++;
            final int page = _defaultPage;
            final int pageCount = count;
            if (_onPageChange != null)
            {
                final OnPageChangeListener listener = _onPageChange;
                new Handler( Looper.getMainLooper() ).post( () -> listener.onPageChanged( page, pageCount ) );
            }
        }
    }
}
