/*
 * Parses the JSON ad config into ConfigBean, PostionAdBean, PlatformBean and PlatformDataBean
 * objects. AdView and the interstitial factory read it back through getConfigBean. AdView records
 * each banner that loads with addAd. clear then destroys those ads and empties the map. Ad records
 * are guarded by the object's lock; the config field is replaced in one assignment.
 */
package com.brinedor.adcommon;

import android.content.Context;

import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PlatformDataBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One per process. Holds the ad config and the ads shown for each position. The release calls
 * keep the config, so a screen created again in the same process still gets its ads.
 */
public class AdManager {

    /**
     * Created lazily by instance() and never reset.
     */
    private static AdManager instance;

    private ConfigBean configBean;
    /**
     * Position id to the ad last recorded for it; only the synchronized methods touch it.
     */
    private final Map<String, AbsNativeAd> shownAds = new HashMap<>();

    private AdManager() {
    }

    /**
     * Builds the one instance on first call. The class lock keeps two threads from building two.
     * The context argument is not read.
     */
    public static synchronized AdManager instance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Reads the config, in the form of assets/adconfig.json:
     * {"list":{"position id":{"platform":[{"from":"admob","priority":1,"data":[{"adid":"…"}]}]}}}.
     * A config that does not parse throws and leaves the one held before.
     */
    public void initConfig(String json) throws JSONException {
        // Throws JSONException when the top-level list key is missing.
        JSONObject positions = new JSONObject(json).getJSONObject("list");
        Map<String, PostionAdBean> list = new HashMap<>();
        Iterator<String> ids = positions.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            // Every position needs a platform array, and every platform needs a data array and a
            // from string. Only priority is read leniently.
            JSONArray platforms = positions.getJSONObject(id).getJSONArray("platform");
            List<PlatformBean> platformList = new ArrayList<>();
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.getJSONObject(i);
                JSONArray data = platform.getJSONArray("data");
                List<PlatformDataBean> dataList = new ArrayList<>();
                for (int j = 0; j < data.length(); j++) {
                    dataList.add(new PlatformDataBean(data.getJSONObject(j).getString("adid")));
                }
                // optInt gives 0 when priority is absent, so such a platform sorts before any
                // platform with a positive priority.
                platformList.add(new PlatformBean(platform.getString("from"), platform.optInt("priority"), dataList));
            }
            list.put(id, new PostionAdBean(platformList));
        }
        // Assigned only after every position has parsed. The get calls above throw on a missing
        // key before this line is reached.
        configBean = new ConfigBean(list);
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    /**
     * The maker's server would send a newer config here. That server is not part of this app, so
     * the config from assets stands.
     */
    public void fetchAdConfigInfo() {
    }

    /**
     * Keeps the ad shown for a position, so the release calls can free it.
     */
    public synchronized void addAd(String positionId, AbsNativeAd ad) {
        // One entry per position id: a later ad for the same id replaces the earlier entry.
        shownAds.put(positionId, ad);
    }

    /**
     * Destroys every recorded ad but keeps the map entries; clear pairs it with clearnMaps.
     */
    public synchronized void destory() {
        for (AbsNativeAd ad : shownAds.values()) {
            ad.destroy();
        }
    }

    public synchronized void clearnMaps() {
        shownAds.clear();
    }

    /**
     * Destroys the ads before dropping the map, since after the clear they can no longer be
     * reached.
     */
    public void clear() {
        destory();
        clearnMaps();
    }
}
