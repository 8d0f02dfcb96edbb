/*
 * Static wrappers that forward analytics events to Flurry, with logEvent and the parameterised
 * endTimedEvent also reporting to Fabric Answers. All of them return at once while the disabled
 * flag is set. A parameter is sent as a single-entry map of strings. Timed events begin with
 * logTimedEvent and are closed by endTimedEvent under the same event id, and sessions are
 * bracketed by startSession and endSession. Every method except endTimedEvent(String) catches its
 * own exceptions, so analytics failures stay inside this class.
 */
package com.brinedor.superflashlight.e;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    /**
     * While true, every method returns before touching either SDK; nothing in this class sets it.
     */
    private static boolean disabled = false;

    public static void logEvent(String eventId, String paramName, Object paramValue) {

        if (disabled) {
            return;
        }

        try {
            Map<String, String> map = new HashMap<>();
            // String.valueOf turns a null value into the text "null" for Flurry, whereas the
            // Answers attribute below is added only when both name and value are non-null.
            map.put(paramName, String.valueOf(paramValue));
            FlurryAgent.logEvent(eventId, map);
            // Answers is used only once Fabric has been initialized; Flurry is called in every
            // case.
            if (Fabric.isInitialized()) {
                CustomEvent event = new CustomEvent(eventId);
                if (paramName != null && paramValue != null) {
                    event.putCustomAttribute(paramName, paramValue.toString());
                }
                Answers.getInstance().logCustom(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventId) {

        if (disabled) {
            return;
        }

        try {
            FlurryAgent.logEvent(eventId);
            if (Fabric.isInitialized()) {
                CustomEvent event = new CustomEvent(eventId);
                Answers.getInstance().logCustom(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logTimedEvent(String eventId) {

        if (disabled) {
            return;
        }

        try {
            FlurryAgent.logEvent(eventId, true);
        } catch (Exception e) {
        }
    }

    public static void logTimedEvent(String eventId, String paramName, Object paramValue) {

        if (disabled) {
            return;
        }

        try {
            Map<String, String> map = new HashMap<>();
            map.put(paramName, String.valueOf(paramValue));
            // The true flag starts a timed event, which endTimedEvent with the same id later
            // closes.
            FlurryAgent.logEvent(eventId, map, true);
        } catch (Exception e) {
        }
    }

    public static void endTimedEvent(String eventId) {

        if (disabled) {
            return;
        }

        // This call has no try block, so an exception from the SDK reaches the caller.
        FlurryAgent.endTimedEvent(eventId);
    }

    public static void endTimedEvent(String eventId, String paramName, Object paramValue) {

        if (disabled) {
            return;
        }

        try {
            Map<String, String> map = new HashMap<>();
            map.put(paramName, String.valueOf(paramValue));
            // Closes the timed event with its parameter and also records a matching custom event
            // in Answers.
            FlurryAgent.endTimedEvent(eventId, map);

            CustomEvent event = new CustomEvent(eventId);
            if (paramName != null && paramValue != null) {
                event.putCustomAttribute(paramName, paramValue.toString());
            }
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startSession(Context context) {

        if (disabled) {
            return;
        }

        try {
            FlurryAgent.onStartSession(context);
        } catch (Exception e) {
        }
    }

    public static void endSession(Context context) {

        if (disabled) {
            return;
        }

        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
        }
    }
}
