package com.brinedor.superflashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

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

    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private int startId = 0;

    /**
     * A device with a flash or none, and with camera "0" or none.
     */
    public AppHost device(boolean flash, boolean camera) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (camera) {
            shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            try {
                cameraManager().setTorchMode("0", false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public CameraManager cameraManager() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean torchOn() {
        return shadowOf(cameraManager()).getTorchMode("0");
    }

    /**
     * Starts MainActivity as the launcher does and lets the system settle.
     */
    public ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(MainActivity.class, intent);
    }

    public <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        run();
        return controller;
    }

    /**
     * Hands every started and stopped service intent to its service until none is left.
     */
    @SuppressWarnings("unchecked")
    public void run() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            Intent stopped = started == null ? shadowOf(app).getNextStoppedService() : null;
            if (started == null && stopped == null) {
                return;
            }
            Intent intent = started != null ? started : stopped;
            if (intent.getComponent() == null) {
                continue; // no service of this app answers it
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName());
                if (started != null) {
                    ServiceController<? extends Service> service = services.get(type);
                    if (service == null) {
                        service = Robolectric.buildService(type, started).create();
                        services.put(type, service);
                    }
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

    /**
     * Closes what is still open, as at the end of the process.
     */
    public void shutdown() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
            run();
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            service.destroy();
        }
        services.clear();
        run();
    }
}
