/*
 * Finishes one still capture. It copies the captured image's first plane into the result and
 * records the size. If requested, it writes those bytes as a .jpg file in the shared Pictures
 * directory. It then closes the image and reports completion. Save success or failure is announced
 * on its own. The capture-complete event follows whether or not saving worked, and events go out
 * only when an extension context was given.
 */
package com.elsarix.extension.camera.controller.camera2.tasks;

import android.annotation.SuppressLint;
import android.media.Image;
import android.os.Environment;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.camera2.CaptureImageResult;
import com.elsarix.extension.camera.events.CameraCaptureEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class ProcessImageCaptureTask implements Runnable
{
    public ProcessImageCaptureTask( Image image, CaptureImageRequest request, CaptureImageResult result, IExtensionContext extensionContext )
    {
        _image = image;
        _request = request;
        _result = result;
        _extContext = extensionContext;
        _path = "";
        
        Date date = new Date();
        // The name is fixed when the task is created, not when it runs, to the millisecond, with
        // hyphens between the time fields.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
        _filename = sdf.format( date ) + ".jpg";
    }



    @Override
    public void run()
    {
        // Only plane 0 is read; for a JPEG image that single plane holds the whole compressed
        // file, and remaining() sizes the copy exactly.
        ByteBuffer buffer = _image.getPlanes()[0].getBuffer();
        byte[] bytes = _result.allocateBytes( buffer.remaining() );
        buffer.get(bytes);
        _result.setWidth( _image.getWidth() );
        _result.setHeight( _image.getHeight() );

        //
        //  Save to device if requested
        //

        if (_request.saveToCameraRoll)
        {
            FileOutputStream output = null;
            boolean saved = false;
            try
            {
                String state = Environment.getExternalStorageState();
                // When external storage is not mounted, nothing is written, saved stays false, and
                // the finally block sends the save error.
                if (Environment.MEDIA_MOUNTED.equals(state))
                {
                    // We can read and write the media
                    _file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), _filename );
                    _path = _file.getPath();
                    // The result receives the path before the write, so it keeps that path even
                    // when writing then fails.
                    _result.setFilename( _path );

                    output = new FileOutputStream( _file );
                    output.write( bytes );
                    saved = true;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Completion is reported only once the bytes were written and the file closed;
                // otherwise a save error is sent.
                if (output != null)
                {
                    try
                    {
                        output.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failed close counts as a failed save even after a successful write.
                        saved = false;
                    }
                }
                if (saved)
                {
                    if (_extContext != null)
                    {
                        _extContext.dispatchEvent( "image:save:complete", CameraCaptureEvent.formatForEvent( _path ) );
                    }
                }
                else
                {
                    if (_extContext != null)
                    {
                        _extContext.dispatchEvent( "image:save:error", CameraCaptureEvent.formatForErrorEvent( "save failed" ) );
                    }
                }
            }
        }


        //
        //  Cleanup
        //

        //
        // close the image to clean up and then call the callback for the request as required
        //
        _image.close();


        //
        //  Dispatch complete event
        //

        if (_extContext != null)
        {
            // Sent after the image is closed and after any save event, whether or not saving
            // succeeded.
            _extContext.dispatchEvent( "image:capture:complete", CameraCaptureEvent.formatForEvent() );
        }
    }


    // PRIVATE VARS

    private final String _filename;
    private String _path = "";

    private File _file;

    private final IExtensionContext _extContext;
    private final CaptureImageResult _result;
    private final CaptureImageRequest _request;
    private final Image _image;
    
    
    static public final String TAG = ProcessImageCaptureTask.class.getSimpleName();
}
