/*
 * Native handler that connects to a camera. It reads a device id from args[0] and an options
 * object from args[1], copies them into CameraParameters, and calls the controller's connect only
 * when ctx.v, set by VDKFunction, is true. The caller gets a Boolean, which is false when ctx.v is
 * false; on any exception handleException runs and null is returned.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.controller.CameraParameters;
import com.elsarix.extension.camera.util.FREUtils;

public class ConnectFunction
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			String deviceId = args[0].getAsString();
			CameraParameters options = new CameraParameters();
			
			// Every option is read before connect is called, so an exception while reading any of
			// them skips the connect.
			options.enableFrameBuffer = args[1].getProperty("enableFrameBuffer").getAsBool();
			options.prepareForCapture = args[1].getProperty("prepareForCapture").getAsBool();
			
			FREObject previewModeObject = args[1].getProperty("previewMode");
			// The preview and capture modes are each copied field by field from a nested object
			// that carries mode, type, width and height.
			options.previewMode = new CameraMode();
			options.previewMode.mode   = previewModeObject.getProperty("mode").getAsString();
			options.previewMode.type   = previewModeObject.getProperty("type").getAsString();
			options.previewMode.width  = previewModeObject.getProperty("width").getAsInt();
			options.previewMode.height = previewModeObject.getProperty("height").getAsInt();
			
			FREObject modeObject = args[1].getProperty("cameraMode");
			options.cameraMode = new CameraMode();
			options.cameraMode.mode   = modeObject.getProperty("mode").getAsString();
			options.cameraMode.type   = modeObject.getProperty("type").getAsString();
			options.cameraMode.width  = modeObject.getProperty("width").getAsInt();
			options.cameraMode.height = modeObject.getProperty("height").getAsInt();
		  
		  
			
			boolean success = false;
			// If ctx.v is false, the controller is never reached and success stays false.
			if (ctx.v) success = ctx.controller().connect( deviceId, options );
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
