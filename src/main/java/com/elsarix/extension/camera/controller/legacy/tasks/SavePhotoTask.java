/*
 * Runs as an AsyncTask: doInBackground writes on a worker thread and returns the file's path or
 * null, and onPostExecute, on the main thread, turns that into an event through the static context
 * CameraExtension keeps.
 */
package com.elsarix.extension.camera.controller.legacy.tasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraCaptureEvent;
import com.elsarix.extension.camera.util.FREUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a captured JPEG into the public pictures folder under the given file name, then reports
 * image:save:complete with its path, or image:save:error.
 */
public class SavePhotoTask extends AsyncTask<byte[], Void, String>
{

	private final String _filename;


	public SavePhotoTask( String filename )
	{
		_filename = filename;
	}


	@Override
	protected String doInBackground( byte[]... jpeg )
	{
		File dir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
		File file = new File( dir, _filename );
		// Folders are made before the stream opens; the result is ignored, so a failure surfaces
		// as the stream's exception.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream( file ))
		{
			// Only the first array is written.
			out.write( jpeg[ 0 ] );
			return file.getPath();
		}
		catch (Exception e)
		{
			FREUtils.handleException( e );
			return null;
		}
	}


	@Override
	protected void onPostExecute( String path )
	{
		// The context is null after dispose, and then nothing is reported.
		if (CameraExtension.context == null) return;
		if (path != null)
			CameraExtension.context.dispatchEvent( CameraCaptureEvent.IMAGE_SAVE_COMPLETE, CameraCaptureEvent.formatForEvent( path ) );
		else
			CameraExtension.context.dispatchEvent( CameraCaptureEvent.IMAGE_SAVE_ERROR, CameraCaptureEvent.formatForErrorEvent( "save failed" ) );
	}

}
