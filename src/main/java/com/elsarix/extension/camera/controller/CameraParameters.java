package com.elsarix.extension.camera.controller;

/**
 * The options a connect call passes to the controller.
 */
public class CameraParameters
{

	public boolean		enableFrameBuffer	= false;
	public boolean		prepareForCapture	= false;

	/**
	 * Both are zero until the caller sets them.
	 */
	public int			frameBufferWidth	= 0;
	public int			frameBufferHeight	= 0;

	public CameraMode	previewMode			= new CameraMode();
	public CameraMode	cameraMode			= new CameraMode();

}
