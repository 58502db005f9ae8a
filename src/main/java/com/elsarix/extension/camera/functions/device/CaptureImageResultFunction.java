/*
 * Packs a device's captured image into a generic ActionScript Object with orientation, width,
 * height and data properties, then calls releaseCapturedImage on the device. It returns null when
 * ctx.v is false, when no device matches the id, or when any step throws.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREImageUtils;
import com.elsarix.extension.camera.util.FREUtils;

public class CaptureImageResultFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    // Creates an empty Object, and the four properties are attached to it one at a
                    // time.
                    result = FREObject.newObject( "Object", null );

                    result.setProperty( "orientation", FREObject.newObject(device.getCapturedImageOrientation()) );
                    result.setProperty( "width", FREObject.newObject(device.getCapturedImageWidth()) );
                    result.setProperty( "height", FREObject.newObject(device.getCapturedImageHeight()) );
                    // Every read from the device, this bitmap conversion included, happens before
                    // the releaseCapturedImage call below.
                    result.setProperty( "data", FREImageUtils.bitmapToFREBitmapData(device.getCapturedImage()) );

                    // This is reached only when all four properties were set without throwing; an
                    // exception skips the release here.
                    device.releaseCapturedImage();
                }
            }
        }
        catch (Exception e)
        {
            // A partly built result is not returned as if it were valid.
            FREUtils.handleException(context, e);
            result = null;
        }
        return result;
    }
}
