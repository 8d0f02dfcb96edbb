/*
 * Checks the rules between the screen, the receiver and FlashLightService through the host. It
 * covers how sendCommand packs its extras, the interval each dial step sends, that a release
 * broadcast ends blinking, and a race at the moment the service's control loop parks. Commands are
 * read back from the shadow application's started-service list, or handed to the service by run().
 * ParkHold hooks the default EventBus on the posting thread to hold the loop at a chosen point.
 * The @After hook shuts the host down after every test.
 */
package com.brinedor.superflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinedor.superflashlight.event.EventMessage;
import com.brinedor.superflashlight.receiver.NotificationReceiver;
import com.brinedor.superflashlight.service.FlashLightService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlashServiceRulesTest {

    /**
     * A device with flash and camera, made anew for each test instance.
     */
    private final AppHost host = new AppHost().device(true, true);

    @After
    public void shutDown() {
        host.shutdown();
    }

    @Test
    public void sendCommandPutsParamsAsKeyValuePairsAndDropsAnOddLastOne() {
        // The trailing "rank" has no value, so only one extra is put.
        FlashLightService.sendCommand(host.app, FlashLightService.ACTION_MODIFY_FLASH_TIME, "currentTime", "700", "rank");
        Intent intent = shadowOf(host.app).getNextStartedService();
        assertEquals(FlashLightService.ACTION_MODIFY_FLASH_TIME, intent.getAction());
        assertEquals("700", intent.getStringExtra("currentTime"));
        assertEquals(1, intent.getExtras().size());
    }

    /**
     * The interval that each dial step sends to the service, as "ms/rank".
     */
    private List<String> sentIntervals() {
        List<String> sent = new ArrayList<>();
        // All start intents since the last clear, in send order; clearing also empties the queue
        // run() reads, so these commands never reach the service.
        for (Intent intent : shadowOf(host.app).getAllStartedServices()) {
            if (FlashLightService.ACTION_MODIFY_FLASH_TIME.equals(intent.getAction())) {
                sent.add(intent.getStringExtra("currentTime") + "/" + intent.getStringExtra("rank"));
            }
        }
        shadowOf(host.app).clearStartedServices();
        return sent;
    }

    @Test
    public void eachRankSendsItsInterval() {
        MainActivity main = host.launch().get();
        // Drops the intents the launch sent, so the first list holds only dial steps.
        shadowOf(host.app).clearStartedServices();
        // 280 degrees is 28 steps; the ranks climb 1 to 9 and each higher rank sends an interval
        // 100 ms shorter, with rank 1 at 1000.
        AppHost.turnDial(main.findViewById(R.id.rank_change2), 280);
        assertEquals(Arrays.asList("1000/1", "800/2", "700/3", "600/4", "500/5", "400/6", "300/7", "200/8", "100/9"),
                sentIntervals());
        AppHost.turnDial(main.findViewById(R.id.rank_change2), -40);
        // From rank 9, -40 degrees moves one rank down, to 8.
        assertEquals(Arrays.asList("200/8"), sentIntervals());
        AppHost.turnDial(main.findViewById(R.id.rank_change2), -250);
        // Going past rank 1 reaches rank 0, which sends an interval of 0.
        assertEquals(Arrays.asList("300/7", "400/6", "500/5", "600/4", "700/3", "800/2", "1000/1", "0/0"), sentIntervals());
    }

    @Test
    public void notificationReleaseStopsBlinkingForGood() throws Exception {
        MainActivity main = host.launch().get();
        // Rank 9 sets a 100 ms blink before the switch goes up.
        AppHost.turnDial(main.findViewById(R.id.rank_change2), 280);
        AppHost.dragSwitch(main.findViewById(R.id.switchView), true);
        host.await("torch on", host::torchOn);
        host.app.sendBroadcast(new Intent(NotificationReceiver.ACTION_RELEASE_FLASH_LIGHT));
        host.await("torch off", () -> !host.torchOn());
        // Thirty checks 10 ms apart keep watching for at least 300 ms after the torch went off.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            assertFalse("no blink after the release", host.torchOn());
        }
    }

    /**
     * Holds the service's control loop in the post it makes on its own thread before it first
     * parks; only that loop posts type 2 while no screen is open.
     */
    public static class ParkHold {
        /**
         * parked falls on the first type 2 post; go lets the held post return.
         */
        final CountDownLatch parked = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(EventMessage event) throws InterruptedException {
            // POSTING runs this on the posting thread, so waiting here blocks the service's own
            // loop; only the first such post blocks, and for at most 5 s.
            if (event.type == EventMessage.TYPE_POWER_LEVEL && parked.getCount() > 0) {
                parked.countDown();
                go.await(5, TimeUnit.SECONDS);
            }
        }
    }

    @Test
    public void openJustBeforeTheControlLoopParksStillBlinks() throws Exception {
        ParkHold hold = new ParkHold();
        // Registered on the default bus and unregistered in finally, so later tests aren't held.
        EventBus.getDefault().register(hold);
        try {
            // Rank 9 with 100 ms starts the control loop with a short blink.
            FlashLightService.sendCommand(host.app, FlashLightService.ACTION_MODIFY_FLASH_TIME, "currentTime", "100", "rank", "9");
            host.run();
            assertTrue("control loop parks", hold.parked.await(5, TimeUnit.SECONDS));
            FlashLightService.sendCommand(host.app, FlashLightService.ACTION_OPEN_FLASH_LIGHT);
            host.await("torch on", host::torchOn);
            Thread.sleep(100); // the command thread notifies the lock right after lighting
            // Releases the loop, which must now see the open and blink the torch off.
            hold.go.countDown();
            host.await("torch off within the blink", () -> !host.torchOn());
        } finally {
            // Releases the loop even when an assertion fails, so its thread isn't left blocked.
            hold.go.countDown();
            EventBus.getDefault().unregister(hold);
        }
    }
}
