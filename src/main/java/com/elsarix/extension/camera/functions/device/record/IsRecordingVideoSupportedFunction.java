/*
 * Tells the extension caller whether the current camera device can record video, as a Boolean
 * FREObject. The answer falls back to false when ctx.v is not set or the controller has no current
 * device.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class IsRecordingVideoSupportedFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            // This default is what the caller receives whenever the device query is skipped.
            Boolean isRecordingVideoSupported = false;

            CameraContext ctx = (CameraContext) context;
            if ( ctx.v )
            {
                String cameraId = args[0].getAsString();

                //
                // Get the current device

                ICameraDevice device = ctx.controller().getCurrentDevice();
                if ( device != null )
                {
                    isRecordingVideoSupported = device.isRecordingVideoSupported();
                }
            }

            //
            //  Return the result

            result = FREObject.newObject( isRecordingVideoSupported );
        }
        catch( Exception e )
        {
            // Any failure, such as a missing first argument or a failed conversion, goes to
            // FREUtils, and null is returned.
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
