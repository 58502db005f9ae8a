/*
 * Stops video recording on the current camera device for an extension call and returns the
 * device's boolean result. It returns false when ctx.v is not set or no device is current.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class StopRecordingVideoFunction
        implements FREFunction
{
    public static String TAG = StopRecordingVideoFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            // This boxed false is returned unchanged when the device call is never reached.
            Boolean success = false;

            CameraContext ctx = (CameraContext) context;
            if ( ctx.v )
            {
                String cameraId = args[0].getAsString();

                //
                // Get the current device

                ICameraDevice device = ctx.controller().getCurrentDevice();
                if ( device != null )
                {
                    success = device.stopRecordingVideo();
                }
            }

            //
            //  Return the result

            result = FREObject.newObject( success );
        }
        catch( Exception e )
        {
            // Exceptions go to FREUtils, and the method then returns null rather than false.
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
