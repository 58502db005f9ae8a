/*
 * Creates a YUV ImageReader sized to the preview mode for the camera to draw into, and hands each
 * new image to a PreviewFrameHandler_Java posted on the given handler. That handler fills the
 * shared FrameBuffer, which getFrameBytes and getFrameBufferLength read from. The reader holds one
 * image at a time, so a new frame can be acquired only after the handler has closed the previous
 * one. close() detaches the listener before closing the reader.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.elsarix.core.utils.IEventDispatcher;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.ByteBuffer;

public class PreviewSurface
{
	public PreviewSurface( CameraMode previewMode, Activity activity, IEventDispatcher dispatcher, Handler handler )
	{
		_activity = activity;
		_dispatcher = dispatcher;
		_handler = handler;
	    _previewReader = ImageReader.newInstance( previewMode.width, previewMode.height, ImageFormat.YUV_420_888, 1 );
        _previewReader.setOnImageAvailableListener( _previewAvailableListener, _handler );
	}
	
	
	public void close()
	{
		_previewReader.setOnImageAvailableListener( null, null );
		_previewReader.close();
	}
	
	
	public int getFrameBufferLength()
	{
		return _frameBuffer.getFrameBufferLength();
	}
	
	
	public boolean getFrameBytes( ByteBuffer buffer )
	{
		return _frameBuffer.getFrameBytes( buffer );
	}


	public Surface getSurface()
	{
		return _previewReader.getSurface();
	}

	
	
    // PRIVATE VARS
	
	private Activity _activity;
	private IEventDispatcher _dispatcher;
	private Handler _handler;
	
	private ImageReader _previewReader = null;
	private FrameBuffer _frameBuffer = new FrameBuffer();
    private int _frameIndex = 0;
    
    
    
    
    
    private ImageReader.OnImageAvailableListener _previewAvailableListener = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            FREUtils.log( TAG, "onImageAvailable::preview" );
            try
            {
                // acquireLatestImage skips older queued images and returns null when none is
                // ready; in that case nothing is posted and the index stays put.
                Image frame = reader.acquireLatestImage();
                if (frame != null)
                {
                    // The index starts at 0 and is raised before posting, so the first frame
                    // reported carries 1.
                    _frameIndex++;
                    _handler.post( new PreviewFrameHandler_Java( frame, _frameIndex, _frameBuffer, _dispatcher ) );
                }
            }
            catch (Exception ex)
            {
                FREUtils.handleException( ex );
            }
        }
    };
    
    
    static public final String TAG = PreviewSurface.class.getSimpleName();
}
