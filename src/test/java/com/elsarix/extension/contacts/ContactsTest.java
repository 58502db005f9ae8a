/*
 * Robolectric tests that drive the contacts extension through Host: each call names an extension
 * function and passes FRE objects, and the results come back as return values or as dispatched
 * events. Each test starts with a fresh activity and with ContactsProvider registered for the
 * contacts authority. It also has a Host bound to a new ContactsExtension whose context has
 * initialised set. Tests that load asynchronously or read images call grant first and wait with
 * host.await on an event code. The tests at the end call ContactsCursor and the two helper classes
 * directly, using a MatrixCursor and hand-built Contact objects.
 */
package com.elsarix.extension.contacts;

import static com.elsarix.example.Host.array;
import static com.elsarix.example.Host.object;
import static com.elsarix.example.Host.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.example.Host;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.controller.ContactsController;
import com.elsarix.extension.contacts.controller.ContactsCursor;
import com.elsarix.extension.contacts.helpers.ContactsFREObjectHelper;
import com.elsarix.extension.contacts.helpers.ContactsJSONHelper;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.permissions.AuthorisationActivity;
import com.elsarix.stubs.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith( RobolectricTestRunner.class )
public class ContactsTest
{
    /**
     * The permissions are asked for as one request: the authorisation test checks that the request
     * has exactly this many entries, and grant() hands all of them to the application.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private Activity activity;
    private Host host;

    @Before
    public void setUp()
    {
        // Resolver queries and inserts against ContactsContract.AUTHORITY reach ContactsProvider,
        // so the stored contacts start empty for each test.
        Robolectric.setupContentProvider( ContactsProvider.class, ContactsContract.AUTHORITY );
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and reach the content resolver.
        activity = Robolectric.buildActivity( Activity.class ).setup().get();
        host = new Host( activity, new ContactsExtension() );
        // Behind the licence check: the stand-in refuses every key, so the test sets the flag.
        ((ContactsContext) host.context).initialised = true;
    }

    private void grant()
    {
        // Grants every permission in PERMISSIONS to the application shadow at once.
        shadowOf( activity.getApplication() ).grantPermissions( PERMISSIONS );
    }

    private static FREObject contact( String first, String last, String email, String phone )
    {
        // The contact has one primary home email, one non-primary mobile phone, and one address
        // made of two labelled properties, street and city. contactId is 0 and fullName is the
        // first and last names joined by a space, for example "Ada Lovelace".
        return object( "contactId", 0, "firstName", first, "lastName", last, "middleName", "", "fullName", first + " " + last,
                "organisation", object( "title", "Engineer", "name", "Acme" ),
                "emailAddresses", array( object( "isPrimary", true, "label", "home", "value", email ) ),
                "phoneNumbers", array( object( "isPrimary", false, "label", "mobile", "value", phone ) ),
                "addresses", array( object( "properties", array(
                        object( "isPrimary", false, "label", "street", "value", "1 High St" ),
                        object( "isPrimary", false, "label", "city", "value", "Leeds" ) ) ) ) );
    }

    private void addTwo()
    {
        // Two inserts that must both succeed; the later tests look these contacts up by first
        // name.
        assertTrue( host.call( "addContact", contact( "Ada", "Lovelace", "ada@example.com", "0111" ) ).getAsBool() );
        assertTrue( host.call( "addContact", contact( "Alan", "Turing", "alan@example.com", "0222" ) ).getAsBool() );
    }

    /** The contacts of an event or result, by first name. */
    private static HashMap<String, JSONObject> byName( JSONArray contacts ) throws Exception
    {
        HashMap<String, JSONObject> map = new HashMap<>();
        // The map is keyed by firstName, so a later entry with the same first name replaces an
        // earlier one; the modified-since checks compare its keySet.
        for (int i = 0; i < contacts.length(); i++) map.put( contacts.getJSONObject( i ).getString( "firstName" ), contacts.getJSONObject( i ) );
        return map;
    }

    @Test
    public void infoFunctions()
    {
        assertEquals( "3.7", host.call( "version" ).getAsString() );
        assertEquals( "Android", host.call( "implementation" ).getAsString() );
        assertTrue( host.call( "isSupported" ).getAsBool() );
        // A call to vV2 with this key and 1 returns false and leaves initialised false, even
        // though setUp had set it to true.
        assertFalse( host.call( "vV2", value( "key" ), value( 1 ) ).getAsBool() );
        assertFalse( ((ContactsContext) host.context).initialised );
    }

