/*
 * Passes an image capture request from the AIR runtime to a native camera device. It reads a
 * device id and an options object from the arguments, copies three option fields into a
 * CaptureImageRequest, and hands the request to the device found by that id. The call returns a
 * Boolean, which stays false when ctx.v is false or no device matches the id.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CaptureImageRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class CaptureImageFunction implements FREFunction
{
    @Override
    public FREObject call( final FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            Boolean success = false;

            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                CaptureImageRequest request = new CaptureImageRequest();
                // Each option is read by name from args[1], and these three fields are the only
                // parts of the options object that the request receives.
                request.saveToCameraRoll = args[1].getProperty( "saveToCameraRoll" ).getAsBool();
                request.format = args[1].getProperty( "format" ).getAsString();
                request.waitForAdjustments = args[1].getProperty( "waitForAdjustments" ).getAsBool();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    success = device.captureImage( request );
                }
            }

            result = FREObject.newObject( success );
        }
        catch ( Exception e )
        {
            // If reading the arguments or capturing throws, result is never assigned, so the
            // caller gets null rather than false.
            FREUtils.handleException( context, e );
        }
        return result;
    }
}
