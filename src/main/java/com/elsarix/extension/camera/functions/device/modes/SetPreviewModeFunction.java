/*
 * Applies a preview mode to a device: the mode object is converted, the device is found by id, and
 * setPreviewMode's Boolean is returned. A result of false means ctx.v was false, the id matched
 * nothing, or the device reported failure; null means an exception was thrown.
 */
package com.elsarix.extension.camera.functions.device.modes;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class SetPreviewModeFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            boolean success = false;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                CameraMode mode = CameraFREUtils.modeFromFREObject( args[1] );

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    // The reply is whatever the device reports, and no check against
                    // getPreviewModes is made here first.
                    success = device.modes().setPreviewMode( mode );
                }
            }

            result = FREObject.newObject( success );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }
}
