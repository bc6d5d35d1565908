// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics): plain stand-in that writes the
// events to android.util.Log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Logs analytics events locally under the tag "FlurryAgent". */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }
}
