package com.elsarix.extension.camera.util;

/**
 * Reads the orientation tag from the Exif block of a JPEG.
 */
public class Exif
{

	private static final int TAG_ORIENTATION = 0x0112;


	/**
	 * Returns the Exif orientation value (1 to 8, as android.media.ExifInterface names them), or
	 * 0 when the JPEG carries none.
	 */
	public static int getOrientation( byte[] jpeg )
	{
		if (jpeg == null || jpeg.length < 4 || (jpeg[ 0 ] & 0xff) != 0xFF || (jpeg[ 1 ] & 0xff) != 0xD8) return 0;

		// Scanning starts after the 2-byte start marker. Segments are FF, a marker byte, then a
		// big-endian length that counts itself but not the marker.
		int offset = 2;
		while (offset + 4 <= jpeg.length && (jpeg[ offset ] & 0xff) == 0xFF)
		{
			int marker = jpeg[ offset + 1 ] & 0xff;
			// Start of scan or end of image: no more headers follow.
			if (marker == 0xDA || marker == 0xD9) break;
			int length = read( jpeg, offset + 2, 2, false );
			// A length under 2 or past the array end stops the scan instead of reading out of
			// bounds.
			if (length < 2 || offset + 2 + length > jpeg.length) break;
			// APP1 holding "Exif\0\0" and then a TIFF header.
			if (marker == 0xE1 && length >= 8 && read( jpeg, offset + 4, 4, false ) == 0x45786966)
			{
				// The TIFF header sits 10 bytes past the segment's FF: 2 marker, 2 length and 6
				// identifier bytes. The length counts itself plus the identifier, so 8 is taken
				// from it.
				return readOrientation( jpeg, offset + 10, length - 8 );
			}
			offset += 2 + length;
		}
		return 0;
	}


	private static int readOrientation( byte[] jpeg, int tiff, int length )
	{
		if (length < 8) return 0;
		int order = read( jpeg, tiff, 2, false );
		if (order != 0x4949 && order != 0x4D4D) return 0;
		boolean little = order == 0x4949;

		int ifd = read( jpeg, tiff + 4, 4, little );
		// IFD offsets are relative to the TIFF header, and the first one cannot lie inside that
		// 8-byte header.
		if (ifd < 8 || ifd + 2 > length) return 0;
		int count = read( jpeg, tiff + ifd, 2, little );
		for (int i = 0; i < count; i++)
		{
			int entry = tiff + ifd + 2 + i * 12;
			if (entry + 12 > tiff + length) break;
			if (read( jpeg, entry, 2, little ) == TAG_ORIENTATION)
			{
				// The value is 8 bytes into the 12-byte entry, after tag, type and count. A SHORT
				// occupies its first 2 bytes.
				return read( jpeg, entry + 8, 2, little );
			}
		}
		return 0;
	}


	/**
	 * Unsigned bytes in either order; e.g. bytes 01 02 read little-endian give 0x0201. Callers
	 * bound the offsets.
	 */
	private static int read( byte[] bytes, int offset, int length, boolean littleEndian )
	{
		int value = 0;
		for (int i = 0; i < length; i++)
		{
			int b = bytes[ offset + (littleEndian ? length - 1 - i : i) ] & 0xff;
			value = (value << 8) | b;
		}
		return value;
	}

}
