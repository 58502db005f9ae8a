/*
 * Answers an extension call with whether the controller's current camera device is recording
 * video, returning false when ctx.v is false or no device is current.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class IsRecordingVideoFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            // Starts false so that a skipped device query still returns a Boolean object rather
            // than nothing.
            Boolean isRecordingVideo = false;

            CameraContext ctx = (CameraContext) context;
            if ( ctx.v )
            {
                String cameraId = args[0].getAsString();

                //
                // Get the current device

                ICameraDevice device = ctx.controller().getCurrentDevice();
                if ( device != null )
                {
                    isRecordingVideo = device.isRecordingVideo();
                }
            }

            //
            //  Return the result

            result = FREObject.newObject( isRecordingVideo );
        }
        catch( Exception e )
        {
            // When any step throws, FREUtils receives the error and the caller gets null instead
            // of a Boolean.
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
