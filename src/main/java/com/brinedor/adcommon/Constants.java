/*
 * Shared ad constants; AdView and the interstitial factory match FROM_ADMOB ignoring case.
 */
package com.brinedor.adcommon;

public class Constants {

    /**
     * The "from" of an AdMob platform in the ad config.
     */
    public static final String FROM_ADMOB = "admob";
}
