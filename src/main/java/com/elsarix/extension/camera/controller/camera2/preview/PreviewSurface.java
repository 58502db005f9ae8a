/*
 * Converts camera preview frames to pixel data with RenderScript. The camera writes YUV_420_888
 * frames into the input allocation's surface from getSurface, and each new buffer calls
 * onBufferAvailable, which runs the yuv2rgb kernel, copies the U32 allocation bound to the script
 * into an int array and dispatches a "camera:video:frame" event. Callers then size and read that
 * array through getFrameBufferLength and getFrameBytes. Every allocation and the array use the
 * preview mode's width and height, and close destroys the script, surfaces, allocations and
 * RenderScript context.
 */
package com.elsarix.extension.camera.controller.camera2.preview;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.view.Surface;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.rs.ScriptC_yuv2rgb;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class PreviewSurface implements Allocation.OnBufferAvailableListener
{


    public static final String TAG = PreviewSurface.class.getSimpleName();




    private SurfaceTexture                      _surfaceTexture;
    private Surface                             _outputSurface;

    private Allocation                          mInputAllocation;
    private Allocation                          mOutputAllocation;
    private Allocation                          mOutputAllocationInt;
    private Allocation                          mScriptAllocation;
    private int[]                               mOutBufferInt;

    private ScriptC_yuv2rgb                     _scriptC;

    private RenderScript                        _renderScript;
    private CameraMode                          _mode;

    private IExtensionContext                   _extContext;

    /**
     * Counts dispatched frames from 0; throttled frames do not advance it.
     */
    private int                                 _frameIndex = 0;

    /**
     * Time of the last processed frame in milliseconds; starting at 0 lets the first frame always
     * pass the throttle.
     */
    private long mLastProcessed = 0L;



    public PreviewSurface( CameraMode previewMode, IExtensionContext extensionContext, Handler handler )
    {
        _extContext = extensionContext;
        _mode = previewMode;

        int width   = _mode.width;
        int height  = _mode.height;


        _renderScript   = RenderScript.create( _extContext.getActivity().getApplicationContext() );
        // One int per pixel, so 640x480 gives 307,200 entries.
        mOutBufferInt   = new int[ width * height ];

        /*
		Setup the input allocation as a YUV type... accept frames directly from the camera device
		 */
        Type.Builder yuvTypeBuilder = new Type.Builder( _renderScript, Element.YUV( _renderScript ) );
        yuvTypeBuilder.setX( width );
        yuvTypeBuilder.setY( height );
        yuvTypeBuilder.setYuvFormat( ImageFormat.YUV_420_888 );
        mInputAllocation = Allocation.createTyped(
                _renderScript,
                yuvTypeBuilder.create(),
                Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT );

        // Registers this object so each new camera buffer calls onBufferAvailable.
        mInputAllocation.setOnBufferAvailableListener( this );

        Type rgbTypeOut = Type.createXY( _renderScript, Element.RGBA_8888(_renderScript), width, height);
        Type intTypeOut = Type.createXY( _renderScript, Element.U32(_renderScript), width, height);
        mScriptAllocation       = Allocation.createTyped( _renderScript, rgbTypeOut, Allocation.USAGE_SCRIPT);
        mOutputAllocation       = Allocation.createTyped( _renderScript, rgbTypeOut, Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);
        mOutputAllocationInt    = Allocation.createTyped( _renderScript, intTypeOut, Allocation.USAGE_SCRIPT);

        // Now create our script
        _scriptC = new ScriptC_yuv2rgb( _renderScript );

        // Bind the input frame and the integer output allocation to the script
        {
            _scriptC.set_gCurrentFrame( mInputAllocation );
            // gIntFrame is the allocation later copied into mOutBufferInt for frame events.
            _scriptC.set_gIntFrame( mOutputAllocationInt );
        }


        {
            _surfaceTexture = new SurfaceTexture( 12 );
            _outputSurface = new Surface( _surfaceTexture );
            // The RGBA output allocation pushes its results into a Surface backed by this
            // SurfaceTexture.
            mOutputAllocation.setSurface( _outputSurface );
        }
    }





    /**
     * Teardown order is script, output surface and its texture, allocations, then the RenderScript
     * context. Each field is nulled even if a destroy throws, but that exception still propagates
     * out of close. Only errors from the surface release are swallowed.
     */
    public void close()
    {
        try
        {
            _scriptC.destroy();
        }
        finally
        {
            _scriptC = null;
        }

        try
        {
            Surface surface = mOutputAllocation.getSurface();
            surface.release();
            _surfaceTexture.release();
        }
        catch( Exception e )
        {
            // keep going
        }

        try
        {
            mInputAllocation.destroy();
            mOutputAllocation.destroy();
            mOutputAllocationInt.destroy();
            mScriptAllocation.destroy();
        }
        finally
        {
            mInputAllocation =
            mOutputAllocation =
            mOutputAllocationInt =
            mScriptAllocation = null;
            mOutBufferInt = null;
        }

        try
        {
            _renderScript.destroy();
        }
        finally
        {
            _renderScript = null;
        }
    }




    /**
     * DATA GETTERS
     */

    public int getFrameBufferLength()
    {
        // Four bytes per packed pixel, so 640x480 needs 1,228,800 bytes.
        return mOutBufferInt.length * 4;
    }


    public boolean getFrameBytes( ByteBuffer destination )
    {
        // The int view follows the destination's current byte order and starts at its position
        // without moving it; fewer than getFrameBufferLength bytes remaining makes put throw
        // BufferOverflowException.
        IntBuffer d = destination.asIntBuffer();
        d.put( mOutBufferInt );
        return true;
    }




    /**
     * Return the surface to which frame updates are broadcasted.
     * This surface needs to be supplied as an target to the camera.
     */
    public Surface getSurface()
    {
        FREUtils.log( TAG, "getSurface()" );
        // This is the surface the camera must target for preview frames.
        Surface s = mInputAllocation.getSurface();
        if (s == null)
        {
            FREUtils.log( TAG, "getSurface():ERROR::SURFACE IS NULL" );
        }
        return s;
    }



    /**
     * We have a frame from the camera.  Process it and dispatch a frame event.
     */

    @Override
    public void onBufferAvailable( Allocation allocation )
    {
        // Runs for every buffer, throttled or not, so the input allocation always latches the
        // newest camera frame and the queue keeps draining.
        mInputAllocation.ioReceive();

        // Process at most one frame every 20ms
        long currentTime = System.currentTimeMillis();
        // With buffers arriving 16 and 33 ms after a processed one, the 16 ms buffer is skipped
        // and the 33 ms one processed, capping output near 50 frames a second.
        if (currentTime - mLastProcessed >= 20)
        {
            _scriptC.forEach_yuv2rgbFrames( mScriptAllocation, mOutputAllocation, null );

            // Without a context the kernel still runs, but no pixels are copied and no event is
            // sent.
            if (_extContext != null)
            {
                mOutputAllocationInt.copyTo( mOutBufferInt );
                // The post-increment sends the current index, so the first event carries 0.
                _extContext.dispatchEvent( "camera:video:frame", CameraEvent.formatVideoFrameEvent( _mode.width, _mode.height, _frameIndex++ ) );
            }
            mLastProcessed = currentTime;
        }
    }
}
