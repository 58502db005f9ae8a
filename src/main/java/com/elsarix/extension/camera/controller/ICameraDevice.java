/*
 * Declares what a connected camera gives callers: its modes and its parameters through two
 * separate interfaces, the preview frame copied into a caller's buffer, a still capture that is
 * then read and released, and video recording. Most methods report success as a boolean.
 */
package com.elsarix.extension.camera.controller;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A connected camera: its modes and parameters, the preview frame buffer, still capture and video
 * recording.
 */
public interface ICameraDevice
{

	public ICameraDeviceModes		modes();

	public ICameraDeviceParameters	parameters();


	public int						getFrameBufferLength();

	public boolean					getFrameBytes( ByteBuffer destination );


	public boolean					captureImage( CaptureImageRequest request );

	public Bitmap					getCapturedImage();

	public void						releaseCapturedImage();

	public int						getCapturedImageWidth();

	public int						getCapturedImageHeight();

	public int						getCapturedImageOrientation();


	public boolean					isRecordingVideoSupported();

	public boolean					isRecordingVideo();

	public boolean					startRecordingVideo( CaptureVideoRequest request );

	public boolean					stopRecordingVideo();

}
