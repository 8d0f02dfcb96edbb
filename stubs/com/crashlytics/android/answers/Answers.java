/*
 * Stand-in for the Answers kit of Fabric, which no registry serves: each custom event, with its
 * attributes, goes to the log under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /**
     * The kit that Fabric started, or null before Fabric.with.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
