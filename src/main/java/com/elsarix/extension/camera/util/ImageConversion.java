package com.elsarix.extension.camera.util;

/**
 * Pixel format conversions for the legacy camera's preview frames.
 */
public class ImageConversion
{

	/**
	 * Converts an NV21 frame (a width x height luma plane followed by interleaved V and U at half
	 * resolution) into 4 bytes a pixel in the order B, G, R, A, the same layout the Camera2
	 * preview gives the frame buffer.
	 */
	public static void YUV_NV21_TO_RGB( byte[] rgba, byte[] yuv, int width, int height )
	{
		final int frameSize = width * height;
		int out = 0;
		for (int j = 0; j < height; j++)
		{
			// Each chroma row serves two luma rows; e.g. with width 4, rows 2 and 3 both start at
			// frameSize + 4.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++)
			{
				int y = (0xff & yuv[ j * width + i ]) - 16;
				if (y < 0) y = 0;
				// One V,U pair covers two neighbouring pixels, so it is read on even columns only.
				if ((i & 1) == 0)
				{
					v = (0xff & yuv[ uvp++ ]) - 128;
					u = (0xff & yuv[ uvp++ ]) - 128;
				}

				// Fixed point scaled by 1024. Clamping to 262143 keeps each >> 10 result within 0
				// to 255; e.g. y 219 gives 261048 >> 10 = 254.
				int y1192 = 1192 * y;
				int r = clamp( y1192 + 1634 * v );
				int g = clamp( y1192 - 833 * v - 400 * u );
				int b = clamp( y1192 + 2066 * u );

				rgba[ out++ ] = (byte) (b >> 10);
				rgba[ out++ ] = (byte) (g >> 10);
				rgba[ out++ ] = (byte) (r >> 10);
				rgba[ out++ ] = (byte) 0xff;
			}
		}
	}


	private static int clamp( int value )
	{
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}

}
