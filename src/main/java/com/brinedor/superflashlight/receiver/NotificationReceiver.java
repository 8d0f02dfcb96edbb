/*
 * Turns taps on the notification's button into flashlight commands. It makes sure
 * FlashLightService is running, then maps its two broadcast actions to the service's open or
 * release command and logs an event for each.
 */
package com.brinedor.superflashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinedor.superflashlight.e.EventLogger;
import com.brinedor.superflashlight.e.LightLog;
import com.brinedor.superflashlight.service.FlashLightService;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN_FLASH_LIGHT = "com.brinedor.torchflashlight.open_flash_light";
    public static final String ACTION_RELEASE_FLASH_LIGHT = "com.brinedor.torchflashlight.release_flash_light";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, including ones with a null or empty action.
        FlashLightService.startFlashService(context);

        LightLog.logDebug("RRR", ".........................");
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case ACTION_OPEN_FLASH_LIGHT:
                    FlashLightService.sendCommand(context, FlashLightService.ACTION_OPEN_FLASH_LIGHT);
                    EventLogger.logEvent("通知栏打开手电筒次数");
                    break;
                case ACTION_RELEASE_FLASH_LIGHT:
                    // The off button sends RELEASE rather than CLOSE, so the flash is both turned
                    // off and its camera freed.
                    FlashLightService.sendCommand(context,FlashLightService.ACTION_RELEASE_FLASH_LIGHT);
                    EventLogger.logEvent("通知栏关闭手电筒次数");
                    break;
            }
        }
    }
}
