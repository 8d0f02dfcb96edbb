/*
 * Calls FlashController directly on host devices without flash, with flash but no camera, and with
 * a camera whose preview fails. A counting listener records each onNotify, so the tests see which
 * calls notify and which are told not to. Each test builds a fresh host and controller; the only
 * state between steps is the counter and the controller itself.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Build;

import com.brinedor.superflashlight.e.FlashController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {

    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    private int notified = 0;

    private FlashController controller() {
        FlashController controller = new FlashController();
        controller.setListener(new FlashController.FlashListener() {
            @Override
            public void onNotify() {
                notified++;
            }
        });
        return controller;
    }

    @Test
    public void withoutFlashTurningOnOrOffTellsListenerUnlessAskedNotTo() {
        // No flash feature and no camera.
        AppHost host = new AppHost().device(false, false);
        FlashController controller = controller();
        controller.turnOn(host.app);
        assertEquals(1, notified);
        controller.turnOff(host.app);
        assertEquals(2, notified);
        // With false, turning off doesn't notify, and releaseCamera doesn't either, so the count
        // stays 2.
        controller.turnOff(host.app, false);
        controller.releaseCamera(host.app);
        assertEquals(2, notified);
        assertFalse(controller.isTorchOn(host.app));
    }

    @Test
    public void cameraFailureTellsListenerAndKeepsTorchStateOff() {
        // Flash present but no camera "0", so lighting must fail.
        AppHost host = new AppHost().device(true, false);
        FlashController controller = controller();
        controller.turnOn(host.app);
        assertEquals(1, notified);
        assertFalse(controller.isTorchOn(host.app));
        controller.turnOff(host.app, false);
        assertEquals(1, notified);

        // Adding camera "0" to the same host afterwards shows the failed attempt left the
        // controller able to light the torch.
        host.device(true, true);
        controller.toggleFlash(host.app);
        assertTrue(controller.isTorchOn(host.app));
        assertTrue(host.torchOn());
    }

    /**
     * A legacy camera that opens but cannot start its preview.
     */
    @Implements(Camera.class)
    public static class FailingPreviewCamera extends ShadowCamera {
        /**
         * Static, so the test can reach the shadow whose startPreview ran; it is set just before
         * the throw.
         */
        static ShadowCamera failed;

        @Implementation
        protected void startPreview() {
            failed = this;
            throw new RuntimeException("preview failed");
        }
    }

    @Test
    @Config(shadows = FailingPreviewCamera.class)
    public void legacyCameraThatFailsAfterOpeningIsReleased() {
        AppHost host = new AppHost().device(true, false);
        // Reports API level 22 for this test before the controller is made; the shadow above
        // stands for the camera it then opens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        FlashController controller = controller();
        controller.turnOn(host.app);
        assertEquals(1, notified);
        // failed stays null unless startPreview ran, so this line also proves the preview was
        // tried.
        assertTrue("the camera is released for the next open", FailingPreviewCamera.failed.isReleased());
    }
}
