/*
 * Returns the orientation value of the captured image on the device named by the first argument,
 * as an int. It gives 0 when ctx.v is false or no device matches the id, and null if reading the
 * argument or the device throws.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class GetCapturedImageOrientationFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;

            // This default is indistinguishable from a device that itself reports orientation 0.
            int orientation = 0;

            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    orientation = device.getCapturedImageOrientation();
                }
            }

            result = FREObject.newObject( orientation );
        }
        catch ( Exception e )
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }
}
