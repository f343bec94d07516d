package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for Flurry analytics (not served here): writes the event to the log.
 */
public class FlurryAgent {

    public static void logEvent(String eventId) {
        Log.d("FlurryAgent", eventId);
    }
}
