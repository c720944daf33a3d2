/*
 * Thin wrappers over android.util.Log that write nothing while DEBUG is false.
 */
package com.valredex.util.log;

import android.util.Log;

/**
 * Writes to android.util.Log only while DEBUG is set.
 */
public class Logger {

    /**
     * This build has no BuildConfig, so the flag is fixed here. ApiClient attaches its HTTP
     * logging only while it is set.
     */
    public static final boolean DEBUG = true;

    private Logger() {}

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Logs at the same debug level as debug.
     */
    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
