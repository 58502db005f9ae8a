// Stand-in for the maker's developer-key check (com.elsarix.core.utils.VDK), which can't be had.
// It is a licence check: this stand-in refuses every key.
package com.elsarix.core.utils;

import android.app.Activity;

public class VDK
{
    public static boolean v( Activity activity, String key, int id )
    {
        return false;
    }
}
