package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporter (not served): messages and exceptions go to the log only.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "logged exception", t);
    }
}
