/*
 * Draws a device's captured image into a BitmapData passed in by the caller, then releases the
 * image on the device. It returns true only when a device matched the id, that device had a
 * captured image, and the drawing finished. Otherwise it returns false, or null if anything
 * throws.
 */
package com.elsarix.extension.camera.functions.device;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREImageUtils;
import com.elsarix.extension.camera.util.FREUtils;

public class GetCapturedImageFunction implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        boolean success = false;
        try
        {
            CameraContext ctx = (CameraContext) context;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );
                if (device != null)
                {
                    // A null bitmap means there is nothing to draw, so success stays false and
                    // nothing is released.
                    Bitmap b = device.getCapturedImage();
                    if (b != null)
                    {
                        // args[1] must be a BitmapData; any other type makes the cast throw, and
                        // the call returns null.
                        FREImageUtils.drawBitmapToBitmapData( b, (FREBitmapData) args[1] );

                        // The release comes only after the draw has completed, so a draw that
                        // throws skips it.
                        device.releaseCapturedImage();

                        success = true;
                    }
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
