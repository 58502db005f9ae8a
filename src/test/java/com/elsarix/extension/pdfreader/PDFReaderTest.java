/*
 * Robolectric tests that drive the PDF reader extension through Host. createView returns an
 * identifier, and the context's manager maps that identifier to a PDFViewController, which shows,
 * moves, hides and disposes a PDFViewAlt inside the activity's content view. setUp writes the
 * two-page PDF from twoPagePdf into the cache as manual.pdf and sets the context flag v. The
 * remote tests serve the same bytes from a loopback HttpServer, which tearDown stops. The last
 * tests build PDFViewAlt directly from PDFViewSettings to check when its toolbar shows and hides
 * after the delayed interaction.
 */
package com.elsarix.extension.pdfreader;

import static com.elsarix.example.Host.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.fre.FREObject;
import com.elsarix.example.Host;
import com.elsarix.extension.pdfreader.pdfview.PDFViewController;
import com.elsarix.extension.pdfreader.pdfview.PDFViewOptions;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.pdfview.PDFViewAlt;
import com.elsarix.pdfview.PDFViewSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class PDFReaderTest
{
    private Activity activity;
    private Host host;
    private File pdf;
    private HttpServer server;

    /** A valid PDF of two empty pages, with its cross-reference table. */
    public static byte[] twoPagePdf()
    {
        // Object n of the PDF is objects[n-1]: a catalog, a page tree with two kids, and two 200
        // by 200 pages.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>" };
        StringBuilder pdf = new StringBuilder( "%PDF-1.4\n" );
        // The cross-reference table begins with the free entry 0, and "0 5" covers objects 0 to 4.
        StringBuilder xref = new StringBuilder( "xref\n0 5\n0000000000 65535 f \n" );
        for (int i = 0; i < objects.length; i++)
        {
            // Each object's offset is recorded before the object is appended, as ten zero-padded
            // digits. The first object starts after the 9-character header, so its entry reads
            // 0000000009.
            xref.append( String.format( "%010d 00000 n \n", pdf.length() ) );
            pdf.append( i + 1 ).append( " 0 obj\n" ).append( objects[ i ] ).append( "\nendobj\n" );
        }
        // startxref must give the byte offset where the xref section begins, which is the length
        // written so far.
        int start = pdf.length();
        pdf.append( xref ).append( "trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n" ).append( start ).append( "\n%%EOF\n" );
        // ISO-8859-1 encodes each character as one byte, so the character offsets above are also
        // byte offsets.
        return pdf.toString().getBytes( StandardCharsets.ISO_8859_1 );
    }

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity( Activity.class ).setup().get();
        host = new Host( activity, new PDFReaderExtension() );
        // Behind the licence check: the stand-in refuses every key, so the test sets the flag.
        ((PDFReaderContext) host.context).v = true;
        // The file name is what the view later shows as its title.
        pdf = new File( activity.getCacheDir(), "manual.pdf" );
        try (OutputStream out = new FileOutputStream( pdf ))
        {
            out.write( twoPagePdf() );
        }
    }

    @After
    public void tearDown()
    {
        // stop(0) shuts the server down without waiting, when a test has started one.
        if (server != null) server.stop( 0 );
    }

    private static FREObject options( String filepath )
    {
        // Every option is present: createView returns null when one is missing, and
        // scrollDirection is 1.
        return object( "filepath", filepath, "password", "", "showEmail", false, "showBookmarks", false, "showThumbnails", false,
                "showExport", false, "showPrint", false, "showDoneButton", true, "showTitle", true, "showSearch", false,
                "emailSubject", "", "emailContent", "", "orientation", 0, "fitMode", 0, "scrollDirection", 1, "shouldOverrideLinks", false );
    }

    private PDFViewController create( String filepath )
    {
        int identifier = host.call( "createView", options( filepath ) ).getAsInt();
        // The identifier returned by createView is the key the manager uses to find the
        // controller.
        return ((PDFReaderContext) host.context).manager().getView( identifier );
    }

    private ViewGroup content()
    {
        return activity.findViewById( android.R.id.content );
    }

    @Test
    public void createViewGivesEachViewAnIdentifier()
    {
        // Identifiers count up from 0 within a context, whether the path is local or remote.
        assertEquals( 0, host.call( "createView", options( pdf.getPath() ) ).getAsInt() );
        assertEquals( 1, host.call( "createView", options( "http://example.com/b.pdf" ) ).getAsInt() );
        PDFViewController second = ((PDFReaderContext) host.context).manager().getView( 1 );
        assertEquals( 1, second.identifier );
        // The options the controller holds keep the path and settings exactly as they were passed.
        PDFViewOptions held = ReflectionHelpers.getField( second, "_options" );
        assertEquals( "http://example.com/b.pdf", held.filepath );
        assertEquals( 1, held.scrollDirection );

        FREObject incomplete = options( pdf.getPath() );
        // Nulling a single option such as fitMode is enough for createView to return null.
        incomplete.setProperty( "fitMode", null );
        assertNull( "a missing option", host.call( "createView", incomplete ) );

        ((PDFReaderContext) host.context).v = false;
        // With v false, createView returns -1 instead of an identifier.
        assertEquals( -1, host.call( "createView", options( pdf.getPath() ) ).getAsInt() );
    }

    @Test
    public void showPlacesTheViewAndTheControllerMovesHidesAndDisposesIt()
    {
        PDFViewController controller = create( pdf.getPath() );
        // A local file can be shown at once. Idling the main looper delivers the load event, and
        // the status shows the page number over the page count, here "1 / 2".
        assertTrue( controller.show( false ) );
        Host.idle();
        assertEquals( "{\"identifier\":0}", host.event( "pdfview:load:complete" ) );
        PDFViewAlt view = (PDFViewAlt) content().getChildAt( content().getChildCount() - 1 );
        assertEquals( "manual.pdf", ((TextView) view.findViewById( R.id.title )).getText().toString() );
        assertEquals( "1 / 2", ((TextView) view.findViewById( R.id.status )).getText().toString() );
        assertEquals( View.VISIBLE, view.findViewById( R.id.toolbar ).getVisibility() );
        assertEquals( View.VISIBLE, view.findViewById( R.id.done ).getVisibility() );

        // The Rect (10, 20, 110, 220) becomes a left margin of 10 and a height of 220 minus 20,
        // which is 200.
        assertTrue( controller.setViewport( new Rect( 10, 20, 110, 220 ) ) );
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals( 10, params.leftMargin );
        assertEquals( 200, params.height );

        // hide detaches the view, and a later show attaches the same view to the content view
        // again.
        assertTrue( controller.hide() );
        assertNull( view.getParent() );
        assertTrue( controller.show( false ) );
        assertSame( content(), view.getParent() );
        view.findViewById( R.id.done ).performClick();
        assertNull( "Done hides the view", view.getParent() );

        controller.show( false );
        assertTrue( controller.dispose() );
        assertNull( view.getParent() );
        // Once the view is disposed, a second dispose returns false.
        assertFalse( "nothing left to dispose", controller.dispose() );
    }

    private String serve() throws Exception
    {
        byte[] body = twoPagePdf();
        // Binding to port 0 on loopback lets the system choose a free port.
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
        server.createContext( "/docs/remote.pdf", exchange -> {
            exchange.sendResponseHeaders( 200, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        // The second path serves the same file name with "%other\n" added, so its bytes differ
        // from the first.
        byte[] other = (new String( body, StandardCharsets.ISO_8859_1 ) + "%other\n").getBytes( StandardCharsets.ISO_8859_1 );
        server.createContext( "/other/remote.pdf", exchange -> {
            exchange.sendResponseHeaders( 200, other.length );
            exchange.getResponseBody().write( other );
            exchange.close();
        } );
        server.start();
        // The base URL ends in /docs/, so adding a file name gives a path on the first context.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/docs/";
    }

    @Test
    public void remoteFilesAreDownloadedThenShown() throws Exception
    {
        String base = serve();
        PDFViewController controller = create( base + "remote.pdf" );
        // A remote file cannot be shown at once. show returns false and dispatches
        // pdfview:loading, and the view is placed after the download completes.
        assertFalse( "shown once downloaded", controller.show( false ) );
        assertEquals( "{\"identifier\":0}", host.event( "pdfview:loading" ) );
        assertEquals( "{\"identifier\":0}", host.await( "pdfview:load:complete" ) );
        // The downloaded copy is named after the last segment of the URL.
        File cached = ReflectionHelpers.getField( controller, "_pdfFile" );
        assertEquals( "remote.pdf", cached.getName() );
        assertTrue( Files.readString( cached.toPath(), StandardCharsets.ISO_8859_1 ).startsWith( "%PDF-1.4" ) );
        assertTrue( content().getChildAt( content().getChildCount() - 1 ) instanceof PDFViewAlt );

        PDFViewController missing = create( base + "missing.pdf" );
        // A 404 still lets load return true. The failure arrives as a load error with code 0, and
        // no file named missing.pdf is left under the download folder.
        assertTrue( missing.load() );
        String error = host.await( "pdfview:load:error" );
        assertNotNull( error );
        assertTrue( error, error.startsWith( "{\"identifier\":1,\"code\":0,\"message\":\"Server returned HTTP 404" ) );
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk( new File( activity.getFilesDir(), ".elsarix_files" ).toPath() ))
        {
            assertFalse( files.anyMatch( f -> f.endsWith( "missing.pdf" ) ) );
        }

        // Another address ending in the same file name is downloaded, not taken from the cache.
        PDFViewController other = create( base.replace( "/docs/", "/other/" ) + "remote.pdf" );
        assertTrue( other.load() );
        // Clearing the events makes await wait for the completion of view 2 rather than any
        // earlier completion.
        host.events.clear();
        assertEquals( "{\"identifier\":2}", host.await( "pdfview:load:complete" ) );
        File otherFile = ReflectionHelpers.getField( other, "_pdfFile" );
        assertTrue( Files.readString( otherFile.toPath(), StandardCharsets.ISO_8859_1 ).endsWith( "%other\n" ) );
    }

    @Test
    public void aFileThatCannotBeReadIsALoadError()
    {
        // A directory cannot be read as a PDF, so show returns false and dispatches a load error
        // with code 0 instead of a completion.
        PDFViewController controller = create( activity.getCacheDir().getPath() );
        assertFalse( controller.show( false ) );
        assertNull( host.event( "pdfview:load:complete" ) );
        assertTrue( host.event( "pdfview:load:error" ).startsWith( "{\"identifier\":0,\"code\":0" ) );
    }

    @Test
    public void anExternalViewerOpensWhereTheViewIsUnsupported()
    {
        int sdk = Build.VERSION.SDK_INT;
        // At a GINGERBREAD SDK level, show starts OpenPDFActivity with the file path and
        // identifier as extras instead of placing a view. The finally block restores SDK_INT even
        // if the assertion fails.
        ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD );
        Intent opened;
        try
        {
            assertTrue( create( pdf.getPath() ).show( false ) );
            opened = shadowOf( activity ).getNextStartedActivity();
        }
        finally
        {
            ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", sdk );
        }
        assertEquals( OpenPDFActivity.class.getName(), opened.getComponent().getClassName() );
        assertEquals( pdf.getAbsolutePath(), opened.getStringExtra( "filepath" ) );
        assertEquals( 0, opened.getIntExtra( "identifier", -1 ) );

        Intent view = new Intent( Intent.ACTION_VIEW ).setDataAndType( Uri.fromFile( pdf ), "application/pdf" );
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.reader";
        viewer.activityInfo.name = "Reader";
        // Registers a viewer for ACTION_VIEW on the file's URI with type application/pdf.
        // OpenPDFActivity then hands the file to that viewer and finishes.
        shadowOf( activity.getPackageManager() ).addResolveInfoForIntent( view, viewer );
        OpenPDFActivity open = Robolectric.buildActivity( OpenPDFActivity.class, opened ).setup().get();
        Intent handedOn = shadowOf( open ).getNextStartedActivity();
        assertEquals( Uri.fromFile( pdf ), handedOn.getData() );
        assertEquals( "application/pdf", handedOn.getType() );
        assertTrue( open.isFinishing() );
    }

    // The rules PDFViewAlt rests on.

    /** Lets the toolbar's delayed show or hide run. */
    private static void afterInteraction()
    {
        // Moves the main looper's clock forward 250 ms, which runs the toolbar tasks due in that
        // time.
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( java.time.Duration.ofMillis( 250 ) );
    }

    private PDFViewAlt viewAlt( boolean showDone, boolean showTitle ) throws Exception
    {
        PDFViewAlt view = new PDFViewAlt( activity, null );
        PDFViewSettings settings = new PDFViewSettings();
        // These two settings decide whether the Done button and the title are shown in the
        // toolbar.
        settings.showDoneButton = showDone;
        settings.showTitle = showTitle;
        view.fromFile( pdf, settings );
        return view;
    }

    @Test
    public void tapsToggleTheToolbarAndOnlyLaterPagesHideIt() throws Exception
    {
        PDFViewAlt view = viewAlt( true, false );
        View toolbar = view.findViewById( R.id.toolbar );
        // With showTitle false, the title view is GONE from the start.
        assertEquals( View.GONE, view.findViewById( R.id.title ).getVisibility() );
        afterInteraction();
        assertEquals( "the first page keeps the toolbar", View.VISIBLE, toolbar.getVisibility() );

        // Each tap on the page view toggles the toolbar, which changes once the delay has passed.
        view.findViewById( R.id.pdfView ).performClick();
        afterInteraction();
        assertEquals( View.GONE, toolbar.getVisibility() );
        view.findViewById( R.id.pdfView ).performClick();
        afterInteraction();
        assertEquals( View.VISIBLE, toolbar.getVisibility() );

        // Moving to page 2 of 2 hides the toolbar and updates the status to "2 / 2"; only the
        // first page keeps the toolbar shown.
        view.onPageChanged( 2, 2 );
        afterInteraction();
        assertEquals( View.GONE, toolbar.getVisibility() );
        assertEquals( "2 / 2", ((TextView) view.findViewById( R.id.status )).getText().toString() );
    }

    @Test
    public void aToolbarWithNothingToShowStaysHidden() throws Exception
    {
        // With neither the Done button nor the title shown, the toolbar starts GONE and a tap does
        // not show it.
        PDFViewAlt view = viewAlt( false, false );
        View toolbar = view.findViewById( R.id.toolbar );
        assertEquals( View.GONE, toolbar.getVisibility() );
        view.findViewById( R.id.pdfView ).performClick();
        afterInteraction();
        assertEquals( View.GONE, toolbar.getVisibility() );
    }
}
