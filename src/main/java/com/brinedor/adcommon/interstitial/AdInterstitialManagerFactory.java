/*
 * Chooses and caches an interstitial manager per position id. instance() creates the shared
 * factory and also sets the position that the next facotryInterstitialAdManager call works on, so
 * the two calls must run in that order. The manager is then taken from the cache or built from
 * AdManager's current config.
 */
package com.brinedor.adcommon.interstitial;

import android.content.Context;

import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Constants;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one interstitial manager per position. The context given first is kept, since the ads
 * show over it; setting instance to null lets the next screen start afresh.
 */
public class AdInterstitialManagerFactory {

    /**
     * Public so that code outside the class can set it to null.
     */
    public static AdInterstitialManagerFactory instance;

    private final Context context;
    private final Map<String, AbsInterstitialAdManager> managers = new HashMap<>();
    /**
     * One field shared by every caller, so a later instance() call changes which position the next
     * factory call builds for.
     */
    private String positionId;

    private AdInterstitialManagerFactory(Context context) {
        this.context = context;
    }

    public static synchronized AdInterstitialManagerFactory instance(Context context, String positionId) {
        if (instance == null) {
            instance = new AdInterstitialManagerFactory(context);
        }
        // Set on every call, not just the first, so the same factory serves every position.
        instance.positionId = positionId;
        return instance;
    }

    /**
     * The manager of the last position given to instance(), built from the AdMob platform of
     * lowest priority value; null where the position has none.
     */
    public AbsInterstitialAdManager facotryInterstitialAdManager() {
        // Only managers that were built are cached, so a position with no AdMob platform is looked
        // up again on each call.
        AbsInterstitialAdManager manager = managers.get(positionId);
        if (manager == null) {
            ConfigBean config = AdManager.instance(context).getConfigBean();
            PostionAdBean position = config == null ? null : config.getList().get(positionId);
            PlatformBean best = null;
            if (position != null) {
                for (PlatformBean platform : position.getPlatform()) {
                    if (Constants.FROM_ADMOB.equalsIgnoreCase(platform.getFrom()) && !platform.getData().isEmpty()
                            && (best == null || platform.getPriority() < best.getPriority())) {
                        best = platform;
                    }
                }
            }
            if (best != null) {
                // Only the first ad id of the chosen platform is used.
                manager = new AdmobInterstitialAdManager(context, best.getData().get(0).getAdid());
                managers.put(positionId, manager);
            }
        }
        return manager;
    }
}
