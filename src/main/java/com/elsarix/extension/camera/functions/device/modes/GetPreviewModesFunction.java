/*
 * Lists the preview modes a device supports as an ActionScript Array. Each entry is converted by
 * CameraFREUtils.freModeFromMode, in the order the device returns the modes. An unknown device id
 * gives an empty Array. When ctx.v is false, or when the array cannot be created, the result is
 * null.
 */
package com.elsarix.extension.camera.functions.device.modes;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

public class GetPreviewModesFunction implements FREFunction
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
                    ArrayList<CameraMode> modes = device.modes().getPreviewModes();
                    // The array is created at its final length so each mode goes to its own index;
                    // for example, two modes fill slots 0 and 1.
                    result = FREArray.newArray( modes.size() );
                    for ( int i = 0; i < modes.size(); i++ )
                    {
                        FREObject modeObject = CameraFREUtils.freModeFromMode(modes.get(i));
                        ((FREArray) result).setObjectAt(i, modeObject);
                    }
                }
                else
                {
                    // An empty array is returned rather than null, so an unknown id looks the same
                    // as a device with no preview modes.
                    result = FREArray.newArray( 0 );
                }
            }
        }
        catch (Exception e)
        {
            // If a conversion throws mid-loop, result still points at the partly filled array, and
            // that array is what gets returned.
            FREUtils.handleException( context, e );
        }

        return result;
    }
}
