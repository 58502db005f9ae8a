package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.view.Surface;

import com.elsarix.extension.camera.controller.CaptureVideoRequest;

/**
 * Records video from a legacy Camera; preview frames are passed on while it records.
 */
@SuppressWarnings( "deprecation" )
public interface ICameraRecorder extends Camera.PreviewCallback
{

	/**
	 * As the preview callback itself, it receives every preview frame. Start and stop may throw,
	 * and the caller must handle that.
	 */
	public boolean	isRecordingVideo();

	public boolean	isRecordingVideoSupported();

	public boolean	startRecordingVideo( CaptureVideoRequest request, Surface surface ) throws Exception;

	public boolean	stopRecordingVideo() throws Exception;

}
