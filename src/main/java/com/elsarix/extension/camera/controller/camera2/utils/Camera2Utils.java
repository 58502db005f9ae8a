package com.elsarix.extension.camera.controller.camera2.utils;

/**
 * Camera2 helpers that need no camera.
 */
public class Camera2Utils
{

	/**
	 * The JPEG orientation, in degrees, for a display rotation (Surface.ROTATION_0 to
	 * ROTATION_270) and the sensor's orientation in degrees.
	 */
	public static int getOrientation( int displayRotation, int sensorOrientation )
	{
		// Adding 360 keeps the value non-negative before %. For sensor 90 and ROTATION_270 (3):
		// (90 - 270 + 360) % 360 = 180.
		return (sensorOrientation - displayRotation * 90 + 360) % 360;
	}

}
