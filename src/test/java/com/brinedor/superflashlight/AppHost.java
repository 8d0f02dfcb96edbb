/*
 * Acts as the Android system for the app's Robolectric tests, all on one test's application
 * object. device() registers the flash feature and camera "0" on the shadows. launch() and start()
 * build activities and then settle. run() drains the shadow application's queues of started and
 * stopped service intents, keeping one ServiceController per service class. await() repeats run()
 * until a condition holds. The services map, the activities list and startId are shared state, so
 * one host serves one test: call device() before launch(), and call shutdown() last so no
 * activity, service or worker post is left behind.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.superflashlight.service.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the system's part around the app under Robolectric: the device's camera and flash, the
 * launcher's start of MainActivity, and each started or stopped service intent handed to its
 * service, with the main looper idled so EventBus MAIN posts arrive.
 */
public class AppHost {

    /**
     * The application Robolectric made for the running test; every system service and shadow here
     * comes from it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One live controller per service class, in creation order; run() adds one on the first start
     * intent and removes it on a stop intent, and tests read the keys to tell which services run.
     */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Every activity started through start(), kept so shutdown() can destroy those the test left
     * alive.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Pre-incremented before each start command, so the first start id handed to a service is 1
     * and each later one is higher.
     */
    private int startId = 0;

    /**
     * A device with a flash or none, and with camera "0" or none.
     */
    public AppHost device(boolean flash, boolean camera) {
        // Set on every call, true or false, so a second device() call on the same host can change
        // the device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (camera) {
            // Added only when camera is true; with false no camera "0" is registered, which tests
            // use to make the app's camera access fail.
            shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            try {
                // Records an off torch for camera "0" before the app runs, so torchOn() reads
                // false until the app lights it.
                cameraManager().setTorchMode("0", false);
            } catch (Exception e) {
                // setTorchMode declares a checked exception; rethrowing it unchecked keeps
                // device() usable in a builder chain.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public CameraManager cameraManager() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean torchOn() {
        // Reads the torch state the shadow recorded for camera "0", the only camera device() adds.
        return shadowOf(cameraManager()).getTorchMode("0");
    }

    /**
     * Starts MainActivity as the launcher does and lets the system settle.
     */
    public ActivityController<MainActivity> launch() {
        // Resolved from the manifest's launcher entry, so a launch also checks that MainActivity
        // is declared as the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(MainActivity.class, intent);
    }

    public <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the layout is attached
        // when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        // The services' worker threads post their first state as they start; a user's first touch
        // comes later.
        settle();
        return controller;
    }

    /**
     * Hands every started and stopped service intent to its service until none is left.
     */
    @SuppressWarnings("unchecked")
    public void run() {
        while (true) {
            // Idling first delivers queued main-looper work, such as EventBus MAIN posts, which
            // may itself start or stop services before the queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // Start intents are always taken before stop intents, whatever order they were sent
            // in; a stop is read only once no start is left.
            Intent stopped = started == null ? shadowOf(app).getNextStoppedService() : null;
            if (started == null && stopped == null) {
                return;
            }
            Intent intent = started != null ? started : stopped;
            if (intent.getComponent() == null) {
                continue; // no service of this app answers it
            }
            try {
                // The service class is loaded by its component name, so it must be on the test's
                // classpath.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName());
                if (started != null) {
                    ServiceController<? extends Service> service = services.get(type);
                    // Only the first start of a class builds and creates the service, with that
                    // intent; later starts reuse the same instance.
                    if (service == null) {
                        service = Robolectric.buildService(type, started).create();
                        services.put(type, service);
                    }
                    // Every start, the first included, reaches onStartCommand with its own intent,
                    // flags 0 and a fresh id.
                    service.withIntent(started).startCommand(0, ++startId);
                } else if (services.containsKey(type)) {
                    services.remove(type).destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the system until the condition holds, for the app's worker threads; fails after 5 s.
     */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each round runs the system first, so a condition met by a queued service intent or
            // main-looper post counts; the 10 ms sleep leaves real worker threads time between
            // rounds.
            run();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by NotificationService's id; tests assert it isn't null after
        // the app posts it.
        return shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID);
    }

    /**
     * The torch button of the notification, as the notification shade shows it.
     */
    public ImageView notificationButton() {
        // Inflates the notification's remote views into a plain parent; each call inflates a new
        // view tree.
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        return (ImageView) shown.findViewById(R.id.switch_state);
    }

    public View toolbar() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Searches the windows added through the WindowManager for the one holding
        // quick_tools_open; gives null when no such window was added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(R.id.quick_tools_open) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * A finger pressed on the view, moved in steps through the points, and lifted.
     */
    public static void touch(View view, float[]... points) {
        // One down time for the whole gesture; event i is timed down + i ms, so the times strictly
        // increase.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and all others ACTION_MOVE; with
            // two points only DOWN and UP are sent, and with one point the finger is never lifted.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Drags the power switch from its lower end to its upper end, or back.
     */
    public static void dragSwitch(View switchView, boolean up) {
        float x = switchView.getWidth() / 2f;
        // Points run from y = 1 to height - 1, so they stay inside the view; for a height of 200,
        // up drags 199, 100, 1 and lifts at 1.
        float low = switchView.getHeight() - 1;
        float from = up ? low : 1;
        float to = up ? 1 : low;
        // The end point appears twice, so a MOVE reaches the end before the UP at the same spot.
        touch(switchView, new float[] {x, from}, new float[] {x, (from + to) / 2}, new float[] {x, to}, new float[] {x, to});
    }

    /**
     * Turns a finger around the dial's centre by the given degrees, clockwise when positive, in
     * steps of 10 degrees from the top.
     */
    public static void turnDial(View dial, int degrees) {
        // Integer division drops the remainder: 280 and 285 both give 28 steps, and under 10
        // degrees gives 0 steps, a press and lift at the top.
        int steps = Math.abs(degrees) / 10;
        float[][] points = new float[steps + 2][];
        // A third of the width keeps the finger's circle inside the view.
        float radius = dial.getWidth() / 3f;
        for (int i = 0; i <= steps; i++) {
            // -90 degrees is the top because screen y grows downward; signum makes positive
            // degrees run clockwise and 0 stay at the top.
            double angle = Math.toRadians(-90 + Math.signum(degrees) * 10 * i);
            points[i] = new float[] {dial.getWidth() / 2f + (float) (radius * Math.cos(angle)),
                    dial.getHeight() / 2f + (float) (radius * Math.sin(angle))};
        }
        // The final point repeats the last step, so the UP lands where the last MOVE ended.
        points[steps + 1] = points[steps];
        touch(dial, points);
    }

    /**
     * Closes what is still open, as at the end of the process.
     */
    public void shutdown() {
        for (ActivityController<?> controller : activities) {
            // Activities the test already destroyed are skipped; running after each lets the stop
            // intents sent on destruction reach their services.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
            run();
        }
        // Services the app left running are destroyed directly, without stop intents.
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            service.destroy();
        }
        services.clear();
        // The worker threads' last EventBus posts are delivered here, not dropped with the main
        // looper's queue at the end of the test, which would leave EventBus waiting for them.
        settle();
    }

    /**
     * Runs the system, gives the app's worker threads 100 ms, and runs it again.
     */
    private void settle() {
        // The first run delivers what is queued, the sleep lets worker threads post, and the
        // second run delivers those posts.
        run();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        run();
    }
}
