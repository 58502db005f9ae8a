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
	/**
	 * Lists every YUV size first, then appends each preset that resolves, so one size can appear
	 * more than once under different mode names.
	 */
	public static ArrayList<CameraMode> getPreviewModes( CameraCharacteristics characteristics )
	{
        FREUtils.log( TAG, "getPreviewModes()" );
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();

        StreamConfigurationMap map = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
	    Size[] windows = map.getOutputSizes( ImageFormat.YUV_420_888 );
	    if (windows != null)
	    {
            CameraMode cm;

            for (Size w : windows)
            {
                cm = new CameraMode( w.getWidth(), w.getHeight() );
                modes.add( cm );
            }

            //
            //  PRESETS
            //
            cm = getPresetMode( CameraMode.PRESET_HIGH, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_MEDIUM, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_LOW, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_352x288, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_640x480, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1280x720, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1920x1080, windows );
            if (cm != null) modes.add( cm );
        }

		return modes;
	}
		
	
	/**
	 * Same as getPreviewModes but for JPEG sizes, with the photo and 3840x2160 presets added.
	 */
	public static ArrayList<CameraMode> getCameraModes( CameraCharacteristics characteristics )
	{
        FREUtils.log( TAG, "getCameraModes()" );
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();

        StreamConfigurationMap map = characteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        Size[] windows = map.getOutputSizes( ImageFormat.JPEG );
        if (windows != null)
        {
            CameraMode cm;

            for (Size w : windows)
            {
                cm = new CameraMode( w.getWidth(), w.getHeight() );
                modes.add( cm );
            }

            //
            //  PRESETS
            //
            cm = getPresetMode( CameraMode.PRESET_PHOTO, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_HIGH, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_MEDIUM, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_LOW, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_352x288, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_640x480, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1280x720, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_1920x1080, windows );
            if (cm != null) modes.add( cm );
            cm = getPresetMode( CameraMode.PRESET_3840x2160, windows );
            if (cm != null) modes.add( cm );
        }

		return modes;
	}

	
	public static CameraMode getValidPreviewMode( CameraMode cm, CameraCharacteristics characteristics  )
	{
		CameraMode found = null;
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		// Returns null when the device reports no YUV sizes or the preset cannot be matched.
		Size[] windows = map.getOutputSizes( ImageFormat.YUV_420_888 );
		if (windows != null)
		{
			// Custom modes fall back to the nearest area; getPreviewMode instead needs an exact
			// size.
			if (cm.mode.equals( CameraMode.CUSTOM ))
			{
				found = getNearestMode( cm, windows );
			}
			else
			{
				found = getPresetMode( cm.mode, windows );
			}
		}
		return found;
	}
	
	
	public static CameraMode getValidCameraMode( CameraMode cm, CameraCharacteristics characteristics  )
	{
		CameraMode found = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] windows = map.getOutputSizes( ImageFormat.JPEG );
		if (windows != null)
		{
			if (cm.mode.equals( CameraMode.CUSTOM ))
			{
				found = getNearestMode( cm, windows );
			}
			else
			{
				found = getPresetMode( cm.mode, windows );
			}
		}
		return found;
	}
	
	
	public static CameraMode getPreviewMode( CameraMode mode, CameraCharacteristics characteristics )
	{
		CameraMode newChosen = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] windows = map.getOutputSizes( ImageFormat.YUV_420_888 );
	    if (windows != null)
	    {
			// Custom sizes must match exactly here, otherwise null is returned.
			if (mode.mode.equals( CameraMode.CUSTOM ))
			{
				newChosen = getModeBySize( mode.width, mode.height, windows );
			}
			else
			{
				newChosen = getPresetMode( mode.mode, windows );
			}
	    }
		return newChosen;
	}
	
	
	public static CameraMode getCameraMode( CameraMode mode, CameraCharacteristics characteristics )
	{
		CameraMode newChosen = null;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] windows = map.getOutputSizes( ImageFormat.JPEG );
	    if (windows != null)
	    {
			if (mode.mode.equals( CameraMode.CUSTOM ))
			{
				newChosen = getModeBySize( mode.width, mode.height, windows );
			}
			else
			{
				newChosen = getPresetMode( mode.mode, windows );
			}
	    }
		return newChosen;
	}
	

	
	/**
	 * Presets are based on the spread of areas. For example, with min 76800 and max 2073600, high
	 * targets 1075200 and medium 676152.
	 */
	private static CameraMode getPresetMode( String mode, Size[] windows )
	{
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Size wnd : windows)
		{
			int a = wnd.getWidth() * wnd.getHeight();
			if (a < min) min = a;
			if (a > max) max = a;
		}
		
		CameraMode cm = null;		
		// floor truncates toward the smaller area, and the result is then matched to the nearest
		// available size.
		int high   = min + (int)Math.floor( (max - min) * 0.5 );
		int medium = min + (int)Math.floor( (max - min) * 0.3 );
		
		if 		(CameraMode.PRESET_PHOTO.equals(mode))		cm = getNearestModeByArea( max, windows );
		else if (CameraMode.PRESET_HIGH.equals(mode))		cm = getNearestModeByArea( high, windows );
		else if (CameraMode.PRESET_MEDIUM.equals(mode))		cm = getNearestModeByArea( medium, windows );
		else if (CameraMode.PRESET_LOW.equals(mode))		cm = getNearestModeByArea( min, windows );
		else if (CameraMode.PRESET_352x288.equals(mode))	cm = getModeBySize( 352, 288, windows );
		else if (CameraMode.PRESET_640x480.equals(mode))	cm = getModeBySize( 640, 480, windows );
		else if (CameraMode.PRESET_1280x720.equals(mode))	cm = getModeBySize( 1280, 720, windows );
		else if (CameraMode.PRESET_1920x1080.equals(mode))	cm = getModeBySize( 1920, 1080, windows );
		else if (CameraMode.PRESET_3840x2160.equals(mode))	cm = getModeBySize( 3840, 2160, windows );
		
		// The returned mode carries the preset name, so callers can tell presets apart from plain
		// sizes.
		if (cm != null) cm.mode = mode;
		return cm;
	}
	
	
	public static CameraMode getNearestMode( CameraMode mode, Size[] windows )
	{
		return getNearestModeByArea( mode.width * mode.height, windows );
	}
	
	
	/**
	 * Returns the first exact width and height match, or null.
	 */
	private static CameraMode getModeBySize( int w, int h, Size[] windows )
	{
		for (Size wnd : windows)
		{
			if (wnd.getWidth() == w && wnd.getHeight() == h)
			{
				return new CameraMode( wnd.getWidth(), wnd.getHeight() );
			}
		}
		return null;
	}
	
	
	/**
	 * Strictly less than, so on a tie the earlier size in the array wins; returns null only for an
	 * empty array.
	 */
	private static CameraMode getNearestModeByArea( int area, Size[] windows )
	{
		CameraMode cm = null;
		int minDistance = Integer.MAX_VALUE;
		
		for (Size wnd : windows)
		{
			if (Math.abs( (wnd.getWidth() * wnd.getHeight()) - area) < minDistance)
			{
				minDistance = Math.abs( (wnd.getWidth() * wnd.getHeight()) - area);
				cm = new CameraMode( wnd.getWidth(), wnd.getHeight() );
			}
		}
		
		return cm;
	}
	
	
	static public final String TAG = Camera2ModeUtils.class.getSimpleName();
	
}
