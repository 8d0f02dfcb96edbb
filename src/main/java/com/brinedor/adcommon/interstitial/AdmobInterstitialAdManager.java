/*
 * AdMob interstitial for one ad unit. showOnLoad ties a load request to the next onAdLoaded, so
 * initAdMobAndShowInterstitialAd shows exactly one ad. Closing an ad starts the next load, so a
 * later showInterstitial finds an ad ready.
 */
package com.brinedor.adcommon.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAdManager extends AbsInterstitialAdManager {

    private InterstitialAd interstitialAd;
    /**
     * Cleared on both load outcomes, so the reload started after a close does not show an ad by
     * itself.
     */
    private boolean showOnLoad = false;

    public AdmobInterstitialAdManager(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showOnLoad) {
                    showOnLoad = false;
                    showInterstitial();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showOnLoad = false;
            }

            @Override
            public void onAdClosed() {
                load();
            }
        });
    }

    @Override
    public void initAdMobAndShowInterstitialAd() {
        showOnLoad = true;
        load();
    }

    @Override
    public void showInterstitial() {
        // When no ad has loaded nothing happens; the call does not queue a later show.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destory() {
        if (interstitialAd != null) {
            // The listener is dropped first, so no callback reloads or shows after this.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    /**
     * Does nothing once destory has run.
     */
    private void load() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
