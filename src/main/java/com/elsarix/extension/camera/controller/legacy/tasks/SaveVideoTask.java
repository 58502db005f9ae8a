/*
 * An AsyncTask whose background step copies the file at the first given path, in 8 KB chunks, into
 * the public movies folder. It returns nothing and reports no event, so an error reaches only
 * FREUtils.handleException.
 */
package com.elsarix.extension.camera.controller.legacy.tasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.util.FREUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a recorded video into the public movies folder under the given file name.
 */
public class SaveVideoTask extends AsyncTask<String, Void, Void>
{

	private final String _filename;


	public SaveVideoTask( String filename )
	{
		_filename = filename;
	}


	@Override
	protected Void doInBackground( String... recordedPath )
	{
		File dir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES );
		dir.mkdirs();
		// The source opens first, so a missing source creates no destination file; both streams
		// close even on failure.
		try (InputStream in = new FileInputStream( recordedPath[ 0 ] );
			 OutputStream out = new FileOutputStream( new File( dir, _filename ) ))
		{
			byte[] buffer = new byte[ 8192 ];
			int n;
			while ((n = in.read( buffer )) > 0) out.write( buffer, 0, n );
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
		}
		return null;
	}

}
