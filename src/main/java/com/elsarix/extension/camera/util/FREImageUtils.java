package com.elsarix.extension.camera.util;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies Android bitmaps into AIR BitmapData objects, whose pixels are 32-bit ARGB words.
 */
public class FREImageUtils
{

	/**
	 * Draws the bitmap into the top left of the BitmapData; pixels outside either are left alone.
	 */
	public static void drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData )
	{
		// acquire must be paired with release even on failure, hence the finally.
		bitmapData.acquire();
		try
		{
			int width = Math.min( bitmap.getWidth(), bitmapData.getWidth() );
			int height = Math.min( bitmap.getHeight(), bitmapData.getHeight() );
			int stride = bitmapData.getLineStride32();
			// Each ARGB int is stored in little-endian byte order.
			ByteBuffer bits = bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN );
			int[] row = new int[ width ];
			for (int y = 0; y < height; y++)
			{
				bitmap.getPixels( row, 0, width, 0, y, width, 1 );
				for (int x = 0; x < width; x++)
				{
					// The stride counts 32-bit pixels, so the byte offset is multiplied by 4; e.g.
					// stride 320, pixel (2,1) is at byte 1288.
					bits.putInt( (y * stride + x) * 4, row[ x ] );
				}
			}
		}
		finally
		{
			bitmapData.release();
		}
	}


	public static FREBitmapData bitmapToFREBitmapData( Bitmap bitmap )
	{
		// Sized to the bitmap, so the whole image is copied.
		FREBitmapData bitmapData = FREBitmapData.newBitmapData( bitmap.getWidth(), bitmap.getHeight(), true, new Byte[] { 0, 0, 0, 0 } );
		drawBitmapToBitmapData( bitmap, bitmapData );
		return bitmapData;
	}

}
