/*
 * Screens extend this so that each start and stop opens and closes an EventLogger session, keeping
 * the sessions paired with the activity lifecycle.
 */
package com.brinedor.superflashlight.base;

import android.support.v7.app.AppCompatActivity;

import com.brinedor.superflashlight.e.EventLogger;

/**
 * Base of the app's screens. A Flurry session runs while a screen is started.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventLogger.endSession(this);
    }
}
