/*
 * Converts a CameraMode to and from a plain ActionScript Object with mode, type, width and height
 * properties, so both directions must use these same four property names.
 */
package com.elsarix.extension.camera;

import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.controller.CameraMode;

public class CameraFREUtils 
{
	
	/**
	 * Creates an untyped Object through newObject("Object", null), sets the two strings, and sets
	 * width and height as ActionScript ints.
	 */
	public static FREObject freModeFromMode( CameraMode mode ) throws Exception 
	{
		FREObject freMode = FREObject.newObject("Object", null);
		freMode.setProperty("mode", FREObject.newObject(mode.mode));
		freMode.setProperty("type", FREObject.newObject(mode.type));
		freMode.setProperty("width", FREObject.newObject(mode.width));
		freMode.setProperty("height", FREObject.newObject(mode.height));
		return freMode;
	}
	
	
	/**
	 * Any failure in reading or converting a property, such as a width that is not an int, is not
	 * caught here and reaches the caller as the declared Exception.
	 */
	public static CameraMode modeFromFREObject(final FREObject freMode) throws Exception
	{ 
		CameraMode mode = new CameraMode();

		mode.mode	= freMode.getProperty("mode").getAsString();
		mode.type	= freMode.getProperty("type").getAsString();
		mode.width	= freMode.getProperty("width").getAsInt();
		mode.height = freMode.getProperty("height").getAsInt();

		return mode;
	}
	

}
