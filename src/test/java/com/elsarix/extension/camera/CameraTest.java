/*
 * Drives the camera extension end to end through a Host harness: functions are called by name with
 * FRE values, and their results are read back as dispatched events. Two camera2 cameras are
 * registered with Robolectric's CameraManager, and shadowed devices, sessions and image readers
 * let a test feed preview frames and JPEG captures into the controller's private readers, reached
 * by reflection. Legacy tests swap the controller for a CameraLegacyController backed by
 * ShadowCamera and ShadowMediaRecorder. Static shadow flags outlive a test, so setUp and the tests
 * reset what they change.
 */
package com.elsarix.extension.camera;

import static com.elsarix.example.Host.object;
import static com.elsarix.example.Host.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.HandlerThread;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.example.CameraDeviceShadows;
import com.elsarix.example.CameraDeviceShadows.HostImage;
import com.elsarix.example.Host;
import com.elsarix.extension.camera.controller.legacy.CameraDevice;
import com.elsarix.extension.camera.controller.legacy.CameraLegacyController;
import com.elsarix.extension.camera.permissions.AuthorisationActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The three shadows replace the camera2 device, capture session and image reader for every test in
 * the class.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = { CameraDeviceShadows.Device.class, CameraDeviceShadows.Session.class, CameraDeviceShadows.Reader.class } )
public class CameraTest
{
    private Activity activity;
    // Owns the extension context, forwards calls by name and queues events for await and event.
    private Host host;

    @Before
    public void setUp()
    {
        // A fully created activity supplies the CameraManager, package manager and permission
        // state that the extension queries.
        activity = Robolectric.buildActivity( Activity.class ).setup().get();
        CameraManager manager = activity.getSystemService( CameraManager.class );
        // Camera "0" reports back-facing with flash; camera "1" reports front-facing at 270
        // degrees with no torch.
        shadowOf( manager ).addCamera( "0", CameraDeviceShadows.characteristics( true ) );
        shadowOf( manager ).addCamera( "1", CameraDeviceShadows.characteristics( false ) );
        host = new Host( activity, new CameraExtension() );
        // Session.failCaptures is static and survives earlier tests, so it is cleared before each
        // one.
        CameraDeviceShadows.Session.failCaptures = false;
        // Behind the licence check: the stand-in refuses every key, so the test sets the flag.
        ((CameraContext) host.context).v = true;
    }

    private static FREObject mode( String mode, int width, int height )
    {
        // Every mode built here has type picture; width and height matter for custom sizes only.
        return object( "mode", mode, "type", "picture", "width", width, "height", height );
    }

    private void connect()
    {
        // The frame buffer is on, so preview frames get converted, and the camera mode is 4x3,
        // which later captures are checked against.
        FREObject options = object( "enableFrameBuffer", true, "prepareForCapture", true,
                "previewMode", mode( "custom", 4, 2 ), "cameraMode", mode( "custom", 4, 3 ) );
        assertTrue( host.call( "connect", value( "0" ), options ).getAsBool() );
        // connect only starts the work; the device is ready when camera:ready arrives with an
        // empty payload.
        assertEquals( "", host.await( "camera:ready" ) );
    }

    private Object device()
    {
        // Reads the controller's private device, which is null once disconnected.
        return ReflectionHelpers.getField( ((CameraContext) host.context).controller(), "_device" );
    }

