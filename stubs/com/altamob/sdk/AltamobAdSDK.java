/*
 * Stand-in for the Altamob ad network's SDK, which no registry serves. The ad network is not
 * rebuilt: init only records that it was started.
 */
package com.altamob.sdk;

import android.content.Context;
import android.util.Log;

public class AltamobAdSDK {

    private static final AltamobAdSDK instance = new AltamobAdSDK();

    private boolean started = false;

    public static AltamobAdSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
        started = true;
        Log.i("AltamobAdSDK", "started");
    }
}
