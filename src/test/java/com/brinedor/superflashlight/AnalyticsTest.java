/*
 * Checks that app events reach both analytics back ends, as seen through Robolectric's captured
 * log. It also checks that LightApplication's OptHelpr.EventListener callbacks forward events and
 * exceptions and answer a GAID query.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinedor.superflashlight.e.EventLogger;
import com.test.optimize.OptHelpr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * True when any log line under the tag contains the text as a substring.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachFlurryAndAnswersAndSdkCallbacksReachAnalysis() throws Exception {
        AppHost host = new AppHost().device(true, true);
        host.launch();
        // Event name followed by key, value pairs, which appear in the log as a map.
        EventLogger.logEvent("turned on", "by", "switch");
        assertTrue(logged("FlurryAgent", "turned on {by=switch}"));
        assertTrue(logged("Answers", "turned on {by=switch}"));

        OptHelpr.EventListener sink = LightApplication.getInstance();
        sink.logEvent("a", "b", "c");
        assertTrue(logged("FlurryAgent", "S:aS1:bS2c"));
        sink.logException(new IllegalStateException("camera busy"));
        assertTrue(logged("FlurryAgent", "camera busy"));
        // Waits through the host until getGAID returns non-null, since the lookup finishes
        // asynchronously.
        host.await("advertising id lookup", () -> sink.getGAID() != null);
        assertEquals("", sink.getGAID());
        host.shutdown();
    }
}
