package com.elsarix.extension.contacts.util;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

/**
 * Draws Android bitmaps into AIR BitmapData objects, as the camera extension does.
 */
public class FREImageUtils
{

	public static void drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData )
	{
		// Same clipping and pixel layout as the camera extension's version.
		com.elsarix.extension.camera.util.FREImageUtils.drawBitmapToBitmapData( bitmap, bitmapData );
	}

}
