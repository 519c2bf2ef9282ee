package com.fenvaza.mallcomm.Helpers;

import android.util.Log;

/** The app's log: every message goes to Android's log under its tag. */
public class Logger {
    public static void log(String tag, String message) {
        // A null message logs as "null" rather than reaching Log as null; the same holds for the
        // other levels.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
