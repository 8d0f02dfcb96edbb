/*
 * Base for native ads that holds an id, a listener and a platform config list. Ads sort by
 * priority through compareTo, and destroy unregisters the view before dropping the listener.
 */
package com.brinedor.adcommon.entity;

import android.content.Context;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.entity.config.PlatformBean;

import java.util.List;

public abstract class AbsNativeAd implements NativeAdInterf, Comparable<NativeAdInterf> {
    protected AdListener listener;
    protected String id;
    protected List<PlatformBean> platformBean;

    public AbsNativeAd(Context context, String id) {
        this.id = id;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public int compareTo(NativeAdInterf o) {
        // Sorting puts the lower priority first: priorities 3 and 5 give -2, so the ad with 3
        // comes before the one with 5.
        return this.priority() - o.priority();
    }

    @Override
    public void destroy() {
        // Unregisters the view while the listener is still set, then clears the listener.
        unregisterView();
        this.listener = null;
    }

    @Override
    public String getId() {
        return id;
    }

    public List<PlatformBean> getPlatformBean() {
        return platformBean;
    }

    public void setPlatformBean(List<PlatformBean> platformBean) {
        this.platformBean = platformBean;
    }
}
