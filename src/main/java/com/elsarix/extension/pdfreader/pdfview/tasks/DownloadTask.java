/*
 * Runs on AsyncTask's background thread: it opens the connection, streams the body to the file 8
 * KB at a time, and turns every failure into a returned message instead of a thrown exception.
 */
package com.elsarix.extension.pdfreader.pdfview.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (a URL) to params[1] (a file path). onPostExecute is given null on success,
 * otherwise the error message; a failed download leaves no file behind.
 */
public class DownloadTask extends AsyncTask<String, Void, String>
{

	@Override
	protected String doInBackground( String... params )
	{
		File destination = new File( params[ 1 ] );
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL( params[ 0 ] ).openConnection();
			connection.connect();
			// Any status other than 200 returns before the file is opened, so nothing is written;
			// the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( destination ))
			{
				byte[] buffer = new byte[ 8192 ];
				int n;
				while ((n = in.read( buffer )) != -1)
				{
					// Cancellation is checked once per chunk; the thrown exception reaches the
					// catch below, which deletes the partial file.
					if (isCancelled()) throw new InterruptedException( "cancelled" );
					out.write( buffer, 0, n );
				}
			}
			return null;
		}
		catch (Exception e)
		{
			// This runs after try-with-resources has closed the output stream, so the partial file
			// can be removed.
			destination.delete();
			return e.toString();
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
	}

}
