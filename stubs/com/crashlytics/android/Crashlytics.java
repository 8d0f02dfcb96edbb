/*
 * Stand-in for the Crashlytics kit, which no registry serves. Crash reports are a service that is
 * not rebuilt here: the kit only lets Fabric start.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
