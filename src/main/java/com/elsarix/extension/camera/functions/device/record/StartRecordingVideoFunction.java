/*
 * Starts video recording on the controller's current camera device for an extension call. The
 * arguments are copied into a CaptureVideoRequest, which is handed to the device, and the device's
 * boolean answer is returned. When ctx.v is false or no device is current, false is returned and
 * nothing records.
 */
package com.elsarix.extension.camera.functions.device.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CaptureVideoRequest;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class StartRecordingVideoFunction
        implements FREFunction
{
    public static String TAG = StartRecordingVideoFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;
        boolean success = false;

        try
        {
            CameraContext ctx = (CameraContext) context;

            if ( ctx.v )
            {
                // Arguments are positional: args[1] holds the output path and args[2] is an object
                // carrying width, height, format and saveToCameraRoll. All of them are read before
                // any device is looked up.
                String cameraId = args[0].getAsString();
                CaptureVideoRequest request = new CaptureVideoRequest();
                request.path = args[1].getAsString();
                request.width = args[2].getProperty( "width" ).getAsInt();
                request.height = args[2].getProperty( "height" ).getAsInt();
                request.format = args[2].getProperty( "format" ).getAsString();
                request.saveToCameraRoll = args[2].getProperty( "saveToCameraRoll" ).getAsBool();

                //
                // Get the current device

                ICameraDevice device = ctx.controller().getCurrentDevice();
                if ( device != null )
                {
                    success = device.startRecordingVideo( request );
                }
            }

            //
            //  Return the result

            result = FREObject.newObject( success );
        }
        catch( Exception e )
        {
            // On any exception the caller receives null, not false.
            FREUtils.handleException( context, e );
        }

        return result;
    }

}
