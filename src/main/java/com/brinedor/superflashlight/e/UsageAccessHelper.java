/*
 * Two checks around the usage-stats API: whether the system offers a usage-access settings screen,
 * and whether this app can actually read usage stats. Both depend on API 21; below it the first
 * reports false and the second true.
 */
package com.brinedor.superflashlight.e;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class UsageAccessHelper {

    @SuppressLint("NewApi")
    public static boolean isUsageAccessAvailable(Context context) {
        boolean available = false;
        // This only resolves the settings intent, so a true result says nothing about whether
        // access has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                PackageManager pkgManager = context.getPackageManager();
                List<ResolveInfo> apps = pkgManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps.size() > 0) {
                    available = true;
                }
            } catch (Exception e) {
                LightLog.logDebug("error", e.toString());
            }
        }
        return available;
    }

    @SuppressLint("NewApi")
    public static boolean hasUsageStats(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                long ts = System.currentTimeMillis();
                UsageStatsManager m = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                // Queries the whole range from the epoch up to now; a null or empty list is taken
                // to mean no access, and any exception also gives false.
                List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
                if (stats == null || stats.isEmpty()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
