/*
 * Stand-in for the Salmon ad SDK, which no registry serves. The ad network is not rebuilt:
 * startSDK only records that it was started.
 */
package com.salmon.sdk;

import android.content.Context;
import android.util.Log;

public class SDK {

    private static boolean started = false;

    public static void startSDK(Context context, int appId, String appKey) {
        started = true;
        Log.i("SalmonSDK", "started for app " + appId);
    }
}
