// Stand-in for the Adobe AIR runtime's FREByteArray (com.adobe.fre): an ActionScript ByteArray.
// Setting its "length" property resizes it; its bytes are reachable between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject
{
    private byte[] _bytes = new byte[0];
    private boolean _acquired = false;

    private FREByteArray()
    {
        super( null );
    }

    public static FREByteArray newByteArray()
    {
        return new FREByteArray();
    }

    @Override
    public void setProperty( String name, FREObject value )
    {
        if ("length".equals( name )) _bytes = Arrays.copyOf( _bytes, value.getAsInt() );
        else super.setProperty( name, value );
    }

    @Override
    public FREObject getProperty( String name )
    {
        return "length".equals( name ) ? FREObject.newObject( _bytes.length ) : super.getProperty( name );
    }

    @Override
    public String toString()
    {
        return "\"ByteArray(" + _bytes.length + ")\"";
    }

    public void acquire()
    {
        _acquired = true;
    }

    public ByteBuffer getBytes()
    {
        if (!_acquired) throw new IllegalStateException( "not acquired" );
        return ByteBuffer.wrap( _bytes );
    }

    public void release()
    {
        _acquired = false;
    }
}
