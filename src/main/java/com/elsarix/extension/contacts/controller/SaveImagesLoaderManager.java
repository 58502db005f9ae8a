/*
 * Copies contact thumbnail photos into files and reports the result as JSON through an
 * IEventDispatcher, all driven by the LoaderManager callbacks. onCreateLoader creates the target
 * folder and queries Contacts for one id or for all contacts. onLoadFinished copies each contact's
 * thumbnail to "<path>/<id>.jpg" with saveFileFromContentUri, then dispatches SAVE_IMAGES_COMPLETE
 * listing the saved files, or SAVE_IMAGES_ERROR. _path is set in onCreateLoader and read in
 * onLoadFinished, so the loader must be created through this instance before results arrive.
 */
package com.elsarix.extension.contacts.controller;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;

import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.util.FREUtils;
import com.elsarix.core.utils.IEventDispatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveImagesLoaderManager implements LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String TAG = SaveImagesLoaderManager.class.getSimpleName();
	
	/**
	 * onCreateLoader builds a loader only for this id; any other id returns null.
	 */
	public static final int LOADER_ID = 16;

	public static final String ARG_PATH 		= "path";
	public static final String ARG_CONTACTID  	= "contactId";
	
	
	private Activity _activity;
	/**
	 * Output folder, taken from the loader arguments in onCreateLoader and used to build file
	 * names in onLoadFinished.
	 */
	private String	 _path;
	
	private IEventDispatcher _dispatcher;

	
	
	/**
	 * The activity supplies the content resolver and the loader manager. The dispatcher receives
	 * the completion or error event.
	 */
	public SaveImagesLoaderManager( Activity activity, IEventDispatcher dispatcher )
	{
		_activity = activity;
		_dispatcher = dispatcher;
	}
	
	
	
	
	/**
	 * Copies the content at contentUri into destinationFilename, overwriting any existing file. A
	 * null URI does nothing. On failure the error is reported and false returned; a partial file
	 * may be left behind.
	 */
	private boolean saveFileFromContentUri( Uri contentUri, String destinationFilename )
	{
		boolean saved = false;
		if ( contentUri != null )
		{
			FREUtils.log( TAG, "saveFileFromContentUri( %s, %s )", contentUri.getPath(), destinationFilename );
			
		    BufferedInputStream 	in = null;
		    BufferedOutputStream 	out = null;
	    	
	    	try 
	    	{
		        ContentResolver cr = _activity.getContentResolver();
		        in = new BufferedInputStream( cr.openInputStream(contentUri) );
		        out = new BufferedOutputStream( new FileOutputStream( destinationFilename, false) ); 
	        
		        // Copies in 1024-byte chunks until read returns -1. A 2500-byte image is written
		        // as 1024, 1024 and 452 bytes.
		        byte[] buf = new byte[1024];  
		        int len;  
		        
		        while( ( len = in.read(buf) ) >= 0) 
		        {  
		            out.write(buf, 0, len);  
		        } 
		        saved = true;
	             		 
	       } 
	       catch (Exception e) 
	       {
	           	FREUtils.handleException( e );
	       }
	       finally 
	       {
	            // close the streams using close method  
	            try 
	            {
	                if (in != null) 
	                {  
	                    in.close();  
	                }  
	                if (out != null) 
	                {  
	                    out.close();  
	                }  
	            }
	            catch (IOException ioe) 
	            {
	           	  	FREUtils.handleException( ioe );
	           	  	// A failure while closing marks the copy as not saved, even though every byte
	           	  	// was already read.
	           	  	saved = false;
	            }  
	        }   
		    
		 }
		return saved;
	}
	

	
	
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		CursorLoader loader = null;
		
		if ( id == LOADER_ID )
		{
			// ARG_PATH must be present. The folder is created with any missing parents, and the
			// result of mkdirs is not checked.
			_path = args.getString( ARG_PATH );
			File folder = new File(_path);
			if ( !folder.exists() )
			{
				folder.mkdirs();
			}
			
			if ( args.containsKey( ARG_CONTACTID ) )
			{
				// The id is read with getInt, so the caller must store it as an int. For 42 the
				// query becomes "_id = ?" with the argument "42".
				int contactId = args.getInt(ARG_CONTACTID);
				FREUtils.log( TAG, "onCreateLoader(): save contact (%d) image: %s", contactId, _path );
				loader = new CursorLoader(_activity,
						Contacts.CONTENT_URI, 
						new String[] {
								Contacts._ID,
								Contacts.PHOTO_URI,
								Contacts.PHOTO_THUMBNAIL_URI,
								},
						String.format( "%s = ?", Contacts._ID ), 
						new String[] { Long.toString(contactId) }, 
						null);			
				
			}
			else
			{
				FREUtils.log( TAG, "onCreateLoader(): save contact images: %s", _path );
				loader = new CursorLoader(_activity,
						Contacts.CONTENT_URI, 
						new String[] {
								Contacts._ID,
								Contacts.PHOTO_URI,
								Contacts.PHOTO_THUMBNAIL_URI,
								},
						null, 
						null, 
						null);			
			}

		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
	{
		
		try
		{
			JSONArray images = new JSONArray();
			
			cursor.moveToFirst();
			do
			{
				CursorDebug.listColumns(cursor);
				
				int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID) );
				
				// A fixed locale keeps the digits ASCII whatever the device language, so contact
				// 42 saved under "/x" gives "/x/42.jpg".
				String savePath = String.format(Locale.UK, "%s/%d.jpg", _path, contactId);
				String thumbUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI) );
				// Contacts without a thumbnail URI are skipped and do not appear in the list.
				if ( thumbUri != null )
				{
					Uri thumbContentUri = Uri.parse(thumbUri);
					// Copy errors are caught inside saveFileFromContentUri; a file that wasn't
					// written is left out of the list.
					if (!saveFileFromContentUri( thumbContentUri, savePath )) continue;
					
					JSONObject imageObj = new JSONObject();
					imageObj.put("contactId", contactId );
					imageObj.put("imagePath", savePath );
					images.put(imageObj);
				}
				
			} 
			while (cursor.moveToNext());
			
			JSONObject eventObj = new JSONObject();
			eventObj.put("images", images);
			// The payload looks like {"images":[{"contactId":42,"imagePath":"/x/42.jpg"}]}, and an
			// empty array when no thumbnails were saved.
			_dispatcher.dispatchEvent( ContactsEvent.SAVE_IMAGES_COMPLETE, eventObj.toString() );
			
		} 
		catch (Exception e) 
		{
			FREUtils.handleException(e);
			// The event carries only the exception's localized message, which may be null.
			_dispatcher.dispatchEvent( ContactsEvent.SAVE_IMAGES_ERROR, e.getLocalizedMessage() );
		}
		
		
		// The cursor belongs to the loader: destroying the finished loader closes it, after the
		// dispatch, on both the success and the error path.
		_activity.getLoaderManager().destroyLoader( LOADER_ID );
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		
	}

}
