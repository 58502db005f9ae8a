// The AIR runtime's part, played on Robolectric: it loads an FREExtension, creates its context,
// hands the context its activity, calls functions by name and keeps every status event in order.
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All calls and looper idling happen on the test thread. Only events may arrive from other
 * threads.
 */
public class Host
{
    public final Activity activity;
    public final FREExtension extension;
    public final FREContext context;
    public final Map<String, FREFunction> functions;
    /** Each event as { code, level }, in the order dispatched. */
    public final List<String[]> events = Collections.synchronizedList( new ArrayList<String[]>() );

    public Host( Activity activity, FREExtension extension )
    {
        this.activity = activity;
        this.extension = extension;
        // initialize comes before createContext, and the context type is always the empty string.
        extension.initialize();
        context = extension.createContext( "" );
        context.attach( activity, ( code, level ) -> events.add( new String[] { code, level } ) );
        functions = context.getFunctions();
    }

    public Host( Activity activity, String extensionClass ) throws ReflectiveOperationException
    {
        // The class needs a no-argument constructor that newInstance can reach.
        this( activity, (FREExtension) Class.forName( extensionClass ).getDeclaredConstructor().newInstance() );
    }

    /** Calls a function as ActionScript does, then lets the main looper run what it posted. */
    public FREObject call( String name, FREObject... args )
    {
        FREFunction function = functions.get( name );
        // An unknown name throws rather than returning null.
        if (function == null) throw new IllegalArgumentException( "no function " + name );
        FREObject result = function.call( context, args );
        idle();
        return result;
    }

    public static void idle()
    {
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /**
     * Runs the main looper while background work (loaders, tasks, camera threads) finishes, until
     * an event with the code arrives or five seconds pass; returns its level, or null.
     */
    public String await( String code )
    {
        // The event is checked before the deadline, so one that arrives in the last idle is still
        // returned.
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            idle();
            String level = event( code );
            if (level != null || System.currentTimeMillis() > end) return level;
            try
            {
                Thread.sleep( 10 );
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait like a timeout. Thread.sleep has already cleared the
                // interrupt flag.
                return null;
            }
        }
    }

    /** The level of the last event with this code, or null. */
    public String event( String code )
    {
        synchronized (events)
        {
            // Searched from the end, so a repeated code gives the latest level.
            for (int i = events.size() - 1; i >= 0; i--)
            {
                if (events.get( i )[ 0 ].equals( code )) return events.get( i )[ 1 ];
            }
        }
        return null;
    }

    /** The codes of the events so far, in order. */
    public List<String> codes()
    {
        List<String> codes = new ArrayList<>();
        synchronized (events)
        {
            for (String[] e : events) codes.add( e[ 0 ] );
        }
        return codes;
    }

    /** Builds an ActionScript Object with the given name, value pairs. */
    public static FREObject object( Object... namesAndValues )
    {
        FREObject o = FREObject.newObject( "Object", null );
        // Names must be Strings and come in pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            o.setProperty( (String) namesAndValues[ i ], value( namesAndValues[ i + 1 ] ) );
        }
        return o;
    }

    /** Builds an ActionScript Array of the given values. */
    public static FREArray array( Object... values )
    {
        FREArray a = FREArray.newArray( values.length );
        for (int i = 0; i < values.length; i++) a.setObjectAt( i, value( values[ i ] ) );
        return a;
    }

    /** An FREObject for a Java value: FREObjects as they are, Integer, Number, Boolean, String. */
    public static FREObject value( Object v )
    {
        if (v instanceof FREObject) return (FREObject) v;
        // Integer is tested before Number so ints stay ints. Long, Double and the rest become
        // doubles.
        if (v instanceof Integer) return FREObject.newObject( (Integer) v );
        if (v instanceof Number) return FREObject.newObject( ((Number) v).doubleValue() );
        if (v instanceof Boolean) return FREObject.newObject( (Boolean) v );
        // Any other type throws ClassCastException here.
        return FREObject.newObject( (String) v );
    }
}
