package com.elsarix.extension.camera.controller;

import java.util.Locale;

/**
 * The options of one video recording: the output path and the video size.
 */
public class CaptureVideoRequest
{

	public String	path				= "";
	public int		width				= 0;
	public int		height				= 0;
	public String	format				= "";
	public boolean	saveToCameraRoll	= false;


	@Override
	public String toString()
	{
		// The size prints as WxH. The defaults print [path=;0x0;format=;saveToCameraRoll=false].
		return String.format( Locale.UK, "[path=%s;%dx%d;format=%s;saveToCameraRoll=%b]", path, width, height, format, saveToCameraRoll );
	}

}
