/*
 * Drives the legacy camera API for the extension. It lists the cameras with their facing,
 * orientation, flash, torch, modes and view angles, and keeps at most one CameraDevice handler for
 * the connected camera. connect creates or reuses that handler and initialises it for the
 * requested camera; disconnect and dispose clear it, and both device getters return it.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.hardware.Camera;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.BaseCameraController;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

@SuppressWarnings( "deprecation" )
public class CameraLegacyController extends BaseCameraController implements ICameraController
	{
	
	
	public static final String TAG = CameraLegacyController.class.getSimpleName();
	
	
	public CameraLegacyController( IExtensionContext extensionContext ) 
	{
		super( extensionContext );
	}

	
	@Override
	public void dispose() 
	{
		// Only disposes the handler; disconnect also releases it before disposing.
		if ( _cameraDevice != null )
		{
			_cameraDevice.dispose();
			_cameraDevice = null;
		}		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Device Info
	//	
	
	
	@Override
	public ArrayList<CameraDeviceInfo> getAvailableDevices() 
	{
		FREUtils.log( TAG, "getAvailableDevices()" );
		
		ArrayList<CameraDeviceInfo> devices = new ArrayList<CameraDeviceInfo>();
		
		// Each camera index becomes one entry whose id is the index as a string, so connect can
		// parse it back.
		int numCameras = Camera.getNumberOfCameras();	
        for ( int i = 0; i < numCameras; i++ )
        {
        	
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo( i, cameraInfo );

            CameraDeviceInfo d = new CameraDeviceInfo();
            d.id 			= Integer.toString( i );
            d.name 			= "unknown";
            d.position 		= cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            d.orientation 	= cameraInfo.orientation;
            // Each camera is opened briefly to read its parameters. If opening or reading fails,
            // for instance while the camera is in use, the stack trace is printed and the entry is
            // still added with the fields set up to that point.
            try	{
                Camera cam = Camera.open( i );
                d.hasFlash = cam.getParameters().getSupportedFlashModes() != null;
                if ( d.hasFlash )
                {
                    // Torch is checked only when a flash mode list exists, since a null list means
                    // no flash.
                    d.hasTorch = cam.getParameters().getSupportedFlashModes().contains(  Camera.Parameters.FLASH_MODE_TORCH );
                }

                d.previewModes      = CameraLegacyModeUtils.getPreviewModes(cam);
                d.cameraModes       = CameraLegacyModeUtils.getCameraModes( cam);

				d.horizontalViewAngle = cam.getParameters().getHorizontalViewAngle();
				d.verticalViewAngle   = cam.getParameters().getVerticalViewAngle();

                cam.release();

            } catch ( Exception e ) {
            	e.printStackTrace();
            }

            devices.add( d );
        }

        return devices;
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Connection
	//
	
	
	@Override
	public boolean connect( String deviceId, CameraParameters options )
	{
		FREUtils.log( TAG, "connect( %s, [enableFrameBuffer=%b;width=%d;height=%d] )", deviceId, options.enableFrameBuffer, options.frameBufferWidth, options.frameBufferHeight );
		
		// An empty id gives -1, which CameraDevice receives as the face; any other id must parse
		// as an integer, or NumberFormatException escapes.
		int face = -1;
		if ( !deviceId.equals( "" ) )
		{
			face = Integer.parseInt( deviceId );
		}
		
		// The handler is created once and reused by later connects.
		if ( _cameraDevice == null )
		{
			FREUtils.log( TAG, "connect(): Creating the camera device handler" );
			_cameraDevice = new CameraDevice( _extContext.getActivity() );
		}
		
		if ( _cameraDevice.initialise( 
										face, 
										options.enableFrameBuffer, 
										options.previewMode, 
										options.cameraMode,
										options.prepareForCapture 
									  ) ) 
		{
			return true;
		}

		// A failed initialise drops the handler, so the next connect builds a new one and the
		// getters return null meanwhile.
		_cameraDevice = null;
		return false;
	}
	
	
	@Override
	public boolean disconnect() 
	{
		if ( _cameraDevice != null )
		{
			// Release comes before dispose; false is returned when nothing was connected.
			_cameraDevice.release();
			_cameraDevice.dispose();
			_cameraDevice = null;
			return true;
		}
		
		return false;
	}
	
	
	
	@Override
	public ICameraDevice getDevice( String deviceId )
	{
		// The id is ignored: only one camera is connected at a time.
		return _cameraDevice;
	}
	
	
	@Override
	public ICameraDevice getCurrentDevice()
	{
		return _cameraDevice;
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Internals
	//
	

	private CameraDevice _cameraDevice = null;
	
		
}
