/*
 * Stand-in for Flurry's FlurryAgent, which no registry serves: each event goes to the log under
 * the tag "FlurryAgent"; a timed event keeps its start, and its end reports how long it ran.
 */
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static final Map<String, Long> timedEventStarts = new HashMap<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            timedEventStarts.put(eventId, SystemClock.elapsedRealtime());
        }
        Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters) + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    /**
     * An event that was not started as timed, or has already ended, is only logged as ended.
     */
    public static synchronized void endTimedEvent(String eventId, Map<String, String> parameters) {
        Long start = timedEventStarts.remove(eventId);
        String duration = start == null ? "" : " after " + (SystemClock.elapsedRealtime() - start) + " ms";
        Log.i(TAG, "end " + eventId + (parameters == null ? "" : " " + parameters) + duration);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static class Builder {

        /**
         * The flag is ignored here; the real builder uses it to switch on Flurry's own logging.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        /**
         * This only logs; the real build starts the Flurry SDK with this key, which later sessions
         * and events need.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "started with key " + apiKey);
        }
    }
}
