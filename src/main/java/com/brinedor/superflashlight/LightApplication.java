/*
 * Sets up crash reporting, analytics and the ad SDKs once when the app process starts, and keeps a
 * static reference to itself that other code reads through getInstance. It is also the event
 * listener given to OptHelpr: it forwards OptHelpr's exceptions and events to AnalysisUtils and
 * returns the advertising ID that MainActivity stores in gaid from a background thread.
 */
package com.brinedor.superflashlight;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.altamob.sdk.AltamobAdSDK;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.AnalysisUtils;
import com.brinedor.superflashlight.e.AssetUtils;
import com.salmon.sdk.SDK;
import com.test.optimize.OptHelpr;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class LightApplication extends Application implements OptHelpr.EventListener{

    private static LightApplication instance;

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Stays null until MainActivity's background lookup finishes, then holds the ID or the empty
     * string if the lookup failed; getGAID returns it as is.
     */
    public String gaid;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // when the SDK setup below first touches them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fabric, Flurry, ads and Facebook share one try, so a throw skips the later steps in this
        // block; OptHelpr gets its own attempt below.
        try {
            initFabric();
            initFlurry();
            initAds();
            initFacebook();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            OptHelpr.init(getApplicationContext(), "80", "YOUR_OPT_HELPER_KEY", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public static LightApplication getInstance() {
        return instance;
    }

    private void initAds() {
        try {
            // The local adconfig.json asset is loaded first, then a config fetch is started.
            AdManager.instance(this).initConfig(AssetUtils.readAsset(this, "adconfig.json"));
            AdManager.instance(this).fetchAdConfigInfo();

            SDK.startSDK(this,90111,"YOUR_SALMON_SDK_KEY");
            AltamobAdSDK.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void initFabric() {
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, FLURRY_API_KEY);
    }
    @Override
    public void logException(Throwable exception) {
        try {
            AnalysisUtils.logEvent(exception.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void logEvent(String name, String label, String subLabel) {

        try {
            // The parts are joined with fixed markers; for example name a, label b and subLabel c
            // give S:aS1:bS2c.
            String eventName = "S:"+name +"S1:"+label+"S2"+ subLabel;
            AnalysisUtils.logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean sendGCMMessage(Map<String, String> map) {
        // Always reports the message as not handled.
        return false;
    }
    @Override
    public String getGAID() {
        return gaid;
    }
}
