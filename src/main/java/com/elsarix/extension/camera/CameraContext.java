/*
 * Native half of the camera extension's FRE context. It publishes the table of named functions the
 * ActionScript side can call and sends status events back to ActionScript. It also owns one camera
 * controller, created on first use and released on dispose. The controller type is picked once per
 * context from the device's API level, and controller() is this class's only way to reach it. If
 * the asynchronous event dispatch throws, it is retried once on the main thread after half a
 * second.
 */
package com.elsarix.extension.camera;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.camera2.Camera2Controller;
import com.elsarix.extension.camera.controller.legacy.CameraLegacyController;
import com.elsarix.extension.camera.functions.ConnectFunction;
import com.elsarix.extension.camera.functions.DisconnectFunction;
import com.elsarix.extension.camera.functions.GetAvailableDevicesFunction;
import com.elsarix.extension.camera.functions.GetAvailableImageFormatsFunction;
import com.elsarix.extension.camera.functions.ImplementationFunction;
import com.elsarix.extension.camera.functions.IsSupportedFunction;
import com.elsarix.extension.camera.functions.VDKFunction;
import com.elsarix.extension.camera.functions.VersionFunction;
import com.elsarix.extension.camera.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.camera.functions.authorisation.HasAuthorisationFunction;
import com.elsarix.extension.camera.functions.authorisation.RequestAuthorisationFunction;
import com.elsarix.extension.camera.functions.device.CaptureImageFunction;
import com.elsarix.extension.camera.functions.device.CaptureImageResultFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageHeightFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageOrientationFunction;
import com.elsarix.extension.camera.functions.device.GetCapturedImageWidthFunction;
import com.elsarix.extension.camera.functions.device.GetFrameBufferFunction;
import com.elsarix.extension.camera.functions.device.modes.GetCameraModesFunction;
import com.elsarix.extension.camera.functions.device.modes.GetPreviewModesFunction;
import com.elsarix.extension.camera.functions.device.modes.IsCameraModeSupportedFunction;
import com.elsarix.extension.camera.functions.device.modes.IsPreviewModeSupportedFunction;
import com.elsarix.extension.camera.functions.device.modes.SetCameraModeFunction;
import com.elsarix.extension.camera.functions.device.modes.SetPreviewModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsExposureSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsFlashSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsFocusSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsTorchSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.IsWhiteBalanceSupportedFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetExposureModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetExposurePointOfInterestFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFlashModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFocusModeFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetFocusPointOfInterestFunction;
import com.elsarix.extension.camera.functions.device.parameters.SetWhiteBalanceModeFunction;
import com.elsarix.extension.camera.functions.device.record.IsRecordingVideoFunction;
import com.elsarix.extension.camera.functions.device.record.IsRecordingVideoSupportedFunction;
import com.elsarix.extension.camera.functions.device.record.StartRecordingVideoFunction;
import com.elsarix.extension.camera.functions.device.record.StopRecordingVideoFunction;

import java.util.HashMap;
import java.util.Map;

public class CameraContext extends FREContext implements IExtensionContext 
{
	
	/**
	 * Holds the simple class name, so its value is "CameraContext".
	 */
	public static String TAG = CameraContext.class.getSimpleName();
	public static String VERSION = "4.0";
	public static String IMPLEMENTATION = "Android";
	
	public boolean v = false;
	

