/*
 * Base type the factory hands out per position, so callers can load, show and free interstitials
 * without knowing the network.
 */
package com.brinedor.adcommon.interstitial;

/**
 * Loads and shows the full-screen ads of one position.
 */
public abstract class AbsInterstitialAdManager {

    /**
     * Loads an ad and shows it once it has loaded.
     */
    public abstract void initAdMobAndShowInterstitialAd();

    /**
     * Shows the loaded ad, if there is one. After an ad closes the next one is loaded.
     */
    public abstract void showInterstitial();

    public abstract void destory();
}
