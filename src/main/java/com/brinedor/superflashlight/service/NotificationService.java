/*
 * Keeps one ongoing notification whose single button mirrors the flashlight state.
 * FlashLightService sends style and notification commands through sendCommand, and handleIntent
 * redraws or cancels the notification to match. showNotification builds the common parts and picks
 * a layout path by API level. A tap on the button goes as a broadcast to NotificationReceiver,
 * which commands FlashLightService, which in turn sends a new style here.
 */
package com.brinedor.superflashlight.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brinedor.superflashlight.MainActivity;
import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.feature.FeatureSwitches;
import com.brinedor.superflashlight.e.LightLog;
import com.brinedor.superflashlight.receiver.NotificationReceiver;

public class NotificationService extends Service {
    public static final String ACTION_OPEN_FLASH_NOTIFICATION = "action_open_flash_notification";
    public static final String ACTION_CLOSE_FLASH_NOTIFICATION = "action_close_flash_notification";
    public static final String ACTION_OPEN_FLASH_STYLE = "action_open_flash_style";
    public static final String ACTION_CLOSE_FLASH_STYLE = "action_close_flash_style";

    /**
     * Every notify and cancel uses this id, so each redraw replaces the existing notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts in the off state; the real state arrives later through a style or
        // open-notification command.
        if (FeatureSwitches.isNotificationEnabled()) {
            showNotification(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        } else {
            // After a sticky restart with a null intent, the service starts itself again with an
            // empty intent, which handleIntent ignores.
            try {startNotificationService(this);} catch (Exception e) {}
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Same pairing rule as FlashLightService.sendCommand: strings are read as key and value pairs,
     * and an odd last one is dropped.
     */
    public static void sendCommand(Context context, String action, String...param) {
        try {
            Intent intent = new Intent(context, NotificationService.class);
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

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            LightLog.logDebug("NotificationService", "action:" + action);
            switch (action) {
                case ACTION_OPEN_FLASH_STYLE:
                    showNotification(true);
                    break;
                case ACTION_CLOSE_FLASH_STYLE:
                    showNotification(false);
                    break;
                case ACTION_OPEN_FLASH_NOTIFICATION:
                    String state = intent.getStringExtra("state");
                    // A missing or empty state means off; Boolean.parseBoolean gives true only for
                    // "true", ignoring case.
                    showNotification(!TextUtils.isEmpty(state)? Boolean.parseBoolean(state) : false);
                    break;
                case ACTION_CLOSE_FLASH_NOTIFICATION:
                    // Cancels only while the notification feature is disabled; otherwise the
                    // command is ignored.
                    if(!FeatureSwitches.isNotificationEnabled()) NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                    break;
            }
        }
    }

    /**
     * Path for APIs below Jelly Bean, which have no expanded view: one custom view whose button
     * shows the on or off image.
     */
    private void showLegacyNotification(NotificationCompat.Builder mBuilder,boolean state) {
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.view_notification);

        Intent messageIntent = new Intent();
        if(state) {
            contentView.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_on);
            // While lit, a tap releases the flashlight; while off, a tap opens it.
            messageIntent.setAction(NotificationReceiver.ACTION_RELEASE_FLASH_LIGHT);
        }else{
            contentView.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_off);
            messageIntent.setAction(NotificationReceiver.ACTION_OPEN_FLASH_LIGHT);
        }

        // Request code 3 and the action keep this PendingIntent apart from the expanded path's.
        // FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                3, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.switch_state,pendingIntent);
        mBuilder.setCustomContentView(contentView);
        Notification notification = mBuilder.build();
        // Assigns rather than adds flags, replacing any the builder set; FLAG_NO_CLEAR keeps the
        // notification through a clear-all.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat
                .from(this);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Uses the same layout twice, once for the collapsed and once for the expanded view, each with
     * its own image and button broadcast.
     */
    private void showExpandedNotification(NotificationCompat.Builder mBuilder, boolean state) {
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.view_notification);
        RemoteViews contentViewBig = new RemoteViews(this.getPackageName(), R.layout.view_notification);

        Intent messageIntent = new Intent();
        Intent messageIntentBig = new Intent();
        if(state) {
            contentView.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_on);
            contentViewBig.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_on);

            messageIntent.setAction(NotificationReceiver.ACTION_RELEASE_FLASH_LIGHT);
            messageIntentBig.setAction(NotificationReceiver.ACTION_RELEASE_FLASH_LIGHT);
        }else{
            contentView.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_off);
            contentViewBig.setImageViewResource(R.id.switch_state, R.drawable.flash_notification_off);

            messageIntent.setAction(NotificationReceiver.ACTION_OPEN_FLASH_LIGHT);
            messageIntentBig.setAction(NotificationReceiver.ACTION_OPEN_FLASH_LIGHT);
        }

        // Request codes 0 and 1 give the two views separate PendingIntents even though their
        // intents are equal.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentBig = PendingIntent.getBroadcast(this,
                1, messageIntentBig, PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.switch_state,pendingIntent);
        contentViewBig.setOnClickPendingIntent(R.id.switch_state,pendingIntentBig);

        mBuilder.setCustomContentView(contentView);
        mBuilder.setCustomBigContentView(contentViewBig);

        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat
                .from(this);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Builds the shared parts. Tapping the body opens MainActivity with extra source=notification,
     * and the flags bring an existing instance to the top of its task instead of stacking a new
     * one. NEW_TASK is needed because a service is not an activity. Any failure is printed and no
     * notification is shown.
     */
    private void showNotification(boolean state) {
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("source", "notification");
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    101, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(false);
            mBuilder.setSmallIcon(R.mipmap.icon_flashlight_notification);
            // Custom big content views need Jelly Bean (API 16) or later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                showLegacyNotification(mBuilder,state);
            } else {
                showExpandedNotification(mBuilder,state);
            }
        } catch(Exception e) {e.printStackTrace();}
    }

    public static void startNotificationService(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void stopNotificationService(Context context) {
        context.stopService(new Intent(context, NotificationService.class));
    }
}
