package com.evrabex.wiseconnect.utility;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the whole SDK. A null message is logged as "null",
 * because android.util.Log rejects null messages.
 */
public class Logger {

    /**
     * Nothing is filtered here: every call reaches android.util.Log, which decides what logcat
     * shows.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
