/*
 * Holds one still capture's options, defaulting to no camera-roll save, jpeg format and no wait;
 * toString prints them as one bracketed line.
 */
package com.elsarix.extension.camera.controller;

import java.util.Locale;

/**
 * The options of one still image capture.
 */
public class CaptureImageRequest
{

	public boolean	saveToCameraRoll	= false;
	public String	format				= "jpeg";
	public boolean	waitForAdjustments	= false;


	@Override
	public String toString()
	{
		return String.format( Locale.UK, "[saveToCameraRoll=%b;format=%s;waitForAdjustments=%b]", saveToCameraRoll, format, waitForAdjustments );
	}

}
