/*
 * Maps a camera's supported output sizes to CameraMode objects, using YUV_420_888 sizes for
 * preview and JPEG sizes for stills. The listing methods return every supported size followed by
 * each named preset that resolves on this device. The lookup methods resolve a requested mode,
 * sending named presets through getPresetMode. CUSTOM requests are matched to the nearest area by
 * the getValid methods and to an exact width and height by getPreviewMode and getCameraMode. Each
 * returns null when nothing fits.
 */
package com.elsarix.extension.camera.controller.camera2.utils;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2ModeUtils
{
	public static ArrayList<CameraMode> getPreviewModes( CameraCharacteristics characteristics )
	{
        FREUtils.log( TAG, "getPreviewModes()" );
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();

        StreamConfigurationMap map = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
	    // Each size becomes a mode, then resolved presets are appended, so one size can appear
	    // twice: once from the loop and once carrying the preset name set in getPresetMode.
	    Size[] sizes = map.getOutputSizes( ImageFormat.YUV_420_888 );
	    if (sizes != null)
	    {
            CameraMode cm;

            for (Size size : sizes)
            {
                cm = new CameraMode( size.getWidth(), size.getHeight() );
                modes.add( cm );
            }

            //
            //  PRESETS
            //
            cm = getPresetMode( CameraMode.PRESET_HIGH, sizes );
            // Presets the device cannot satisfy come back null and are left out.
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_MEDIUM, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_LOW, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_352x288, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_640x480, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1280x720, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1920x1080, sizes );
            if (cm != null) modes.add( cm );
        }

		return modes;
	}
		
	
	public static ArrayList<CameraMode> getCameraModes( CameraCharacteristics characteristics )
	{
        FREUtils.log( TAG, "getCameraModes()" );
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();

        StreamConfigurationMap map = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        // Stills use JPEG sizes and, unlike preview, also offer the PRESET_PHOTO and
        // PRESET_3840x2160 presets.
        Size[] sizes = map.getOutputSizes( ImageFormat.JPEG );
        if (sizes != null)
        {
            CameraMode cm;

            for (Size size : sizes)
            {
                cm = new CameraMode( size.getWidth(), size.getHeight() );
                modes.add( cm );
            }

            //
            //  PRESETS
            //
            cm = getPresetMode( CameraMode.PRESET_PHOTO, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_HIGH, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_MEDIUM, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_LOW, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_352x288, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_640x480, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1280x720, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1920x1080, sizes );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_3840x2160, sizes );
            if (cm != null) modes.add( cm );
        }

		return modes;
	}

	
	public static CameraMode getValidPreviewMode( CameraMode cm, CameraCharacteristics characteristics  )
	{
		CameraMode found = null;
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes( ImageFormat.YUV_420_888 );
		if (sizes != null)
		{
			// CUSTOM takes the listed size whose area is closest to the request rather than
			// requiring an exact match; getValidCameraMode below does the same over JPEG sizes.
			if (cm.mode.equals( CameraMode.CUSTOM ))
			{
				found = getNearestMode( cm, sizes );
			}
			else
			{
				found = getPresetMode( cm.mode, sizes );
			}
		}
		return found;
	}
	
	
	public static CameraMode getValidCameraMode( CameraMode cm, CameraCharacteristics characteristics  )
	{
		CameraMode found = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes( ImageFormat.JPEG );
		if (sizes != null)
		{
			if (cm.mode.equals( CameraMode.CUSTOM ))
			{
				found = getNearestMode( cm, sizes );
			}
			else
			{
				found = getPresetMode( cm.mode, sizes );
			}
		}
		return found;
	}
	
	
	public static CameraMode getPreviewMode( CameraMode mode, CameraCharacteristics characteristics )
	{
		CameraMode newChosen = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes( ImageFormat.YUV_420_888 );
	    if (sizes != null)
	    {
			// CUSTOM needs an exact width and height here: 1000x1000 on a device without that size
			// gives null, where getValidPreviewMode would return the closest area instead.
			if (mode.mode.equals( CameraMode.CUSTOM ))
			{
				newChosen = getModeBySize( mode.width, mode.height, sizes );
			}
			else
			{
				newChosen = getPresetMode( mode.mode, sizes );
			}
	    }
		return newChosen;
	}
	
	
	public static CameraMode getCameraMode( CameraMode mode, CameraCharacteristics characteristics )
	{
		CameraMode newChosen = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes( ImageFormat.JPEG );
	    if (sizes != null)
	    {
			if (mode.mode.equals( CameraMode.CUSTOM ))
			{
				newChosen = getModeBySize( mode.width, mode.height, sizes );
			}
			else
			{
				newChosen = getPresetMode( mode.mode, sizes );
			}
	    }
		return newChosen;
	}
	

	
	private static CameraMode getPresetMode( String mode, Size[] sizes )
	{
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Size size : sizes)
		{
			int a = size.getWidth() * size.getHeight();
			if (a < min) min = a;
			if (a > max) max = a;
		}
		
		CameraMode cm = null;		
		// Worked example: with areas 76800 (320x240), 307200 (640x480), 921600 (1280x720) and
		// 2073600 (1920x1080), high is 76800+998400=1075200 and medium is 76800+599040=675840, and
		// both resolve to 1280x720 by nearest area.
		int high   = min + (int)Math.floor( (max - min) * 0.5 );
		int medium = min + (int)Math.floor( (max - min) * 0.3 );
		
		// Area presets (photo, high, medium, low) pick the nearest listed size; fixed-size presets
		// need an exact match and give null otherwise, as does an unrecognised name.
		if 		(CameraMode.PRESET_PHOTO.equals(mode))		cm = getNearestModeByArea( max, sizes );
		else if (CameraMode.PRESET_HIGH.equals(mode))		cm = getNearestModeByArea( high, sizes );
		else if (CameraMode.PRESET_MEDIUM.equals(mode))		cm = getNearestModeByArea( medium, sizes );
		else if (CameraMode.PRESET_LOW.equals(mode))		cm = getNearestModeByArea( min, sizes );
		else if (CameraMode.PRESET_352x288.equals(mode))	cm = getModeBySize( 352, 288, sizes );
		else if (CameraMode.PRESET_640x480.equals(mode))	cm = getModeBySize( 640, 480, sizes );
		else if (CameraMode.PRESET_1280x720.equals(mode))	cm = getModeBySize( 1280, 720, sizes );
		else if (CameraMode.PRESET_1920x1080.equals(mode))	cm = getModeBySize( 1920, 1080, sizes );
		else if (CameraMode.PRESET_3840x2160.equals(mode))	cm = getModeBySize( 3840, 2160, sizes );
		
		// The preset name is written onto the returned mode, so callers can tell which preset
		// produced it.
		if (cm != null) cm.mode = mode;
		return cm;
	}
	
	
	public static CameraMode getNearestMode( CameraMode mode, Size[] sizes )
	{
		// Example: 1000x1000 asks for area 1000000, and between 1280x720 (921600) and 1920x1080
		// (2073600) the first wins at distance 78400.
		return getNearestModeByArea( mode.width * mode.height, sizes );
	}
	
	
	/**
	 * Returns the first size in array order with exactly this width and height, or null.
	 */
	private static CameraMode getModeBySize( int w, int h, Size[] sizes )
	{
		for (Size size : sizes)
		{
			if (size.getWidth() == w && size.getHeight() == h)
			{
				return new CameraMode( size.getWidth(), size.getHeight() );
			}
		}
		return null;
	}
	
	
	private static CameraMode getNearestModeByArea( int area, Size[] sizes )
	{
		CameraMode cm = null;
		int minDistance = Integer.MAX_VALUE;
		
		for (Size size : sizes)
		{
			// Strict less-than keeps the earlier size when two are equally close, so array order
			// breaks ties; an empty array leaves the result null.
			if (Math.abs( (size.getWidth() * size.getHeight()) - area) < minDistance)
			{
				minDistance = Math.abs( (size.getWidth() * size.getHeight()) - area);
				cm = new CameraMode( size.getWidth(), size.getHeight() );
			}
		}
		
		return cm;
	}
	
	
	static public final String TAG = Camera2ModeUtils.class.getSimpleName();
	
}
