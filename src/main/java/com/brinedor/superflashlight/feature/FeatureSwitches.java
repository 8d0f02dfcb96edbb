/*
 * Stores four on/off feature choices as preference booleans through PrefsHelper, using the
 * LightApplication instance as context. Each setter logs a timed event carrying the new value,
 * writes the preference, then logs one of two counting events for on or off. Each getter reads its
 * key with a default of false, so a feature that was never set counts as off.
 */
package com.brinedor.superflashlight.feature;

import com.brinedor.superflashlight.LightApplication;
import com.brinedor.superflashlight.e.EventLogger;
import com.brinedor.superflashlight.e.PrefsHelper;

/**
 * 功能开关.
 */
public class FeatureSwitches {

	/**
	 * These preference keys must stay unchanged, or stored choices are read back as the default
	 * false.
	 */
	private static final String KEY_NOTIFICATION = "feature_flash_light_notification";
	private static final String KEY_TOOLBAR = "feature_flash_light_toolbar";
	private static final String KEY_SHAKE = "feature_flash_light_shake";
    private static final String KEY_NOTIFICATION_REMINDER = "feature_flash_light_notification_reminder";
	
	public static void setNotificationEnabled(boolean enabled) {
	    EventLogger.logTimedEvent("手电筒通知栏", "开关",enabled);
	    PrefsHelper.putBoolean(LightApplication.getInstance(), KEY_NOTIFICATION, enabled);
        if (enabled) {
            EventLogger.logEvent("手电筒通知栏开启开关人数");
        } else {
            EventLogger.logEvent("手电筒通知栏关闭开关人数");
        }
    }

	/**
	 * Read on each call rather than cached, so SettingsActivity sees the value written by the last
	 * setter.
	 */
	public static boolean isNotificationEnabled() {
		return PrefsHelper.getBooleanSetting(LightApplication.getInstance(), KEY_NOTIFICATION, false);
	}

	public static void setToolbarEnabled(boolean enabled) {
        EventLogger.logTimedEvent("底部工具栏", "开关",enabled);
        PrefsHelper.putBoolean(LightApplication.getInstance(), KEY_TOOLBAR, enabled);
        if (enabled) {
            EventLogger.logEvent("底部工具栏开启开关人数");
        } else {
            EventLogger.logEvent("底部工具栏关闭开关人数");
        }
    }

	public static boolean isToolbarEnabled() {
		return PrefsHelper.getBooleanSetting(LightApplication.getInstance(), KEY_TOOLBAR, false);
	}

	public static void setShakeEnabled(boolean enabled) {
		EventLogger.logTimedEvent("摇动打开手电筒", "开关",enabled);
		PrefsHelper.putBoolean(LightApplication.getInstance(), KEY_SHAKE, enabled);
		if (enabled) {
		    EventLogger.logEvent("摇动打开手电筒开启开关人数");
		} else {
		    EventLogger.logEvent("摇动打开手电筒关闭开关人数");
		}
	}

	public static boolean isShakeEnabled() {
		return PrefsHelper.getBooleanSetting(LightApplication.getInstance(), KEY_SHAKE, false);
	}

    public static void setNotificationReminderEnabled(boolean enabled) {
        EventLogger.logTimedEvent("通知提醒", "开关",enabled);
        PrefsHelper.putBoolean(LightApplication.getInstance(), KEY_NOTIFICATION_REMINDER, enabled);
        if (enabled) {
            EventLogger.logEvent("通知提醒开启开关人数");
        } else {
            EventLogger.logEvent("通知提醒关闭开关人数");
        }
    }

	/**
	 * Returns false until setNotificationReminderEnabled(true) has been stored.
	 */
	public static boolean isNotificationReminderEnabled() {
		return PrefsHelper.getBooleanSetting(LightApplication.getInstance(), KEY_NOTIFICATION_REMINDER, false);
	}

}
