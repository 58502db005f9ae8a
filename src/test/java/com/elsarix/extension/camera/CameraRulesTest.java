/*
 * Checks the rules the camera back-ends rest on, under Robolectric: how mode presets and custom
 * sizes resolve against a device's sizes on the camera2 and legacy paths, how legacy mode strings
 * map to Camera.Parameters constants, how JPEG orientation follows display rotation, and how Exif
 * orientation is read. It also runs the YUV_420_888 and NV21 converters on tiny hand-built frames
 * and compares their BGRA output byte for byte. Expected strings come from CameraMode.toString in
 * the form [kind,WxH].
 */
package com.elsarix.extension.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Surface;

import com.elsarix.core.utils.IEventDispatcher;
import com.elsarix.example.CameraDeviceShadows;
import com.elsarix.example.CameraDeviceShadows.HostImage;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.camera2.preview.imagereader.FrameBuffer;
import com.elsarix.extension.camera.controller.camera2.preview.imagereader.PreviewFrameHandler_Java;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2ModeUtils;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2Utils;
import com.elsarix.extension.camera.controller.legacy.CameraHelper;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.util.Exif;
import com.elsarix.extension.camera.util.ImageConversion;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the camera jobs rest on: mode presets, orientations and pixel conversions. */
@RunWith( RobolectricTestRunner.class )
public class CameraRulesTest
{
    /**
     * Builds a mode with an explicit size and no preset string; such a mode prints as
     * "[custom,WxH]".
     */
    private static CameraMode custom( int width, int height )
    {
        return new CameraMode( width, height );
    }

    /**
     * Builds a mode holding only a preset string, leaving the size for the resolver to fill in.
     */
    private static CameraMode preset( String preset )
    {
        CameraMode mode = new CameraMode();
        mode.mode = preset;
        return mode;
    }

    /**
     * Passes null through, so an unresolved mode fails assertEquals with a readable message
     * instead of throwing.
     */
    private static String text( CameraMode mode )
    {
        return mode == null ? null : mode.toString();
    }

    @Test
    public void camera2PresetsLieBetweenTheSmallestAndLargestAreas()
    {
        // YUV sizes 4x2, 640x480 and 1280x720: high aims at half way, medium at three tenths.
        CameraCharacteristics c = CameraDeviceShadows.characteristics( true );
        // The areas are 8, 307200 and 921600; half way is 460804, which is nearer 307200, so high
        // resolves to 640x480.
        assertEquals( "[preset:high,640x480]", text( Camera2ModeUtils.getValidPreviewMode( preset( CameraMode.PRESET_HIGH ), c ) ) );
        assertEquals( "[preset:low,4x2]", text( Camera2ModeUtils.getValidPreviewMode( preset( CameraMode.PRESET_LOW ), c ) ) );
        // The photo preset goes through the capture path and lands on 1920x1080, which is not
        // among the three preview sizes.
        assertEquals( "[preset:photo,1920x1080]", text( Camera2ModeUtils.getValidCameraMode( preset( CameraMode.PRESET_PHOTO ), c ) ) );
        // A fixed-size preset resolves only when the device lists that exact size, and 1920x1080
        // is no preview size here.
        assertNull( "no such size", Camera2ModeUtils.getValidPreviewMode( preset( CameraMode.PRESET_1920x1080 ), c ) );
        // A custom size snaps to the nearest area when set, but must match exactly to be supported.
        assertEquals( "[custom,1280x720]", text( Camera2ModeUtils.getValidPreviewMode( custom( 1200, 700 ), c ) ) );
        // The 1200x700 request (area 840000, nearest 921600) snapped above, but getPreviewMode
        // needs an exact match and finds none.
        assertNull( Camera2ModeUtils.getPreviewMode( custom( 1200, 700 ), c ) );
    }

    /**
     * Turns a flat list of width, height pairs into Camera.Size objects; an odd number of
     * arguments would index past the end.
     */
    private static List<Camera.Size> sizes( int... wh )
    {
        List<Camera.Size> sizes = new ArrayList<>();
        for (int i = 0; i < wh.length; i += 2)
        {
            // Camera.Size is an inner class, so its constructor takes the enclosing Camera first;
            // null is passed because no camera is open.
            sizes.add( ReflectionHelpers.callConstructor( Camera.Size.class, ClassParameter.from( Camera.class, null ),
                    ClassParameter.from( int.class, wh[ i ] ), ClassParameter.from( int.class, wh[ i + 1 ] ) ) );
        }
        return sizes;
    }