	/**
	 * The runtime calls this when the context is disposed. It disposes the controller before
	 * clearing the field, so a later controller() call builds a new controller instead of handing
	 * back the disposed one.
	 */
	@Override
	public void dispose()
	{
		// This guard makes dispose() do nothing when no controller was ever created or when it is
		// called twice in a row.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
	}

	
	/**
	 * Builds a fresh map, with a new instance of every function, each time it is called. The
	 * runtime finds each call by these keys, so every key must match exactly the name ActionScript
	 * passes to call(). A second put with the same key would silently replace the first.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put( "version",									new VersionFunction() );
		functionMap.put( "implementation",							new ImplementationFunction() );
		functionMap.put( "isSupported",								new IsSupportedFunction() );
		// The key "vV2" maps to VDKFunction; use the key exactly as written, since ActionScript
		// must send the same string.
		functionMap.put( "vV2",										new VDKFunction() );
		functionMap.put( "authorisationStatus",						new AuthorisationStatusFunction() );
		functionMap.put( "hasAuthorisation",						new HasAuthorisationFunction() );
		functionMap.put( "requestAuthorisation",					new RequestAuthorisationFunction() );
		functionMap.put( "connect",									new ConnectFunction() );
		functionMap.put( "disconnect",								new DisconnectFunction() );
		functionMap.put( "getAvailableImageFormats",				new GetAvailableImageFormatsFunction() );
		functionMap.put( "getAvailableDevices",						new GetAvailableDevicesFunction() );

		functionMap.put( "device_isPreviewModeSupported",			new IsPreviewModeSupportedFunction() );
		functionMap.put( "device_setPreviewMode",					new SetPreviewModeFunction() );
		functionMap.put( "device_getPreviewModes",					new GetPreviewModesFunction() );

		functionMap.put( "device_isCameraModeSupported",			new IsCameraModeSupportedFunction() );
		functionMap.put( "device_setCameraMode",					new SetCameraModeFunction() );
		functionMap.put( "device_getCameraModes",					new GetCameraModesFunction() );
		
		functionMap.put( "device_getFrameBuffer",					new GetFrameBufferFunction() );
		
		// Image capture is spread over several keys: one starts the capture, and the others read
		// back the result, the image, its width, height and orientation as separate calls.
		functionMap.put( "device_captureImage",						new CaptureImageFunction() );
		functionMap.put( "device_captureImageResult",				new CaptureImageResultFunction() );
		functionMap.put( "device_getCapturedImage",					new GetCapturedImageFunction() );
		functionMap.put( "device_getCapturedImageWidth",			new GetCapturedImageWidthFunction() );
		functionMap.put( "device_getCapturedImageHeight",			new GetCapturedImageHeightFunction() );
		functionMap.put( "device_getCapturedImageOrientation",		new GetCapturedImageOrientationFunction() );
		
		functionMap.put( "device_isRecordingVideoSupported",		new IsRecordingVideoSupportedFunction() );
		functionMap.put( "device_isRecordingVideo",					new IsRecordingVideoFunction() );
		functionMap.put( "device_startRecordingVideo",				new StartRecordingVideoFunction() );
		functionMap.put( "device_stopRecordingVideo",				new StopRecordingVideoFunction() );

		functionMap.put( "device_isFlashSupported",					new IsFlashSupportedFunction() );
		functionMap.put( "device_isTorchSupported",					new IsTorchSupportedFunction() );
		functionMap.put( "device_isExposureSupported",				new IsExposureSupportedFunction() );
		functionMap.put( "device_isFocusSupported",					new IsFocusSupportedFunction() );
		functionMap.put( "device_isWhiteBalanceSupported",			new IsWhiteBalanceSupportedFunction() );
		functionMap.put( "device_setFlashMode",						new SetFlashModeFunction() );
		functionMap.put( "device_setFocusMode",						new SetFocusModeFunction() );
		functionMap.put( "device_setFocusPointOfInterest",			new SetFocusPointOfInterestFunction() );
		functionMap.put( "device_setWhiteBalanceMode",				new SetWhiteBalanceModeFunction() );
		functionMap.put( "device_setExposureMode",					new SetExposureModeFunction() );
		functionMap.put( "device_setExposurePointOfInterest",		new SetExposurePointOfInterestFunction() );

		return functionMap;
	}
	

	/**
	 * Creates the controller lazily on the first call and returns that same instance until
	 * dispose() clears it. The branch runs only once, so the choice is fixed for that controller's
	 * life. For example, a device reporting SDK_INT 22 gets CameraLegacyController, while 23
	 * (VERSION_CODES.M) or higher gets Camera2Controller. Both are built with this context.
	 */
	public ICameraController controller()
	{
		if (_controller == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				_controller = new Camera2Controller( this );
			else
				_controller = new CameraLegacyController( this );
		}
		return _controller;
	}
	/**
	 * The single controller owned by this context. It is null before the first controller() call
	 * and again after dispose().
	 */
	private ICameraController _controller = null;
		
	
	/**
	 * Sends a status event, with the given code and data, to the ActionScript listeners through
	 * dispatchStatusEventAsync.
	 */
	@Override
	public void dispatchEvent(final String code, final String data)
	{
		// If the dispatch throws, the exception is swallowed and no error reaches the caller; one
		// delayed retry is queued instead.
		try
		{
			this.dispatchStatusEventAsync(code, data);
		}
		catch (Exception e)
		{
			// Retry on the main thread after a short delay
			Handler handler = new Handler(Looper.getMainLooper());
			// The retry runs 500 ms later on the main looper. It goes through
			// CameraExtension.context rather than this instance, so it reaches whatever context
			// that field holds when the Runnable runs. Code and data are captured from the final
			// parameters.
			handler.postDelayed(	
					new Runnable(){
						@Override
						public void run()
						{
							CameraExtension.context.dispatchEvent(code, data);
						}
					}, 500);
		}
	}
	
	
}
