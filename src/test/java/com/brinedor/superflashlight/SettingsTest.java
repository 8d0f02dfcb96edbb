/*
 * Robolectric tests that drive the settings screen end to end: they open it from MainActivity's
 * music button, close it three ways, and check that its notification and toolbar switches change
 * FeatureSwitches and add or remove the notification and the overlay that the host exposes. Each
 * test uses one AppHost, shut down after the test. openSettings launches MainActivity, stops it,
 * keeps its controller in main, and then starts SettingsActivity with the intent that MainActivity
 * recorded. After a switch click a test calls host.run() before checking state. Where the torch or
 * the button drawable changes through a broadcast or the receiver, the test waits with host.await
 * instead of asserting at once.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.brinedor.superflashlight.event.EventMessage;
import com.brinedor.superflashlight.feature.FeatureSwitches;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * AppHost, which shutDown releases afterwards.
     */
    private final AppHost host = new AppHost();
    /**
     * Set only by openSettings; the notification-tap test reuses it to hand the tapped intent to
     * that same stopped MainActivity.
     */
    private ActivityController<MainActivity> main;

    @After
    public void shutDown() {
        host.shutdown();
    }

    /**
     * Launches the app and opens the settings screen through its button, as the system would.
     */
    private SettingsActivity openSettings() {
        main = host.device(true, true).launch();
        main.get().findViewById(R.id.music_bt).performClick();
        // Under Robolectric a started activity is only recorded, not run, so the intent is read
        // from the shadow and started by hand below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped as it would be when settings covers it, but its
        // controller stays in main for later use.
        main.pause().stop();
        return host.start(SettingsActivity.class, intent).get();
    }

    @Test
    public void settingsOpensAndClosesByArrowBackKeyAndCloseEvent() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.backView).performClick();
        assertTrue(settings.isFinishing());

        // The first instance has finished, so each remaining way of closing gets a new instance
        // started with a direct intent.
        settings = host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class)).get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        settings = host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class)).get();
        // The assertion follows the post directly, so the close event must be handled before post
        // returns.
        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CLOSE_SETTINGS));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationSwitchShowsNotificationFollowingTorchAndRemovesIt() throws Exception {
        SettingsActivity settings = openSettings();
        SwitchCompat notificationSwitch = (SwitchCompat) settings.findViewById(R.id.switch_notification);
        notificationSwitch.performClick();
        // The switch's effects are checked only after host.run(), never straight after the click.
        host.run();
        assertTrue(FeatureSwitches.isNotificationEnabled());
        // The drawable is identified by the resource it was created from; it shows the off image
        // right after enabling, because the torch is not lit yet.
        assertEquals(R.drawable.flash_notification_off, shadowOf(host.notificationButton().getDrawable()).getCreatedFromResId());
        // This is the action that NotificationReceiver declares; the button's update is awaited
        // rather than asserted, because it does not follow the broadcast at once.
        host.app.sendBroadcast(new Intent(com.brinedor.superflashlight.receiver.NotificationReceiver.ACTION_OPEN_FLASH_LIGHT));
        host.await("notification on", () -> shadowOf(host.notificationButton().getDrawable()).getCreatedFromResId() == R.drawable.flash_notification_on);

        notificationSwitch.performClick();
        host.run();
        assertFalse(FeatureSwitches.isNotificationEnabled());
        // Turning the switch off must leave no notification behind, not just a changed flag.
        assertNull(host.notification());
    }

    @Test
    public void notificationButtonOpensAndReleasesTorchThroughReceiver() throws Exception {
        openSettings().findViewById(R.id.switch_notification).performClick();
        host.run();
        host.notificationButton().performClick();
        // The click reaches the torch through the receiver, so the torch state is awaited, and so
        // is the drawable that follows it.
        host.await("torch on", host::torchOn);
        host.await("button shows the lit torch",
                () -> shadowOf(host.notificationButton().getDrawable()).getCreatedFromResId() == R.drawable.flash_notification_on);
        host.notificationButton().performClick();
        host.await("torch off", () -> !host.torchOn());
    }

    @Test
    public void notificationTapOpensMainFromNotificationAndClosesSettings() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.switch_notification).performClick();
        host.run();
        // The saved Intent of the content intent is what a tap would deliver; it must name
        // MainActivity and carry source "notification".
        Intent tap = shadowOf(host.notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra("source"));

        // The tap reaches the MainActivity that openSettings stopped as a new intent, and that
        // activity is then brought back to the front.
        main.newIntent(tap).start().resume();
        // The main looper is advanced by 300 ms so that work posted to it with a delay runs before
        // settings is checked as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void toolbarSwitchShowsOverlayWhoseButtonOpensAppAndOffRemovesIt() {
        // With the permission granted beforehand, the click turns the toolbar on without any
        // permission request.
        ShadowSettings.setCanDrawOverlays(true);
        View toolbarSwitch = openSettings().findViewById(R.id.switch_toolbar);
        toolbarSwitch.performClick();
        host.run();
        assertTrue(FeatureSwitches.isToolbarEnabled());
        // The overlay's open button starts MainActivity from the application context, so the
        // intent is read from the app's shadow; it must carry source "bottomTool".
        host.toolbar().findViewById(R.id.quick_tools_open).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bottomTool", open.getStringExtra("source"));

        toolbarSwitch.performClick();
        host.run();
        assertFalse(FeatureSwitches.isToolbarEnabled());
        assertNull(host.toolbar());
    }

    @Test
    public void refusedOverlayPermissionToastsAndTurnsSwitchBackOff() {
        // With the overlay permission refused, the click must ask for it with
        // ACTION_MANAGE_OVERLAY_PERMISSION for a result instead of showing the overlay.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity settings = openSettings();
        SwitchCompat toolbarSwitch = (SwitchCompat) settings.findViewById(R.id.switch_toolbar);
        toolbarSwitch.performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The request comes back cancelled and the permission is still refused, so a
        // quick_tools_have_not_permission toast must appear.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(settings.getString(R.string.quick_tools_have_not_permission), ShadowToast.getTextOfLatestToast());
        // This is checked before host.run(), so the switch must uncheck itself as soon as the
        // result arrives.
        assertFalse(toolbarSwitch.isChecked());
        host.run();
        assertFalse(FeatureSwitches.isToolbarEnabled());
        assertNull(host.toolbar());
    }

    @Test
    public void enabledToolbarComesBackAtNextLaunch() {
        // The flag is set directly before launch, with no settings screen opened, so the overlay
        // can only come from the launch reading it.
        FeatureSwitches.setToolbarEnabled(true);
        host.device(true, true).launch();
        assertNotNull(host.toolbar());
    }
}