    @Test
    public void infoFunctions()
    {
        assertEquals( "4.0", host.call( "version" ).getAsString() );
        assertEquals( "Android", host.call( "implementation" ).getAsString() );
        // isSupported is checked against FEATURE_CAMERA_ANY on each call, so toggling the feature
        // flips the answer.
        shadowOf( activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
        assertTrue( host.call( "isSupported" ).getAsBool() );
        shadowOf( activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, false );
        assertFalse( host.call( "isSupported" ).getAsBool() );
        FREArray formats = (FREArray) host.call( "getAvailableImageFormats" );
        // Only JPEG is offered as a capture format.
        assertEquals( "[\"jpeg\"]", formats.toString() );
        // The call answers false for this key, and afterwards the context field that setUp set to
        // true reads false.
        assertFalse( host.call( "vV2", value( "key" ), value( 1 ) ).getAsBool() );
        assertFalse( ((CameraContext) host.context).v );
    }

    @Test
    public void authorisationIsRequestedPerType()
    {
        assertEquals( "not_determined", host.call( "authorisationStatus", value( "camera" ) ).getAsString() );
        assertFalse( host.call( "hasAuthorisation", value( "audio" ) ).getAsBool() );
        // Only camera, audio and photos are known types; video is refused and no activity starts.
        assertFalse( "unknown type", host.call( "requestAuthorisation", value( "video" ) ).getAsBool() );

        assertTrue( host.call( "requestAuthorisation", value( "audio" ) ).getAsBool() );
        // The request launches AuthorisationActivity, so the test builds that activity from the
        // started intent and plays the system's part.
        Intent request = shadowOf( activity ).getNextStartedActivity();
        AuthorisationActivity auth = Robolectric.buildActivity( AuthorisationActivity.class, request ).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf( auth ).getLastRequestedPermission();
        assertArrayEquals( new String[] { Manifest.permission.RECORD_AUDIO }, asked.requestedPermissions );
        // The permission is granted in the application shadow before the result arrives, so
        // hasAuthorisation reads true afterwards.
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.RECORD_AUDIO );
        auth.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED } );
        assertEquals( "{\"status\":\"authorised\",\"authType\":\"audio\"}", host.event( "authorisation:changed" ) );
        assertTrue( host.call( "hasAuthorisation", value( "audio" ) ).getAsBool() );

        host.call( "requestAuthorisation", value( "photos" ) );
        auth = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
        asked = shadowOf( auth ).getLastRequestedPermission();
        auth.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED } );
        assertEquals( "{\"status\":\"denied\",\"authType\":\"photos\"}", host.event( "authorisation:changed" ) );
        // The denial shows in the event, but the status read afterwards stays not_determined.
        assertEquals( "not_determined", host.call( "authorisationStatus", value( "photos" ) ).getAsString() );

        // An interrupted request answers with empty arrays: nothing was granted.
        host.call( "requestAuthorisation", value( "camera" ) );
        auth = Robolectric.buildActivity( AuthorisationActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
        auth.onRequestPermissionsResult( shadowOf( auth ).getLastRequestedPermission().requestCode, new String[ 0 ], new int[ 0 ] );
        assertEquals( "{\"status\":\"not_determined\",\"authType\":\"camera\"}", host.event( "authorisation:changed" ) );
    }

    @Test
    public void availableDevicesDescribeEachCamera()
    {
        FREArray devices = (FREArray) host.call( "getAvailableDevices" );
        // Both registered cameras are listed in id order, back first.
        assertEquals( 2, devices.getLength() );
        FREObject back = devices.getObjectAt( 0 ), front = devices.getObjectAt( 1 );
        assertEquals( "0", back.getProperty( "id" ).getAsString() );
        assertEquals( "back", back.getProperty( "position" ).getAsString() );
        assertEquals( "front", front.getProperty( "position" ).getAsString() );
        assertEquals( 270, front.getProperty( "orientation" ).getAsInt() );
        assertTrue( back.getProperty( "hasFlash" ).getAsBool() );
        assertFalse( front.getProperty( "hasTorch" ).getAsBool() );
        // These are pinhole view angles, 2·atan(half extent over focal length), with ratios 1.0
        // and 0.75 for width and height.
        assertEquals( 2 * Math.atan( 1.0 ), back.getProperty( "horizontalViewAngle" ).getAsDouble(), 1e-6 );
        assertEquals( 2 * Math.atan( 0.75 ), back.getProperty( "verticalViewAngle" ).getAsDouble(), 1e-6 );
        // Three sizes, then the presets that resolve: high, medium, low, 640x480 and 1280x720.
        assertEquals( 8, ((FREArray) back.getProperty( "previewModes" )).getLength() );
        assertEquals( "{\"mode\":\"preset:photo\",\"type\":\"picture\",\"width\":1920,\"height\":1080}",
                ((FREArray) back.getProperty( "cameraModes" )).getObjectAt( 3 ).toString() );
    }

    @Test
    public void connectAndDisconnect()
    {
        connect();
        // A second connect is refused while a device is open, whatever options it carries.
        assertFalse( "already connected", host.call( "connect", value( "0" ), object( "enableFrameBuffer", false, "prepareForCapture", false,
                "previewMode", mode( "custom", 4, 2 ), "cameraMode", mode( "custom", 4, 3 ) ) ).getAsBool() );
        // The preview reader is fetched before disconnecting because device() returns null
        // afterwards.
        ImageReader preview = ReflectionHelpers.getField( ReflectionHelpers.getField( device(), "_preview" ), "_previewReader" );
        assertTrue( host.call( "disconnect" ).getAsBool() );
        assertEquals( null, device() );
        // Closing an ImageReader drops its listener, so a null mListener shows the reader was
        // closed.
        assertNull( "the preview reader is closed", ReflectionHelpers.getField( preview, "mListener" ) );
        // Disconnecting with nothing open answers false.
        assertFalse( "nothing connected", host.call( "disconnect" ).getAsBool() );
    }

    @Test
    public void previewAndCameraModes()
    {
        connect();
        assertEquals( 8, ((FREArray) host.call( "device_getPreviewModes", value( "0" ) )).getLength() );
        // Preview modes number eight and camera modes nine for camera 0.
        assertEquals( 9, ((FREArray) host.call( "device_getCameraModes", value( "0" ) )).getLength() );

        assertTrue( host.call( "device_isPreviewModeSupported", value( "0" ), mode( "preset:640x480", 0, 0 ) ).getAsBool() );
        // A custom size is supported only when it equals a listed size: 1280x720 is one, 800x600
        // is not.
        assertTrue( host.call( "device_isPreviewModeSupported", value( "0" ), mode( "custom", 1280, 720 ) ).getAsBool() );
        assertFalse( host.call( "device_isPreviewModeSupported", value( "0" ), mode( "custom", 800, 600 ) ).getAsBool() );
        // 1280x720 is a preview size but not a capture size, so the camera mode check fails.
        assertFalse( host.call( "device_isCameraModeSupported", value( "0" ), mode( "preset:1280x720", 0, 0 ) ).getAsBool() );

        // Clears the camera:ready left by connect, so the await below sees only the one sent for
        // the mode change.
        host.events.clear();
        assertTrue( host.call( "device_setPreviewMode", value( "0" ), mode( "preset:640x480", 0, 0 ) ).getAsBool() );
        assertEquals( "", host.await( "camera:ready" ) );
        // The preview reader is rebuilt at the new size, so it is fetched again instead of reusing
        // an earlier reference.
        ImageReader preview = ReflectionHelpers.getField( ReflectionHelpers.getField( device(), "_preview" ), "_previewReader" );
        assertEquals( 640, preview.getWidth() );
        assertTrue( host.call( "device_setCameraMode", value( "0" ), mode( "custom", 1920, 1080 ) ).getAsBool() );
        // Setting the camera mode recreates the capture reader at 1920x1080.
        assertEquals( 1080, ((ImageReader) ReflectionHelpers.getField( device(), "_imageReader" )).getHeight() );
        // 800x600 matches no capture size and is refused.
        assertFalse( host.call( "device_setCameraMode", value( "0" ), mode( "custom", 800, 600 ) ).getAsBool() );
    }

    /** A 4x2 YUV_420_888 frame: the left half white, the right half red, chroma interleaved. */
    public static HostImage frame()
    {
        // Luma rows have stride 4 with no padding; the two right columns hold 76, the luma used
        // for red.
        byte[] y = { (byte) 255, (byte) 255, 76, 76, (byte) 255, (byte) 255, 76, 76 };
        // With pixel stride 2 and width 4 only bytes 0 and 2 of each chroma plane are read:
        // neutral 128 on the left, U 85 and V 255 on the right.
        byte[] u = { (byte) 128, (byte) 255, 85, (byte) 128 };
        byte[] v = { (byte) 128, 85, (byte) 255, 0 };
        return new HostImage( ImageFormat.YUV_420_888, 4, 2, HostImage.plane( y, 4, 1 ), HostImage.plane( u, 4, 2 ), HostImage.plane( v, 4, 2 ) );
    }

    @Test
    public void frameBufferHoldsTheConvertedPreviewFrame()
    {
        connect();
        HostImage frame = frame();
        // Hands the frame to the shadowed preview reader as if the camera had produced it.
        CameraDeviceShadows.Reader.feed( ReflectionHelpers.getField( ReflectionHelpers.getField( device(), "_preview" ), "_previewReader" ), frame );
        // The first frame after connect carries frame number 1.
        assertEquals( "{\"width\":4,\"height\":2,\"frame\":1}", host.await( "camera:video:frame" ) );
        assertTrue( frame.closed );

        FREByteArray bytes = FREByteArray.newByteArray();
        // Copies the converted frame into the caller's byte array.
        assertTrue( host.call( "device_getFrameBuffer", value( "0" ), bytes ).getAsBool() );
        // The array's bytes may only be read between acquire and release.
        bytes.acquire();
        ByteBuffer b = bytes.getBytes();
        // 4 x 2 pixels x 4 bytes each.
        assertEquals( 32, b.capacity() );
        byte[] white = { -1, -1, -1, -1 }, red = { 0, 0, -1, -1 }, pixel = new byte[ 4 ];
        for (int i = 0; i < 8; i++)
        {
            b.position( i * 4 );
            b.get( pixel );
            // Same layout as in the rules test: the left two columns white, the right two red, B
            // 0, G 0, R 255, A 255.
            assertArrayEquals( "pixel " + i, (i % 4) < 2 ? white : red, pixel );
        }
        bytes.release();
    }

    @Test
    public void captureImageGivesTheJpegBack() throws Exception
    {
        // Saving to the camera roll needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        connect();
        Bitmap picture = Bitmap.createBitmap( 4, 3, Bitmap.Config.ARGB_8888 );
        picture.eraseColor( Color.BLUE );
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress( Bitmap.CompressFormat.JPEG, 100, jpeg );

        // waitForAdjustments false asks for the picture at once, with no focus or exposure sweep
        // first.
        assertTrue( host.call( "device_captureImage", value( "0" ), object( "saveToCameraRoll", true, "format", "jpeg", "waitForAdjustments", false ) ).getAsBool() );
        // A JPEG image has a single plane, so row and pixel stride are passed as 0.
        CameraDeviceShadows.Reader.feed( ReflectionHelpers.getField( device(), "_imageReader" ),
                new HostImage( ImageFormat.JPEG, 4, 3, HostImage.plane( jpeg.toByteArray(), 0, 0 ) ) );
        String saved = new JSONObject( host.await( "image:save:complete" ) ).getString( "path" );
        // The saved file has exactly the fed JPEG's length, so the bytes are written as received.
        assertEquals( jpeg.size(), new File( saved ).length() );
        // The save event comes first; capture complete follows with an empty payload.
        assertEquals( "{}", host.await( "image:capture:complete" ) );

        assertEquals( 4, host.call( "device_getCapturedImageWidth", value( "0" ) ).getAsInt() );
        assertEquals( 3, host.call( "device_getCapturedImageHeight", value( "0" ) ).getAsInt() );
        assertEquals( 1, host.call( "device_getCapturedImageOrientation", value( "0" ) ).getAsInt() );
        // The result object carries the image size and a bitmap data decoded from the JPEG.
        FREObject result = host.call( "device_captureImageResult", value( "0" ) );
        assertEquals( 4, result.getProperty( "width" ).getAsInt() );
        FREBitmapData data = (FREBitmapData) result.getProperty( "data" );
        data.acquire();
        // Read little-endian, the first pixel's int has blue in the low byte and red in bits
        // 16-23, so memory order is B, G, R, A.
        int argb = data.getBits().order( ByteOrder.LITTLE_ENDIAN ).getInt( 0 );
        data.release();
        // Thresholds, not exact values, allow for JPEG loss at quality 100.
        assertTrue( "blue", (argb & 0xff) > 200 && ((argb >> 16) & 0xff) < 50 );
    }

    @Test
    public void getCapturedImageDrawsIntoTheBitmapData() throws Exception
    {
        connect();
        // Asking for a result before any capture returns null and dispatches extension:error.
        assertNull( "nothing captured yet", host.call( "device_captureImageResult", value( "0" ) ) );
        assertNotNull( host.event( "extension:error" ) );
        Bitmap picture = Bitmap.createBitmap( 4, 3, Bitmap.Config.ARGB_8888 );
        picture.eraseColor( Color.GREEN );
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress( Bitmap.CompressFormat.JPEG, 100, jpeg );
        host.call( "device_captureImage", value( "0" ), object( "saveToCameraRoll", false, "format", "jpeg", "waitForAdjustments", false ) );
        CameraDeviceShadows.Reader.feed( ReflectionHelpers.getField( device(), "_imageReader" ),
                new HostImage( ImageFormat.JPEG, 4, 3, HostImage.plane( jpeg.toByteArray(), 0, 0 ) ) );
        host.await( "image:capture:complete" );

        // A 4x3 opaque bitmap data filled with zero colour, which the drawing must overwrite.
        FREBitmapData bitmapData = FREBitmapData.newBitmapData( 4, 3, false, new Byte[] { 0, 0, 0, 0 } );
        assertTrue( host.call( "device_getCapturedImage", value( "0" ), bitmapData ).getAsBool() );
        bitmapData.acquire();
        // Byte offset 4 x 11 is the twelfth and last pixel of the 4x3 image, so the whole picture
        // was drawn.
        int argb = bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).getInt( 4 * 11 );
        bitmapData.release();
        // Green is in bits 8-15 and blue in the low byte.
        assertTrue( "green", ((argb >> 8) & 0xff) > 200 && (argb & 0xff) < 50 );
    }

    // Compresses a plain 4x3 picture of one colour, as the earlier capture tests do inline.
    private static byte[] jpeg( int color )
    {
        Bitmap picture = Bitmap.createBitmap( 4, 3, Bitmap.Config.ARGB_8888 );
        picture.eraseColor( color );
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress( Bitmap.CompressFormat.JPEG, 100, jpeg );
        return jpeg.toByteArray();
    }

    @Test
    public void captureWaitsForAdjustmentsTriggeredOnce()
    {
        connect();
        // The device's capture callback is taken so the test can feed it capture results directly.
        CameraCaptureSession.CaptureCallback callback = ReflectionHelpers.getField( device(), "_captureCallback" );
        assertTrue( host.call( "device_setExposureMode", value( "0" ), value( "exposure:mode:auto" ) ).getAsBool() );
        // A partial result without an AE state.
        callback.onCaptureProgressed( null, null, ShadowCaptureResult.newCaptureResult() );

        assertTrue( host.call( "device_setFocusMode", value( "0" ), value( "focus:mode:auto" ) ).getAsBool() );
        Integer start = CameraMetadata.CONTROL_AF_TRIGGER_START;
        // The AF trigger belongs in a one-off request; left in the repeating request it would
        // restart the focus sweep on every frame.
        assertNotEquals( "the focus sweep starts once", start, CameraDeviceShadows.Session.repeating.get( CaptureRequest.CONTROL_AF_TRIGGER ) );

        // waitForAdjustments true makes the capture wait for focus and exposure to settle before
        // the picture.
        assertTrue( host.call( "device_captureImage", value( "0" ), object( "saveToCameraRoll", false, "format", "jpeg", "waitForAdjustments", true ) ).getAsBool() );
        CaptureRequest repeating = CameraDeviceShadows.Session.repeating;
        assertNotEquals( start, repeating.get( CaptureRequest.CONTROL_AF_TRIGGER ) );
        // Neither trigger start may remain in the repeating request once the capture has begun.
        assertNotEquals( (Integer) CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START, repeating.get( CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER ) );

        // 3A settles in a result that carries no AF mode; the picture is then taken.
        callback.onCaptureCompleted( null, null, TotalCaptureResultBuilder.newBuilder()
                .set( CaptureResult.CONTROL_AF_STATE, CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED )
                .set( CaptureResult.CONTROL_AE_STATE, CameraMetadata.CONTROL_AE_STATE_CONVERGED )
                .set( CaptureResult.CONTROL_AWB_STATE, CameraMetadata.CONTROL_AWB_STATE_CONVERGED ).build() );
        // The still is fed only after the settled states were reported, and then capture completes
        // with an empty payload.
        CameraDeviceShadows.Reader.feed( ReflectionHelpers.getField( device(), "_imageReader" ),
                new HostImage( ImageFormat.JPEG, 4, 3, HostImage.plane( jpeg( Color.RED ), 0, 0 ) ) );
        assertEquals( "{}", host.await( "image:capture:complete" ) );
    }

    @Test
    public void aFailedStillCaptureLetsTheNextOneStart()
    {
        connect();
        FREObject request = object( "saveToCameraRoll", false, "format", "jpeg", "waitForAdjustments", false );
        // Makes the shadowed session fail its captures.
        CameraDeviceShadows.Session.failCaptures = true;
        assertTrue( host.call( "device_captureImage", value( "0" ), request ).getAsBool() );
        // Runs the device thread's queued work, so the failure is delivered before the next call.
        shadowOf( ((HandlerThread) ReflectionHelpers.getField( device(), "_thread" )).getLooper() ).idle();
        CameraDeviceShadows.Session.failCaptures = false;
        // Accepted again means the failure cleared the busy state left by the first capture.
        assertTrue( "accepted again", host.call( "device_captureImage", value( "0" ), request ).getAsBool() );
    }

    @Test
    public void videoIsNotRecordedByTheCamera2Device()
    {
        connect();
        FREObject options = object( "width", 640, "height", 480, "format", "mp4", "saveToCameraRoll", false );
        // The camera2 device answers false to every video call, including stop with nothing
        // recording.
        assertFalse( host.call( "device_isRecordingVideoSupported", value( "0" ) ).getAsBool() );
        assertFalse( host.call( "device_startRecordingVideo", value( "0" ), value( "/sdcard/v.mp4" ), options ).getAsBool() );
        assertFalse( host.call( "device_isRecordingVideo", value( "0" ) ).getAsBool() );
        assertFalse( host.call( "device_stopRecordingVideo", value( "0" ) ).getAsBool() );
    }

    /** Puts the legacy back-end in place, with one camera facing this way. */
    private CameraContext legacy( int facing )
    {
        // A single camera at id 0 with sensor orientation 90, facing as given.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo( 0, info );
        // A high-quality profile for camera 0: 640x480 at 30 fps, MPEG-4 with H.264 video and AAC
        // audio.
        ShadowCamcorderProfile.addProfile( 0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile( 10, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1 ) );
        CameraContext context = (CameraContext) host.context;
        // Swaps the camera2 controller for a legacy one on the same context, so later host calls
        // take the legacy path.
        ReflectionHelpers.setField( context, "_controller", new CameraLegacyController( context ) );
        return context;
    }

    private boolean connectLegacy( String id, boolean frameBuffer )
    {
        // Connects with a 640x480 preview and a 600x400 camera mode and no capture preparation;
        // frameBuffer chooses whether preview frames are delivered.
        return host.call( "connect", value( id ), object( "enableFrameBuffer", frameBuffer, "prepareForCapture", false,
                "previewMode", mode( "custom", 640, 480 ), "cameraMode", mode( "custom", 600, 400 ) ) ).getAsBool();
    }

    private static Camera legacyCamera( CameraContext context )
    {
        // The android.hardware.Camera held by the controller's legacy device.
        return ((CameraDevice) ReflectionHelpers.getField( context.controller(), "_cameraDevice" )).getCamera();
    }

    @Test
    public void legacyBackEndRecordsVideoThroughMediaRecorder()
    {
        CameraContext context = legacy( Camera.CameraInfo.CAMERA_FACING_BACK );
        assertTrue( connectLegacy( "0", false ) );

        // The clip goes to the app's cache directory.
        String path = new File( activity.getCacheDir(), "clip.mp4" ).getPath();
        FREObject options = object( "width", 640, "height", 480, "format", "mp4", "saveToCameraRoll", false );
        assertTrue( host.call( "device_isRecordingVideoSupported", value( "0" ) ).getAsBool() );
        assertTrue( host.call( "device_startRecordingVideo", value( "0" ), value( path ), options ).getAsBool() );
        assertEquals( "", host.event( "video:record:started" ) );
        assertTrue( host.call( "device_isRecordingVideo", value( "0" ) ).getAsBool() );
        Object device = ReflectionHelpers.getField( context.controller(), "_cameraDevice" );
        // The device keeps a wrapper in _recorder, and the wrapper keeps the MediaRecorder in its
        // own _recorder field.
        ShadowMediaRecorder recorder = shadowOf( (MediaRecorder) ReflectionHelpers.getField( ReflectionHelpers.getField( device, "_recorder" ), "_recorder" ) );
        assertEquals( path, recorder.getOutputPath() );
        // Starting set the output path and left the recorder in the recording state.
        assertEquals( ShadowMediaRecorder.STATE_RECORDING, recorder.getState() );

        assertTrue( host.call( "device_stopRecordingVideo", value( "0" ) ).getAsBool() );
        // Stopping also releases the recorder.
        assertEquals( ShadowMediaRecorder.STATE_RELEASED, recorder.getState() );
        assertFalse( host.call( "device_isRecordingVideo", value( "0" ) ).getAsBool() );
    }

    /** A recorder that fails as a device's does: prepare for an unsupported size, stop for a too short clip or before start. */
    @Implements( MediaRecorder.class )
    public static class FailingRecorder extends ShadowMediaRecorder
    {
        /**
         * Static, so they outlive a test; each test that uses them sets both before calling.
         */
        static boolean failPrepare, failStop;

        @Implementation
        @Override
        protected void prepare()
        {
            if (failPrepare) throw new IllegalStateException( "unsupported video size" );
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop()
        {
            // Stop fails when asked to, and also when the recorder is not recording.
            if (failStop || getState() != STATE_RECORDING) throw new IllegalStateException( "stop failed" );
            super.stop();
        }
    }

    @Test
    @Config( shadows = FailingRecorder.class )
    public void legacyRecorderFailuresReleaseTheRecorderAndRelockTheCamera()
    {
        CameraContext context = legacy( Camera.CameraInfo.CAMERA_FACING_BACK );
        assertTrue( connectLegacy( "0", false ) );
        ShadowCamera camera = shadowOf( legacyCamera( context ) );
        // The 641x481 request is the one the failing prepare turns down.
        FREObject options = object( "width", 641, "height", 481, "format", "mp4", "saveToCameraRoll", false );
        String path = new File( activity.getCacheDir(), "clip.mp4" ).getPath();

        FailingRecorder.failPrepare = true;
        FailingRecorder.failStop = false;
        // A failed prepare makes start answer false and leaves nothing recording.
        assertFalse( host.call( "device_startRecordingVideo", value( "0" ), value( path ), options ).getAsBool() );
        assertFalse( host.call( "device_isRecordingVideo", value( "0" ) ).getAsBool() );
        // After the failure the camera is locked again.
        assertTrue( camera.isLocked() );

        FailingRecorder.failPrepare = false;
        assertTrue( host.call( "device_startRecordingVideo", value( "0" ), value( path ), options ).getAsBool() );
        Object device = ReflectionHelpers.getField( context.controller(), "_cameraDevice" );
        ShadowMediaRecorder recorder = shadowOf( (MediaRecorder) ReflectionHelpers.getField( ReflectionHelpers.getField( device, "_recorder" ), "_recorder" ) );
        FailingRecorder.failStop = true;
        // A failed stop answers false, yet the recorder is still released and the camera locked
        // again.
        assertFalse( host.call( "device_stopRecordingVideo", value( "0" ) ).getAsBool() );
        assertEquals( ShadowMediaRecorder.STATE_RELEASED, recorder.getState() );
        assertTrue( camera.isLocked() );
        assertFalse( host.call( "device_isRecordingVideo", value( "0" ) ).getAsBool() );
    }

    @Test
    public void legacyParametersAreaLockAndDefaultDevice()
    {
        CameraContext context = legacy( Camera.CameraInfo.CAMERA_FACING_FRONT );
        // With only a front camera, an empty id opens the default camera instead of failing.
        assertTrue( "no back camera: the default one opens", connectLegacy( "", false ) );
        Camera camera = legacyCamera( context );
        Camera.Parameters params = camera.getParameters();
        // One focus area and AWB lock support are written into the parameters so the calls below
        // have something to apply.
        shadowOf( params ).setMaxNumFocusAreas( 1 );
        params.set( "auto-whitebalance-lock-supported", "true" );
        camera.setParameters( params );

        assertTrue( host.call( "device_setFocusPointOfInterest", value( "" ), value( 300 ), value( 200 ) ).getAsBool() );
        // The point (300, 200) becomes a 100-unit square centred on it: 250..350 by 150..250.
        assertEquals( new Rect( 250, 150, 350, 250 ), camera.getParameters().getFocusAreas().get( 0 ).rect );
        assertTrue( host.call( "device_setExposurePointOfInterest", value( "" ), value( 980 ), value( -990 ) ).getAsBool() );
        // Centred on (980, -990) the square would span 930..1030 by -1040..-940, past the
        // -1000..1000 area range, so it is shifted inside to 900..1000 by -1000..-900 with its
        // size kept.
        assertEquals( new Rect( 900, -1000, 1000, -900 ), camera.getParameters().getMeteringAreas().get( 0 ).rect );
        // The lock is reported as supported once the parameter says so.
        assertTrue( host.call( "device_isWhiteBalanceSupported", value( "" ), value( "white:balance:mode:locked" ) ).getAsBool() );
    }

    private static int frameWorkers()
    {
        // Counts threads now inside CameraDevice.run, which is how the frame worker is seen from
        // outside.
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement e : stack) if (e.getClassName().equals( CameraDevice.class.getName() ) && e.getMethodName().equals( "run" )) n++;
        }
        return n;
    }

    @Test
    public void legacyFrameWorkerEndsOnRelease() throws Exception
    {
        legacy( Camera.CameraInfo.CAMERA_FACING_BACK );
        assertTrue( connectLegacy( "0", true ) );
        // Waits up to 100 x 10 ms for the worker to start, since it runs on its own thread.
        for (int i = 0; i < 100 && frameWorkers() == 0; i++) Thread.sleep( 10 );
        assertEquals( 1, frameWorkers() );
        assertTrue( host.call( "disconnect" ).getAsBool() );
        // The same wait, now for the worker to end after disconnect.
        for (int i = 0; i < 100 && frameWorkers() > 0; i++) Thread.sleep( 10 );
        // No worker remains, so release stopped the frame loop.
        assertEquals( 0, frameWorkers() );
    }

    @Test
    public void parametersOfTheConnectedDevice()
    {
        connect();
        // Camera 0 reports both flash and torch.
        assertTrue( host.call( "device_isFlashSupported", value( "0" ) ).getAsBool() );
        assertTrue( host.call( "device_isTorchSupported", value( "0" ) ).getAsBool() );
        assertTrue( host.call( "device_setFlashMode", value( "0" ), value( "auto" ) ).getAsBool() );
        // "on" is refused because the device lists no always-flash AE mode.
        assertFalse( "no always-flash AE mode", host.call( "device_setFlashMode", value( "0" ), value( "on" ) ).getAsBool() );

        assertTrue( host.call( "device_isFocusSupported", value( "0" ), value( "focus:mode:auto" ) ).getAsBool() );
        assertTrue( host.call( "device_setFocusMode", value( "0" ), value( "focus:mode:auto" ) ).getAsBool() );
        // Macro is not among camera 0's focus modes.
        assertFalse( host.call( "device_setFocusMode", value( "0" ), value( "focus:mode:macro" ) ).getAsBool() );
        // The point of interest is given here as fractions of the frame.
        assertTrue( host.call( "device_setFocusPointOfInterest", value( "0" ), value( 0.5 ), value( 0.5 ) ).getAsBool() );

        assertTrue( host.call( "device_isExposureSupported", value( "0" ), value( "exposure:mode:locked" ) ).getAsBool() );
        assertTrue( host.call( "device_setExposureMode", value( "0" ), value( "exposure:mode:locked" ) ).getAsBool() );
        // Exposure locking works, but setting an exposure point is refused because no AE regions
        // are offered.
        assertFalse( "no AE regions", host.call( "device_setExposurePointOfInterest", value( "0" ), value( 0.5 ), value( 0.5 ) ).getAsBool() );

        // AWB lock is not offered, while auto white balance is accepted.
        assertFalse( "no AWB lock", host.call( "device_isWhiteBalanceSupported", value( "0" ), value( "white:balance:mode:locked" ) ).getAsBool() );
        assertTrue( host.call( "device_setWhiteBalanceMode", value( "0" ), value( "white:balance:mode:auto" ) ).getAsBool() );
    }
}
