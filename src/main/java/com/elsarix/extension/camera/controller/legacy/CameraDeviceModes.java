/*
 * Holds the camera handed in by setCamera and matches requested modes against its supported
 * picture sizes through CameraLegacyModeUtils. setCameraMode applies the matched size to the
 * camera and records it in pictureWidth and pictureHeight, which CameraDevice.initialise also
 * writes. The preview-mode methods delegate to the picture-mode methods. Until a camera is set,
 * mode changes and support checks return false.
 */
package com.elsarix.extension.camera.controller.legacy;

import android.content.Context;
import android.hardware.Camera;

import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDeviceModes;
import com.elsarix.extension.camera.controller.legacy.utils.CameraLegacyModeUtils;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

public class CameraDeviceModes
    implements ICameraDeviceModes
{
    public final static String TAG = CameraDeviceModes.class.getSimpleName();


    /**
     * Null until setCamera is called, and reset to null when CameraDevice releases the camera.
     */
    private Camera _camera;

    public int pictureWidth = 0;
    public int pictureHeight = 0;

    public CameraDeviceModes( Context context ) {
    }

    public void setCamera( Camera camera ) {
        _camera = camera;
    }



    @Override
    public ArrayList<CameraMode> getPreviewModes() {
        FREUtils.log( TAG, "getPreviewModes()" );
        return CameraLegacyModeUtils.getPreviewModes( _camera );
    }

    @Override
    public ArrayList<CameraMode> getCameraModes() {
        FREUtils.log( TAG, "getCameraModes()" );
        return CameraLegacyModeUtils.getCameraModes( _camera );
    }

    @Override
    public boolean setCameraMode( CameraMode mode ) {
        boolean success = true;
        FREUtils.log( TAG, "setCameraMode( %s : (%dx%d) )", mode.mode, mode.width, mode.height );

        if ( _camera != null ) {
            CameraMode actualMode;
            // CUSTOM modes resolve to the nearest supported picture size; any other mode name
            // resolves as a preset.
            if ( CameraMode.CUSTOM.equals( mode.mode ) ) {
                actualMode = CameraLegacyModeUtils.getNearestMode( mode, _camera.getParameters().getSupportedPictureSizes() );
            } else {
                actualMode = CameraLegacyModeUtils.getPresetMode( mode.mode, _camera.getParameters().getSupportedPictureSizes() );
            }

            // An unresolved mode returns false and leaves both the camera parameters and the
            // recorded size unchanged.
            if ( actualMode != null ) {
                Camera.Parameters params = _camera.getParameters();
                params.setPictureSize( actualMode.width, actualMode.height );

                _camera.setParameters( params );
                // Recorded only after setParameters returns, so an exception there leaves the
                // previous size in place.
                pictureWidth = actualMode.width;
                pictureHeight = actualMode.height;
            } else {
                success = false;
            }

        } else {
            success = false;
        }

        return success;
    }

    @Override
    public boolean setPreviewMode( CameraMode mode ) {
        // Only the picture size is changed here; the camera's preview size is not touched.
        return setCameraMode( mode );
    }


    @Override
    public boolean isPreviewModeSupported( CameraMode mode ) {
        return isCameraModeSupported( mode );
    }

    @Override
    public boolean isCameraModeSupported( CameraMode mode ) {
        CameraMode modeCheck = null;

        if ( _camera != null ) {
            if ( CameraMode.CUSTOM.equals( mode.mode ) ) {
                modeCheck = CameraLegacyModeUtils.getModeBySize( mode.width, mode.height, _camera.getParameters().getSupportedPictureSizes() );
            } else {
                modeCheck = CameraLegacyModeUtils.getPresetMode( mode.mode, _camera.getParameters().getSupportedPictureSizes() );
            }
        }

        // With no camera set, modeCheck stays null, so every mode is reported unsupported.
        return modeCheck != null;
    }


}
