// Stand-in for the Adobe AIR runtime's FREFunction interface (com.adobe.fre): a native function
// called by name from ActionScript.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call( FREContext context, FREObject[] args );
}
