/*
 * Asks a device whether it supports a given preview mode, after converting the second argument
 * with CameraFREUtils.modeFromFREObject. It returns false when ctx.v is false or no device matches
 * the id, and null if the conversion or the query throws.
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

public class IsPreviewModeSupportedFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;

            boolean isModeSupported = false;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();
                // The mode is converted before the device lookup, so a malformed mode object
                // throws and yields null even when the id is unknown.
                CameraMode mode = CameraFREUtils.modeFromFREObject( args[1] );

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    isModeSupported = device.modes().isPreviewModeSupported(mode);
                }
            }

            result = FREObject.newObject( isModeSupported );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }
}