    @Test
    public void legacyPresetsFollowTheCamera2Rules()
    {
        // The areas are 76800, 307200 and 2073600, so the high midpoint 1075200 is again nearer
        // 307200, giving 640x480.
        List<Camera.Size> sizes = sizes( 320, 240, 640, 480, 1920, 1080 );
        assertEquals( "[preset:photo,1920x1080]", text( CameraLegacyModeUtils.getPresetMode( CameraMode.PRESET_PHOTO, sizes ) ) );
        assertEquals( "[preset:high,640x480]", text( CameraLegacyModeUtils.getPresetMode( CameraMode.PRESET_HIGH, sizes ) ) );
        // A size preset keeps its preset name while carrying the matching size.
        assertEquals( "[preset:640x480,640x480]", text( CameraLegacyModeUtils.getPresetMode( CameraMode.PRESET_640x480, sizes ) ) );
        assertNull( CameraLegacyModeUtils.getPresetMode( "preset:unknown", sizes ) );
        // 600x400 (area 240000) is nearer 307200 than 76800, so the nearest mode is 640x480, while
        // getModeBySize wants an exact width and height and finds nothing.
        assertEquals( "[custom,640x480]", text( CameraLegacyModeUtils.getNearestMode( custom( 600, 400 ), sizes ) ) );
        assertNull( CameraLegacyModeUtils.getModeBySize( 600, 400, sizes ) );
    }

    @Test
    public void legacyModeStringsMapToCameraParameters()
    {
        assertEquals( Camera.Parameters.FOCUS_MODE_FIXED, CameraHelper.GetFocusModeFromMode( "focus:mode:locked" ) );
        assertEquals( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, CameraHelper.GetFocusModeFromMode( "focus:mode:continuous" ) );
        // Any focus string other than locked and continuous falls through to continuous video.
        assertEquals( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, CameraHelper.GetFocusModeFromMode( "focus:mode:other" ) );
        assertEquals( Camera.Parameters.WHITE_BALANCE_AUTO, CameraHelper.GetWhiteBalanceModeFromMode( "white:balance:mode:continuous" ) );
        // An unrecognised white balance string yields an empty string rather than a parameter
        // constant.
        assertEquals( "", CameraHelper.GetWhiteBalanceModeFromMode( "white:balance:mode:other" ) );
    }

    @Test
    public void jpegOrientationTurnsAgainstTheDisplay()
    {
        // All four cases fit (sensor orientation minus display degrees) mod 360: 90-0=90, 90-90=0,
        // 90-270+360=180, 270-270=0.
        assertEquals( 90, Camera2Utils.getOrientation( Surface.ROTATION_0, 90 ) );
        assertEquals( 0, Camera2Utils.getOrientation( Surface.ROTATION_90, 90 ) );
        assertEquals( 180, Camera2Utils.getOrientation( Surface.ROTATION_270, 90 ) );
        assertEquals( 0, Camera2Utils.getOrientation( Surface.ROTATION_270, 270 ) );
    }

