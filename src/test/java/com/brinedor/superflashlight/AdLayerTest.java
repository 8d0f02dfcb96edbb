/*
 * Robolectric tests of the ad layer against one JSON config. They cover banner fallback across
 * AdMob platforms in priority order, errors for positions with nothing to load, config parsing
 * with the old config kept on bad input, and the interstitial factory's per-position cache. The
 * AdManager singleton is shared across tests, so each test loads CONFIG first.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.interstitial.AdInterstitialManagerFactory;
import com.brinedor.adcommon.view.AdView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    /**
     * Position banner has two AdMob platforms out of priority order, plus a platform of another
     * network with the lowest priority that must be skipped. Position empty has no platforms.
     */
    private static final String CONFIG = "{\"list\":{\"banner\":{\"platform\":["
            + "{\"from\":\"admob\",\"priority\":2,\"data\":[{\"adid\":\"second\"}]},"
            + "{\"from\":\"admob\",\"priority\":1,\"data\":[{\"adid\":\"\"}]},"
            + "{\"from\":\"other\",\"priority\":0,\"data\":[{\"adid\":\"elsewhere\"}]}]},"
            + "\"empty\":{\"platform\":[]}}}";

    /**
     * The same process-wide instance for every test method; config from one test stays until
     * initConfig runs again.
     */
    private final AdManager manager = AdManager.instance(RuntimeEnvironment.getApplication());
    /**
     * Callback outcomes in arrival order, compared as a string such as [loaded second].
     */
    private final List<String> results = new ArrayList<>();

    private void request(String positionId) {
        AdView view = new AdView(RuntimeEnvironment.getApplication(), null);
        view.requestAd(true, positionId, false, null);
        // The listener is set after the request on purpose: results are posted, so they still
        // reach it once the looper runs.
        view.setOnAdListener(new AdListener() {
            @Override
            public void onError(AbsNativeAd ad, Object error) {
                results.add("error");
            }

            @Override
            public void onAdLoaded(AbsNativeAd ad) {
                results.add("loaded " + ad.getId());
            }

            @Override
            public void onClickAd(AbsNativeAd ad) {
            }
        });
        // Drains the main looper so that posted results are delivered before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerTriesAdMobPlatformsByPriorityUntilOneLoads() throws Exception {
        manager.initConfig(CONFIG);
        request("banner");
        // Priority 1 is tried first and priority 2 is expected to be the ad that loads; the
        // platform of the other network never runs.
        assertEquals("[loaded second]", results.toString());
    }

    @Test
    public void bannerWithoutPlatformReportsError() throws Exception {
        manager.initConfig(CONFIG);
        // empty has an empty platform list and unknown is not in the config at all; each request
        // ends in one error.
        request("empty");
        request("unknown");
        assertEquals("[error, error]", results.toString());
    }

    @Test
    public void configParsesPositionsAndABrokenOneKeepsThePrevious() throws Exception {
        manager.initConfig(CONFIG);
        ConfigBean config = manager.getConfigBean();
        // Order is that of the JSON array, not sorted: index 0 is the priority-2 entry.
        PlatformBean first = config.getList().get("banner").getPlatform().get(0);
        assertEquals("admob", first.getFrom());
        assertEquals(2, first.getPriority());
        assertEquals("second", first.getData().get(0).getAdid());
        try {
            // Has list and a banner object but no platform array, so getJSONArray throws.
            manager.initConfig("{\"list\":{\"banner\":{}}}");
            fail("a position without platforms is not a config");
        } catch (JSONException expected) {
            // The same object, which shows the old config was not replaced.
            assertSame(config, manager.getConfigBean());
        }
    }

    @Test
    public void interstitialManagerIsKeptPerPositionAndNoneWithoutAdMob() throws Exception {
        manager.initConfig(CONFIG);
        // Reset so that a factory left by another test does not carry its context or cached
        // managers into this one.
        AdInterstitialManagerFactory.instance = null;
        AdInterstitialManagerFactory factory = AdInterstitialManagerFactory.instance(RuntimeEnvironment.getApplication(), "banner");
        assertNotNull(factory.facotryInterstitialAdManager());
        // The second call returns the cached manager rather than building another.
        assertSame(factory.facotryInterstitialAdManager(), factory.facotryInterstitialAdManager());
        // instance() with a new id switches the shared factory. empty has no AdMob platform, so
        // the result is null.
        assertNull(AdInterstitialManagerFactory.instance(RuntimeEnvironment.getApplication(), "empty").facotryInterstitialAdManager());
        AdInterstitialManagerFactory.instance = null;
    }
}
