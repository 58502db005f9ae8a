// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric
// lacks: a small working provider backed by SQLite. It serves what the contacts extension asks
// of it: raw contact and data inserts (applyBatch included), Data queries, Contacts queries with
// photo URIs, a contact's photo directory and its photo as a stream. The host registers it with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
package com.elsarix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The helper gets no file name, so rows live in an in-memory SQLite database and do not outlast
 * the provider, unlike Android's stored contacts.
 */
public class ContactsProvider extends ContentProvider
{
    private static final int RAW_CONTACTS = 1, DATA = 2, CONTACTS = 3, CONTACT = 4, CONTACT_PHOTO = 5;

    private static final UriMatcher MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
    static
    {
        MATCHER.addURI( ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS );
        MATCHER.addURI( ContactsContract.AUTHORITY, "data", DATA );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts", CONTACTS );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#", CONTACT );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO );
    }

    private SQLiteOpenHelper _dbHelper;

    @Override
    public boolean onCreate()
    {
        _dbHelper = new SQLiteOpenHelper( getContext(), null, null, 1 )
        {
            @Override
            public void onCreate( SQLiteDatabase db )
            {
                db.execSQL( "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_last_updated_timestamp INTEGER)" );
                db.execSQL( "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)" );
                StringBuilder data = new StringBuilder( "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0" );
                for (int i = 1; i <= 14; i++) data.append( ", data" ).append( i ).append( " TEXT" );
                db.execSQL( data.append( ", data15 BLOB)" ).toString() );
                db.execSQL( "CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id, contacts.contact_last_updated_timestamp AS contact_last_updated_timestamp"
                        + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id JOIN contacts ON raw_contacts.contact_id = contacts._id" );
                String photo = "(SELECT 'content://" + ContactsContract.AUTHORITY + "/contacts/' || contacts._id || '/photo' WHERE EXISTS (SELECT 1 FROM view_data"
                        + " WHERE view_data.contact_id = contacts._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL))";
                // Contacts rows here have only _id, the timestamp and the two photo URI columns,
                // both pointing at contacts/#/photo; Android has more columns, such as
                // display_name, and may give photo_uri a separate display-photo URI.
                db.execSQL( "CREATE VIEW view_contacts AS SELECT contacts.*, " + photo + " AS photo_uri, " + photo + " AS photo_thumb_uri FROM contacts" );
            }

            @Override
            public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
            {
            }
        };
        return true;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        switch (MATCHER.match( uri ))
        {
            case RAW_CONTACTS:
            {
                // Each raw contact insert makes its own new contact, with no aggregation joining
                // it to an existing one as Android may.
                ContentValues contact = new ContentValues();
                contact.put( "contact_last_updated_timestamp", System.currentTimeMillis() );
                ContentValues raw = new ContentValues( values );
                raw.put( "contact_id", db.insertOrThrow( "contacts", null, contact ) );
                return ContentUris.withAppendedId( uri, db.insertOrThrow( "raw_contacts", null, raw ) );
            }
            case DATA:
            {
                long id = db.insertOrThrow( "data", null, values );
                // Writing a data row updates its contact's timestamp.
                db.execSQL( "UPDATE contacts SET contact_last_updated_timestamp = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                        new Object[] { System.currentTimeMillis(), values.getAsLong( "raw_contact_id" ) } );
                return ContentUris.withAppendedId( uri, id );
            }
            default:
                throw new IllegalArgumentException( "unsupported insert: " + uri );
        }
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        switch (MATCHER.match( uri ))
        {
            case DATA:
                return db.query( "view_data", projection, selection, selectionArgs, null, null, sortOrder );
            case CONTACTS:
                return db.query( "view_contacts", projection, selection, selectionArgs, null, null, sortOrder );
            case CONTACT:
                // The caller's selection and arguments are dropped here; Android would apply them.
                return db.query( "view_contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder );
            case CONTACT_PHOTO:
                return db.query( "view_data", projection, "contact_id = ? AND mimetype = ?",
                        new String[] { uri.getPathSegments().get( 1 ), Photo.CONTENT_ITEM_TYPE }, null, null, null );
            default:
                throw new IllegalArgumentException( "unsupported query: " + uri );
        }
    }

    /** A contact's photo, as a stream of the photo row's blob. */
    @Override
    public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
    {
        byte[] photo = null;
        if (MATCHER.match( uri ) == CONTACT_PHOTO)
        {
            try (Cursor c = query( uri, new String[] { Photo.PHOTO }, null, null, null ))
            {
                if (c.moveToFirst()) photo = c.getBlob( 0 );
            }
        }
        if (photo == null) throw new FileNotFoundException( uri.toString() );
        try
        {
            File file = File.createTempFile( "photo", ".jpg", getContext().getCacheDir() );
            try (FileOutputStream out = new FileOutputStream( file ))
            {
                out.write( photo );
            }
            return ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
        }
        catch (IOException e)
        {
            throw new FileNotFoundException( e.getMessage() );
        }
    }

    @Override
    public String getType( Uri uri )
    {
        // Android returns a MIME type for contacts and data URIs; this stub gives null for each.
        return null;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {
        // Updates and deletes are refused here, though Android's provider supports both.
        throw new UnsupportedOperationException( "update" );
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        throw new UnsupportedOperationException( "delete" );
    }
}
