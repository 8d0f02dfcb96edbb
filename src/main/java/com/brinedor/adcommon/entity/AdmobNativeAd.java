/*
 * Wraps one AdMob native express view so the banner can load it, place its view and release it.
 * The view is made in the constructor and released by unregisterView.
 */
package com.brinedor.adcommon.entity;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * An AdMob ad of one platform of a position; its id is the ad unit id.
 */
public class AdmobNativeAd extends AbsNativeAd {

    /**
     * Copied from the config platform and returned by priority() for ordering.
     */
    private final int priority;
    private NativeExpressAdView adView;

    public AdmobNativeAd(Context context, String id, int priority) {
        super(context, id);
        this.priority = priority;
        adView = new NativeExpressAdView(context);
        adView.setAdUnitId(id);
    }

    /**
     * The listener replaces any earlier one. Load results arrive through it, not as a return
     * value.
     */
    public void load(AdListener adListener) {
        adView.setAdListener(adListener);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public NativeExpressAdView getView() {
        return adView;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public void unregisterView() {
        // adView is null after a first unregisterView, so a second call does nothing and getView
        // returns null.
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }
}
