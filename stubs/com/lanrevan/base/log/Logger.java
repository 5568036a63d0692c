package com.lanrevan.base.log;

import android.util.Log;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public class Logger {
    public static void log(String msg) {
        Log.i("LanreVan", String.valueOf(msg));
    }
}
