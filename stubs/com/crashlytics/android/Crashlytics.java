package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (crash reports, not served here): writes the exception to the log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
