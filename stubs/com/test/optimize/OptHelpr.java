/*
 * Stand-in for the optimisation SDK's OptHelpr, which no registry serves. Its service is not
 * rebuilt: init keeps the listener through which the SDK reports to the app.
 */
package com.test.optimize;

import android.content.Context;

import java.util.Map;

public class OptHelpr {

    private static EventListener eventListener;

    public static void init(Context context, String channel, String key, EventListener listener) {
        eventListener = listener;
    }

    public interface EventListener {
        void logException(Throwable exception);

        void logEvent(String name, String label, String subLabel);

        boolean sendGCMMessage(Map<String, String> map);

        String getGAID();
    }
}
