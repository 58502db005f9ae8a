// Stand-in for the Adobe AIR runtime's FREBitmapData (com.adobe.fre): an ActionScript BitmapData,
// 32-bit pixels (0xAARRGGBB, stored little-endian) in rows of getLineStride32() pixels, reachable
// between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixels sit in a heap buffer whose rows are exactly width pixels long, so getLineStride32 equals
 * the width, where AIR may report a wider stride.
 */
public class FREBitmapData extends FREObject
{
    private final int _width;
    private final int _height;
    private final ByteBuffer _bits;
    private boolean _acquired = false;

    private FREBitmapData( int width, int height, int fill )
    {
        super( null );
        _width = width;
        _height = height;
        _bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
        for (int i = 0; i < width * height; i++) _bits.putInt( i * 4, fill );
    }

    /** fillColor holds the ARGB bytes, alpha first. */
    public static FREBitmapData newBitmapData( int width, int height, boolean transparent, Byte[] fillColor )
    {
        int fill = 0;
        for (Byte b : fillColor) fill = (fill << 8) | (b & 0xFF);
        if (!transparent) fill |= 0xFF000000;
        return new FREBitmapData( width, height, fill );
    }

    public void acquire()
    {
        _acquired = true;
    }

    public void release()
    {
        _acquired = false;
    }

    public int getWidth()
    {
        checkAcquired();
        return _width;
    }

    public int getHeight()
    {
        checkAcquired();
        return _height;
    }

    public int getLineStride32()
    {
        checkAcquired();
        return _width;
    }

    public ByteBuffer getBits()
    {
        checkAcquired();
        return _bits.duplicate().order( ByteOrder.LITTLE_ENDIAN );
    }

    @Override
    public String toString()
    {
        return "\"BitmapData(" + _width + "x" + _height + ")\"";
    }

    private void checkAcquired()
    {
        if (!_acquired) throw new IllegalStateException( "not acquired" );
    }
}
