/*
 * Walks MainActivity through the host as a user would: dragging the switch, turning the dial,
 * pressing the skin button and back key, and leaving or destroying the screen. The checks read the
 * torch, views, drawable levels, sounds, toasts, ads and running services. Waits on the service's
 * worker threads go through host.await. The switch's position is read only after its homing
 * animation has run, using Robolectric's shadow clock. Each test picks its device through
 * host.device before launching, and @After shuts the host down.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.adcommon.AdManager;
import com.brinedor.superflashlight.e.PrefsHelper;
import com.brinedor.superflashlight.receiver.NotificationReceiver;
import com.brinedor.superflashlight.service.FlashLightService;
import com.brinedor.superflashlight.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * No device is set here; each test picks flash and camera before launching.
     */
    private final AppHost host = new AppHost();

    @After
    public void shutDown() {
        host.shutdown();
    }

    private MainActivity launch() {
        return host.device(true, true).launch().get();
    }

    private static int level(MainActivity main, int id) {
        return ((ImageView) main.findViewById(id)).getDrawable().getLevel();
    }

    private static int backgroundOf(MainActivity main, int id) {
        // The resource id the background was built from tells which skin is shown.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Lets the switch's homing animation finish and tells whether its button stands at the top.
     */
    private static boolean switchUp(MainActivity main) {
        // Advances the main looper's shadow clock by 1 s so the animation ends before y is read; y
        // 0 counts as up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.findViewById(R.id.power_bt).getY() == 0;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields the runtime class declares itself, not inherited ones; a missing
        // name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void launchStartsSdksReadsAdConfigAndShowsStoredSkin() {
        // Skin 2 is stored before launch, which the leather background below shows.
        PrefsHelper.putInt(host.app, PrefKeys.SKIN_INDEX_KEY, 2);
        MainActivity main = launch();
        // Each SDK must have logged under its tag during launch.
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("SalmonSDK").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("AltamobAdSDK").isEmpty());
        assertNotNull(AdManager.instance(main).getConfigBean().getList()
                .get(main.getString(R.string.ad_position_torchlight_a_main_interstitial)));
        assertEquals(R.drawable.leather_light_bg, backgroundOf(main, R.id.bottom_panel));
        // The launch started both services, and run() created them.
        assertTrue(host.services.containsKey(FlashLightService.class));
        assertTrue(host.services.containsKey(NotificationService.class));
    }

    @Test
    public void switchUpLightsTorchWithSoundAndDownTurnsItOff() throws Exception {
        MainActivity main = launch();
        View switchView = main.findViewById(R.id.switchView);
        AppHost.dragSwitch(switchView, true);
        host.await("torch on", host::torchOn);
        assertEquals(1, level(main, R.id.power_state));
        // soundPool is a private field of the activity, read by reflection.
        assertTrue(shadowOf((SoundPool) field(main, "soundPool")).wasResourcePlayed(R.raw.sound_toggle));
        AppHost.dragSwitch(switchView, false);
        host.await("torch off", () -> !host.torchOn());
        assertEquals(0, level(main, R.id.power_state));
    }

    @Test
    public void dialSetsRankAndTheTorchBlinks() throws Exception {
        MainActivity main = launch();
        // 300 degrees is 30 steps, enough to reach rank 9.
        AppHost.turnDial(main.findViewById(R.id.rank_change2), 300);
        assertEquals(9, level(main, R.id.rank_number));
        SoundPool sounds = (SoundPool) field(main, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.adjustment_move));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.adjustment_end));
        // The shadow keeps the length of the last vibration.
        assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        host.run();
        AppHost.dragSwitch(main.findViewById(R.id.switchView), true);
        host.await("torch on", host::torchOn);
        // Seeing off and then on again shows the torch blinks rather than staying lit.
        host.await("torch off within the blink", () -> !host.torchOn());
        host.await("torch on again", host::torchOn);
    }

    @Test
    public void skinButtonCyclesSkinKeepsItAndHidesTipForGood() {
        ActivityController<MainActivity> first = host.device(true, true).launch();
        MainActivity main = first.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_wallpaper_tip).getVisibility());
        main.findViewById(R.id.skin_change).performClick();
        assertEquals(R.drawable.camo_light_bg, backgroundOf(main, R.id.bottom_panel));
        assertEquals(View.GONE, main.findViewById(R.id.ly_wallpaper_tip).getVisibility());
        // Destroying the first screen makes the second launch read the skin and the tip state from
        // storage.
        first.pause().stop().destroy();
        host.run();

        MainActivity again = host.launch().get();
        assertEquals(R.drawable.camo_light_bg, backgroundOf(again, R.id.bottom_panel));
        assertEquals(View.GONE, again.findViewById(R.id.ly_wallpaper_tip).getVisibility());
    }

    @Test
    public void skinCycleWrapsFromTheFifthToTheFirst() {
        // Index 4 is the fifth skin; one click wraps it to 0.
        PrefsHelper.putInt(host.app, PrefKeys.SKIN_INDEX_KEY, 4);
        MainActivity main = launch();
        assertEquals(R.drawable.yellow_light_bg, backgroundOf(main, R.id.bottom_panel));
        main.findViewById(R.id.skin_change).performClick();
        assertEquals(0, PrefsHelper.getInt(main, PrefKeys.SKIN_INDEX_KEY, -1));
        assertEquals(R.drawable.light_bg, backgroundOf(main, R.id.bottom_panel));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity main = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.press_again_exit_application), ShadowToast.getTextOfLatestToast());
        // 2.3 s of real time outlasts the two-second window, so the next press only warns again
        // and the one after it exits.
        Thread.sleep(2300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a press after the window only warns again", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingKeepsLitTorchAndDestroyingStopsServiceAndTorch() throws Exception {
        ActivityController<MainActivity> controller = host.device(true, true).launch();
        AppHost.dragSwitch(controller.get().findViewById(R.id.switchView), true);
        host.await("torch on", host::torchOn);
        controller.pause().stop();
        host.run();
        // The 200 ms leaves worker threads time to turn the torch off, if they would.
        Thread.sleep(200);
        assertTrue(host.torchOn());
        // Destroying the screen stops the service, and the torch with it.
        controller.destroy();
        host.run();
        assertFalse(host.services.containsKey(FlashLightService.class));
        assertFalse(host.torchOn());
    }

    @Test
    public void focusAsksServiceAndScreenMirrorsIt() throws Exception {
        ActivityController<MainActivity> controller = host.device(true, true).launch();
        MainActivity main = controller.get();
        controller.pause();
        // Sent while the screen is paused, so only the service lights the torch.
        host.app.sendBroadcast(new android.content.Intent(NotificationReceiver.ACTION_OPEN_FLASH_LIGHT));
        host.await("torch on", host::torchOn);
        // The paused screen hasn't mirrored the service yet, so the switch stays down.
        assertFalse(switchUp(main));
        // On resume and focus the screen asks the service and takes its state.
        controller.resume().windowFocusChanged(true);
        host.run();
        assertTrue(switchUp(main));
        assertEquals(1, level(main, R.id.power_state));
    }

    @Test
    public void noFlashGivesDontSupportToast() throws Exception {
        MainActivity main = host.device(false, false).launch().get();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.don_t_support)));
    }

    @Test
    public void cameraFailureTurnsSwitchOffWithCloseOtherAppToast() throws Exception {
        // Flash but no camera, so lighting fails.
        ActivityController<MainActivity> controller = host.device(true, false).launch();
        MainActivity main = controller.get();
        AppHost.dragSwitch(main.findViewById(R.id.switchView), true);
        String closeOtherApp = main.getString(R.string.close_other_app);
        host.await("toast", () -> ShadowToast.showedToast(closeOtherApp));
        assertFalse(switchUp(main));
        // Asking again on focus must still give the torch as off.
        controller.windowFocusChanged(true);
        host.run();
        assertFalse("the service no longer holds the torch as lit", switchUp(main));
    }

    @Test
    @Config(instrumentedPackages = "com.brinedor.superflashlight.service")
    public void torchGoesOffAfterAnHourOfLight() throws Exception {
        MainActivity main = launch();
        AppHost.dragSwitch(main.findViewById(R.id.switchView), true);
        host.await("torch on", host::torchOn);
        // 61 minutes passes the hour limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        host.await("torch off", () -> !host.torchOn());
        assertFalse(switchUp(main));
    }

    /**
     * The full-screen ad that is showing, or null.
     */
    private static Dialog shownAd() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as the ad when its view tree holds a "Close" button.
            if (dialog.isShowing() && closeButton(dialog.getWindow().getDecorView()) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Button closeButton(View view) {
        // contentEquals compares the text whatever CharSequence type the button holds.
        if (view instanceof Button && "Close".contentEquals(((TextView) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = closeButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialAtLaunchAndAfterTorchOff() throws Exception {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adview_parent).getVisibility());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_banner)).getChildCount());
        Dialog first = shownAd();
        assertNotNull(first);
        // Closes the launch ad, so a later shown ad must be a new dialog.
        closeButton(first.getWindow().getDecorView()).performClick();
        host.run();
        View switchView = main.findViewById(R.id.switchView);
        AppHost.dragSwitch(switchView, true);
        // Lighting and then turning off the torch must bring a second ad, a different dialog from
        // the first.
        AppHost.dragSwitch(switchView, false);
        host.run();
        Dialog second = shownAd();
        assertNotNull(second);
        assertNotSame(first, second);
    }
}
