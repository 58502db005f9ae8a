package com.elsarix.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point the runtime instantiates; keeps the latest context in a static so the controllers
 * can reach it.
 */
public class CameraExtension implements FREExtension
{

	public static String ID = "com.elsarix.Camera";

	/**
	 * Replaced by each createContext and cleared by dispose. Code that runs later, like
	 * SavePhotoTask, checks it for null.
	 */
	public static CameraContext context;


	@Override
	public FREContext createContext( String contextType )
	{
		context = new CameraContext();
		return context;
	}


	@Override
	public void dispose()
	{
		context = null;
	}


	@Override
	public void initialize()
	{
	}

}
