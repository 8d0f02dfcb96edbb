/*
 * Callbacks an ad request reports to: a failed load, a loaded ad, and a click on the ad.
 */
package com.brinedor.adcommon;

import com.brinedor.adcommon.entity.AbsNativeAd;

/**
 * Told how an ad request ends. The ad is null in onError when no platform had an ad to give.
 */
public interface AdListener {
    void onError(AbsNativeAd ad, Object error);

    void onAdLoaded(AbsNativeAd ad);

    void onClickAd(AbsNativeAd ad);
}
