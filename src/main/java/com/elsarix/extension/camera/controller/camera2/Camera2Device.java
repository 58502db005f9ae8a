/*
 * Drives one camera through Android's camera2 API. initialise opens the device on a private
 * background handler thread. The open callback builds a capture session over a preview surface and
 * a one-image JPEG reader, and the session callback starts the repeating preview request and
 * dispatches "camera:ready". Flash, focus, white balance, exposure and metering setters all edit
 * one shared preview request builder and resubmit it as the repeating request. captureImage moves
 * a volatile state field out of preview. The capture callback watches the 3A states to decide when
 * to fire the still capture, and that capture's own callback returns the state to preview so the
 * next request is accepted.
 */
package com.elsarix.extension.camera.controller.camera2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Surface;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;
import com.elsarix.extension.camera.controller.camera2.preview.imagereader.PreviewSurface;
import com.elsarix.extension.camera.controller.camera2.tasks.ProcessImageCaptureTask;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2ModeUtils;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2Utils;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Device implements ICameraDevice, ICameraDeviceModes, ICameraDeviceParameters
{

    /**
     * Log tag passed to every FREUtils.log call in this class.
     */
    public final static String TAG = Camera2Device.class.getSimpleName();

    /**
     * Format of the still-capture ImageReader; initialise and setCameraMode both create the reader
     * with it.
     */
    public static final int IMAGE_FORMAT = ImageFormat.JPEG;
    public static final int PREVIEW_FORMAT = ImageFormat.YUV_420_888;

    /// CONTEXT ///////////////////////////////////////////////////////////////

    private IExtensionContext _extContext;
    /**
     * Obtained once in the constructor from the activity's camera service; release sets it to
     * null.
     */
    private CameraManager _manager;

    /// DEVICE VARIABLES //////////////////////////////////////////////////////

    private String _deviceId;

    /**
     * Same object the caller passed to initialise, so the validated preview and camera modes
     * written into it are visible to the caller too.
     */
    private CameraParameters _options;

    /**
     * Read once in initialise. isFlashSupported and isTorchSupported return false while it is
     * null. The mode getters and support checks catch exceptions and report an empty list or
     * false.
     */
    private CameraCharacteristics _characteristics;

    /**
     * Sensor mounting angle in degrees, combined with the display rotation in captureStillPicture
     * to set the JPEG orientation.
     */
    private int _sensorOrientation;

    /// THREADING VARIABLES ///////////////////////////////////////////////////

    private Handler _handler = null;
    /**
     * Background looper thread. Device callbacks, preview results, the image listener, image
     * processing tasks and the delayed flash retry are all posted to its handler.
     */
    private HandlerThread _thread = null;

    /// CAMERA VARIABLES //////////////////////////////////////////////////////

    private CameraDevice _camera = null;
    private CameraCaptureSession _captureSession = null;
    /**
     * Volatile because captureImage and lockAdjustments write it on the caller's thread while the
     * capture callback reads and writes it on the background thread.
     */
    private volatile int _state = STATE_PREVIEW;
    /**
     * Idle preview: the only state in which captureImage accepts a new request and the capture
     * callback applies the one-shot AE and AWB locks.
     */
    private static final int STATE_PREVIEW = 0;
    /**
     * Set by lockAdjustments; every capture result is checked for focus, exposure and white
     * balance readiness until the still capture fires or the timeout passes.
     */
    private static final int STATE_WAITING_ADJUSTMENTS = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * Set just before the still request is sent, so further results fall through to the default
     * branch and cannot start a second still capture.
     */
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Created with a maximum of one image, so an image must be closed before the reader can
     * deliver the next one.
     */
    private ImageReader _imageReader = null;

    /// BUILDERS AND REQUESTS /////////////////////////////////////////////////

    private CaptureRequest.Builder _previewRequestBuilder = null;
    private CaptureRequest _previewRequest;

    /**
     * Volatile because captureImage assigns it on the caller's thread and the image listener reads
     * it on the background thread when the JPEG arrives.
     */
    private volatile CaptureImageRequest _captureImageRequest;
    /**
     * One result object, created in initialise and reused for every capture. The image task
     * receives it, and the captured-image getters read from it.
     */
    private CaptureImageResult _captureImageResult;

    /**
     * Frame source for the preview. setPreviewMode replaces it, and getFrameBufferLength and
     * getFrameBytes delegate to it.
     */
    private PreviewSurface _preview = null;

    private String _currentFlashMode = "auto";

    /**
     * Updated only when setFocusMode succeeds.
     */
    private String _currentFocusMode = "focus:mode:continuous";

    /**
     * Read by the preview branch of the capture callback: only "white:balance:mode:auto" triggers
     * the automatic AWB lock after convergence, so the continuous default never locks.
     */
    private String _currentWhiteBalanceMode = "white:balance:mode:continuous";

    /**
     * Read the same way for exposure: only "exposure:mode:auto" locks AE once metering converges.
     */
    private String _currentExposureMode = "exposure:mode:continuous";


    /// SESSION HANDLING //////////////////////////////////////////////////////


    private final CameraDevice.StateCallback _cameraStateCallback = new CameraDevice.StateCallback()
    {

        // Stores the device before creating the session, because createCameraCaptureSession builds
        // requests from _camera. initialise creates the preview surface and image reader before
        // calling openCamera, so both exist by the time this runs.
        @Override
        public void onOpened(CameraDevice camera)
        {
            FREUtils.log(TAG, "CameraDevice.StateCallback::onOpened()");
            _camera = camera;
            createCameraCaptureSession();
        }

        // Only logs; the device reference is kept, and release is what closes it.
        @Override
        public void onDisconnected(CameraDevice camera)
        {
            FREUtils.log(TAG, "CameraDevice.StateCallback::onDisconnected()");
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            FREUtils.log(TAG, "CameraDevice.StateCallback::onError(): %d", error);
        }
    };


    private final CameraCaptureSession.StateCallback _captureSessionStateCallback = new CameraCaptureSession.StateCallback()
    {

        // The _camera check ignores a session that finishes configuring after release has already
        // closed and cleared the device.
        @Override
        public void onConfigured(CameraCaptureSession session)
        {
            FREUtils.log(TAG, "CameraCaptureSession.StateCallback::onConfigured()");
            if (_camera != null)
            {
                _captureSession = session;
                try
                {
                    // Starts the preview stream from the shared builder; every result is routed to
                    // _captureCallback on the background handler.
                    _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                                        _captureCallback, _handler);
                }
                catch (Exception e)
                {
                    FREUtils.handleException(e);
                }
                // Sent for every configured session, so it fires again after each setPreviewMode
                // or setCameraMode call, not just after initialise.
                _extContext.dispatchEvent("camera:ready", "");
            }
        }

        // Only logs; _captureSession keeps its earlier value (null after a close), so captureImage
        // refuses to start while no session was configured.
        @Override
        public void onConfigureFailed(CameraCaptureSession session)
        {
            FREUtils.log(TAG, "CameraCaptureSession.StateCallback::onConfigureFailed()");
        }

        @Override
        public void onActive(CameraCaptureSession session)
        {
            FREUtils.log(TAG, "CameraCaptureSession.StateCallback::onActive()");
        }

        @Override
        public void onClosed(CameraCaptureSession session)
        {
            FREUtils.log(TAG, "CameraCaptureSession.StateCallback::onClosed()");
        }

        @Override
        public void onReady(CameraCaptureSession session)
        {
            FREUtils.log(TAG, "CameraCaptureSession.StateCallback::onReady()");
        }
    };


    /**
     * Receives results from the repeating preview request and from the one-shot trigger captures
     * sent by sendTriggersOnce. The still capture uses its own callback.
     */
    private final CameraCaptureSession.CaptureCallback _captureCallback = new CameraCaptureSession.CaptureCallback()
    {

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
        {
            FREUtils.log(TAG, "CameraCaptureSession.CaptureCallback::onCaptureFailed()");
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult)
        {
            // Partial results are fed through the same logic so state changes can be seen before
            // the full result; process tolerates keys missing from a partial result.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
        {
            process(result);
        }

        // Advances the capture state machine from a single result; only the preview and
        // waiting-for-adjustments states do any work.
        private void process(CaptureResult result)
        {
            switch (_state)
            {
                case STATE_PREVIEW:
                    {
                        boolean update = false;

                        // Ensure Auto Exposure Lock
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // Auto exposure is a one-shot mode: once metering converges the lock is
                        // applied, while the continuous mode keeps adjusting. Partial results may
                        // carry no AE state.
                        if (_currentExposureMode.equals("exposure:mode:auto") && aeState != null && aeState == CameraMetadata.CONTROL_AE_STATE_CONVERGED)
                        {
                            FREUtils.log(TAG, "auto exposure lock");
                            // Once locked, the camera reports the locked state rather than
                            // converged, so this branch stops applying the lock and resubmitting
                            // after the first convergence.
                            _previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                            update = true;
                        }

                        // Ensure White Balance Lock
                        Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);
                        if (_currentWhiteBalanceMode.equals("white:balance:mode:auto") && awbState != null && awbState == CameraMetadata.CONTROL_AWB_STATE_CONVERGED)
                        {
                            FREUtils.log(TAG, "white balance lock");
                            _previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
                            update = true;
                        }

                        // Update the request
                        if (update)
                        {
                            // One resubmission covers both locks when AE and AWB converge in the
                            // same result.
                            try
                            {
                                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                    _captureCallback, _handler);
                            } catch (Exception e)
                            {
                                FREUtils.handleException(e);
                            }
                        }

                    }
                    break;

                // Entered after lockAdjustments has sent the AF start and AE precapture triggers.
                case STATE_WAITING_ADJUSTMENTS:
                {
                        Integer afMode = result.get(CaptureResult.CONTROL_AF_MODE);
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);

                        // A result lacking any of the three states is skipped entirely, including
                        // the timeout test, so the timeout is only checked on results that carry
                        // all three.
                        if (afState != null && aeState != null && awbState != null)
                        {
                            // With focus off there is nothing to lock, so any focus state counts
                            // as ready; a result without the AF mode is judged by its AF state.
                            boolean afOk = ((afMode != null && afMode == CameraMetadata.CONTROL_AF_MODE_OFF) ||
                                            (   afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                                                afState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                                            )
                                           );

                            // Flash-required counts as ready because the metering routine has
                            // finished its decision; the flash is then fired by the still
                            // request's AE mode.
                            boolean aeOk = (aeState == CameraMetadata.CONTROL_AE_STATE_CONVERGED ||
                                            aeState == CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED ||
                                            aeState == CameraMetadata.CONTROL_AE_STATE_LOCKED
                                           );

                            // Searching or inactive AWB keeps the capture waiting until
                            // convergence, a lock or the timeout.
                            boolean awbOk = (awbState == CameraMetadata.CONTROL_AWB_STATE_CONVERGED ||
                                             awbState == CameraMetadata.CONTROL_AWB_STATE_LOCKED
                                            );

                            FREUtils.log(TAG, "STATE_WAITING_ADJUSTMENTS: af:%d ae:%d awb:%d",
                                         (afState == null) ? -1 : afState,
                                         (aeState == null) ? -1 : aeState,
                                         (awbState == null) ? -1 : awbState
                                         );

                            // Example: with the timer started at 1000 ms of elapsed realtime, a
                            // result at 6001 ms gives 5001 > 5000, so the picture is taken even if
                            // focus never locked. captureStillPicture changes the state, so this
                            // fires at most once per request.
                            if ((afOk && aeOk && awbOk) || hitTimeoutLocked())
                            {
                                captureStillPicture();
                            }
                        }
                    }
                    break;

                // Includes STATE_PICTURE_TAKEN: results are ignored until the still capture's
                // callback calls unlockAdjustments.
                default:
                    break;
            }
        }

    };

    /**
     * Elapsed-realtime milliseconds recorded by startTimerLocked when a capture that waits for
     * adjustments begins.
     */
    private long mCaptureTimer;
    /**
     * Longest wait, in milliseconds, for focus, exposure and white balance to settle before the
     * still picture is taken anyway.
     */
    private static final long PRECAPTURE_TIMEOUT_MS = 5000;


    /**
     * Registered with the background handler, so it runs on that thread. It takes the image at
     * once and queues the processing work behind any other pending messages on the same thread.
     */
    private final ImageReader.OnImageAvailableListener _imageAvailableListener = new ImageReader.OnImageAvailableListener()
    {

        @Override
        public void onImageAvailable(ImageReader reader)
        {
            FREUtils.log(TAG, "imageAvailableListener::onImageAvailable");

            // The request and shared result are read when the image arrives, so the task gets
            // whichever request captureImage stored for this capture.
            _handler.post(new ProcessImageCaptureTask(reader.acquireNextImage(),
                                                      _captureImageRequest,
                                                      _captureImageResult,
                                                      _extContext));
        }

    };


    /// CONSTRUCTOR ///////////////////////////////////////////////////////////

    public Camera2Device(IExtensionContext extensionContext)
    {
        _extContext = extensionContext;
        // The camera service lookup uses the extension's activity; initialise checks for a null
        // manager before using it.
        _manager = (CameraManager) _extContext.getActivity().getSystemService(Context.CAMERA_SERVICE);
    }


    /// INITIALISE AND RELEASE ////////////////////////////////////////////////

    public boolean initialise(String deviceId, CameraParameters options)
    {
        FREUtils.log(TAG, "initialise( %s, [] )", deviceId);
        try
        {
            // Proceeds only with a manager and no open device. A call after release, or while a
            // device is open, falls through and returns false.
            if (_manager != null && _camera == null)
            {
                _deviceId = deviceId;
                _options = options;

                // An unknown device id makes this throw; the exception is handled below and the
                // method returns false.
                _characteristics = _manager.getCameraCharacteristics(_deviceId);

                _sensorOrientation = _characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                // Both modes are replaced by the nearest valid ones for this device before any
                // surface or reader is sized from them.
                _options.previewMode = Camera2ModeUtils.getValidPreviewMode(options.previewMode, _characteristics);

                _options.cameraMode = Camera2ModeUtils.getValidCameraMode(options.cameraMode, _characteristics);

                FREUtils.log(TAG, "previewMode=%s", _options.previewMode.toString());
                FREUtils.log(TAG, "cameraMode=%s", _options.cameraMode.toString());

                _captureImageResult = new CaptureImageResult();

                // The thread must be started before its looper can be handed to the Handler.
                _thread = new HandlerThread("dt_camera_background");
                _thread.start();

                _handler = new Handler(_thread.getLooper());

                _preview = new PreviewSurface(_options.previewMode, _extContext.getActivity(), _extContext, _handler);

                // The still reader is sized to the validated camera mode and holds one JPEG at a
                // time.
                _imageReader = ImageReader.newInstance(_options.cameraMode.width, _options.cameraMode.height, IMAGE_FORMAT, 1);
                _imageReader.setOnImageAvailableListener(_imageAvailableListener, _handler);

                // Opening is asynchronous: true means the open was requested, and readiness is
                // signalled later by the "camera:ready" event from onConfigured.
                _manager.openCamera(deviceId, _cameraStateCallback, _handler);

                return true;
            }

        }
        catch (SecurityException e)
        {
            // openCamera throws this when the camera permission has not been granted; it is
            // handled like any other failure and the method returns false.
            FREUtils.handleException(e);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
        return false;
    }


    /**
     * Tears down in dependency order: the session before the device that owns it, then the preview
     * and reader surfaces, and the thread last because the earlier objects post work to its
     * handler.
     */
    public void release()
    {
        FREUtils.log(TAG, "release()");

        closeCameraCaptureSession();

        if (_camera != null)
        {
            try
            {
                _camera.close();
                _camera = null;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        if (_preview != null)
        {
            try
            {
                _preview.close();
                _preview = null;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        if (_imageReader != null)
        {
            try
            {
                // Clearing the listener before closing keeps a late image from posting a task
                // after the reader is gone.
                _imageReader.setOnImageAvailableListener(null, null);
                _imageReader.close();
                _imageReader = null;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        try
        {
            // quitSafely still runs messages that are already due, such as a queued image task,
            // but drops delayed ones like a pending flash retry. join then waits for the thread to
            // finish.
            _thread.quitSafely();
            _thread.join();

            _thread = null;

            _handler = null;
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }

        // With the manager cleared, a later initialise call fails its guard and returns false.
        _manager = null;
    }


    /// MODE HANDLING /////////////////////////////////////////////////////////

    /**
     * Access the mode handling interface
     *
     * @return the ICameraDeviceModes interface
     */
    @Override
    public ICameraDeviceModes modes ( )
    {
        return this;
    }


    /**
     * Get a list of supported preview camera modes
     *
     * @return list of CameraMode objects
     */
    @Override
    public ArrayList<CameraMode> getPreviewModes()
    {
        FREUtils.log(TAG, "getPreviewModes()");
        // Returned as an empty list when the lookup throws, for example while no characteristics
        // have been read yet.
        ArrayList<CameraMode> modes = new ArrayList<>();
        try
        {
            modes = Camera2ModeUtils.getPreviewModes(_characteristics);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
        return modes;
    }


    /**
     * Get a list of supported camera modes
     *
     * @return list of CameraMode objects
     */
    @Override
    public ArrayList<CameraMode> getCameraModes()
    {
        FREUtils.log(TAG, "getCameraModes()");
        ArrayList<CameraMode> modes = new ArrayList<>();
        try
        {
            modes = Camera2ModeUtils.getCameraModes(_characteristics);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }

        return modes;
    }


    /**
     * Determine if the requested CameraMode is supported by the system
     *
     * @param   mode The CameraMode that is requested
     * @return true if the mode is supported or false if not
     */
    @Override
    public boolean isPreviewModeSupported(CameraMode mode)
    {
        FREUtils.log(TAG, "isPreviewModeSupported( %s )", mode.toString());
        CameraMode m = null;
        try
        {
            // Supported means the lookup found a matching mode; any exception is treated as
            // unsupported.
            m = Camera2ModeUtils.getPreviewMode(mode, _characteristics);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
        return m != null;
    }


    /**
     * Determine if the requested CameraMode is supported by the system
     *
     * @param   mode The CameraMode that is requested
     * @return true if the mode is supported or false if not
     */
    @Override
    public boolean isCameraModeSupported(CameraMode mode)
    {
        FREUtils.log(TAG, "isCameraModeSupported( %s )", mode.toString());
        CameraMode m = null;
        try
        {
            m = Camera2ModeUtils.getCameraMode(mode, _characteristics);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
        return m != null;
    }


    /**
     * Set a new preview mode
     *
     * @param   mode The preview CameraMode that is requested
     * @return true if the mode can be set on the camera or false if the mode cannot be set (not supported for example)
     */
    @Override
    public boolean setPreviewMode(CameraMode mode)
    {
        FREUtils.log(TAG, "setPreviewMode( %s )", mode.toString());
        if (isPreviewModeSupported(mode))
        {
            try
            {
                // The requested mode is replaced by the device's nearest valid one before the new
                // surface is built.
                _options.previewMode = Camera2ModeUtils.getValidPreviewMode(mode, _characteristics);

                // The session is closed before the old preview surface because the session outputs
                // to that surface.
                closeCameraCaptureSession();

                if (_preview != null)
                {
                    _preview.close();
                }

                _preview = new PreviewSurface(_options.previewMode, _extContext.getActivity(), _extContext, _handler);

                // Reconfiguration is asynchronous: returning true means a new session was
                // requested, and onConfigured restarts preview and dispatches "camera:ready"
                // again.
                createCameraCaptureSession();

                return true;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }
        return false;
    }


    /**
     * Set a new camera mode
     *
     * @param   mode The camera CameraMode that is requested
     * @return true if the mode can be set on the camera or false if the mode cannot be set (not supported for example)
     */
    @Override
    public boolean setCameraMode(CameraMode mode)
    {
        FREUtils.log(TAG, "setCameraMode( %s )", mode.toString());
        if (isCameraModeSupported(mode))
        {
            try
            {
                _options.cameraMode = Camera2ModeUtils.getValidCameraMode(mode, _characteristics);

                // Same ordering as setPreviewMode: the session that targets the old reader is
                // closed before the reader itself.
                closeCameraCaptureSession();

                if (_imageReader != null)
                {
                    _imageReader.close();
                }

                _imageReader = ImageReader.newInstance(
                    _options.cameraMode.width,
                    _options.cameraMode.height,
                    IMAGE_FORMAT,
                    1
                );
                // The replacement reader needs the listener again, on the same background handler.
                _imageReader.setOnImageAvailableListener(_imageAvailableListener, _handler);

                createCameraCaptureSession();

                return true;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }
        return false;
    }


    /// FEATURES //////////////////////////////////////////////////////////////

    /**
     * Access the feature handling interface
     *
     * @return the ICameraDeviceParameters interface
     */
    @Override
    public ICameraDeviceParameters parameters ( )
    {
        return this;
    }

    @Override
    public int getFrameBufferLength ( )
    {
        // Delegates to the preview surface created in initialise or setPreviewMode.
        return _preview.getFrameBufferLength();
    }


    @Override
    public boolean getFrameBytes (ByteBuffer destination)
    {
        return _preview.getFrameBytes(destination);
    }


    @Override
    public boolean captureImage(CaptureImageRequest request)
    {
        FREUtils.log(TAG, "captureImage( %s )", request.toString());

        boolean captureStarted = false;

        // A request made while waiting for adjustments or while a picture is being taken is
        // rejected, and the stored request stays the earlier one.
        if (_state != STATE_PREVIEW)
        {
            FREUtils.log(TAG, "captureImage: capture already in process");
        }
        else
        {
            _captureImageRequest = request;
            if (_captureSession != null)
            {
                // Waiting starts the timeout clock and sends the AF and precapture triggers; the
                // capture callback then fires the still capture. Otherwise the still request is
                // sent at once with whatever 3A state preview has reached.
                if (request.waitForAdjustments)
                {
                    startTimerLocked();
                    lockAdjustments();
                }
                else
                {
                    captureStillPicture();
                }
                captureStarted = true;
            }
        }

        return captureStarted;
    }


    @Override
    public Bitmap getCapturedImage()
    {
        // Add to camera roll
        if (_captureImageRequest.saveToCameraRoll)
        {
            try
            {
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATA, _captureImageResult.getFilename());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                _extContext.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        // Returned whether or not the MediaStore insert succeeded; failures there are only handled
        // and logged.
        return _captureImageResult.getBitmap();
    }


    @Override
    public void releaseCapturedImage()
    {
        // Frees the data held by the shared result object that every capture reuses.
        _captureImageResult.release();
    }


    @Override
    public int getCapturedImageWidth()
    {
        FREUtils.log(TAG, "getCapturedImageWidth()=%d", _captureImageResult.getWidth() );
        // Width and height come from the bitmap itself.
        return _captureImageResult.getBitmap().getWidth();
    }


    @Override
    public int getCapturedImageHeight()
    {
        FREUtils.log(TAG, "getCapturedImageHeight()=%d", _captureImageResult.getHeight() );
        return _captureImageResult.getBitmap().getHeight();
    }


    @Override
    public int getCapturedImageOrientation()
    {
        FREUtils.log(TAG, "getCapturedImageOrientation()=%d", _captureImageResult.getOrientation() );
        // captureStillPicture resets this to ExifInterface.ORIENTATION_NORMAL before each capture;
        // the display rotation is applied through JPEG_ORIENTATION on the request instead.
        return _captureImageResult.getOrientation( );
    }


    @Override
    public boolean isRecordingVideoSupported()
    {
        // Video recording is not provided by this device class: the four video methods all return
        // false and start nothing.
        return false;
    }

    
    @Override
    public boolean isRecordingVideo()
    {
        return false;
    }


    @Override
    public boolean startRecordingVideo(CaptureVideoRequest request)
    {
        return false;
    }


    @Override
    public boolean stopRecordingVideo()
    {
        return false;
    }


    @Override
    public boolean isFlashSupported()
    {
        // A flash unit is present only when the device reports FLASH_INFO_AVAILABLE; false before
        // initialise.
        return (_characteristics != null)
                ? ((boolean) _characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                : false;
    }


    @Override
    public boolean setFlashMode (final String mode)
    {
        FREUtils.log(TAG, "setFlashMode( %s )", mode);

        _currentFlashMode = mode;

        // Torch is on in the current builder, so it is switched off and the requested mode is
        // retried 100 ms later on the background handler. Example: "auto" while torch is on turns
        // the torch off and returns false; the retry finds the flash off, sets
        // AE_MODE_ON_AUTO_FLASH and resubmits.
        if (_previewRequestBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH)
        {
            FREUtils.log(TAG, "disabling torch mode");
            _previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                       CameraMetadata.CONTROL_AE_MODE_ON);
            _previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_OFF);


            try
            {
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                                    _captureCallback, _handler);

                // Apply the requested mode once the torch has been switched off
                _handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        setFlashMode(mode);
                    }
                }, 100);
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }
        else
        {
            // For any other current mode, the repeating request is resubmitted only when the
            // requested mode was accepted.
            if (setFlashMode(mode, _previewRequestBuilder))
            {
                try
                {
                    _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                                        _captureCallback, _handler);
                }
                catch (Exception e)
                {
                    FREUtils.handleException( e );
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Maps mode strings onto the AE mode and FLASH_MODE. "auto", "on" and "red-eye" need their AE
     * mode in the device list, while "off" and "torch" only need a flash unit. Unknown strings, or
     * a device without flash, return false and leave the builder unchanged.
     */
    private boolean setFlashMode (final String mode, CaptureRequest.Builder requestBuilder)
    {
        if (isFlashSupported())
        {
            if (mode.equals("auto"))
            {
                int[] modes = _characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (contains(modes, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH))
                {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    // Flash firing for the AE flash modes is left to auto-exposure, so FLASH_MODE
                    // stays off in those modes.
                    requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                    return true;
                }
            }
            else
            if (mode.equals("on"))
            {
                int[] modes = _characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (contains(modes, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH))
                {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                    return true;
                }
            }
            else
            if (mode.equals("off"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                   CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF);
                return true;
            }
            else
            if (mode.equals("red-eye"))
            {
                int[] modes = _characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (contains(modes, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE))
                {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                    requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                    return true;
                }
            }
            else
            if (mode.equals("torch"))
            {
                // camera2 honours a torch FLASH_MODE only when AE is plain ON or OFF, so any flash
                // AE mode is replaced first.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                   CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                                   CaptureRequest.FLASH_MODE_TORCH);
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isTorchSupported()
    {
        // Same test as isFlashSupported: torch use needs only a flash unit.
        return (_characteristics != null)
                ? ((boolean) _characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                : false;
    }


    /**
     * "auto" and "continuous" need their AF mode in the device list. "locked" is reported as
     * supported on every device, and unknown strings as unsupported.
     */
    @Override
    public boolean isFocusSupported(String mode)
    {
        FREUtils.log(TAG, "isFocusSupported( %s )", mode);
        boolean supported = false;

        if (mode.equals("focus:mode:auto"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AF_MODE_AUTO);
        }
        else
            if (mode.equals("focus:mode:continuous"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
        else
            if (mode.equals("focus:mode:locked"))
        {
            supported = true;
        }

        return supported;
    }

    @Override
    public boolean setFocusMode(final String mode)
    {
        FREUtils.log(TAG, "setFocusMode( %s )", mode);

        // The mode string is stored only after the builder was updated successfully.
        if (setFocusMode(mode, _previewRequestBuilder))
        {
            _currentFocusMode = mode;
            try
            {
                FREUtils.log(TAG, "setFocusMode: reset request");
                // The trigger goes out in a single capture and is reset to idle before the
                // repeating request is rebuilt, so the repeating request never repeats it.
                sendTriggersOnce();
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(), _captureCallback, _handler);
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
            return true;
        }

        return false;
    }


    /**
     * A CANCEL trigger is set first to abandon any scan in progress. "auto" then replaces it with
     * START to run one focus scan, while "continuous" and "locked" keep the CANCEL. Example:
     * "focus:mode:locked" gives AF_MODE_OFF with trigger CANCEL.
     */
    private boolean setFocusMode(final String mode, CaptureRequest.Builder captureRequest)
    {
        if (isFocusSupported(mode))
        {
            captureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER,
                               CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

            if (mode.equals("focus:mode:auto"))
            {
                captureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                                   CameraMetadata.CONTROL_AF_MODE_AUTO);

                captureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                   CameraMetadata.CONTROL_AF_TRIGGER_START);
            }
            else
                if (mode.equals("focus:mode:continuous"))
            {
                captureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                                   CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
            else
                if (mode.equals("focus:mode:locked"))
            {
                captureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                                   CameraMetadata.CONTROL_AF_MODE_OFF);
            }
            return true;
        }
        return false;
    }


    @Override
    public boolean setFocusPoint(double x, double y)
    {
        FREUtils.log(TAG, "setFocusPoint( %f, %f )", x, y);


        // Resubmits only when the device supports at least one AF region; otherwise the builder
        // and stream are left unchanged.
        if (setFocusPoint(x, y, _previewRequestBuilder))
        {
            try
            {
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                                    _captureCallback, _handler);
            } catch (Exception e)
            {
                FREUtils.handleException(e);
            }
            return true;
        }

        return false;
    }


    /**
     * Builds a 10 by 10 pixel region whose top-left corner is the floored point, at the maximum
     * metering weight. Example: (100.7, 50.2) gives Rect(100, 50, 110, 60). The coordinates are
     * used directly as rectangle pixel positions.
     */
    private boolean setFocusPoint(double x, double y, CaptureRequest.Builder requestBuilder)
    {
        if (_characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0)
        {
            MeteringRectangle[] focusAreas = new MeteringRectangle[1];
            Rect focusArea = new Rect((int) Math.floor(x),
                                      (int) Math.floor(y),
                                      (int) Math.floor(x) + 10,
                                      (int) Math.floor(y) + 10);
            focusAreas[0] = new MeteringRectangle(focusArea, MeteringRectangle.METERING_WEIGHT_MAX);

            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focusAreas);

            return true;
        }
        return false;
    }


    /**
     * "auto" and "continuous" both need AWB_MODE_AUTO. "locked" checks CONTROL_AWB_LOCK_AVAILABLE
     * from API 23, where that key exists, and is assumed supported below it.
     */
    @Override
    public boolean isWhiteBalanceSupported(String mode)
    {
        FREUtils.log(TAG, "isWhiteBalanceSupported( %s )", mode);

        boolean supported = false;
        if (mode.equals("white:balance:mode:auto"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AWB_MODE_AUTO);
        }
        else
        if (mode.equals("white:balance:mode:continuous"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AWB_MODE_AUTO);
        }
        else
        if (mode.equals("white:balance:mode:locked"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                supported = _characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE );
            }
            else
            {
                supported = true;
            }
        }

        return supported;
    }


    @Override
    public boolean setWhiteBalanceMode(String mode)
    {
        FREUtils.log(TAG, "setWhiteBalanceMode( %s )", mode);
        boolean success = setWhiteBalanceMode(mode, _previewRequestBuilder);
        if (success)
        {
            // Recorded so the preview branch of the capture callback knows whether to lock AWB
            // automatically after it converges.
            _currentWhiteBalanceMode = mode;

            try
            {
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(),
                                                    _captureCallback, _handler);
            } catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        return success;
    }


    /**
     * "auto" and "continuous" write identical settings, including clearing any AWB lock; they
     * differ only in the automatic lock applied later by the capture callback. "locked" sets the
     * lock without changing the AWB mode.
     */
    private boolean setWhiteBalanceMode(String mode, CaptureRequest.Builder requestBuilder)
    {
        if (isWhiteBalanceSupported(mode))
        {
            if (mode.equals("white:balance:mode:auto"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                                   CameraMetadata.CONTROL_AWB_MODE_AUTO);
                return true;
            }
            else
            if (mode.equals("white:balance:mode:continuous"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                                   CameraMetadata.CONTROL_AWB_MODE_AUTO);
                return true;
            }
            else
            if (mode.equals("white:balance:mode:locked"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isExposureSupported(String mode)
    {
        FREUtils.log(TAG, "isExposureSupported( %s )", mode);

        boolean supported = false;
        // "auto" and "continuous" both need plain AE_MODE_ON. "locked" checks
        // CONTROL_AE_LOCK_AVAILABLE from API 23 and is assumed supported below it.
        if (mode.equals("exposure:mode:auto"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AE_MODE_ON);
        }
        else
        if (mode.equals("exposure:mode:continuous"))
        {
            supported = contains(_characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES),
                                 CameraMetadata.CONTROL_AE_MODE_ON);
        }
        else
        if (mode.equals("exposure:mode:locked"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                supported = _characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
            }
            else
            {
                supported = true;
            }
        }

        return supported;
    }


    @Override
    public boolean setExposureMode(String mode)
    {
        FREUtils.log(TAG, "setExposureMode( %s )", mode);

        boolean success = setExposureMode(mode, _previewRequestBuilder);
        if (success)
        {
            // Recorded so the preview branch of the capture callback locks AE after convergence
            // when the mode is "auto".
            _currentExposureMode = mode;
            try
            {
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(), _captureCallback, _handler);
            } catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }

        return success;
    }


    /**
     * As with white balance, "auto" and "continuous" differ only in the later automatic lock. Both
     * reset AE_MODE to ON, which replaces any flash AE mode chosen through setFlashMode.
     */
    private boolean setExposureMode(String mode, CaptureRequest.Builder requestBuilder)
    {
        if (isExposureSupported(mode))
        {
            if (mode.equals("exposure:mode:auto"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                   CameraMetadata.CONTROL_AE_MODE_ON);
                return true;
            }
            else
            if (mode.equals("exposure:mode:continuous"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                   CameraMetadata.CONTROL_AE_MODE_ON);
                return true;
            }
            else
            if (mode.equals("exposure:mode:locked"))
            {
                requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setExposurePoint(double x, double y)
    {
        FREUtils.log(TAG, "setExposurePoint( %f, %f )", x, y);

        // Resubmits only when the device supports at least one AE region.
        if (setExposurePoint(x, y, _previewRequestBuilder))
        {
            try
            {
                _captureSession.setRepeatingRequest(_previewRequestBuilder.build(), _captureCallback, _handler);
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
            return true;
        }

        return false;
    }


    /**
     * Same 10 by 10 pixel region at maximum weight as the focus point, applied to the AE regions.
     */
    private boolean setExposurePoint (double x, double y, CaptureRequest.Builder requestBuilder)
    {
        if (_characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0)
        {
            MeteringRectangle[] exposureAreas = new MeteringRectangle[1];
            Rect exposureArea = new Rect((int) Math.floor(x),
                                         (int) Math.floor(y),
                                         (int) Math.floor(x) + 10,
                                         (int) Math.floor(y) + 10);
            exposureAreas[0] = new MeteringRectangle(exposureArea, MeteringRectangle.METERING_WEIGHT_MAX);

            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, exposureAreas);

            return true;
        }
        return false;
    }

    /// SUPPORT ///////////////////////////////////////////////////////////////

    private static boolean contains (int[] modes, int mode)
    {
        // A missing characteristic yields a null array, which counts as not containing the mode.
        if (modes != null)
        {
            for (int i : modes)
            {
                if (i == mode)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /// CAMERA HANDLING ///////////////////////////////////////////////////////

    private void closeCameraCaptureSession ()
    {
        // Aborts pending captures, stops the repeating request and closes the session, then clears
        // the reference so captureImage refuses until a new session is configured.
        FREUtils.log(TAG, "closeCameraCaptureSession()");

        if (_captureSession != null)
        {
            try
            {
                _captureSession.abortCaptures();
                _captureSession.stopRepeating();
                _captureSession.close();
                _captureSession = null;
            }
            catch (Exception e)
            {
                FREUtils.handleException(e);
            }
        }
    }


    private void createCameraCaptureSession ()
    {
        FREUtils.log(TAG, "createCameraCaptureSession()");
        try
        {
            // The builder is rebuilt from the preview template on every session, so controls set
            // earlier through the setters start again from template defaults; the stored mode
            // strings are kept.
            _previewRequestBuilder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            _previewRequestBuilder.addTarget(_preview.getSurface());

            if (_preview == null)
            {
                FREUtils.log(TAG, "ERROR::PREVIEW IS NULL");
            }
            if (_preview.getSurface() == null)
            {
                FREUtils.log(TAG, "ERROR::PREVIEW SURFACE IS NULL");
            }
            if (_imageReader.getSurface() == null)
            {
               FREUtils.log(TAG, "ERROR::IMAGE READER SURFACE IS NULL");
            }

            // Both surfaces must be session outputs: preview requests target the preview surface,
            // and the still request targets the reader surface.
            List<Surface> outputSurfaces = Arrays.asList(_preview.getSurface(),
                                                         _imageReader.getSurface()
                                                        );

            // With a null handler, session callbacks arrive on the calling thread's looper: the
            // background thread when called from onOpened, or the caller's thread from
            // setPreviewMode and setCameraMode.
            _camera.createCaptureSession(outputSurfaces, _captureSessionStateCallback, null);
        }
        catch (Exception e)
        {
            FREUtils.handleException(e);
        }
    }


    /// IMAGE CAPTURE /////////////////////////////////////////////////////////


    /**
     * Lock the focus as the first step for a still image capture.
     */
    private void lockAdjustments()
    {
        // Starts both the AF scan and the AE precapture sequence at once, so all three 3A routines
        // settle together before the still capture.
        FREUtils.log(TAG, "lockAdjustments()");
        try
        {
            // This is how to tell the camera to lock focus.
            _previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                       CameraMetadata.CONTROL_AF_TRIGGER_START);
            _previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                                       CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            // The state must change before the request is sent so the first result with the
            // triggers already lands in the STATE_WAITING_ADJUSTMENTS branch of the capture
            // callback.
            _state = STATE_WAITING_ADJUSTMENTS;

            sendTriggersOnce();
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockAdjustments()
    {
        // Cancelling the triggers releases the focus lock and precapture so preview metering
        // resumes, and the state returns to preview so captureImage accepts a new request.
        FREUtils.log(TAG, "unlockAdjustments()");
        try
        {
            // Reset the auto-focus trigger
            _previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                       CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

            _previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                                       CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);

            _state = STATE_PREVIEW;

            sendTriggersOnce();
        }
        catch (CameraAccessException e)
        {e.printStackTrace();}
    }


    /**
     * Sends the preview builder's AF and precapture triggers in a single capture, then clears them
     * from the builder, so the repeating preview request never restarts 3A on every frame.
     */
    private void sendTriggersOnce() throws CameraAccessException
    {
        // Results of this one-shot capture also go to _captureCallback, which is where the waiting
        // state first sees the effect of the triggers.
        _captureSession.capture(_previewRequestBuilder.build(), _captureCallback, _handler);
        _previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        _previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
    }


    /**
     * Capture a still picture. This method should be called when we get a response in
     * {@link #_captureCallback} from {@link #lockAdjustments()}.
     */
    private void captureStillPicture()
    {
        FREUtils.log(TAG, "captureStillPicture()");
        try
        {
            // With no device or activity the method returns without changing the state.
            if (_camera == null || _extContext.getActivity() == null)
            {
                return;
            }
            else
            {
                _state = STATE_PICTURE_TAKEN;

                // This is the CaptureRequest.Builder that we use to take a picture.
                final CaptureRequest.Builder captureBuilder = _camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                // Only the reader surface is targeted, so this request yields one JPEG and no
                // preview frame.
                captureBuilder.addTarget(_imageReader.getSurface());

                // Copies the 3A modes and metering regions so the still is shot with the same
                // focus, exposure and white balance setup as the preview.
                transferPreviewSettingsToBuilder(captureBuilder);

                int rotation = _extContext.getActivity().getWindowManager().getDefaultDisplay().getRotation();

                // The display rotation constant and the sensor orientation are combined by
                // Camera2Utils into the JPEG rotation.
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, Camera2Utils.getOrientation(rotation, _sensorOrientation));

                _captureImageResult.setOrientation(ExifInterface.ORIENTATION_NORMAL);

                // Capture callback
                CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
                {
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session,
                                                   CaptureRequest request,
                                                   TotalCaptureResult result)
                    {
                        // The image itself arrives separately through the reader listener;
                        // completion only ends the sequence and re-enables captureImage.
                        unlockAdjustments();
                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureFailure failure)
                    {
                        // A failed still capture unlocks too, so later captures are accepted.
                        unlockAdjustments();
                    }
                };

                // Start capture
                _captureSession.capture(captureBuilder.build(), captureCallback, _handler);

            }

        } catch (Exception e)
        {
            FREUtils.handleException(e);
            // No capture is under way, so the next request is accepted.
            _state = STATE_PREVIEW;
        }
    }

    /**
     * Copies AF, AE and AWB modes and regions only. Flash choices carried by the AE mode come
     * across this way, while FLASH_MODE and the AE and AWB lock flags keep the still template's
     * values.
     */
    private void transferPreviewSettingsToBuilder (CaptureRequest.Builder builder)
    {
        builder.set(CaptureRequest.CONTROL_AF_MODE, _previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
        builder.set(CaptureRequest.CONTROL_AE_MODE, _previewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
        builder.set(CaptureRequest.CONTROL_AWB_MODE, _previewRequestBuilder.get(CaptureRequest.CONTROL_AWB_MODE));
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, _previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS));
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, _previewRequestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS));
        builder.set(CaptureRequest.CONTROL_AWB_REGIONS, _previewRequestBuilder.get(CaptureRequest.CONTROL_AWB_REGIONS));
    }

    /// CAPTURE TIMER /////////////////////////////////////////////////////////

    private void startTimerLocked()
    {
        // Read by hitTimeoutLocked on the background thread while the state is waiting for
        // adjustments.
        mCaptureTimer = SystemClock.elapsedRealtime();
    }


    private boolean hitTimeoutLocked()
    {
        // Strictly greater than: exactly 5000 ms after the start does not time out yet.
        return (SystemClock.elapsedRealtime() - mCaptureTimer) > PRECAPTURE_TIMEOUT_MS;
    }



}
