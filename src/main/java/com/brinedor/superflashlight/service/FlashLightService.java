/*
 * Runs the flashlight from a background service. handleIntent maps intents from sendCommand to
 * OPEN, CLOSE or RELEASE codes placed on a priority queue. A command thread takes them one at a
 * time, drives FlashController and, on OPEN, wakes ControlLoop through lock. ControlLoop keeps
 * pulsing the light while flashOn is true, turns it off after an hour and parks on lock while it
 * is false. State goes out through EventBus messages and NotificationService commands, and
 * onDestroy stops both threads by setting stopped, notifying lock and queuing -1.
 */
package com.brinedor.superflashlight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.event.EventMessage;
import com.brinedor.superflashlight.feature.FeatureSwitches;
import com.brinedor.superflashlight.e.EventLogger;
import com.brinedor.superflashlight.e.FlashController;
import com.brinedor.superflashlight.e.LightLog;

import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashLightService extends Service {
    public static final String ACTION_OPEN_FLASH_LIGHT = "action_open_flash_light";
    public static final String ACTION_CLOSE_FLASH_LIGHT = "action_close_flash_light";
    public static final String ACTION_RELEASE_FLASH_LIGHT = "action_release_flash_light";
    public static final String ACTION_MODIFY_FLASH_TIME = "action_modify_flash_time";
    public static final String ACTION_ACTIVITY_PAUSE = "action_activity_pause";
    public static final String ACTION_OPEN_FLASH_NOTIFICATION = "action_open_flash_notification";
    public static final String ACTION_CLOSE_FLASH_NOTIFICATION = "action_close_flash_notification";
    public static final String ACTION_OPEN_SHAKE = "action_open_shake";
    public static final String ACTION_CLOSE_SHAKE = "action_close_shake";

    private static final String TAG = FlashLightService.class.getSimpleName();
    /**
     * Queue codes. The queue orders them by value, so when several are pending, CLOSE (0) is taken
     * before OPEN (1) and RELEASE (2), and the -1 sent by onDestroy comes before all of them.
     */
    private static final int OPEN = 1;
    private static final int CLOSE = 0;
    private static final int RELEASE = 2;

    /**
     * Ordered by natural Integer order, not by arrival. handleIntent clears it before each user
     * command, so it usually holds at most one entry.
     */
    private PriorityBlockingQueue<Integer> commandQueue;
    private FlashController flashController;

    /**
     * Monitor on which ControlLoop waits while the flash is off; the OPEN command and onDestroy
     * notify it.
     */
    private Object lock;
    /**
     * Set by onDestroy; both worker threads check it at the top of each loop pass.
     */
    private boolean stopped = false;
    /**
     * Time in ms of the last OPEN command, 0 until the first one; ControlLoop turns the light off
     * once it is over an hour old.
     */
    private long lastOnTime = 0;
    /**
     * What the user asked for: true keeps ControlLoop pulsing, false lets it park.
     */
    private boolean flashOn = false;
    /**
     * Whether the lamp is lit right now within a pulse; it goes false between phases while flashOn
     * stays true.
     */
    private boolean flashActive = false;
    /**
     * Length in ms of each on and off phase, set from the currentTime extra; 0 keeps the light
     * steadily on.
     */
    private long intervalMs = 0;
    private ControlLoop controlThread;
    /**
     * Created with no arguments on the thread that builds the service, which for an Android
     * service is the main thread, so posts through it can show toasts.
     */
    private Handler mainHandler = new Handler();
    private boolean supported = true;
    /**
     * Only stored from ACTION_MODIFY_FLASH_TIME and reported back in state replies.
     */
    private int rank;
    /**
     * When true, pulseBlink uses fixed 400 ms phases, skips power-level events and stops after two
     * off phases; every user command sets it false.
     */
    private boolean blinkMode = false;
    private int blinkCount = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starting the notification service here lets it show its initial off notification when
        // that feature is enabled.
        NotificationService.startNotificationService(this);
        stopped = false;
        flashController = new FlashController();
        flashController.registerCallbacks(this);
        // Checked once; the result also picks the failure toast in onNotify.
        supported = flashController.hasFlash(this);
        if(!supported) {
            Toast.makeText(this,R.string.don_t_support, Toast.LENGTH_SHORT).show();
        }
        // The queue and lock must exist before the two threads start, since both use them right
        // away.
        commandQueue = new PriorityBlockingQueue<>();
        lock = new Object();

        startCommandThread();
        controlThread = new ControlLoop();
        controlThread.start();

        // Handles failures reported by FlashController. It resets flashOn, tells subscribers the
        // switch is off, turns off and releases the camera, and logs whether the cause was missing
        // flash support or another app holding the camera.
        flashController.setListener(new FlashController.FlashListener() {
            @Override
            public void onNotify() {
                try {
                    flashOn = false;
                    EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_SWITCH_STATE,false));
                    if(flashController != null ) {
                        flashController.turnOff(FlashLightService.this,false);
                        flashController.releaseCamera(FlashLightService.this,false);
                    }
                    LightLog.logError("异常关闭");
                    EventLogger.logEvent("打开手电筒失败次数","失败原因", !supported ?"不支持":"其它应用占用相机");

                    if(mainHandler != null) {
                        // The toast is shown from mainHandler's thread rather than from whichever
                        // thread calls onNotify.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!supported) {
                                    Toast.makeText(FlashLightService.this,R.string.don_t_support, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FlashLightService.this,R.string.close_other_app, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LightLog.logDebug(TAG, "onStartCommand：" + intent);
        if (intent != null) {
            handleIntent(intent);
        } else {
            // A null intent comes when the system restarts the sticky service. The service then
            // starts itself again with an empty intent, whose null action handleIntent ignores.
            try {startFlashService(this);} catch (Exception e) {}
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Extras come in key and value pairs: ("state", "true") adds extra state=true. With an odd
     * count the last string is dropped, since param.length / 2 rounds down. Any failure, including
     * a refused startService, is swallowed.
     */
    public static void sendCommand(Context context, String action, String...param) {
        try {
            Intent intent = new Intent(context, FlashLightService.class);
            intent.setAction(action);
            if (param != null) {
                try {
                    for (int i = 0; i < param.length / 2; i++) {
                        intent.putExtra(param[i * 2], param[i * 2 + 1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            context.startService(intent);
        } catch (Exception e) {}
    }

    /**
     * Maps the action to a local type number, then acts on it. These numbers are not the queue
     * codes: ACTION_OPEN_FLASH_LIGHT is type 0 but queues OPEN (1).
     */
    private void handleIntent(Intent intent) {
        int type;
        try {
            String action = intent.getAction();
            if (action != null) {
                LightLog.logDebug("FlashLightService", "action：" + action);
                switch (action) {
                    case ACTION_OPEN_FLASH_LIGHT:
                        type = 0;
                        break;
                    case ACTION_CLOSE_FLASH_LIGHT:
                        type = 1;
                        break;
                    case ACTION_RELEASE_FLASH_LIGHT:
                        type = 2;
                        break;
                    case ACTION_MODIFY_FLASH_TIME:
                        type = 3;
                        break;
                    case ACTION_ACTIVITY_PAUSE:
                        type = 4;
                        break;
                    case ACTION_OPEN_FLASH_NOTIFICATION:
                        type = 5;
                        break;
                    case ACTION_CLOSE_FLASH_NOTIFICATION:
                        type = 6;
                        break;
                    default:
                        // Unmatched actions, including the shake actions, get -1 and do nothing.
                        type = -1;
                }
                switch (type) {
                    case 0:
                        blinkMode = false;
                        // Clearing first drops any command not yet taken, so only the latest user
                        // command runs.
                        commandQueue.clear();
                        commandQueue.offer(OPEN);
                        if(FeatureSwitches.isNotificationEnabled()) {
                            NotificationService.sendCommand(this, NotificationService.ACTION_OPEN_FLASH_STYLE);
                        }
                        break;
                    case 1:
                        blinkMode = false;
                        commandQueue.clear();
                        commandQueue.offer(CLOSE);
                        if(FeatureSwitches.isNotificationEnabled()) {
                            NotificationService.sendCommand(this,NotificationService.ACTION_CLOSE_FLASH_STYLE);
                        }
                        break;
                    case 2:
                        blinkMode = false;
                        commandQueue.clear();
                        commandQueue.offer(RELEASE);
                        if(FeatureSwitches.isNotificationEnabled()) {
                            NotificationService.sendCommand(this,NotificationService.ACTION_CLOSE_FLASH_STYLE);
                        }
                        break;
                    case 3:
                        // Missing or non-numeric extras throw NumberFormatException, which is
                        // caught below. If currentTime parses but rank does not, intervalMs keeps
                        // its new value. The new interval is read at the next pulse.
                        intervalMs = Long.parseLong(intent.getStringExtra("currentTime"));
                        rank = Integer.parseInt(intent.getStringExtra("rank"));
                        break;
                    case 4:
                        // Pausing the activity releases the camera only while the flash is off, so
                        // a lit flashlight keeps running.
                        if(!flashOn) {
                            LightLog.logDebug("qxs","onPause releaseLight");
                            blinkMode = false;
                            commandQueue.clear();
                            commandQueue.offer(RELEASE);
                        }
                        break;
                    case 5:
                        if(FeatureSwitches.isNotificationEnabled()) {
                            // Passes flashOn as the string "true" or "false" so the notification
                            // shows the current state.
                            NotificationService.sendCommand(this,NotificationService.ACTION_OPEN_FLASH_NOTIFICATION, "state", flashOn +"");
                        }
                        break;
                    case 6:
                        // Cancelling is requested only when the notification feature is off.
                        if(!FeatureSwitches.isNotificationEnabled()) {
                            NotificationService.sendCommand(this,NotificationService.ACTION_CLOSE_FLASH_NOTIFICATION);
                        }
                        break;
                }
            }
        } catch (NumberFormatException nf) {
            nf.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFlashService(Context context) {
        context.startService(new Intent(context, FlashLightService.class));
    }

    public static void stopFlashService(Context context) {
        context.stopService(new Intent(context, FlashLightService.class));
    }

    /**
     * Consumer thread. take blocks until a command arrives. Each code then turns the light on,
     * off, or off with the camera released, updating flashOn, flashActive and the timed usage
     * event.
     */
    private void startCommandThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!stopped) {
                    try {
                        Integer command = commandQueue.take();
                        // -1 is queued on destroy to end this loop
                        if(command != -1) {
                            LightLog.logDebug("ele", command + "");
                            if(command == OPEN) {
                                lastOnTime = System.currentTimeMillis();
                                // Set before turnOn, so a failure that turnOn reports through
                                // onNotify leaves them false.
                                flashOn = true;
                                flashActive = true;
                                flashController.turnOn(FlashLightService.this);
                                EventLogger.logTimedEvent("打开手电筒时间");
                                // Wakes ControlLoop if it is parked on lock, so it starts pulsing.
                                try {synchronized (lock) {lock.notify();}} catch(Exception e) {e.printStackTrace();}
                            } else if(command == CLOSE) {
                                flashOn = false;
                                flashActive = false;
                                flashController.turnOff(FlashLightService.this);
                                EventLogger.endTimedEvent("打开手电筒时间");
                            } else if (command == RELEASE) {
                                flashOn = false;
                                flashActive = false;
                                if(flashController != null) {
                                    flashController.turnOff(FlashLightService.this);
                                    // Unlike CLOSE, RELEASE also frees the camera.
                                    flashController.releaseCamera(FlashLightService.this);
                                }
                                EventLogger.endTimedEvent("打开手电筒时间");
                            }
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop then checks stopped and blocks
                        // again.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void resetState() {
    }

    /**
     * Runs one on/off cycle and turns the lamp on if it is off. With intervalMs 0 and no blink
     * mode it returns at once and leaves the light lit. With intervalMs 500 it turns on, sleeps
     * 500 ms, turns off and sleeps 500 ms, a one-second period, posting power level 1 and then 0.
     */
    private void pulseBlink() {
        try {
            if(!flashActive) {
                if(flashController != null) {
                    flashController.turnOn(this);
                }
                if(!blinkMode) {
                    EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_POWER_LEVEL, 1));
                }
                flashActive = true;
            }
            if(intervalMs != 0 || blinkMode) {
                sleepFor(blinkMode?400:intervalMs);
                // Checked again after the sleep because the command thread may have turned the
                // lamp off meanwhile, for example on CLOSE.
                if(flashActive) {
                    if(flashController != null) {
                        flashController.turnOff(this);
                    }
                    flashActive = false;

                    if(!blinkMode) {
                        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_POWER_LEVEL, 0));
                    }

                    if(blinkMode) {
                        blinkCount ++;
                        // After the second off phase, blink mode ends and CLOSE is queued
                        // without clearing the queue.
                        if(blinkCount == 2) {
                            blinkMode = false;
                            flashOn = false;
                            commandQueue.offer(CLOSE);
                        }
                    } else {
                        // blinkMode is false in this branch, so this always sleeps intervalMs,
                        // giving the off phase the same length as the on phase.
                        sleepFor(!blinkMode ? intervalMs : 400);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watchdog and pulse driver: each pass checks the one-hour limit, runs pulseBlink while
     * flashOn is true, and otherwise parks on lock.
     */
    private class ControlLoop extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    // 60 * 1000 * 60 = 3,600,000 ms, one hour since the last OPEN. lastOnTime is
                    // not reset here, but flashOn turns false, so the loop parks until the next
                    // OPEN sets a new time.
                    if ((lastOnTime>0.0f) && (System.currentTimeMillis() - lastOnTime) > (60 * 1000 * 60)) {
                        EventLogger.logEvent("超过1小时自动关闭手电筒次数");
                        flashOn = false;
                        flashActive = false;
                        if (flashController != null) {
                            // Turns the lamp off without releasing the camera.
                            flashController.turnOff(FlashLightService.this,false);
                        }
                        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_SWITCH_STATE,false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (flashOn) {
                        pulseBlink();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!flashOn) {
                        // Posted each time the loop parks. It then waits until an OPEN command or
                        // onDestroy notifies lock. Both set their field before notifying, so it is
                        // read again under the lock and a notify sent before the wait is not lost.
                        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_POWER_LEVEL, 0));
                        synchronized (lock) {
                            if (!flashOn && !stopped) {
                                lock.wait();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Interrupts are printed and the sleep simply ends early.
     */
    private void sleepFor(long sleepTime) {
        try {Thread.sleep(sleepTime);} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Runs on the main thread and answers each state request with flashOn, rank and intervalMs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if(event != null && event.type == EventMessage.TYPE_REQUEST_STATE) {
            EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_SERVICE_STATE,flashOn,rank,intervalMs));
        }
    }

    /**
     * Teardown order matters. stopped is set before lock is notified, so a woken ControlLoop
     * exits. -1 is queued so the command thread's blocking take returns and breaks. Callbacks and
     * EventBus are unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(FeatureSwitches.isNotificationEnabled())
                NotificationService.sendCommand(this,NotificationService.ACTION_CLOSE_FLASH_STYLE);
            stopped = true;
            intervalMs = 0;
            // The lamp is turned off and released directly rather than through the queue, which
            // the -1 below ends.
            if(flashOn) {
                if(flashController != null) {
                    flashController.turnOff(FlashLightService.this,false);
                    flashController.releaseCamera(FlashLightService.this,false);
                }
                EventLogger.endTimedEvent("打开手电筒时间");
            }
            flashOn = false;
        } catch(Exception e) {e.printStackTrace();}

        try {synchronized (lock) {lock.notify();}} catch(Exception e) {e.printStackTrace();}

        try {commandQueue.offer(-1);} catch(Exception e) {e.printStackTrace();}

        try { if(flashController != null) flashController.unregisterCallbacks(this);} catch(Exception e) {e.printStackTrace();}
        try { EventBus.getDefault().unregister(this);NotificationService.stopNotificationService(this);} catch(Exception e) {e.printStackTrace();}
    }
}
