// Stand-in for the Adobe AIR runtime's FREArray (com.adobe.fre): an ActionScript Array or Vector.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

/**
 * Elements sit in a list padded with nulls, and the Vector class name is ignored, unlike AIR,
 * which uses it as the element type.
 */
public class FREArray extends FREObject
{
    private final List<FREObject> _items = new ArrayList<>();
    private boolean _fixedLength = false;

    private FREArray( int numElements, boolean fixed )
    {
        super( null );
        setLength( numElements );
        _fixedLength = fixed;
    }

    public static FREArray newArray( int numElements )
    {
        return new FREArray( numElements, false );
    }

    /** A Vector of the given class; a fixed Vector cannot change its length. */
    public static FREArray newArray( String classname, int numElements, boolean fixed )
    {
        return new FREArray( numElements, fixed );
    }

    public long getLength()
    {
        return _items.size();
    }

    public void setLength( long length )
    {
        if (_fixedLength) throw new IllegalStateException( "fixed length" );
        while (_items.size() > length) _items.remove( _items.size() - 1 );
        while (_items.size() < length) _items.add( null );
    }

    @Override
    public String toString()
    {
        return _items.toString().replace( ", ", "," );
    }

    public FREObject getObjectAt( long index )
    {
        return _items.get( (int) index );
    }

    public void setObjectAt( long index, FREObject value )
    {
        if (index >= _items.size()) setLength( index + 1 );
        _items.set( (int) index, value );
    }
}
