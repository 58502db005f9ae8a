// Stand-in for the Adobe AIR runtime's FREObject (com.adobe.fre): an ActionScript value, holding a
// number, string, boolean or an object with named properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject
{
    private final Object _value;
    private final Map<String, FREObject> _properties = new LinkedHashMap<>();

    protected FREObject( Object value )
    {
        _value = value;
    }

    public static FREObject newObject( int value )        { return new FREObject( value ); }

    public static FREObject newObject( double value )     { return new FREObject( value ); }

    public static FREObject newObject( boolean value )    { return new FREObject( value ); }

    public static FREObject newObject( String value )     { return new FREObject( value ); }

    /** Creates an instance of an ActionScript class; only the dynamic "Object" class is known. */
    public static FREObject newObject( String className, FREObject[] constructorArgs )
    {
        // Only the dynamic Object class exists here; the runtime constructs any ActionScript class
        // by name.
        if (!"Object".equals( className )) throw new IllegalArgumentException( "no such class: " + className );
        return new FREObject( null );
    }

    public int getAsInt()
    {
        if (_value instanceof Number) return ((Number) _value).intValue();
        throw mismatch( "int" );
    }

    public double getAsDouble()
    {
        if (_value instanceof Number) return ((Number) _value).doubleValue();
        throw mismatch( "Number" );
    }

    public boolean getAsBool()
    {
        if (_value instanceof Boolean) return (Boolean) _value;
        throw mismatch( "Boolean" );
    }

    public String getAsString()
    {
        if (_value instanceof String) return (String) _value;
        throw mismatch( "String" );
    }

    /** Returns null for a property the object does not have. */
    public FREObject getProperty( String name )
    {
        return _properties.get( name );
    }

    public void setProperty( String name, FREObject value )
    {
        _properties.put( name, value );
    }

    /** The host's view of the value, as JSON. */
    @Override
    public String toString()
    {
        if (_value instanceof String) return org.json.JSONObject.quote( (String) _value );
        if (_value != null) return String.valueOf( _value );
        StringBuilder s = new StringBuilder( "{" );
        for (Map.Entry<String, FREObject> p : _properties.entrySet())
        {
            if (s.length() > 1) s.append( ',' );
            s.append( org.json.JSONObject.quote( p.getKey() ) ).append( ':' ).append( p.getValue() );
        }
        return s.append( '}' ).toString();
    }

    private IllegalStateException mismatch( String type )
    {
        // The runtime throws FRETypeMismatchException here; this stub throws
        // IllegalStateException.
        return new IllegalStateException( "type mismatch: " + _value + " is not a " + type );
    }
}
