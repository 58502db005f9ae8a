package com.elsarix.extension.camera.controller;

import java.util.ArrayList;

/**
 * The preview and capture (camera) modes of a connected camera.
 */
public interface ICameraDeviceModes
{

	public ArrayList<CameraMode>	getPreviewModes();

	public ArrayList<CameraMode>	getCameraModes();

	/**
	 * A mode can be tested here before the matching setter. The setters return whether the mode
	 * was taken.
	 */
	public boolean					isPreviewModeSupported( CameraMode mode );

	public boolean					isCameraModeSupported( CameraMode mode );

	public boolean					setPreviewMode( CameraMode mode );

	public boolean					setCameraMode( CameraMode mode );

}
