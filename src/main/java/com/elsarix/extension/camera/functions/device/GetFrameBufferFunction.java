/*
 * Copies a device's current frame into an ActionScript ByteArray supplied as the second argument.
 * The ByteArray is resized to the device's frame buffer length and then acquired. Its backing
 * buffer is rewound and set to little-endian order, filled by getFrameBytes, and released. The
 * call returns whether the copy succeeded, and errors go to FREUtils.handleException without the
 * context.
 */
package com.elsarix.extension.camera.functions.device;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.ICameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetFrameBufferFunction implements FREFunction
{
    @Override
    public FREObject call( final FREContext context, FREObject[] args )
    {
        FREObject result = null;
        try
        {
            CameraContext ctx = (CameraContext) context;

            boolean success = false;
            if (ctx.v)
            {
                String deviceId = args[0].getAsString();

                final ICameraDevice device = ctx.controller().getDevice( deviceId );

                if (device != null)
                {
                    int length = device.getFrameBufferLength();
                    try
                    {
                        FREByteArray destination = (FREByteArray) args[1];
                        // The resize happens before acquire because the AIR native API does not
                        // allow access to the ByteArray's properties while it is acquired; the
                        // buffer from getBytes then spans length bytes.
                        destination.setProperty( "length", FREObject.newObject(length) );

                        destination.acquire();
                        try
                        {
                            ByteBuffer bytes = destination.getBytes();

                            ((Buffer) bytes).position( 0 );
                            // Rewinding and setting the byte order make getFrameBytes write from
                            // offset 0 in little-endian order; position is called through Buffer
                            // so that it binds to the method Buffer declares.
                            bytes.order( ByteOrder.LITTLE_ENDIAN );

                            success = device.getFrameBytes( bytes );
                        }
                        finally
                        {
                            // Released even when getFrameBytes throws.
                            destination.release();
                        }
                    }
                    catch (Exception e)
                    {
                        // Handling the inner failure here keeps success false, so the call still
                        // returns a Boolean instead of null.
                        FREUtils.handleException( e );
                    }
                }
            }

            result = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            // Only failures outside the device branch, such as reading the id or a failing length
            // query, reach this handler, and result then stays null.
            FREUtils.handleException( e );
        }
        return result;
    }

}
