/*
 * Thin wrapper over android.util.Log. d and i check a volatile flag, so a setDebug call from any
 * thread is seen by the next log call; w and e log unconditionally.
 */
package com.norrofen.utils;

import android.util.Log;

/**
 * Engine log. Debug and info lines are written only after setDebug(true); warnings and errors
 * always are.
 */
public class LogU {

    private static final String TAG = "NorroFen";
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
