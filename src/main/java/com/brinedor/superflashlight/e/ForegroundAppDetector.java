/*
 * Decides whether the calling app is in the foreground by comparing its package name with the
 * package most recently seen in front. A lazily created singleton picks its data source once:
 * UsageStatsManager when a usage-access settings screen exists, otherwise ActivityManager. Each
 * isForeground call first refreshes currentPackage, from the last minute of usage events, the top
 * running task or the first running process, and then compares. Any failure during the refresh
 * sets the current package to empty, which makes the check return false.
 */
package com.brinedor.superflashlight.e;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brinedor.superflashlight.LightApplication;

import java.util.List;

public class ForegroundAppDetector {
    /**
     * Package from the latest foreground event seen; it persists between calls, so when the last
     * minute holds no such event the previous value is used again.
     */
    private String foregroundPackage = "";
    private String currentPackage = "";

    private ActivityManager activityManager;
    private UsageStatsManager usageStatsManager;
    /**
     * One event object is reused for every read, so iterating the events allocates nothing per
     * event.
     */
    private UsageEvents.Event usageEvent;

    private static ForegroundAppDetector instance;

    private ForegroundAppDetector() {
        initManager();
    }

    /**
     * Creates the instance on first use; the second check inside the lock stops two threads from
     * each creating one.
     */
    public static ForegroundAppDetector getInstance() {

        if (instance == null) {
            synchronized (ForegroundAppDetector.class) {
                if (instance == null) {
                    instance = new ForegroundAppDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Exactly one of the two managers is set, chosen by usage-access availability at construction.
     */
    private void initManager() {
        try {
            if (UsageAccessHelper.isUsageAccessAvailable(LightApplication.getInstance())) {
                setUsageStatsManager((UsageStatsManager) LightApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE));
            } else {
                setActivityManager((ActivityManager) LightApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivityManager(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public void setUsageStatsManager(UsageStatsManager usageStatsManager) {
        this.usageStatsManager = usageStatsManager;
    }

    /**
     * Logs both names and returns true only on an exact match; an empty current package never
     * matches.
     */
    public boolean isForeground(Context context) {
        refreshForegroundPackage(context);
        LightLog.logError(context.getApplicationInfo().packageName);
        LightLog.logError(currentPackage + "   curPackName");
        return context.getApplicationInfo().packageName.equals(currentPackage);
    }

    @SuppressLint("NewApi")
    private void refreshForegroundPackage(Context context) {
        try {
            if (UsageAccessHelper.isUsageAccessAvailable(context)) {
                long ts = System.currentTimeMillis();
                // The window is the last 60 000 ms, and events are read in order, so the last
                // foreground event in the window wins. Example: A and then B moving to the
                // foreground gives B.
                UsageEvents events = usageStatsManager.queryEvents(ts - 1000 * 60, ts);
                if (usageEvent == null) {
                    usageEvent = new UsageEvents.Event();
                }
                while (events.hasNextEvent()) {
                    events.getNextEvent(usageEvent);
                    if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foregroundPackage = usageEvent.getPackageName();
                    }
                }
                if (TextUtils.isEmpty(foregroundPackage)) {
                    currentPackage = "";
                } else {
                    currentPackage = foregroundPackage;
                }
            } else {
                // Below API 21 the top activity of the first running task decides; an empty task
                // list throws and is caught, giving an empty package.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                    ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                    if (topActivity != null) {
                        currentPackage = topActivity.getPackageName();
                    }
                } else {
                    // From API 21 only the first process is examined: its first package counts
                    // when it has foreground importance, and otherwise the result is empty.
                    List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
                    if (appProcessList.size() > 0) {
                        if (appProcessList.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            currentPackage = appProcessList.get(0).pkgList[0];
                        } else {
                            currentPackage = "";
                        }
                    } else {
                        currentPackage = "";
                    }
                }
            }
        } catch (Exception e) {
            currentPackage = "";
            e.printStackTrace();
        }
    }
}
