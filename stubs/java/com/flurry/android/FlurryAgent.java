// Stand-in for the analytics SDK's FlurryAgent: sessions and events go to the Android log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * The apiKey is ignored here; the real agent uses it to identify the reporting app.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, event + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, event + " (end)");
    }
}
