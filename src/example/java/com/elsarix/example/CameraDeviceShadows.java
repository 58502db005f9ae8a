// The camera device for Robolectric's camera service, where its own shadows stop short of a real
// device: capture requests start from the preview template's defaults, a session created with no
// handler calls back on the calling thread's looper and keeps its repeating request, a single
// capture completes (or fails, when the host says so), and a frame or
// JPEG that the host makes is handed out by the ImageReader it is fed to.
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

public class CameraDeviceShadows
{
    /** The HAL's format for JPEG streams, which the map's builder takes. */
    private static final int BLOB = 0x21;

    /** A camera with these JPEG and YUV sizes; the back one has a flash and AF regions. */
    public static CameraCharacteristics characteristics( boolean back )
    {
        // The characteristics start empty and each key is set through the shadow; a key left unset
        // reads as null.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf( c );
        s.set( CameraCharacteristics.LENS_FACING, back ? CameraMetadata.LENS_FACING_BACK : CameraMetadata.LENS_FACING_FRONT );
        // With Camera2Utils.getOrientation, a back camera at display rotation 1 gives (90 - 90 +
        // 360) % 360 = 0 degrees, and a front one gives 180.
        s.set( CameraCharacteristics.SENSOR_ORIENTATION, back ? 90 : 270 );
        s.set( CameraCharacteristics.FLASH_INFO_AVAILABLE, back );
        s.set( CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] { 4f } );
        s.set( CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF( 8f, 6f ) );
        s.set( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL );
        s.set( CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] { CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE } );
        s.set( CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] { CameraMetadata.CONTROL_AE_MODE_ON, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH } );
        s.set( CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] { CameraMetadata.CONTROL_AWB_MODE_AUTO } );
        s.set( CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true );
        s.set( CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, false );
        // AF regions are 1 on the back camera and 0 on the front; AE regions are 0 on both.
        s.set( CameraCharacteristics.CONTROL_MAX_REGIONS_AF, back ? 1 : 0 );
        s.set( CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 0 );
        // Three JPEG and three YUV_420_888 sizes; the smallest are 4x3 and 4x2.
        s.set( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize( BLOB, new Size( 4, 3 ) )
                .addOutputSize( BLOB, new Size( 640, 480 ) )
                .addOutputSize( BLOB, new Size( 1920, 1080 ) )
                .addOutputSize( ImageFormat.YUV_420_888, new Size( 4, 2 ) )
                .addOutputSize( ImageFormat.YUV_420_888, new Size( 640, 480 ) )
                .addOutputSize( ImageFormat.YUV_420_888, new Size( 1280, 720 ) )
                .build() );
        return c;
    }

    /**
     * isInAndroidSdk is false because CameraDeviceImpl is a hidden platform class.
     */
    @Implements( value = CameraDeviceImpl.class, isInAndroidSdk = false )
    public static class Device extends ShadowCameraDeviceImpl
    {
        @Implementation
        @Override
        protected CaptureRequest.Builder createCaptureRequest( int templateType )
        {
            // The super call builds the template's request, then four controls are overwritten
            // whatever templateType is, so every template gets flash off, AE on,
            // continuous-picture AF and auto AWB.
            CaptureRequest.Builder builder = super.createCaptureRequest( templateType );
            builder.set( CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF );
            builder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON );
            builder.set( CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE );
            builder.set( CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO );
            return builder;
        }

        @Implementation
        @Override
        protected void createCaptureSession( List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler )
                throws android.hardware.camera2.CameraAccessException
        {
            // With no handler, session callbacks go to the calling thread's looper and run only
            // when that looper is idled, as Host.idle does for the main looper.
            super.createCaptureSession( outputs, callback, handler != null ? handler : new Handler( Looper.myLooper() ) );
        }
    }

    @Implements( value = CameraCaptureSessionImpl.class, isInAndroidSdk = false )
    public static class Session extends ShadowCameraCaptureSessionImpl
    {
        /** The last repeating request set; while failCaptures is set, single captures fail. */
        public static CaptureRequest repeating;
        /**
         * Static, so the flag holds for every session and stays set until it is cleared.
         */
        public static boolean failCaptures;

        /**
         * Robolectric injects the real session so that the capture callbacks receive the same
         * object the caller holds.
         */
        @RealObject private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int setRepeatingRequest( CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler )
        {
            // Only records the request: no callback is invoked and no frames are produced. The
            // same fixed sequence id is always returned.
            repeating = request;
            return 1;
        }

        @Implementation
        @Override
        protected int capture( CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler )
        {
            Handler h = handler != null ? handler : new Handler( Looper.myLooper() );
            // Posting rather than calling directly means the callback runs after capture returns,
            // once the handler's looper runs. A failed capture passes a null failure.
            if (failCaptures) h.post( () -> callback.onCaptureFailed( session, request, null ) );
            else h.post( () -> callback.onCaptureCompleted( session, request, TotalCaptureResultBuilder.newBuilder().build() ) );
            return 1;
        }

        /**
         * Does nothing, so callbacks already posted still run.
         */
        @Implementation
        protected void abortCaptures()
        {
        }

        /**
         * Does nothing; repeating keeps the last request even after this call.
         */
        @Implementation
        protected void stopRepeating()
        {
        }
    }

    @Implements( ImageReader.class )
    public static class Reader extends ShadowImageReader
    {
        /**
         * One slot shared by every reader, holding at most one image.
         */
        private static Image fed;

        /**
         * Both acquire calls drain the same slot; a second call returns null until the next feed.
         */
        @Implementation
        protected Image acquireLatestImage()
        {
            return take();
        }

        @Implementation
        protected Image acquireNextImage()
        {
            return take();
        }

        /**
         * A static synchronized method locks Reader.class, the same lock that feed takes, so
         * setting and taking the image never interleave.
         */
        private static synchronized Image take()
        {
            Image image = fed;
            fed = null;
            return image;
        }

        /** Hands the image to the reader's own listener, as the camera does when it fills one. */
        public static void feed( ImageReader reader, Image image )
        {
            synchronized (Reader.class)
            {
                fed = image;
            }
            // Reads the reader's private listener field; a listener must already be set, or the
            // next line throws a NullPointerException.
            ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField( reader, "mListener" );
            // Called synchronously on the current thread, not through the reader's handler; the
            // listener is expected to acquire the fed image.
            listener.onImageAvailable( reader );
        }
    }

    /** An image made by the host: its planes are byte arrays. */
    public static class HostImage extends Image
    {
        private final int _format, _width, _height;
        private final Plane[] _planes;
        /**
         * Public so that a test can check the consumer closed the image.
         */
        public boolean closed = false;

        public HostImage( int format, int width, int height, Plane... planes )
        {
            _format = format;
            _width = width;
            _height = height;
            // Keeps the caller's array itself, not a copy.
            _planes = planes;
        }

        public static Plane plane( byte[] bytes, int rowStride, int pixelStride )
        {
            return new Plane()
            {
                @Override public int getRowStride()       { return rowStride; }
                @Override public int getPixelStride()     { return pixelStride; }
                // Each call wraps the array anew, so the buffer always starts at position 0 and
                // writes go straight into bytes.
                @Override public ByteBuffer getBuffer()   { return ByteBuffer.wrap( bytes ); }
            };
        }

        @Override public int getFormat()          { return _format; }
        @Override public int getWidth()           { return _width; }
        @Override public int getHeight()          { return _height; }
        @Override public long getTimestamp()      { return 0; }
        @Override public int getTransform()       { return 0; }
        @Override public int getScalingMode()     { return 0; }
        @Override public Plane[] getPlanes()      { return _planes; }
        /**
         * Only sets the flag; nothing is freed.
         */
        @Override public void close()             { closed = true; }
    }
}
