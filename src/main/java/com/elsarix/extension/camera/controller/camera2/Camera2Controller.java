/*
 * Camera2 implementation of the controller: it turns each id from CameraManager into a
 * CameraDeviceInfo record and holds at most one connected Camera2Device. connect creates and
 * initialises that device only when none is held and disconnect releases it, so the two calls must
 * alternate. Both device getters hand back the held device, which is null before a successful
 * connect and after disconnect. Support and permission queries come from BaseCameraController.
 */
package com.elsarix.extension.camera.controller.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.SizeF;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.camera.controller.BaseCameraController;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.controller.ICameraController;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.controller.camera2.utils.Camera2ModeUtils;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class Camera2Controller extends BaseCameraController implements ICameraController
{

    public static final String  TAG             = Camera2Controller.class.getSimpleName();

    /**
     * The single connected device; null means disconnected.
     */
    private Camera2Device       _device         = null;




    public Camera2Controller( IExtensionContext extensionContext )
    {
        super( extensionContext );
    }




    /**
     * GET AVAILABLE DEVICES
     */

    @Override
    public ArrayList<CameraDeviceInfo> getAvailableDevices()
    {
        FREUtils.log( TAG, "getAvailableDevices()" );
        ArrayList<CameraDeviceInfo> devices = new ArrayList<CameraDeviceInfo>();

        try
        {
            CameraManager manager = (CameraManager) _extContext.getActivity().getSystemService( Context.CAMERA_SERVICE );
            String[] idList = manager.getCameraIdList();
            FREUtils.log( TAG, "getAvailableDevices(): %d", idList.length );

            for (int i = 0; i < idList.length; i++)
            {
                CameraDeviceInfo d  = new CameraDeviceInfo();
                d.id                = idList[ i ];
                // The display name is simply the camera id.
                d.name              = d.id;
                CameraCharacteristics characteristics =  manager.getCameraCharacteristics( d.id );

                // Unboxes the Integer characteristic; any facing value other than the three listed
                // becomes "unknown".
                switch (characteristics.get( CameraCharacteristics.LENS_FACING ))
                {
                    case CameraCharacteristics.LENS_FACING_FRONT:       d.position = "front";         break;
                    case CameraCharacteristics.LENS_FACING_BACK:        d.position = "back";          break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:    d.position = "external";      break;
                    default:                                            d.position = "unknown";       break;
                }
                // SENSOR_ORIENTATION is the clockwise rotation in degrees (0, 90, 180 or 270) that
                // turns the sensor image upright in the device's native orientation.
                d.orientation       = characteristics.get( CameraCharacteristics.SENSOR_ORIENTATION);
                d.hasFlash          = characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE);
                d.hasTorch          = characteristics.get( CameraCharacteristics.FLASH_INFO_AVAILABLE);
                d.previewModes      = Camera2ModeUtils.getPreviewModes( characteristics );
                d.cameraModes       = Camera2ModeUtils.getCameraModes( characteristics );

                float[] focalLengths = characteristics.get( CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS );
                SizeF size          = characteristics.get( CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE );
                float w             = size.getWidth();
                float h             = size.getHeight();

                // Pinhole field of view, 2·atan(size / (2·focal)), in radians using the first
                // listed focal length; a 4.8 mm wide sensor behind a 4.0 mm lens gives 2·atan(0.6)
                // ≈ 1.08 rad.
                d.horizontalViewAngle = (float) (2.0 * Math.atan( ( w / (focalLengths[ 0 ] * 2) ) ));
                d.verticalViewAngle   = (float) (2.0 * Math.atan( ( h / (focalLengths[ 0 ] * 2) ) ));

                /**
                 * Determine if it is legacy support (Camera2 constant = 2)
                 */

                int support         = characteristics.get( CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL );
                // The hardware level is only logged and does not change the record returned.
                if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                {
                    FREUtils.log( TAG, "Camera " + d.id + " has LEGACY Camera2 support" );
                }
                else if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                {
                    FREUtils.log( TAG, "Camera " + d.id + " has LIMITED Camera2 support" );
                }
                else if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                {
                    FREUtils.log( TAG, "Camera " + d.id + " has FULL Camera2 support" );
                }
                else
                {
                    FREUtils.log( TAG, "Camera " + d.id + " has unknown Camera2 support?!" );
                }

                // Add the device to the list which will be returned to the caller
                devices.add( d );
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a CameraAccessException or a null characteristic failing to
            // unbox, is logged and ends the scan, so the caller gets the devices gathered before
            // it.
            FREUtils.handleException( e );
        }

        return devices;
    }




    /**
     * CONNECTION
     */

    @Override
    public boolean connect( String device_id, CameraParameters parameters )
    {
        FREUtils.log( TAG, "connect( %s, [] )", device_id );

        boolean success = false;
        // A second connect while a device is held returns false and leaves the existing device
        // untouched.
        if (_device == null)
        {
            _device = new Camera2Device( _extContext );
            success = _device.initialise( device_id, parameters );
            if (!success)
            {
                // Dropping the failed device lets a later connect start again from scratch.
                _device = null;
            }
        }
        return success;
    }



    @Override
    public boolean disconnect()
    {
        FREUtils.log( TAG, "disconnect()" );

        boolean success = false;
        if (_device != null)
        {
            _device.release();
            _device = null;
            // True only when there was a device to release; a second disconnect returns false.
            success = true;
        }
        return success;
    }



    /**
     * Returns the held device whatever id is passed, or null when not connected.
     */
    @Override
    public ICameraDevice getDevice( String id )
    {
        // TODO check the id
        return _device;
    }



    /**
     * Must connect!
     */
    @Override
    public ICameraDevice getCurrentDevice()
    {
        // Null until connect succeeds and again after disconnect.
        return _device;
    }


}
