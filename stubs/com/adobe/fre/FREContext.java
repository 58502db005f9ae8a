// Stand-in for the Adobe AIR runtime's FREContext (com.adobe.fre). The host (the AIR runtime;
// here a test or the example) attaches its activity and a listener that receives every status
// event the extension dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
    private Activity _activity;
    private BiConsumer<String, String> _statusListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** Called by the host once the context is created. */
    public void attach( Activity activity, BiConsumer<String, String> statusListener )
    {
        _activity = activity;
        _statusListener = statusListener;
    }

    public Activity getActivity()
    {
        return _activity;
    }

    public void dispatchStatusEventAsync( String code, String level )
    {
        if (code == null || level == null) throw new IllegalArgumentException( "code and level must not be null" );
        if (_statusListener == null) throw new IllegalStateException( "context is not attached to a host" );
        // Delivered at once here; the runtime queues the event asynchronously.
        _statusListener.accept( code, level );
    }
}
