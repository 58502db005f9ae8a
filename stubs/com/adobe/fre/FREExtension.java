// Stand-in for the Adobe AIR runtime's FREExtension interface (com.adobe.fre), which no registry
// serves: the class the runtime instantiates to create an extension's context.
package com.adobe.fre;

public interface FREExtension
{
    FREContext createContext( String contextType );

    void dispose();

    void initialize();
}
