/*
 * Records video from an open legacy camera through MediaRecorder, holding one recorder at a time.
 * startRecordingVideo unlocks the camera, hands it to a recorder set up from the high quality
 * camcorder profile and the requested size, and starts it. stopRecordingVideo stops and releases
 * the recorder, reconnects the camera and, when asked, copies the file to the camera roll in the
 * background. The non-null recorder field is the recording flag shared by both calls, so a start
 * while recording and a stop while idle both return false.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.legacy.tasks.SaveVideoTask;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.util.FREUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraMediaRecorder implements ICameraRecorder
{

    public static final String TAG = CameraMediaRecorder.class.getSimpleName();

    /**
     * The device id only selects the camera info whose orientation sets the recording rotation.
     */
    public CameraMediaRecorder( Camera camera, int deviceId )
    {
        _camera     = camera;
        _cameraInfo = CameraDevice.getCameraInfo( deviceId );
    }


    /**
     * Is the controller currently recording video?
     */
    @Override
    public boolean isRecordingVideo()
    {
        return (_recorder != null);
    }


    /**
     * Recording video is supported by the controller?
     */
    @Override
    public boolean isRecordingVideoSupported()
    {
        return true;
    }


    @Override
    public boolean startRecordingVideo( CaptureVideoRequest request, Surface s ) throws Exception
    {
        FREUtils.log( TAG, String.format( "startRecordingVideo( %s )", request.toString() ) );
        boolean _success = false;
        // Nothing happens and false is returned if a recording is running or no camera was given.
        if ( !isRecordingVideo() && _camera != null )
        {
            _recorderPath             = request.path;
            _recorderSaveToCameraRoll = request.saveToCameraRoll;

            // Preview frame callbacks are cleared before the camera is handed to the recorder.
            _camera.setPreviewCallback( null );

            _recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder.setCamera; reconnect on stop or on
            // failure locks it back.
            _camera.unlock();

            CamcorderProfile cp = CamcorderProfile.get( CamcorderProfile.QUALITY_HIGH );

            _recorder.setCamera( _camera );
            // MediaRecorder needs the sources before the output format, and the format before
            // frame rate, size and encoders; reordering these calls makes them throw.
            _recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
            _recorder.setVideoSource( MediaRecorder.VideoSource.CAMERA );

            _recorder.setOutputFormat( cp.fileFormat );
            _recorder.setVideoFrameRate( cp.videoFrameRate );

            // The requested width and height replace the profile's size; every other setting comes
            // from the profile.
            _recorder.setVideoSize( request.width, request.height );

            _recorder.setVideoEncodingBitRate( cp.videoBitRate );
            _recorder.setVideoEncoder( cp.videoCodec );

            _recorder.setAudioEncodingBitRate( cp.audioBitRate );
            _recorder.setAudioChannels( cp.audioChannels );
            _recorder.setAudioSamplingRate( cp.audioSampleRate );
            _recorder.setAudioEncoder( cp.audioCodec );

            // The hint is the camera's sensor orientation minus the screen rotation, wrapped up
            // from negative values: orientation 90 with a screen rotation of 270 gives -180, then
            // 180. Without camera info the sensor orientation counts as 0.
            int rotate = 0;
            if ( _cameraInfo != null ) {
                rotate = _cameraInfo.orientation;
            }
            rotate -= FREUtils.getScreenRotation();
            while ( rotate < 0 ) rotate += 360;
            _recorder.setOrientationHint( rotate );

            // Errors after start reach the extension only as an asynchronous video:error status
            // event; the recorder is not released here.
            _recorder.setOnErrorListener( new MediaRecorder.OnErrorListener() {
                @Override
                public void onError( MediaRecorder mediaRecorder, int what, int extra ) {
                    CameraExtension.context.dispatchStatusEventAsync( "video:error", VideoRecordEvent.formatErrorForEvent( what, String.format( "Recording error [%d]", extra ) ) );
                }
            } );

            // The preview display is set only when a surface is given.
            _recorder.setOutputFile( request.path );
            if ( s != null )
                _recorder.setPreviewDisplay( s );

            // A failure from prepare or start releases the recorder and locks the camera again
            // before it propagates, so isRecordingVideo reports false and a later start is taken.
            try
            {
                _recorder.prepare();

                _recorder.start();
            }
            catch (Exception e)
            {
                _recorder.release();
                _recorder = null;
                _camera.reconnect();
                throw e;
            }
            _success = true;

        }
        return _success;
    }


    @Override
    public boolean stopRecordingVideo() throws Exception
    {
        boolean success = false;
        if ( isRecordingVideo() )
        {
            // stop throws if no valid data was recorded, for example after a very short recording;
            // the recorder is then still released and the camera locked again before it propagates.
            try
            {
                _recorder.stop();
            }
            catch (RuntimeException e)
            {
                _recorder.release();
                _recorder = null;
                _camera.reconnect();
                throw e;
            }
            // Release follows a successful stop; the recorder field is cleared only at the end,
            // after reconnect.
            _recorder.release();

            if ( _recorderSaveToCameraRoll )
            {
                // The copy is named from the stop time in year-month-day
                // hour-minute-second-millisecond form with a fixed UK locale and an .mp4 suffix,
                // and is made by a background task from the recorded path.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );

                String filename = dateFormat.format( date ) + ".mp4";

                new SaveVideoTask( filename ).execute(_recorderPath);
            }

            success = true;
        }

        // The camera is reconnected on every call, even when no recording was running.
        _camera.reconnect();
        _recorder = null;

        return success;
    }




    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Camera Callbacks
    //

    @Override
    public void onPreviewFrame( byte[] data, Camera camera )
    {
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Internal
    //

    private Camera _camera;
    private Camera.CameraInfo _cameraInfo;

    /**
     * Non-null exactly while a recording is running; isRecordingVideo reads it.
     */
    private MediaRecorder _recorder = null;
    /**
     * Kept from the start request and used when the recording stops.
     */
    private boolean _recorderSaveToCameraRoll = false;
    private String _recorderPath = "";

}
