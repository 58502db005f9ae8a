package com.elsarix.extension.camera.controller.legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;
import com.elsarix.extension.camera.controller.legacy.tasks.SavePhotoTask;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.events.CameraCaptureEvent;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.util.Exif;
import com.elsarix.extension.camera.util.FREUtils;
import com.elsarix.extension.camera.util.ImageConversion;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Legacy android.hardware.Camera device that drives the preview, optional RGBA frame buffer, still
 * capture and sensor-based rotation. It extends OrientationEventListener so that enable() and
 * disable() start and stop the rotation updates.
 */
@SuppressWarnings("deprecation")
public class CameraDevice
        extends OrientationEventListener
        implements ICameraDevice,
        SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback,
        Runnable,
        Camera.AutoFocusCallback
{

    public final static String TAG = CameraDevice.class.getSimpleName();




    private CameraDeviceParameters parameters;
    private CameraDeviceModes      modes;

    private int              _deviceId              = -1;
    private Camera           _camera                = null;
    private int              _cameraInfoOrientation = 90;
    private int              _cameraInfoFacing      = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Boolean          _enableFrameBuffer   = false;

    private int              _frameCount          = 0;
    private byte[]           _RGBA                = null;
    private int              _rawFrameDataSize;         //the size of the incoming frame data
    private int              _frameDataSize;            //the size of the RGBA data (and our storage data)
    private int              _frameWidth;
    private int              _frameHeight;
    private byte[]           _callbackBuffer;          // the buffer for the frame data
    private byte[]           _frameData;               // storage for the frame data

    private Bitmap           _picture               = null;
    private int              _pictureOrientation    = 0;
    private CameraMode       _previewMode;
    private CameraMode       _cameraMode;
    public Integer          previewFormat;
    public Integer          pictureFormat;
    private Boolean          _prepareForCapture;
    private boolean          _initialising          = false;


    ////////
    // Multithreaded processing
    private boolean _processFrameThreadRun = false;


    ////////
    //
    private SurfaceTexture _previewTexture         = null;
    private Boolean        _saveToCameraRoll       = false;
    private Boolean        _captureOnAdjustComplete     = false;
    private Handler        _waitForAdjustmentsHandler   = new Handler();
    

    @Override
    public ICameraDeviceParameters parameters() {
        return parameters;
    }

    @Override
    public ICameraDeviceModes modes() {
        return modes;
    }

    public CameraDevice( Context context ) {
        super( context );

        parameters = new CameraDeviceParameters(context);
        modes = new CameraDeviceModes(context);
    }

    public Camera getCamera() {
        return _camera;
    }

    public Boolean enableFrameBuffer() {
        return _enableFrameBuffer;
    }

    public void dispose() {
        release();
    }


    /**
     * Sets the camera in motion and passes back frame data to actionscript.
     *
     * @param deviceId The ID of the device to use - dependent on the number of devices supported
     * @param enableFrameBuffer A boolean value dictating if the frame buffer should be active or not.
     * @return true on success, false otherwise
     */
    public boolean initialise( final int deviceId, final boolean enableFrameBuffer, final CameraMode preview, final CameraMode mode, final boolean prepareForCapture ) {
        // Re-initialising an open device releases it first, so only one Camera is ever held by
        // this instance.
        if ( _camera != null ) {
            release();
        }

        _enableFrameBuffer = enableFrameBuffer;
        _previewMode = preview;
        _cameraMode = mode;
        _prepareForCapture = prepareForCapture;
        _initialising = true;
        FREUtils.log( TAG, "initialise( %d, %b, %d, %d )", deviceId, enableFrameBuffer, preview.width, preview.height );

        _frameCount = 0;
        _processFrameThreadRun = false;

        //////////
        // Open the camera
        synchronized( this )
        {
            // -1 resolves to the first back-facing camera; if none exists it stays -1, and
            // openCamera(-1) then falls back to Camera.open().
            _deviceId = processDeviceId( deviceId );
            _camera = openCamera( _deviceId );

            // The sensor orientation and facing are cached here so that onOrientationChanged can
            // compute the rotation without querying the camera again. getCameraInfo reports an
            // unknown id, such as -1, and leaves the defaults.
            Camera.CameraInfo cinfo = getCameraInfo( _deviceId );
            _cameraInfoOrientation = cinfo.orientation;
            _cameraInfoFacing = cinfo.facing;

            parameters.setCamera(_camera);
            modes.setCamera(_camera);
        }


        // openCamera returns null on failure, and that case falls through to return false below.
        if ( _camera != null ) {
            try {


                ///////
                // Initialise important values
                _frameWidth = preview.width;
                _frameHeight = preview.height;


                ////////
                // Get default settings
                Camera.Parameters params = getParameters();

                ////////
                // Set camera parameters
                {
                    List<String> focusModes = params.getSupportedFocusModes();
                    if ( focusModes.contains( Camera.Parameters.FOCUS_MODE_AUTO ) ) {
                        params.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
                    }


                    // Chooses the supported preview size with the smallest Manhattan distance to
                    // the request. For example, a request of 640x480 with 720x480 and 640x360
                    // available gives 80 and 120, so 720x480 wins. The first size with the lowest
                    // distance is kept on ties.
                    int minDiff = Integer.MAX_VALUE;
                    
                    FREUtils.log( TAG, "============== PREVIEW MODES BEGIN ================" );
                    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                    for ( Camera.Size size : sizes ) {

                        FREUtils.log( TAG,  "Mode: %dx%d", size.width, size.height );

                        if ( Math.abs(size.height - preview.height) + Math.abs(size.width - preview.width ) < minDiff ) {
                            
                            _frameWidth = size.width;
                            _frameHeight = size.height;
                            minDiff = Math.abs(size.height - preview.height) + Math.abs(size.width - preview.width );
                            
                        }
                    }
                    FREUtils.log( TAG, "============== PREVIEW MODES END ================" );

                    ////////
                    // Set the picture mode
                    CameraMode pictureMode;
                    // Custom modes snap to the nearest supported picture size; presets are looked
                    // up by their mode constant.
                    if ( CameraMode.CUSTOM.equals( mode.mode ) ) {
                        pictureMode = CameraLegacyModeUtils.getNearestMode( mode, _camera.getParameters().getSupportedPictureSizes() );
                    } else {
                        pictureMode = CameraLegacyModeUtils.getPresetMode( mode.mode, _camera.getParameters().getSupportedPictureSizes() );
                    }
                    this.modes.pictureWidth = pictureMode.width;
                    this.modes.pictureHeight = pictureMode.height;


                    FREUtils.log( TAG, "preview size: %dx%d", _frameWidth, _frameHeight );
                    FREUtils.log( TAG, "picture size: %dx%d", this.modes.pictureWidth, this.modes.pictureHeight );

                    //
                    // Set the picture size, must preceed the setting of the parameters and callback
                    //
                    params.setPreviewSize( _frameWidth, _frameHeight );
                    params.setPictureSize( this.modes.pictureWidth, this.modes.pictureHeight );
                    
                    previewFormat = params.getPreviewFormat();
                    pictureFormat = params.getPictureFormat();
                    // The sizes must be applied before the buffers are sized, because the buffers
                    // depend on the chosen preview size and format.
                    _camera.setParameters(params);

                    // For NV21 (12 bits per pixel) at 640x480 this gives 460800 bytes, while the
                    // RGBA buffer below is 1228800 bytes.
                    _rawFrameDataSize  = _frameWidth * _frameHeight * ImageFormat.getBitsPerPixel( previewFormat ) / 8;  // width * height * bytes per pixel
                    _frameDataSize     = _frameWidth * _frameHeight * 4;    //width * height * RGBA (4 bytes)
                    _callbackBuffer    = new byte[ _rawFrameDataSize ];
                    // This is a separate copy of the callback buffer, so the camera can refill
                    // _callbackBuffer while the worker thread converts _frameData.
                    _frameData         = new byte[ _rawFrameDataSize ];    // to store a copy of the frame data
                    _RGBA              = new byte[ _frameDataSize ];       // this will store the raw FORMAT_RGBA values for the frame

                }
                
                // start() catches its own exceptions and reports whether the preview started; a
                // preview that did not start fails the initialise.
                if ( !start() ) throw new IllegalStateException( "preview did not start" );

                params = getParameters();
                FREUtils.log( TAG, "DEBUG::params: picture: [%d] %dx%d", params.getPictureFormat(), params.getPictureSize().width, params.getPictureSize().height );
                FREUtils.log( TAG, "DEBUG::params: preview: [%d] %dx%d", params.getPreviewFormat(), params.getPreviewSize().width, params.getPreviewSize().height );
                
                
            }
            catch (Exception e) {
                FREUtils.handleException( null, e );
                
                release();
                _initialising = false;
                return false;
            }
        }

        _initialising = false;
        return _camera != null;
    }
    
    
    private boolean start() {
        boolean started = false;
        try {
            // The callback buffer, the texture and the worker thread are only set up when frames
            // are wanted. The preview still needs a surface texture to run without a display.
            if (_enableFrameBuffer)
            {
                FREUtils.log( TAG, "starting preview" );
                
                if ( _previewTexture != null ) _previewTexture.release();
                _previewTexture = new SurfaceTexture(10);
                _previewTexture.setOnFrameAvailableListener(this);

                _camera.addCallbackBuffer( _callbackBuffer );
                _camera.setPreviewCallbackWithBuffer( this );

                // Without a surface texture, it won't work:
                _camera.setPreviewTexture( _previewTexture );
                // Starts run() on its own thread; it waits on this object for notify() calls from
                // onPreviewFrame.
                new Thread( this ).start();
            }


            _camera.startPreview();
            started = true;

            //
            // Set the focus mode
            //
            Camera.Parameters parameters = getParameters();
            if ( parameters != null )
            {
                List<String> availableFocusModes = parameters.getSupportedFocusModes();

                // Prefers continuous picture focus, then continuous video, then auto. The
                // requested mode is only applied if the device lists it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && availableFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
                }
                else if ( availableFocusModes.contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ) {
                    parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
                }
                else if ( availableFocusModes.contains( Camera.Parameters.FOCUS_MODE_AUTO ) ) {
                    parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
                }


                _camera.setParameters( parameters );
            }



            // Starts the orientation callbacks only once the preview is running; release and
            // takePicture disable them again.
            super.enable();
        }
        catch (Exception e) {
            FREUtils.handleException(null, e);
        }
        return started;
    }
    

    /**
     * Stop the camera and release any resources on the device.
     */
    public void release() {
        FREUtils.log( TAG, "release" );


        // Stops the orientation callbacks first, so onOrientationChanged does not touch a camera
        // that is being released.
        super.disable();

        // Lets the worker loop exit; it is woken so it sees the cleared flag.
        _processFrameThreadRun = false;
        synchronized( this ) { notify(); }

        _frameDataSize = 0;
        _frameWidth    = 0;
        _frameHeight   = 0;
        _callbackBuffer = null;
        _frameData = null;
        _RGBA = null;

        releaseCapturedImage();

        // This is cleared before the camera is stopped, so a late onPreviewFrame ignores the frame
        // instead of using the nulled buffers.
        _enableFrameBuffer = false;
        
        if ( _camera != null )
        {
            synchronized( this )
            {
                try {
                    _camera.cancelAutoFocus();
                    _camera.stopPreview();
                    _camera.setPreviewCallback( null );
                    _camera.setPreviewDisplay( null );
                    _camera.release();
                    _camera = null;
                    if ( _previewTexture != null ) _previewTexture.release();
                    _previewTexture = null;

                    parameters.setCamera( null );
                    modes.setCamera( null );
                }
                catch (Exception e) {
                    FREUtils.handleException(null, e);
                }
            }
        }
    }



    // C A P T U R E   I M A G E

    /**
     * Get the current captured image width (if camera is in a capture mode)
     *
     * @return the width of the captured image
     */
    @Override
    public int getCapturedImageWidth(){
        // Returns 0 when no picture is held.
        return _picture != null ? _picture.getWidth() : 0;
    }

    /**
     * Get the current captured image height (if camera is in a capture mode)
     *
     * @return the height of the captured image
     */
    @Override
    public int getCapturedImageHeight(){
        return _picture != null ? _picture.getHeight() : 0;
    }

    @Override
    public int getCapturedImageOrientation(){
        return _pictureOrientation;
    }

    @Override
    public Bitmap getCapturedImage(){
        FREUtils.log( TAG, "getCapturedImage()" );
        return _picture;
    }

    @Override
    public void releaseCapturedImage(){
        FREUtils.log( TAG, "releaseCapturedImage()" );
        if ( _picture != null )
        {
            // Recycles the bitmap, so any Bitmap returned earlier by getCapturedImage becomes
            // unusable.
            _picture.recycle();
            _picture = null;
        }
    }

    ///////////
    // F R A M E    B U F F E R    H E L P E R S

    /**
     * Returns the length of the frame in bytes (used when setting up the ByteArray)
     *
     * @return  the length (in bytes)
     */
    @Override
    public int getFrameBufferLength(){
        // This is 0 after release.
        return _frameDataSize;
    }

    /**
     * Get the image RGBA values.
     *
     * @param bytes
     * @return  true on success
     */
    @Override
    public boolean getFrameBytes( ByteBuffer bytes )
    {
        boolean result = false;
        if ( _RGBA != null )
        {
            // Locks on _RGBA so the copy never sees a half-converted frame from processFrame. The
            // target buffer must have at least _frameDataSize bytes left.
            synchronized( _RGBA )
            {
                bytes.put(_RGBA, 0, _frameDataSize);
                result = true;
            }
        }
        return result;
    }



    /**
     * Captures an image
     *
     * @return  true on success
     */
    @Override
    public boolean captureImage( CaptureImageRequest request )
    {
        boolean success = false;
        FREUtils.log( TAG, "captureImage( %s )", request.toString() );

        _saveToCameraRoll = request.saveToCameraRoll;
        
        if ( _camera != null ) {
            try {
                String mode = getParameters().getFocusMode();
                FREUtils.log( TAG, "captureImage():: mode = %s", mode );
                // Waits for focus only when a manual autofocus was actually started. The 5 second
                // timeout captures anyway if onAutoFocus never succeeds.
                if ( request.waitForAdjustments && autoFocus() ) {
                    _captureOnAdjustComplete = true;
                    _waitForAdjustmentsHandler.postDelayed( _waitForAdjustmentsTimeout, 5000 );
                } else {
                    takePicture();
                }
                success = true;
                
            } catch (Exception e) {
                FREUtils.handleException( e );
                return false;
            }
        }

        return success;
    }

    private void takePicture()
    {
        FREUtils.log( TAG, "takePicture()" );

        // The picture can be triggered by focus completion, a focus retry or the timeout; removing
        // the timeout here keeps a second capture from following.
        _waitForAdjustmentsHandler.removeCallbacks( _waitForAdjustmentsTimeout );
        super.disable();

        _captureOnAdjustComplete = false;
        _processFrameThreadRun = false;
        synchronized( this ) { notify(); }

        // Preview callbacks and the frame worker stop during capture; start() sets them up again
        // after the JPEG arrives.
        _camera.setPreviewCallback( null );
        _camera.takePicture( null, null, jpegPictureCallback);

    }

    private Runnable _waitForAdjustmentsTimeout = new Runnable()
    {
        @Override
        public void run() {
            FREUtils.log( TAG, "waitForAdjustmentsTimeout" );
            takePicture();
        }
    };


    /**
     * Called when the image is captured to the buffer
     */
    private Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken( byte[] data, Camera camera ) {
            FREUtils.log( TAG, "onPictureTaken() jpeg" );
            // Locks the device while the captured bitmap is replaced and the preview restarts, so
            // initialise and release do not interleave.
            synchronized( CameraDevice.this ) {
                _pictureOrientation = Exif.getOrientation( data );

                try {

                    releaseCapturedImage();
                    _picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Taking a picture stops the preview, so it must be restarted here.
                    start();

                    if ( CameraExtension.context != null ) {
                        CameraExtension.context.dispatchStatusEventAsync( "image:capture:complete", CameraCaptureEvent.formatForEvent() );
                    }
                }
                catch ( Exception e ) {
                    FREUtils.handleException(e);
                    
                    if ( CameraExtension.context != null ) {
                        CameraExtension.context.dispatchStatusEventAsync( "image:capture:error", CameraCaptureEvent.formatForErrorEvent( e.getLocalizedMessage() ) );
                    }
                }
            }

            // The raw JPEG bytes are saved, not the decoded bitmap. The name is a millisecond
            // timestamp, so captures within the same millisecond share a name.
            if ( _saveToCameraRoll )
            {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.UK);
                String filename = dateFormat.format(date) + ".jpg";

                new SavePhotoTask( filename ).execute( data );
            }

        }
    };

    //
    // Starts an autofocus when the current focus mode requires a manual call
    //
    public Boolean autoFocus() {
        Boolean started = false;
        FREUtils.log( TAG, "autoFocus()" );
        // Only the "auto" and "macro" focus modes need an explicit autoFocus call; continuous
        // modes return false here.
        if ( _camera != null && isAutoFocusCalledManualMode() ) {
            _camera.autoFocus( this );
            
            if ( CameraExtension.context != null ) {
                CameraExtension.context.dispatchStatusEventAsync( "camera:focus:start", "" );
            }
            
            started = true;
        }
        return started;
    }
    
    
    private Boolean isAutoFocusCalledManualMode() {
        if ( _camera != null ) {
            try {
                String mode = getParameters().getFocusMode();
                return "auto".equals( mode ) || "macro".equals(mode);
            }
            catch ( Exception e ) {
                FREUtils.handleException(e);
            }
        }
        return false;
    }


    @Override
    public void onAutoFocus( final boolean success, final Camera camera ) {
        FREUtils.log( TAG, "onAutoFocus( %b, ... )", success );
        
        if ( success ) {

            if ( CameraExtension.context != null ) {
                CameraExtension.context.dispatchStatusEventAsync( "camera:focus:complete", "" );
            }
           
        }
        
        
        // When focus fails during a capture that waits for focus, it retries after 500 ms. If a
        // retry cannot be started, the picture is taken anyway, and the 5 second timeout still
        // applies.
        if ( _captureOnAdjustComplete )
        {
            if ( success ) {
                takePicture();
            } else {
                if ( isAutoFocusCalledManualMode() ) {
                    // Give it a little breathing space
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            if ( !autoFocus() ) {
                                takePicture();
                            }
                        }
                    }, 500);

                }
            }

        }
    }


    ////////////////////////////////////////////////
    //
    //   F R A M E    S T U F F
    //

    /**
     * Called when the image is captured to the buffer.
     *
     * This just stores the frame until we resume the thread
     */
    @Override
    public void onPreviewFrame( byte[] frame, Camera camera )
    {
        if ( _enableFrameBuffer )
        {
            // The copy uses frame.length, so _frameData must be at least as long as the incoming
            // frame; both are sized from _rawFrameDataSize.
            synchronized( _frameData )
            {
                //copy frame data
                System.arraycopy( frame, 0, _frameData, 0, frame.length);
            }

            //notify the thread that it can process the frame data
            synchronized( this )
            {
                notify();
            }

            if ( _recorder != null ) {
                _recorder.onPreviewFrame( frame, camera );
            }

            // With setPreviewCallbackWithBuffer, the camera delivers no more frames until the
            // buffer is returned.
            camera.addCallbackBuffer( _callbackBuffer );  //Return the buffer to the camera
        }
    }

    /**
     * The main thread executed until we finish with the camera.
     */
    @Override
    public void run()
    {
        _processFrameThreadRun = true;
        // Each notify() wakes one conversion. A frame that arrives while a conversion is running
        // gets no wait, so it is skipped rather than queued.
        while( _processFrameThreadRun ) {
            synchronized( this ) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    FREUtils.handleException( null, e );
                }
            }
            if ( !_processFrameThreadRun ) break;

            synchronized( _frameData ) {
                processFrame( _frameData, _frameWidth, _frameHeight );
            }
        }
    }


    /**
     * Converts the NV21 frame into the RGBA buffer and dispatches a frame event
     *
     * @param data
     * @param width
     * @param height
     */
    private void processFrame( byte[] data, int width, int height )
    {
        synchronized( _RGBA )
        {
            try
            {
                // Converts to the RGBA buffer. This assumes the data is NV21, which is the legacy
                // preview default.
                ImageConversion.YUV_NV21_TO_RGB( _RGBA, data, width, height );

                _frameCount++;

                // This runs on the worker thread and assumes an extension context exists.
                CameraExtension.context.dispatchStatusEventAsync( "camera:video:frame", CameraEvent.formatVideoFrameEvent( _frameWidth, _frameHeight, _frameCount ) );

            }
            catch (Exception e) {
                FREUtils.handleException( null, e );
            }
        }
    }


    @Override
    public void onFrameAvailable( SurfaceTexture surfaceTexture ) {
        FREUtils.log( TAG, "onFrameAvailable" );
    }


    //////////
    // Video recording
    //

    private ICameraRecorder _recorder = null;


    @Override
    public boolean isRecordingVideo() {
        return _recorder != null ? _recorder.isRecordingVideo() : false;
    }

    @Override
    public boolean isRecordingVideoSupported() {
        // Recorded through CameraMediaRecorder
        return true;
    }

    @Override
    public boolean startRecordingVideo( CaptureVideoRequest request ) {
        FREUtils.log( TAG, String.format("startRecordingVideo( %s )", request.toString()) );

        boolean success = false;
        if ( isRecordingVideoSupported() && !isRecordingVideo() && _camera != null ) {
            try {
                _recorder = new CameraMediaRecorder( _camera, _deviceId );
                success = _recorder.startRecordingVideo( request, null );

                if ( success ) {
                    CameraExtension.context.dispatchStatusEventAsync( "video:record:started", "" );
                }
            }
            catch ( Exception e ) {
                FREUtils.handleException( null, e );

                // Try to clear up
                stopRecordingVideo();
                
                CameraExtension.context.dispatchStatusEventAsync( "video:error", VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
            }
        }

        return success;
    }

    @Override
    public boolean stopRecordingVideo() {
        boolean success = false;
        if ( isRecordingVideoSupported() && isRecordingVideo() ) {
            try {
                success = _recorder.stopRecordingVideo();
                _recorder = null;
            } catch (Exception e) {
                FREUtils.handleException( null, e );
                CameraExtension.context.dispatchStatusEventAsync( "video:error", VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
            }
        }

        // Frame delivery is re-armed even when no recording was stopped.
        if ( _enableFrameBuffer ) {
            _camera.setPreviewCallback( this );
            _camera.addCallbackBuffer( _callbackBuffer );
            _camera.startPreview();
        }

        return success;
    }



    //////////
    // Helpers
    //

    private Camera.Parameters getParameters() {
        Camera.Parameters p = null;
        try {
            if ( _camera != null ) {
                p = _camera.getParameters();
            }
        }
        catch ( Exception e ) {
        }
        // A null result means the camera is unusable, so the device is reopened with the last
        // settings; callers still get null. During initialise the null result fails that
        // initialise instead, so it never recurses.
        if ( p == null && !_initialising ) {
            // The device is unusable, so report it and reinitialise
            CameraExtension.context.dispatchStatusEventAsync( "camera:device:error", CameraEvent.formatErrorForEvent( "Device is in an invalid state" ) );
            release();
            initialise( _deviceId, _enableFrameBuffer, _previewMode, _cameraMode, _prepareForCapture );
        }

        return p;
    }

    /**
     * Gets the id of the default rear camera or the one that has been requested.
     *
     * @param deviceId the ID of the requested camera
     * @return the processed camera ID
     */
    public static int processDeviceId( int deviceId )
    {
        // Only -1 is resolved to a device; any other ID passes through unchecked.
        if ( deviceId == -1 )
        {
            int deviceCount = Camera.getNumberOfCameras();

            // loop through and find the rear facing camera.
            for ( int i=0; i < deviceCount; i++ )
            {
                Camera.CameraInfo cinfo  = new Camera.CameraInfo();
                Camera.getCameraInfo( i, cinfo );

                if ( cinfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
                {
                    return i;
                }

            }
        }

        return deviceId;
    }

    /**
     * Opens the default rear facing camera.
     *
     * @return  the camera instance
     */
    public static Camera openCamera() {
        return openCamera( -1 );
    }


    /**
     * Opens the camera with the given deviceId
     *
     * @param deviceId  the id of the device to open
     *
     * @return
     */
    public static Camera openCamera( int deviceId ) {
        Camera cam = null;
        try {

            if ( deviceId == -1 ) {
                cam = Camera.open();
            } else {
                cam = Camera.open( deviceId );
            }

        } catch (Exception e) {
            FREUtils.handleException( null, e );
            CameraExtension.context.dispatchStatusEventAsync( "camera:device:error", CameraEvent.formatErrorForEvent( e.getMessage() ) );
        }

        return cam;
    }

    /**
     * Get the camera info for the given device ID
     *
     * Information includes:
     *  facing as an int: CAMERA_FACING_BACK or CAMERA_FACING_FRONT
     *  orientation: the physical orientation of the camera sensor:  the angle by
     *          which the image must be rotated clockwise to be seen upright on the screen.
     *          Valid angles are 0, 90, 180, and 270.
     *
     * @param deviceId  the device ID to get the info about
     *
     * @return  the info
     */
    public static Camera.CameraInfo getCameraInfo( int deviceId ) {
        Camera.CameraInfo cinfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo( deviceId, cinfo );
        }
        catch (Exception e) {
            FREUtils.handleException(null, e);
            CameraExtension.context.dispatchStatusEventAsync( "camera:device:error", CameraEvent.formatErrorForEvent( e.getMessage() ) );
        }
        return cinfo;
    }




    @Override
    public void onOrientationChanged(int orientation) {
        try {
            if (orientation != ORIENTATION_UNKNOWN && _camera != null) {

                // Rounds to the nearest multiple of 90. For example, 44 becomes 0 and 46 becomes
                // 90, while 350 becomes 360, which the modulo below reduces.
                orientation = (orientation + 45) / 90 * 90;
                int rotation = 0;

                // Front cameras are mirrored, so the device angle is subtracted. With a sensor at
                // 270 and a device at 90, the front camera gives 180 and the back camera gives 0.
                if (_cameraInfoFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (_cameraInfoOrientation - orientation + 360) % 360;
                } else {
                    rotation = (_cameraInfoOrientation + orientation) % 360;
                }

                Camera.Parameters params = getParameters();
                // This affects only the JPEG rotation or EXIF data, not the preview.
                params.setRotation(rotation);

                _camera.setParameters( params );
            }
        }
        catch( Exception e ) {
            FREUtils.handleException( e );
        }
    }
}