    @Test
    public void accessIsRequestedThroughTheAuthorisationActivity()
    {
        // Before any grant, access is reported as absent and the status as not_determined.
        assertFalse( host.call( "hasAccess" ).getAsBool() );
        assertEquals( "not_determined", host.call( "authorisationStatus" ).getAsString() );

        // requestAccess starts AuthorisationActivity. Building that activity from the started
        // intent makes it ask for the permissions.
        assertTrue( host.call( "requestAccess" ).getAsBool() );
        Intent request = shadowOf( activity ).getNextStartedActivity();
        assertEquals( AuthorisationActivity.class.getName(), request.getComponent().getClassName() );
        AuthorisationActivity auth = Robolectric.buildActivity( AuthorisationActivity.class, request ).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf( auth ).getLastRequestedPermission();
        assertEquals( PERMISSIONS.length, asked.requestedPermissions.length );

        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so this result grants
        // every permission; grant() also gives the permissions to the application before the
        // answer arrives.
        int[] granted = new int[ PERMISSIONS.length ];
        grant();
        auth.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, granted );
        // The result dispatches authorisation:changed with the status authorised and finishes the
        // activity.
        assertEquals( "{\"status\":\"authorised\"}", host.event( "authorisation:changed" ) );
        assertTrue( auth.isFinishing() );
        assertTrue( host.call( "hasAccess" ).getAsBool() );
        assertEquals( "authorised", host.call( "authorisationStatus" ).getAsString() );
    }

    @Test
    public void deniedAccessIsReported()
    {
        host.call( "requestAccess" );
        AuthorisationActivity auth = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf( auth ).getLastRequestedPermission();
        int[] denied = new int[ PERMISSIONS.length ];
        // Only slot 1, READ_CONTACTS, is set to PERMISSION_DENIED, and that one denial is enough
        // for the status denied.
        denied[ 1 ] = PackageManager.PERMISSION_DENIED;
        auth.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, denied );
        assertEquals( "{\"status\":\"denied\"}", host.event( "authorisation:changed" ) );

        // An interrupted request answers with empty arrays: nothing was granted.
        host.call( "requestAccess" );
        auth = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
        // Answering with empty name and result arrays gives the status not_determined rather than
        // denied.
        auth.onRequestPermissionsResult( shadowOf( auth ).getLastRequestedPermission().requestCode, new String[ 0 ], new int[ 0 ] );
        assertEquals( "{\"status\":\"not_determined\"}", host.event( "authorisation:changed" ) );
    }

    @Test
    public void contactPickerSelectsOrCancels()
    {
        // No activity resolves ACTION_PICK on the contacts URI yet, so the picker cannot open and
        // the call returns false.
        assertFalse( "no picker app", host.call( "showContactPicker" ).getAsBool() );

        Intent pick = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.people";
        picker.activityInfo.name = "Picker";
        // Registers an activity for the pick intent so that showContactPicker can go ahead.
        shadowOf( activity.getPackageManager() ).addResolveInfoForIntent( pick, picker );
        addTwo();

        assertTrue( host.call( "showContactPicker" ).getAsBool() );
        // showContactPicker starts ContactPickerActivity, which in turn starts the pick intent for
        // a result.
        ActivityController<ContactPickerActivity> controller = Robolectric.buildActivity( ContactPickerActivity.class,
                shadowOf( activity ).getNextStartedActivity() ).setup();
        Intent asked = shadowOf( controller.get() ).getNextStartedActivityForResult().intent;
        assertEquals( Intent.ACTION_PICK, asked.getAction() );
        // The result URI ends in the contact id 2. The activity dispatches that id as
        // contacts:contact:selected, then dispatches contacts:contactpicker:closed as its last
        // event and finishes.
        shadowOf( controller.get() ).receiveResult( asked, Activity.RESULT_OK,
                new Intent().setData( Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_URI, "2" ) ) );
        assertEquals( "2", host.event( "contacts:contact:selected" ) );
        assertEquals( "contacts:contactpicker:closed", host.codes().get( host.codes().size() - 1 ) );
        assertTrue( controller.get().isFinishing() );

        // Clearing the events means codes() below holds only the events of the cancelled run.
        host.events.clear();
        host.call( "showContactPicker" );
        controller = Robolectric.buildActivity( ContactPickerActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup();
        // A cancelled result with no data dispatches cancel and then closed, in that order.
        shadowOf( controller.get() ).receiveResult( shadowOf( controller.get() ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null );
        assertEquals( java.util.Arrays.asList( "contacts:contactpicker:cancel", "contacts:contactpicker:closed" ), host.codes() );
    }

    @Test
    public void synchronousReads() throws Exception
    {
        addTwo();

        // The basic list is a JSON object with a contacts array; for phones and emails each entry
        // carries only counts, which are 1 for each contact added here.
        HashMap<String, JSONObject> basic = byName( new JSONObject( host.call( "getContactListBasic" ).getAsString() ).getJSONArray( "contacts" ) );
        assertEquals( "Lovelace", basic.get( "Ada" ).getString( "lastName" ) );
        assertEquals( 1, basic.get( "Alan" ).getInt( "phoneCount" ) );
        assertEquals( 1, basic.get( "Alan" ).getInt( "emailCount" ) );

        // The extended list carries full entries: email and phone objects with value and
        // isPrimary, and each address flattened so its city property becomes a city key. It also
        // carries the organisation as a nested object.
        HashMap<String, JSONObject> extended = byName( new JSONObject( host.call( "getContactListExtended" ).getAsString() ).getJSONArray( "contacts" ) );
        JSONObject ada = extended.get( "Ada" );
        assertEquals( "ada@example.com", ada.getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getString( "value" ) );
        assertTrue( ada.getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getBoolean( "isPrimary" ) );
        assertEquals( "0111", ada.getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
        assertEquals( "Leeds", ada.getJSONArray( "addresses" ).getJSONObject( 0 ).getString( "city" ) );
        assertEquals( "Acme", ada.getJSONObject( "organisation" ).getString( "name" ) );

        // The contact was added with contactId 0, so its real id is taken from the extended list
        // before asking for its details.
        JSONObject alan = new JSONObject( host.call( "getContactDetails", value( extended.get( "Alan" ).getInt( "contactId" ) ) ).getAsString() );
        assertEquals( "Alan Turing", alan.getString( "fullName" ) );
        assertEquals( "Engineer", alan.getJSONObject( "organisation" ).getString( "title" ) );
    }

    @Test
    public void asynchronousLoads() throws Exception
    {
        grant();
        addTwo();
        // The sleeps put since at least 5 ms after the first two inserts and at least 5 ms before
        // the third. For example, inserts at t and since at t+5 leave only the contact inserted at
        // since+5 as modified.
        Thread.sleep( 5 );
        double since = System.currentTimeMillis();
        Thread.sleep( 5 );
        host.call( "addContact", contact( "Grace", "Hopper", "grace@example.com", "0333" ) );

        // Each asynchronous function returns true straight away and delivers its list later in an
        // event under its own code, which host.await waits for.
        assertTrue( host.call( "getContactListBasicAsync" ).getAsBool() );
        assertEquals( 3, new JSONObject( host.await( "contacts:get:contacts:basic" ) ).getJSONArray( "contacts" ).length() );
        assertTrue( host.call( "getContactListExtendedAsync" ).getAsBool() );
        assertEquals( "0222", byName( new JSONObject( host.await( "contacts:get:contacts:extended" ) ).getJSONArray( "contacts" ) )
                .get( "Alan" ).getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
        assertTrue( host.call( "getContactListAsJSON" ).getAsBool() );
        // The JSON variant delivers a bare array of contacts rather than an object with a contacts
        // key.
        assertEquals( 3, new JSONArray( host.await( "contacts:get:contacts:json" ) ).length() );

        // since is passed as a double holding milliseconds since the epoch.
        assertTrue( host.call( "getContactListModifiedSince", value( since ) ).getAsBool() );
        assertEquals( "[Grace]", byName( new JSONObject( host.await( "contacts:get:contacts:modified" ) ).getJSONArray( "contacts" ) ).keySet().toString() );
        assertTrue( host.call( "getContactListModifiedSinceAsJSON", value( since ) ).getAsBool() );
        assertEquals( "[Grace]", byName( new JSONArray( host.await( "contacts:get:contacts:modified:json" ) ) ).keySet().toString() );

        // getLoadedContacts holds the result of the latest load, the modified-since one, so it
        // holds one contact.
        FREArray loaded = (FREArray) host.call( "getLoadedContacts" );
        assertEquals( 1, loaded.getLength() );
        assertEquals( "grace@example.com", ((FREArray) loaded.getObjectAt( 0 ).getProperty( "emailAddresses" )).getObjectAt( 0 ).getProperty( "value" ).getAsString() );
    }

    @Test
    public void disposeStopsTheLoadsStillRunning() throws Exception
    {
        grant();
        addTwo();
        // Called as the runtime does, then disposed before the main looper delivers the result.
        assertTrue( host.functions.get( "getContactListAsJSON" ).call( host.context, new FREObject[ 0 ] ).getAsBool() );
        // A since value of 0.0 would match every contact.
        assertTrue( host.functions.get( "getContactListModifiedSince" ).call( host.context, new FREObject[] { value( 0.0 ) } ).getAsBool() );
        host.context.dispose();
        // Thirty rounds of idling the main looper and then sleeping 10 ms, about 300 ms in all,
        // give any background load time to finish and post. Even so, no JSON list is dispatched
        // after dispose.
        for (int i = 0; i < 30; i++)
        {
            Host.idle();
            Thread.sleep( 10 );
        }
        assertNull( host.event( "contacts:get:contacts:json" ) );
    }

    @Test
    public void contactImagesAreDrawnAndSaved() throws Exception
    {
        grant();
        host.call( "addContact", contact( "Ada", "Lovelace", "ada@example.com", "0111" ) );
        // A 2 by 2 red bitmap is compressed to PNG and stored as the photo data row of raw contact
        // 1, the one that addContact just created.
        Bitmap photo = Bitmap.createBitmap( 2, 2, Bitmap.Config.ARGB_8888 );
        photo.eraseColor( Color.RED );
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress( Bitmap.CompressFormat.PNG, 100, png );
        ContentValues row = new ContentValues();
        row.put( ContactsContract.Data.RAW_CONTACT_ID, 1 );
        row.put( ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE );
        row.put( CommonDataKinds.Photo.PHOTO, png.toByteArray() );
        activity.getContentResolver().insert( ContactsContract.Data.CONTENT_URI, row );

        // A 2 by 2 bitmap with zeroed bits, into which getContactImage draws the contact's photo.
        FREBitmapData image = FREBitmapData.newBitmapData( 2, 2, true, new Byte[] { 0, 0, 0, 0 } );
        assertTrue( host.call( "getContactImage", object( "contactId", 1, "image", image ) ).getAsBool() );
        image.acquire();
        // At four bytes a pixel, offset 12 is the fourth and last pixel. Read little-endian, its
        // bytes form the same int as Color.RED.
        assertEquals( Color.RED, image.getBits().order( ByteOrder.LITTLE_ENDIAN ).getInt( 12 ) );
        image.release();

        File dir = new File( activity.getCacheDir(), "images" );
        // The image is saved under the directory as the contact id plus .jpg. The completion event
        // lists that path, and the file has exactly as many bytes as the stored PNG.
        assertTrue( host.call( "saveContactImage", value( 1 ), value( dir.getPath() ) ).getAsBool() );
        JSONObject saved = new JSONObject( host.await( "contacts:save:images:complete" ) ).getJSONArray( "images" ).getJSONObject( 0 );
        assertEquals( new File( dir, "1.jpg" ).getPath(), saved.getString( "imagePath" ) );
        assertEquals( png.size(), new File( dir, "1.jpg" ).length() );

        // Clearing the events makes await wait for the second completion rather than return the
        // first.
        host.events.clear();
        assertTrue( host.call( "saveContactImages", value( dir.getPath() ) ).getAsBool() );
        assertEquals( 1, new JSONObject( host.await( "contacts:save:images:complete" ) ).getJSONArray( "images" ).length() );
    }

    @Test
    public void addContactWritesTheProviderAndRejectsANamelessOne() throws Exception
    {
        host.call( "addContact", contact( "Ada", "Lovelace", "ada@example.com", "0111" ) );
        // Queries the Data table for email rows only; the first row's address shows that
        // addContact wrote the email as a data row.
        try (android.database.Cursor c = activity.getContentResolver().query( ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.ADDRESS }, ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null ))
        {
            assertTrue( c.moveToFirst() );
            assertEquals( "ada@example.com", c.getString( 1 ) );
        }
        // With the first, last and full names all blank, addContact refuses the contact and
        // returns false.
        FREObject nameless = contact( "", "", "x@example.com", "0" );
        nameless.setProperty( "fullName", value( "" ) );
        assertFalse( host.call( "addContact", nameless ).getAsBool() );
        assertFalse( host.call( "addContactWithUI", contact( "Ada", "Lovelace", "a", "1" ) ).getAsBool() );
        // getNumContacts gives null rather than a number.
        assertNull( host.call( "getNumContacts" ) );
    }

    // The rules the jobs rest on.

    @Test
    public void cursorLabelsTypesOfPhonesWebsitesAndDates()
    {
        // row() fills the cursor by column index, so it relies on the positions that
        // getExtendedProjection gives to columns 0 to 7 and 20.
        String[] columns = ContactsController.getExtendedProjection();
        MatrixCursor cursor = new MatrixCursor( columns );
        cursor.addRow( row( columns, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555", CommonDataKinds.Phone.TYPE_MOBILE, null ) );
        cursor.addRow( row( columns, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "556", CommonDataKinds.Phone.TYPE_CUSTOM, "Boat" ) );
        cursor.addRow( row( columns, CommonDataKinds.Website.CONTENT_ITEM_TYPE, "http://a", CommonDataKinds.Website.TYPE_BLOG, null ) );
        cursor.addRow( row( columns, CommonDataKinds.Website.CONTENT_ITEM_TYPE, "http://b", CommonDataKinds.Website.TYPE_CUSTOM, "Shop" ) );
        // Event rows pass a null value, so row() stores the date 2000-01-02 in their value column.
        cursor.addRow( row( columns, CommonDataKinds.Event.CONTENT_ITEM_TYPE, null, CommonDataKinds.Event.TYPE_ANNIVERSARY, null ) );
        cursor.addRow( row( columns, CommonDataKinds.Event.CONTENT_ITEM_TYPE, null, CommonDataKinds.Event.TYPE_BIRTHDAY, null ) );
        HashMap<String, Contact> contacts = new HashMap<>();
        // processExtendedContacts folds the rows into Contact objects keyed by the contact id as a
        // string; every row here belongs to contact 7.
        ContactsCursor.processExtendedContacts( cursor, contacts, activity.getContentResolver() );

        Contact c = contacts.get( "7" );
        // Standard types get their fixed label text, while custom types take the label column,
        // here Boat and Shop.
        assertEquals( "Mobile", c.phones.get( 0 ).label );
        assertEquals( "Boat", c.phones.get( 1 ).label );
        assertEquals( "Blog", c.websites.get( 0 ).label );
        assertEquals( "Shop", c.websites.get( 1 ).label );
        assertEquals( "Anniversary", c.dates.get( 0 ).label );
        // The birthday row goes to the birthday field rather than to dates, so dates holds only
        // the anniversary.
        assertEquals( 1, c.dates.size() );
        assertEquals( "2000-01-02", c.birthday );
        // linkedIds collects the raw contact id 70 from column 1.
        assertEquals( "[70]", c.linkedIds.toString() );
    }

    /** A data row of contact 7, raw contact 70: data1 the value, data2 the type, data3 the label. */
    private static Object[] row( String[] columns, String mime, String value, int type, String label )
    {
        // Columns not set below stay null.
        Object[] row = new Object[ columns.length ];
        row[ 0 ] = 1; row[ 1 ] = 70; row[ 2 ] = 7; row[ 3 ] = mime; row[ 4 ] = "0";
        // A null value marks a date row, whose value column gets the date 2000-01-02.
        row[ 5 ] = value == null ? "2000-01-02" : value;
        row[ 6 ] = type;
        row[ 7 ] = label;
        row[ 20 ] = 0;
        return row;
    }

    @Test
    public void helpersDropContactsWithoutAName() throws Exception
    {
        // A contact with an empty fullName and no other name set is dropped: the object and FRE
        // converters return null, and the string converter returns "{}".
        Contact nameless = new Contact();
        nameless.fullName = "";
        assertNull( ContactsJSONHelper.convertContactToJSONObject( nameless ) );
        assertEquals( "{}", ContactsJSONHelper.convertContactToJSONString( nameless ) );
        assertNull( ContactsFREObjectHelper.convertContactToFREObject( nameless ) );

        Contact named = new Contact();
        // A last name alone is enough for a contact to be kept.
        named.lastName = "Byron";
        JSONObject json = ContactsJSONHelper.convertContactToJSONObject( named );
        assertFalse( "an unset creation date is left out", json.has( "creationDate" ) );
        assertNotNull( ContactsFREObjectHelper.convertContactToFREObject( named ) );
    }

    @Test
    public void addressArraysBecomeLabelledProperties() throws Exception
    {
        ArrayList<Address> addresses = new ArrayList<>();
        // convertAddressArray appends to the list it is given; each entry of properties becomes a
        // property with its label, value and isPrimary.
        ContactsFREObjectHelper.convertAddressArray( array( object( "properties", array(
                object( "isPrimary", true, "label", "zip", "value", "LS1" ) ) ) ), addresses );
        assertEquals( "zip", addresses.get( 0 ).properties.get( 0 ).label );
        assertEquals( "LS1", addresses.get( 0 ).properties.get( 0 ).value );
        assertTrue( addresses.get( 0 ).properties.get( 0 ).isPrimary );
    }
}
