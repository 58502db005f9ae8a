package com.elsarix.extension.camera.controller.legacy.utils;

import android.hardware.Camera;

import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy Camera twin of Camera2ModeUtils: modes over Camera.Size lists, with the same preset
 * rules.
 */
@SuppressWarnings( "deprecation" )
public class CameraLegacyModeUtils
{

	/**
	 * This order is the order in which preset modes are appended after the plain sizes.
	 */
	private static final String[] PREVIEW_PRESETS = {
			CameraMode.PRESET_HIGH, CameraMode.PRESET_MEDIUM, CameraMode.PRESET_LOW,
			CameraMode.PRESET_352x288, CameraMode.PRESET_640x480, CameraMode.PRESET_1280x720,
			CameraMode.PRESET_1920x1080 };

	private static final String[] CAMERA_PRESETS = {
			CameraMode.PRESET_PHOTO, CameraMode.PRESET_HIGH, CameraMode.PRESET_MEDIUM,
			CameraMode.PRESET_LOW, CameraMode.PRESET_352x288, CameraMode.PRESET_640x480,
			CameraMode.PRESET_1280x720, CameraMode.PRESET_1920x1080, CameraMode.PRESET_3840x2160 };


	/**
	 * Every preview size, then each preset that resolves; empty without a camera.
	 */
	public static ArrayList<CameraMode> getPreviewModes( Camera camera )
	{
		FREUtils.log( TAG, "getPreviewModes()" );
		// A null camera gives an empty list, not null.
		return camera == null ? new ArrayList<CameraMode>() : getModes( camera.getParameters().getSupportedPreviewSizes(), PREVIEW_PRESETS );
	}


	/**
	 * Every picture size, then each preset that resolves, the photo and 3840x2160 ones included.
	 */
	public static ArrayList<CameraMode> getCameraModes( Camera camera )
	{
		FREUtils.log( TAG, "getCameraModes()" );
		return camera == null ? new ArrayList<CameraMode>() : getModes( camera.getParameters().getSupportedPictureSizes(), CAMERA_PRESETS );
	}


	private static ArrayList<CameraMode> getModes( List<Camera.Size> sizes, String[] presets )
	{
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
		if (sizes != null)
		{
			for (Camera.Size s : sizes)
			{
				// A preset that resolves adds a second entry of an existing size, marked with its
				// preset name.
				modes.add( new CameraMode( s.width, s.height ) );
			}
			for (String preset : presets)
			{
				CameraMode cm = getPresetMode( preset, sizes );
				if (cm != null) modes.add( cm );
			}
		}
		return modes;
	}


	/**
	 * High and medium lie half and three tenths of the way from the smallest area to the
	 * largest; photo is the largest and low the smallest; the sized presets need an exact match.
	 * Returns null for an unknown preset or when nothing matches.
	 */
	public static CameraMode getPresetMode( String mode, List<Camera.Size> sizes )
	{
		// With no sizes, every preset is null.
		if (sizes == null || sizes.isEmpty()) return null;
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Camera.Size s : sizes)
		{
			int a = s.width * s.height;
			if (a < min) min = a;
			if (a > max) max = a;
		}
		// Example areas 76800 (320x240), 307200 (640x480) and 2073600 (1920x1080). Here high =
		// 76800 + 998400 = 1075200 and medium = 76800 + 599040 = 675840, and 640x480 is nearest to
		// both.
		int high   = min + (int) Math.floor( (max - min) * 0.5 );
		int medium = min + (int) Math.floor( (max - min) * 0.3 );

		CameraMode cm = null;
		if      (CameraMode.PRESET_PHOTO.equals( mode ))		cm = getNearestModeByArea( max, sizes );
		else if (CameraMode.PRESET_HIGH.equals( mode ))		cm = getNearestModeByArea( high, sizes );
		else if (CameraMode.PRESET_MEDIUM.equals( mode ))		cm = getNearestModeByArea( medium, sizes );
		else if (CameraMode.PRESET_LOW.equals( mode ))		cm = getNearestModeByArea( min, sizes );
		else if (CameraMode.PRESET_352x288.equals( mode ))	cm = getModeBySize( 352, 288, sizes );
		else if (CameraMode.PRESET_640x480.equals( mode ))	cm = getModeBySize( 640, 480, sizes );
		else if (CameraMode.PRESET_1280x720.equals( mode ))	cm = getModeBySize( 1280, 720, sizes );
		else if (CameraMode.PRESET_1920x1080.equals( mode ))	cm = getModeBySize( 1920, 1080, sizes );
		else if (CameraMode.PRESET_3840x2160.equals( mode ))	cm = getModeBySize( 3840, 2160, sizes );

		// Each call builds a new CameraMode, so setting the name changes no shared object.
		if (cm != null) cm.mode = mode;
		return cm;
	}


	/**
	 * mode must not be null. Null sizes throw here, and empty sizes give null.
	 */
	public static CameraMode getNearestMode( CameraMode mode, List<Camera.Size> sizes )
	{
		return getNearestModeByArea( mode.width * mode.height, sizes );
	}


	/**
	 * The first size of exactly w x h, or null.
	 */
	public static CameraMode getModeBySize( int w, int h, List<Camera.Size> sizes )
	{
		if (sizes != null)
		{
			for (Camera.Size s : sizes)
			{
				if (s.width == w && s.height == h) return new CameraMode( w, h );
			}
		}
		return null;
	}


	/**
	 * The size whose area is closest; on a tie the earlier one.
	 */
	private static CameraMode getNearestModeByArea( int area, List<Camera.Size> sizes )
	{
		CameraMode cm = null;
		// Starting at MAX_VALUE makes the first size always taken. The strict < keeps the earlier
		// size on a tie.
		int minDistance = Integer.MAX_VALUE;
		for (Camera.Size s : sizes)
		{
			int d = Math.abs( s.width * s.height - area );
			if (d < minDistance)
			{
				minDistance = d;
				cm = new CameraMode( s.width, s.height );
			}
		}
		return cm;
	}


	static public final String TAG = CameraLegacyModeUtils.class.getSimpleName();

}
