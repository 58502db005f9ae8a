/*
 * Robolectric tests that drive each extension through Host by the function names ActionScript
 * would call. After vV2 refuses the key, they check for no camera devices, an empty contact list
 * and -1 from createView. A further test captures standard output to check what the version tool
 * prints.
 */
package com.elsarix;

import static com.elsarix.example.Host.object;
import static com.elsarix.example.Host.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.elsarix.example.Host;
import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.pdfreader.PDFReaderExtension;
import com.evsarel.app.GetVersionCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each part started the way its host starts it; the licence check refuses the key. */
@RunWith( RobolectricTestRunner.class )
public class StartTest
{
    /**
     * setup() takes the activity through creation to the resumed state before it is handed to each
     * Host.
     */
    private final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();

    @Test
    public void versionToolPrintsTheVersion()
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is redirected into a buffer, and the finally block restores it so later
        // tests do not write into the buffer.
        System.setOut( new PrintStream( out ) );
        try
        {
            GetVersionCode.main( new String[0] );
        }
        finally
        {
            System.setOut( stdout );
        }
        // The expected text ends with the platform line separator, so the check holds on any OS.
        assertEquals( "2.0.7" + System.lineSeparator(), out.toString() );
    }

    @Test
    public void cameraRefusesTheKeyAndGivesNoDevices()
    {
        Host host = new Host( activity, new CameraExtension() );
        // vV2 gets the key "key" with id 1 and answers false.
        assertFalse( host.call( "vV2", value( "key" ), value( 1 ) ).getAsBool() );
        assertEquals( 0, ((FREArray) host.call( "getAvailableDevices" )).getLength() );
    }

    @Test
    public void contactsRefusesTheKeyAndListsNothing()
    {
        Host host = new Host( activity, new ContactsExtension() );
        assertFalse( host.call( "vV2", value( "key" ), value( 1 ) ).getAsBool() );
        assertEquals( "{}", host.call( "getContactListBasic" ).getAsString() );
    }

    @Test
    public void pdfReaderRefusesTheKeyAndCreatesNoView()
    {
        Host host = new Host( activity, new PDFReaderExtension() );
        assertFalse( host.call( "vV2", value( "key" ), value( 1 ) ).getAsBool() );
        // With the check refused, createView answers -1 even though a file path is given.
        assertEquals( -1, host.call( "createView", object( "filepath", "/sdcard/a.pdf" ) ).getAsInt() );
    }
}
