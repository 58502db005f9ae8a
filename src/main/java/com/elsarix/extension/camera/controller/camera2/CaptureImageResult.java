/*
 * Holds one captured image: its encoded bytes in a buffer sized by allocateBytes, plus filename,
 * size and orientation, and a Bitmap decoded from those bytes on first request and then cached.
 * release drops the bytes, zeroes the numbers and recycles the bitmap so the object can be filled
 * again.
 */
package com.elsarix.extension.camera.controller.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CaptureImageResult
{

    private String      _filename;
    private int         _width;
    private int         _height;
    private int         _orientation;

    private int         _length;
    private byte[]      _bytes;

    private Bitmap      _bitmap;


    public CaptureImageResult()
    {

    }


    public void release()
    {
        _bytes = null;

        _width = 0;
        _height = 0;
        _orientation = 0;

        _length = 0;
        if (_bitmap != null)
        {
            // Recycling frees the pixel memory at once, so any holder of a Bitmap from getBitmap
            // must stop using it after release.
            _bitmap.recycle();
            _bitmap = null;
        }

    }



    public Bitmap getBitmap()
    {
        if (_bitmap == null)
        {
            // Decodes only the first _length bytes; a failed decode returns null and is not
            // cached, so the next call tries again. allocateBytes does not clear a cached bitmap,
            // so call release before reusing the object.
            _bitmap = BitmapFactory.decodeByteArray( _bytes, 0, _length );
        }
        return _bitmap;
    }


    public byte[] getBytes()
    {
        return _bytes;
    }

    public int   getBytesLength()
    {
        return _length;
    }

    public byte[] allocateBytes( int length )
    {
        _length = length;
        _bytes = null;
        _bytes = new byte[ _length ];

        return _bytes;
    }







    public void setFilename( String value )
    {
        _filename = value;
    }


    public void setWidth( int value )
    {
        _width = value;
    }


    public void setHeight( int value )
    {
        _height = value;
    }


    public void setOrientation( int value )
    {
        _orientation = value;
    }




    public String getFilename()
    {
        return _filename;
    }


    public int getWidth()
    {
        return _width;
    }


    public int getHeight()
    {
        return _height;
    }


    public int getOrientation()
    {
        return _orientation;
    }



}
