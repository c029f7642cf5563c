/*
 * Writes error and debug messages to the Android log under the tag TEST.
 */
package com.evtevel.extend;

import android.util.Log;

public class GameLogger
{
    public static void error(String errorStr)
    {
        Log.e("TEST", errorStr);
    }

    public static void debug(String debugStr)
    {
        Log.d("TEST", debugStr);
    }
}
