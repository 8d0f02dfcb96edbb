/*
 * Static pass-through that sends a named event to Flurry with no parameters.
 */
package com.brinedor.adcommon;

import com.flurry.android.FlurryAgent;

/**
 * Hands events to the analytics SDK.
 */
public class AnalysisUtils {

    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }
}
