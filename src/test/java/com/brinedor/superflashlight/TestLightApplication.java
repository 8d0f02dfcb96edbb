/*
 * Makes any bind to the advertising-id service action fail under Robolectric, then runs
 * LightApplication's start-up unchanged.
 */
package com.brinedor.superflashlight;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates this in place of the manifest's LightApplication: the same application on a
 * device without Google Play services, where nothing answers a bind to the advertising-id
 * service. It is declared before LightApplication starts the SDKs that bind to it.
 */
public class TestLightApplication extends LightApplication {

    @Override
    public void onCreate() {
        // For this action, bindService returns false instead of connecting.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
