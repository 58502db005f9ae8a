/*
 * Converts one camera preview image from YUV planes into a 4-bytes-per-pixel array, stores it in
 * the shared FrameBuffer, then announces the frame and releases the image. It runs later as a
 * Runnable posted to a handler rather than inside the image callback. The event is sent and the
 * image closed even when conversion throws, so the reader that produced the image can hand out the
 * next one.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import android.annotation.SuppressLint;
import android.media.Image;

import com.elsarix.core.utils.IEventDispatcher;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class PreviewFrameHandler_Java implements Runnable
{
	public PreviewFrameHandler_Java( Image frame, int frameIndex, FrameBuffer buffer, IEventDispatcher dispatcher )
	{
		_frameIndex = frameIndex;
        _frame = frame;
		_buffer = buffer;
		_dispatcher = dispatcher;
	}
	
	
	@Override
	public void run()
	{
		try 
		{
			int w = _frame.getWidth();
			int h = _frame.getHeight();
			// Four bytes per pixel, so a 640x480 frame needs 1,228,800 bytes; the array is new for
			// each frame, and put copies it into the shared buffer.
			byte[] rgbBytes = new byte[w * h * 4];
			getRGBIntFromPlanes(_frame.getPlanes(), w, h, rgbBytes);
			_buffer.put( rgbBytes );
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
		}
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
		finally
		{
			// Sent before close because the event reads the frame's width and height, which a
			// closed image no longer provides.
			_dispatcher.dispatchEvent( "camera:video:frame", CameraEvent.formatVideoFrameEvent( _frame.getWidth(), _frame.getHeight(), _frameIndex ) );
			_frame.close();
		}
	}
	
	
	
	/**
	 * Converts video-range YUV planes to BGRA bytes using fixed-point coefficients scaled by
	 * 1024, reading chroma with the chroma planes' own pixel and row strides.
	 */
	private void getRGBIntFromPlanes( Image.Plane[] planes, int width, int height, byte[] rgbBytes) 
	{
		ByteBuffer yPlane = planes[0].getBuffer();
	    ByteBuffer uPlane = planes[1].getBuffer();
	    ByteBuffer vPlane = planes[2].getBuffer();
	    		
	    int bufferIndex = 0;
	    // Reads stop once an index reaches these capacities, which ends a row early instead of
	    // reading past the plane.
	    final int total = yPlane.capacity();
	    final int uvCapacity = uPlane.capacity();
	    int yPos = 0;

	    int yRowStride = planes[0].getRowStride();
		final int uvPixelStride = planes[1].getPixelStride();
	    final int uvRowStride = planes[1].getRowStride();
	    
	    FREUtils.log( TAG, "getRGBIntFromPlanes(): %dx%d", width, height );
	    for( int i = 0; i < height; i++ )
	    {  
	        // Chroma is subsampled vertically, so two luma rows share one chroma row.
	        int uvPos = ( i >> 1 ) * uvRowStride;
	        yPos = i * yRowStride; 

	        // Walks the whole row stride, including any padding past width, but only pixels with j
	        // below width are written out.
	        for( int j = 0; j < yRowStride; j++ ) 
	        {
	            if (uvPos >= uvCapacity)
	                break;
	            if (yPos >= total)
	                break;

	            // Luma starts at 16 in video range.
	            final int y1 = Math.max( 0, (yPlane.get( yPos++ ) & 0xff) - 16 );

	            final int u = (uPlane.get(uvPos) & 0xff) - 128;
	            final int v = (vPlane.get(uvPos) & 0xff) - 128;

	            // Worked example: Y=235 and U=V=128 give y1=219 and u=v=0, so each channel is
	            // 1192*219=261048, which shifts down to 254.
	            int y1192 = 1192 * y1;
	            int r = (y1192 + 1634 * v);
	            int g = (y1192 - 833 * v - 400 * u);
	            int b = (y1192 + 2066 * u);

	            
	            // Clamps to 0..262143 before dividing by 1024, so each channel ends up in 0..255.
	            r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
	            g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
	            b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

	            r = r >> 10;
	            g = g >> 10;
	            b = b >> 10;
	            
	            if( j < width )
	            {
	            	// Bytes go out as blue, green, red, then 255 for alpha.
	            	rgbBytes[bufferIndex++] = (byte)b;
	            	rgbBytes[bufferIndex++] = (byte)g;
	            	rgbBytes[bufferIndex++] = (byte)r;
	            	rgbBytes[bufferIndex++] = (byte)-1;	            	
	            }

	            // Chroma advances after every second pixel, so pixels 0 and 1 share one U/V
	            // sample; the pixel stride lets the same code read packed or interleaved chroma.
	            if( (j & 1) == 1 )	// if j is odd
	            {
	                uvPos += uvPixelStride;
	            }
	        }
	    }
	}


	// PRIVATE VARS
	
	private Image _frame;
	private FrameBuffer _buffer;
	private IEventDispatcher _dispatcher;
	private int _frameIndex;
	
	
	
	static public final String TAG = PreviewFrameHandler_Java.class.getSimpleName();
}
