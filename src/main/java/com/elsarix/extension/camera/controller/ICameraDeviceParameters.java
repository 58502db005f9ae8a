package com.elsarix.extension.camera.controller;

/**
 * Flash, torch, focus, white balance and exposure of a connected camera. Modes are the
 * extension's strings, e.g. "focus:mode:auto"; points are in preview coordinates.
 */
public interface ICameraDeviceParameters
{

	public boolean	isFlashSupported();

	public boolean	setFlashMode( String mode );

	public boolean	isTorchSupported();

	/**
	 * Each mode string is tested with its is...Supported method before the matching setter. Each
	 * setter returns whether the mode was taken.
	 */
	public boolean	isFocusSupported( String mode );

	public boolean	setFocusMode( String mode );

	public boolean	setFocusPoint( double x, double y );

	public boolean	isWhiteBalanceSupported( String mode );

	public boolean	setWhiteBalanceMode( String mode );

	public boolean	isExposureSupported( String mode );

	public boolean	setExposureMode( String mode );

	public boolean	setExposurePoint( double x, double y );

}
