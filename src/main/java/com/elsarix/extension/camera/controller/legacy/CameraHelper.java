/*
 * Maps the extension's focus, white balance and exposure mode names to the platform
 * Camera.Parameters values that CameraDeviceParameters tests and applies.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;
import android.os.Build;

public class CameraHelper 
{
	
	/**
	 * Any name other than locked and auto, and continuous before API level 14, ends as continuous
	 * video focus; a null name throws.
	 */
	public static String GetFocusModeFromMode( String mode )
	{
		String returnMode;
		if ( mode.equals( "focus:mode:locked" ) ) returnMode = Camera.Parameters.FOCUS_MODE_FIXED;
		else if ( mode.equals( "focus:mode:auto" ) ) returnMode = Camera.Parameters.FOCUS_MODE_AUTO;
		else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mode.equals( "focus:mode:continuous" ) ) returnMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		else  returnMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		return  returnMode;
	}

	
	public static String GetWhiteBalanceModeFromMode( String mode )
	{
		// Names that match nothing return an empty string.
		String returnMode = "";
		if ( mode.equals( "white:balance:mode:locked" ) ) returnMode = mode;
		else if ( mode.equals( "white:balance:mode:auto" ) ) returnMode = Camera.Parameters.WHITE_BALANCE_AUTO;
		else if ( mode.equals( "white:balance:mode:continuous" ) ) returnMode = Camera.Parameters.WHITE_BALANCE_AUTO;
		return returnMode;
	}
	
	
	/**
	 * Exposure names pass through unchanged.
	 */
	public static String GetExposureModeFromMode( String mode )
	{
		return mode;
	}
	
	
}
