/*
 * Keeps the latest converted preview frame in one byte array that a writer replaces and readers
 * copy out, both under the object's lock, so no copy sees a half-written frame; put reallocates
 * only when the frame length changes.
 */
package com.elsarix.extension.camera.controller.camera2.preview.imagereader;

import java.nio.ByteBuffer;

public class FrameBuffer
{
    public int getFrameBufferLength()
    {
        return _frameDataSize;
    }


    /**
     * Returns false and leaves the buffer untouched until the first put; the buffer must have at
     * least getFrameBufferLength() bytes remaining.
     */
    public boolean getFrameBytes( ByteBuffer buffer )
    {
        boolean frameAvailable = false;
        synchronized (this)
        {
            if (_frameData != null)
            {
                frameAvailable = true;
                buffer.put( _frameData,
                            0,
                            _frameDataSize );
            }
        }
        return frameAvailable;
    }


    public void put( byte[] argb )
    {
        synchronized (this)
        {
            if (_frameDataSize != argb.length)
            {
                _frameDataSize = argb.length;
                _frameData = new byte[_frameDataSize];
            }
            System.arraycopy( argb, 0, _frameData, 0, _frameDataSize );
        }
    }

    // PRIVATE VARS

    private byte[] _frameData;

    private int _frameDataSize = 0;
}