    /** A JPEG start, an APP1 Exif block holding one orientation entry, and an end. */
    private static byte[] exifJpeg( boolean littleEndian, int orientation )
    {
        // TIFF body: byte order mark, magic 42, offset 8 to the first IFD, a one-entry IFD, then
        // four zero bytes as the next-IFD offset, 26 bytes in all.
        ByteBuffer tiff = ByteBuffer.allocate( 26 ).order( littleEndian ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN );
        tiff.put( littleEndian ? new byte[] { 'I', 'I' } : new byte[] { 'M', 'M' } ).putShort( (short) 42 ).putInt( 8 );
        // Entry: tag 0x0112 (orientation), type 3 (SHORT), count 1, then the value padded out to
        // the 4-byte value field.
        tiff.putShort( (short) 1 ).putShort( (short) 0x0112 ).putShort( (short) 3 ).putInt( 1 ).putShort( (short) orientation ).putShort( (short) 0 );
        // SOI (2) + APP1 marker and length (4) + Exif header (6) + TIFF body (26) + EOI (2) = 40
        // bytes.
        ByteBuffer jpeg = ByteBuffer.allocate( 2 + 4 + 6 + 26 + 2 );
        // The APP1 length counts its own two bytes and the payload but not the marker: 2 + 6 + 26
        // = 34.
        jpeg.put( new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1 } ).putShort( (short) (2 + 6 + 26) );
        jpeg.put( new byte[] { 'E', 'x', 'i', 'f', 0, 0 } ).put( tiff.array() ).put( new byte[] { (byte) 0xFF, (byte) 0xD9 } );
        return jpeg.array();
    }

    @Test
    public void exifOrientationIsReadInEitherByteOrder()
    {
        // Little-endian 6 and big-endian 8 both read back, so the reader follows the byte order
        // mark.
        assertEquals( 6, Exif.getOrientation( exifJpeg( true, 6 ) ) );
        assertEquals( 8, Exif.getOrientation( exifJpeg( false, 8 ) ) );
        Bitmap bitmap = Bitmap.createBitmap( 2, 2, Bitmap.Config.ARGB_8888 );
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // A JPEG compressed from a Bitmap has no Exif APP1 block, so orientation comes back 0, as
        // it does for bytes that are no JPEG at all.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 90, plain );
        assertEquals( "no Exif block", 0, Exif.getOrientation( plain.toByteArray() ) );
        assertEquals( "not a JPEG", 0, Exif.getOrientation( new byte[] { 1, 2, 3, 4 } ) );
    }

    @Test
    public void previewFramesConvertToBgraSkippingRowPadding()
    {
        // 2x2 black and white frame (video range: luma 16 is black) whose rows are padded to 4 bytes.
        byte[] y = { (byte) 255, 16, 9, 9, 16, (byte) 255, 9, 9 };
        // U and V share one interleaved buffer with row stride 4 and pixel stride 2, so both
        // planes see the neutral pair 128, 128; the 9s are padding.
        byte[] uv = { (byte) 128, (byte) 128, 9, 9 };
        // The luma rows are 4 bytes apart though only 2 bytes are pixels, so the converter must
        // skip the padding at the end of each row.
        HostImage frame = new HostImage( ImageFormat.YUV_420_888, 2, 2, HostImage.plane( y, 4, 1 ), HostImage.plane( uv, 4, 2 ), HostImage.plane( uv, 4, 2 ) );
        FrameBuffer buffer = new FrameBuffer();
        List<String> events = new ArrayList<>();
        // Records each event as type and payload joined, so the expected entry reads
        // "camera:video:frame{...}".
        IEventDispatcher dispatcher = ( type, data ) -> events.add( type + data );
        // Runs the handler on this thread; 3 is the frame number that appears in the event
        // payload.
        new PreviewFrameHandler_Java( frame, 3, buffer, dispatcher ).run();

        ByteBuffer out = ByteBuffer.allocate( buffer.getFrameBufferLength() );
        assertTrue( buffer.getFrameBytes( out ) );
        // Bytes are B, G, R, A: white is -1 four times, black is 0, 0, 0 with opaque alpha -1.
        assertArrayEquals( new byte[] { -1, -1, -1, -1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1, -1 }, out.array() );
        assertEquals( Arrays.asList( "camera:video:frame{\"width\":2,\"height\":2,\"frame\":3}" ), events );
        // The handler closes the image once it has been converted.
        assertTrue( frame.closed );

        // Planar chroma (pixel stride 1) in rows of its own stride: the left half white, the right half red.
        byte[] y4 = { (byte) 255, (byte) 255, 81, 81, (byte) 255, (byte) 255, 81, 81 };
        // With width 4 the chroma is 2 samples wide and one row tall: the left sample is neutral,
        // the right one (U 90, V 255) with luma 81 gives red.
        frame = new HostImage( ImageFormat.YUV_420_888, 4, 2, HostImage.plane( y4, 4, 1 ),
                HostImage.plane( new byte[] { (byte) 128, 90 }, 2, 1 ), HostImage.plane( new byte[] { (byte) 128, (byte) 255 }, 2, 1 ) );
        // The same FrameBuffer is reused; its length now follows the 4x2 frame, 32 bytes.
        new PreviewFrameHandler_Java( frame, 4, buffer, dispatcher ).run();
        out = ByteBuffer.allocate( buffer.getFrameBufferLength() );
        buffer.getFrameBytes( out );
        byte[] pixel = new byte[ 4 ];
        for (int i = 0; i < 8; i++)
        {
            out.position( i * 4 );
            out.get( pixel );
            // Pixels 0, 1, 4 and 5 lie in the left half and must be white; 2, 3, 6 and 7 must be
            // red, B 0, G 0, R 255, A 255.
            assertArrayEquals( "pixel " + i, (i % 4) < 2 ? new byte[] { -1, -1, -1, -1 } : new byte[] { 0, 0, -1, -1 }, pixel );
        }
    }

    @Test
    public void legacyNv21FramesConvertToBgra()
    {
        // 2x2 NV21: luma 255 (white) and 16 (black) with neutral V, U.
        byte[] nv21 = { (byte) 255, 16, 16, (byte) 255, (byte) 128, (byte) 128 };
        // 2 x 2 pixels x 4 bytes of BGRA.
        byte[] out = new byte[ 16 ];
        // NV21 holds the full luma plane first, then interleaved V, U pairs, one pair per 2x2
        // block here.
        ImageConversion.YUV_NV21_TO_RGB( out, nv21, 2, 2 );
        // Same output as the YUV_420_888 path gives for the same white and black pattern.
        assertArrayEquals( new byte[] { -1, -1, -1, -1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1, -1 }, out );
    }
}
