/*
 * Covers the tip dialogs the main screen shows over successive launches, by launching, inspecting
 * and destroying MainActivity through the host. The stored prefs USER_SHOW_INDEX_KEY and
 * OPEN_COUNT_KEY carry the state from launch to launch. Tests seed that index, the overlay
 * permission, the feature switches or a system property before launching, then check which tip
 * appeared and what its apply button turns on. Each test closes the host afterwards.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.brinedor.superflashlight.e.PrefsHelper;
import com.brinedor.superflashlight.feature.FeatureSwitches;
import com.brinedor.superflashlight.view.dialog.LockerTipDialogFragment;
import com.brinedor.superflashlight.view.dialog.ToolbarTipDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTipsTest {

    private final AppHost host = new AppHost().device(true, true);

    @After
    public void shutDown() {
        host.shutdown();
    }

    /**
     * The tip dialog that the launch shows, or null.
     */
    private static Fragment tip(MainActivity main) {
        // The support library gives null, not an empty list, when no fragment was added.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Gives the first fragment that is one of the two tip dialogs.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment instanceof LockerTipDialogFragment || fragment instanceof ToolbarTipDialogFragment) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Unset keys read as 0.
     */
    private int stored(String key) {
        return PrefsHelper.getInt(host.app, key, 0);
    }

    /**
     * Launches the app, returns the tip it showed, and closes it again.
     */
    private Fragment launchTip() {
        ActivityController<MainActivity> controller = host.launch();
        Fragment tip = tip(controller.get());
        // Destroying and running before returning lets each later launch start fresh, after the
        // services have had their stop intents.
        controller.pause().stop().destroy();
        host.run();
        return tip;
    }

    @Test
    public void firstLaunchOffersNotificationWhoseConfirmTurnsItOn() {
        MainActivity main = host.launch().get();
        // The first launch must show a tip, or tip(main) is null and this throws.
        tip(main).getView().findViewById(R.id.btn_apply).performClick();
        host.run();
        assertTrue(FeatureSwitches.isNotificationEnabled());
        assertNotNull(host.notification());
        // One launch moves both the tip index and the open count to 1.
        assertEquals(1, stored(PrefKeys.USER_SHOW_INDEX_KEY));
        assertEquals(1, stored(PrefKeys.OPEN_COUNT_KEY));
    }

    @Test
    public void secondLaunchOffersToolbarWhoseConfirmAsksOverlayPermission() {
        // Stores the index as after one launch.
        PrefsHelper.putInt(host.app, PrefKeys.USER_SHOW_INDEX_KEY, 1);
        // Without overlay permission, applying must ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = host.launch().get();
        Fragment tip = tip(main);
        assertTrue(tip instanceof ToolbarTipDialogFragment);
        tip.getView().findViewById(R.id.btn_apply).performClick();
        // The request the app started for a result; receiveResult below feeds the answer back to
        // the activity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Granted before the result comes back, so the app sees the permission when it handles the
        // result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.run();
        assertTrue(FeatureSwitches.isToolbarEnabled());
        assertNotNull(host.toolbar());
    }

    @Test
    public void thirdLaunchOffersNotificationAgainThenTipsStopAtFour() {
        // With index 2 the third tip shows; the next launch shows none and the index stops at 4.
        PrefsHelper.putInt(host.app, PrefKeys.USER_SHOW_INDEX_KEY, 2);
        assertTrue(launchTip() instanceof LockerTipDialogFragment);
        assertNull(launchTip());
        assertEquals(4, stored(PrefKeys.USER_SHOW_INDEX_KEY));
        assertNull(launchTip());
        assertEquals(4, stored(PrefKeys.USER_SHOW_INDEX_KEY));
        // Every launch counts, tip or not.
        assertEquals(3, stored(PrefKeys.OPEN_COUNT_KEY));
    }

    @Test
    public void tipsSkipWhatIsAlreadyOnAndTheToolbarBesideANavigationBar() {
        // With the notification already on, the first launch skips its tip.
        FeatureSwitches.setNotificationEnabled(true);
        assertNull(launchTip());
        // A value of 0 marks a device with an on-screen navigation bar, so the toolbar tip is
        // skipped too.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertNull(launchTip());
        // The index still advances once per launch though no tip was shown.
        assertEquals(2, stored(PrefKeys.USER_SHOW_INDEX_KEY));
    }
}
