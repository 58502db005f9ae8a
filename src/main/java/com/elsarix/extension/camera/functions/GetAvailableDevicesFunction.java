/*
 * Native handler that lists camera devices as an array of plain objects. When ctx.v is true it
 * takes the controller's device list; otherwise it keeps an empty list, so the caller gets a
 * zero-length array. Each CameraDeviceInfo is copied property by property, and its preview and
 * capture mode lists become nested arrays built with CameraFREUtils.freModeFromMode.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraFREUtils;
import com.elsarix.extension.camera.controller.CameraDeviceInfo;
import com.elsarix.extension.camera.controller.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

public class GetAvailableDevicesFunction 
	implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREArray result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			ArrayList<CameraDeviceInfo> devices = new ArrayList<CameraDeviceInfo>();
			// When ctx.v is false, the empty list above stays in place, so the result is an empty
			// array rather than null.
			if (ctx.v) devices = ctx.controller().getAvailableDevices();
			
			// The array is sized in advance and filled by index i, so each element sits at the
			// same position as in the controller's list.
			result = FREArray.newArray( devices.size() );
			for (int i = 0; i < devices.size(); i++ )
			{	
				CameraDeviceInfo d = devices.get(i);
				
				// A new ActionScript Object is created for each device, and the property names set
				// on it are the ones the caller reads.
				FREObject deviceObject = FREObject.newObject( "Object", null );
				
				   deviceObject.setProperty("id",		   	  FREObject.newObject(d.id));
				   deviceObject.setProperty("name",            FREObject.newObject(d.name));
				   deviceObject.setProperty("position",        FREObject.newObject(d.position));
				   deviceObject.setProperty("orientation",     FREObject.newObject(d.orientation));
				   deviceObject.setProperty("hasTorch",        FREObject.newObject(d.hasTorch));
				   deviceObject.setProperty("hasFlash",        FREObject.newObject(d.hasFlash));
				   deviceObject.setProperty("horizontalViewAngle", FREObject.newObject(d.horizontalViewAngle));
				   deviceObject.setProperty("verticalViewAngle",   FREObject.newObject(d.verticalViewAngle));
				   
				   // Each mode keeps its position j, and an empty mode list gives an empty array.
				   FREArray previewModesObject = FREArray.newArray(d.previewModes.size());
				   for ( int j = 0; j < d.previewModes.size(); j++ )
				   {
					   CameraMode mode = d.previewModes.get(j);
					   previewModesObject.setObjectAt(j, CameraFREUtils.freModeFromMode(mode));
				   }
				   deviceObject.setProperty("previewModes",  previewModesObject);
				   
				   
				   FREArray cameraModesObject = FREArray.newArray(d.cameraModes.size());
				   for ( int j = 0; j < d.cameraModes.size(); j++ )
				   {
					   CameraMode mode = d.cameraModes.get(j);
					   cameraModesObject.setObjectAt(j, CameraFREUtils.freModeFromMode(mode));
				   }
				   deviceObject.setProperty("cameraModes",  cameraModesObject);

				
				
				result.setObjectAt(i, deviceObject);				
			}
			
		}
		catch (Exception e)
		{
			// The array is assigned before the loop, so if a later step throws, the array is
			// returned partly filled.
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
}
