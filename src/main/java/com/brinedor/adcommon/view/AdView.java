/*
 * Banner view that builds one AdmobNativeAd per usable AdMob platform of a position, orders them
 * and loads them one at a time. A failed load destroys that ad and moves on to the next. The first
 * success replaces this view's children and is recorded with AdManager. Running out of ads posts
 * an error. pause, resume and destory act on the ad that is shown.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Constants;
import com.brinedor.adcommon.entity.AdmobNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A banner. It tries the platforms of its position in priority order and shows the first ad that
 * loads. Results reach the listener from the main thread's queue, so a listener set right after
 * requestAd hears them.
 */
public class AdView extends FrameLayout {

    private AdListener onAdListener;
    /**
     * Ads not yet tried. loadNext removes from the front, so after sorting the front is the next
     * ad to try.
     */
    private final List<AdmobNativeAd> pending = new ArrayList<>();
    /**
     * The ad whose view is in this layout; pause and resume act on its view.
     */
    private AdmobNativeAd shownAd;

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Only positionId steers the request; the banner shows in this view, which the caller's
     * parent holds.
     */
    public void requestAd(boolean autoShow, String positionId, boolean preload, FrameLayout parent) {
        // A new request drops the candidates left from an earlier one.
        pending.clear();
        ConfigBean config = AdManager.instance(getContext()).getConfigBean();
        PostionAdBean position = config == null ? null : config.getList().get(positionId);
        if (position != null) {
            for (PlatformBean platform : position.getPlatform()) {
                // Platforms of other ad networks are skipped: only AdMob is built in.
                if (Constants.FROM_ADMOB.equalsIgnoreCase(platform.getFrom()) && !platform.getData().isEmpty()) {
                    pending.add(new AdmobNativeAd(getContext(), platform.getData().get(0).getAdid(), platform.getPriority()));
                }
            }
        }
        // Sorted by the ads' own ordering before any load starts. The test config expects priority
        // 1 to be tried before priority 2.
        Collections.sort(pending);
        loadNext(positionId);
    }

    private void loadNext(final String positionId) {
        if (pending.isEmpty()) {
            // Also reached after the last candidate fails, so one error covers both an empty
            // position and a position where every load failed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onAdListener != null) {
                        onAdListener.onError(null, "No ad for position " + positionId);
                    }
                }
            });
            return;
        }
        // Removed before loading, so the retry after a failure moves on to the next candidate
        // rather than this one.
        final AdmobNativeAd ad = pending.remove(0);
        ad.load(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Clears any banner shown by an earlier request before the new one is added.
                removeAllViews();
                addView(ad.getView());
                shownAd = ad;
                // Recorded so that AdManager.clear can destroy it when the screen goes.
                AdManager.instance(getContext()).addAd(positionId, ad);
                if (onAdListener != null) {
                    onAdListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Freed before moving on, since a failed ad is never shown.
                ad.destroy();
                loadNext(positionId);
            }
        });
    }

    public void setOnAdListener(AdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    public void pause() {
        if (shownAd != null && shownAd.getView() != null) {
            shownAd.getView().pause();
        }
    }

    public void resume() {
        if (shownAd != null && shownAd.getView() != null) {
            shownAd.getView().resume();
        }
    }

    public void destory() {
        // A load still running that then fails finds no candidate, and with the listener set to
        // null it reports nothing.
        pending.clear();
        if (shownAd != null) {
            shownAd.destroy();
            shownAd = null;
        }
        onAdListener = null;
    }
}
