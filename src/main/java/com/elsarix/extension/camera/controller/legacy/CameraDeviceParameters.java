/*
 * Answers which flash, torch, focus, white balance and exposure modes a camera supports, and
 * applies such modes and focus or metering points, through the legacy Camera parameters API.
 * Extension mode names are first mapped to platform values by CameraHelper. The support checks use
 * the camera passed to setCamera when the device index is -1 and that camera is set; otherwise
 * they open a camera through CameraDevice, read its parameters and release it. The setters act
 * only on that connected camera: each reads the parameters, changes them and writes them back, and
 * returns false if no camera is set or anything throws.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.Build;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.controller.ICameraDeviceParameters;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings( "deprecation" )
public class CameraDeviceParameters implements ICameraDeviceParameters
{
	
	public static final String TAG = CameraDeviceParameters.class.getSimpleName();
	
	/**
	 * The context is kept for package manager feature checks; no camera is attached until
	 * setCamera is called.
	 */
	public CameraDeviceParameters( Context ctx )
	{
		_context = ctx;
	}
	
	
	/**
	 * Attaches the open camera that the setters change and the -1 checks read; passing null
	 * detaches it, so every setter then returns false.
	 */
	public void setCamera( Camera camera )
	{
		_camera = camera;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Support
	//
	
	
	@Override
	public boolean isFlashSupported() 
	{
		// -1 stands for the connected camera rather than a camera index.
		return isFlashSupported( -1 );
	}
	/**
	 * The system flash feature gates everything. With the connected camera, any flash mode list
	 * counts as flash; a given index must list the on mode. A camera that cannot be opened counts
	 * as having no flash.
	 */
	public Boolean isFlashSupported( int device ) 
	{
		boolean hasFlash = _context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH );

        if (hasFlash) {
            if (device == -1) {
                // Without a connected camera the system feature alone decides
                if (_camera != null) {
                    List<String> modes = _camera.getParameters().getSupportedFlashModes();
                    hasFlash = modes != null;
                }


            } else {
                Camera cam = CameraDevice.openCamera(device);
                if (cam != null) {
                    List<String> modes = cam.getParameters().getSupportedFlashModes();
                    cam.release();
                    hasFlash = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    hasFlash = false;
                }
            }
        }
		return hasFlash;
	}
	
	
	@Override
	public boolean isTorchSupported() 
	{
		return isTorchSupported( -1 );
	}
	/**
	 * Unlike the flash check, index -1 without a connected camera still opens one through
	 * CameraDevice to read its modes; in every path the torch mode must be listed.
	 */
	public Boolean isTorchSupported( int device ) 
	{
		boolean supported = _context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH );
		if (supported) {
            List<String> modes = null;
            if (device == -1) {
                if (_camera != null)
                    modes = _camera.getParameters().getSupportedFlashModes();
                else {
                    Camera cam = CameraDevice.openCamera(-1);
                    if (cam != null) {
                        modes = cam.getParameters().getSupportedFlashModes();
                        cam.release();
                    }
                }
            } else {

                Camera cam = CameraDevice.openCamera(device);
                if (cam != null) {
                    modes = cam.getParameters().getSupportedFlashModes();
                    cam.release();
                }

            }
            supported = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        }
		return supported;
	}
	
	
	@Override
	public boolean isFocusSupported( String mode ) 
	{
		// The extension name is mapped first, so the locked name is tested as the platform fixed
		// focus mode.
		return isFocusSupported( CameraHelper.GetFocusModeFromMode(mode), -1 );
	}
	/**
	 * Takes a platform focus mode, not an extension name; a camera that cannot be opened, or that
	 * lists no modes, gives false.
	 */
	public Boolean isFocusSupported( String mode, int device ) 
	{
		List<String> modes = null;
		
		if ( device == -1 )
		{
			if ( _camera != null )
			{
				modes = _camera.getParameters().getSupportedFocusModes();
			}
			else
			{
				Camera cam = CameraDevice.openCamera();
				if ( cam != null )
				{
					modes = cam.getParameters().getSupportedFocusModes();
					cam.release();
				}
			}
		}
		else
		{
			
			Camera cam = CameraDevice.openCamera( device );
			if ( cam != null )
			{
				modes = cam.getParameters().getSupportedFocusModes();
				cam.release();
			}
			
		}
		return modes != null && modes.contains(  mode );
	}
	
	
	@Override
	public boolean isWhiteBalanceSupported( String mode ) 
	{
		// The locked mode is no platform white balance: it is supported where the connected camera
		// can lock auto white balance.
		if ( "white:balance:mode:locked".equals( mode ) )
		{
			return _camera != null && _camera.getParameters().isAutoWhiteBalanceLockSupported();
		}
		// Other names are mapped first: auto and continuous both become the platform auto value,
		// and a name the mapping does not know becomes an empty string before the lookup.
		return isWhiteBalanceSupported( CameraHelper.GetWhiteBalanceModeFromMode(mode), -1 );
	}
	/**
	 * Takes a platform white balance value and follows the same lookup as the focus check.
	 */
	public Boolean isWhiteBalanceSupported( String mode, int device ) 
	{
		List<String> modes = null;
		
		if ( device == -1 )
		{
			if ( _camera != null )
			{
				modes = _camera.getParameters().getSupportedWhiteBalance();
			}
			else
			{
				Camera cam = CameraDevice.openCamera();
				if ( cam != null )
				{
					modes = cam.getParameters().getSupportedWhiteBalance();
					cam.release();
				}
			}			
		}
		else
		{
			
			Camera cam = CameraDevice.openCamera( device );
			if ( cam != null )
			{
				modes = cam.getParameters().getSupportedWhiteBalance();
				cam.release();
			}
			
		}
		return modes != null && modes.contains(  mode );
	}

	
	@Override
	public boolean isExposureSupported( String mode ) 
	{
		// The exposure mapping returns the name unchanged, so the extension names are compared
		// below.
		return isExposureSupported( CameraHelper.GetExposureModeFromMode(mode), -1 );
	}
	/**
	 * Only two names are known. Auto is always supported without touching a camera; locked asks
	 * the camera whether auto exposure can be locked; anything else is unsupported.
	 */
	public Boolean isExposureSupported( String mode, int device )
	{
		Boolean isSupported = false;
		if ( "exposure:mode:locked".equals( mode) )
		{
			if ( device == -1 )
			{
				if (_camera != null)
				{
					isSupported = _camera.getParameters().isAutoExposureLockSupported();
				}
				else
				{
					Camera cam = CameraDevice.openCamera();
					if (cam != null)
					{
						isSupported = cam.getParameters().isAutoExposureLockSupported();
						cam.release();
					}
				}
			}
			else
			{

				Camera cam = CameraDevice.openCamera(device);
				if (cam != null) {
					isSupported = cam.getParameters().isAutoExposureLockSupported();
					cam.release();
				}
			}
		}
		else if ( "exposure:mode:auto".equals( mode ) )
		{
			isSupported = true;
		}
        else
        {
        	isSupported = false;
        }
		return isSupported;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Functional parameters
	//
	
	
	@Override
	public boolean setFlashMode( String mode ) 
	{
		// Returns true once the parameters are written; a rejected mode or any other exception is
		// swallowed and yields false.
		try 
		{
			if ( _camera != null )
			{
				Parameters params = _camera.getParameters();			
				
				params.setFlashMode( mode );
				_camera.setParameters( params );
				
				// Workaround for the GT-P1000 model
				if ( Build.MODEL.equals( "GT-P1000" ) )
				{
					_camera.startPreview();
					_camera.autoFocus((CameraDevice)CameraExtension.context.controller().getCurrentDevice());
				}
                return true;
			}					
		}
		catch ( Exception e )
		{
			
		}		
		return false;
	}
	
	
	@Override
	public boolean setFocusMode( String focusMode ) 
	{
		// Mapped outside the try, so a null name throws out of this method instead of returning
		// false.
		String mode = CameraHelper.GetFocusModeFromMode( focusMode );
		try 
		{
			if ( _camera != null )
			{
				Parameters params = _camera.getParameters();		
				
				List<String> supportedFocusModes = params.getSupportedFocusModes();
				// Only a listed mode is applied; otherwise nothing changes and false is returned.
				if ( supportedFocusModes.contains( mode ) )
				{
					params.setFocusMode( mode );
					_camera.setParameters( params );
					
					// Focus is triggered on the controller's current device right after the new
					// mode is written.
					CameraDevice d = (CameraDevice)CameraExtension.context.controller().getCurrentDevice();
					d.autoFocus();
                    return true;
				}
			}					
		}
		catch ( Exception e )
		{
			
		}		
		return false;
	}
	
		
	@Override
	public boolean setWhiteBalanceMode( String wbMode ) 
	{
		String mode = CameraHelper.GetWhiteBalanceModeFromMode( wbMode );		
		try 
		{
			if ( _camera != null )
			{
				Parameters params = _camera.getParameters();
				
				// The locked name turns on the auto white balance lock and leaves the balance mode
				// as it is; any other mode first releases the lock. True is returned even where
				// the lock is unsupported and nothing changed.
				if ( "white:balance:mode:locked".equals( mode ) )
				{
					if ( params.isAutoWhiteBalanceLockSupported() )
					{
						params.setAutoWhiteBalanceLock( true );
					}
				}
				else
				{
					if ( params.isAutoWhiteBalanceLockSupported() )
					{
						params.setAutoWhiteBalanceLock( false );
					}
					params.setWhiteBalance( mode );
				}

				_camera.setParameters( params );
                return true;
			}
		}
		catch ( Exception e )
		{
		}
		return false;
	}
	
	
	
	@Override
	public boolean setExposureMode( String exposureMode ) 
	{
		String mode = CameraHelper.GetExposureModeFromMode( exposureMode );
		try
		{
			if ( _camera != null )
			{
				Parameters params = _camera.getParameters();
				
				// No exposure mode is set here. Locked turns on the auto exposure lock, and every
				// other name only turns it off, in both cases only where the lock is supported.
				if ( "exposure:mode:locked".equals( mode ) )
				{
					if ( params.isAutoExposureLockSupported() )
					{
						params.setAutoExposureLock( true );
					}
				}
				else
				{
					if ( params.isAutoExposureLockSupported() )
					{
						params.setAutoExposureLock( false );
					}
				}
				
				_camera.setParameters( params );
                return true;
			}					
		}
		catch ( Exception e )
		{
		}		
		return false;
	}
	
		
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean setFocusPoint( double x, double y ) 
	{
		try 
		{
			// Focus areas need API level 14; on older versions, or without a connected camera,
			// false is returned.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _camera != null ) 
			{ 
		    	Parameters params = _camera.getParameters();
		    	int maxFocusAreas = params.getMaxNumFocusAreas();
		    	// A camera reporting zero focus areas cannot take one, so the point is not
		    	// applied.
		    	if ( maxFocusAreas > 0 )
		    	{ 
				    List<Area> focusAreas = new ArrayList<Area>();
				    // A single area of weight 1 replaces any earlier focus areas.
				    focusAreas.add( new Area( centredArea( x, y ), 1 ) ); 
				    
				    params.setFocusAreas( focusAreas );
				    _camera.setParameters( params );
                    return true;
		    	}
			}
		} 
		catch ( Exception e )
		{
		}
		return false;
	}
	
		
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean setExposurePoint( double x, double y ) 
	{
		try 
		{
			// Unlike the focus point, the metering area count is not checked first; any exception
			// from setParameters yields false.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && _camera != null ) 
			{ 
		    	Parameters params = _camera.getParameters();
				List<Area> meteringAreas = new ArrayList<Area>();
				meteringAreas.add( new Area( centredArea( x, y ), 1 ) );
				
				params.setMeteringAreas( meteringAreas );
				
			    _camera.setParameters( params );
                return true;
			}
		} 
		catch ( Exception e )
		{
		}
		return false;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Internal
	//
	
	/**
	 * The focus and metering area: 100 by 100, centred on the point and kept inside the camera's
	 * -1000 to 1000 area space; x=10, y=20 gives the rectangle -40,-30 to 60,70.
	 */
	private static Rect centredArea( double x, double y )
	{
		// Clamping to 900 keeps the 100-wide box within 1000: x=990 gives 940, clamped to 900, so
		// the box spans 900 to 1000; x=-2000 gives -1000 to -900.
		int left = Math.max( -1000, Math.min( 900, (int)x - 50 ) );
		int top = Math.max( -1000, Math.min( 900, (int)y - 50 ) );
		return new Rect( left, top, left + 100, top + 100 );
	}
	
		
	private Context _context;
	/**
	 * Null until setCamera; the checks with index -1 read it, and all setters require it.
	 */
	private Camera _camera;
	
}
