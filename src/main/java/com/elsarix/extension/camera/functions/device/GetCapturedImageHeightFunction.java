/*
 * Returns the height of the captured image on the device named by the first argument, as an int.
 * It gives 0 when ctx.v is false or no device matches the id, and null if reading the argument or
 * the device throws.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class GetCapturedImageHeightFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;

            // The same 0 is returned for an unmatched id as for a real zero height, so the caller
            // cannot tell the two cases apart.
            int height = 0;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    height = device.getCapturedImageHeight();
                }
            }

            result = FREObject.newObject( height );
        }
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
        return result;
    }
}
