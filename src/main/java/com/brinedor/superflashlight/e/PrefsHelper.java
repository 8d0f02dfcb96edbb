/*
 * Static helpers that read and write single values in Android SharedPreferences. Most methods use
 * the private file named by PREFS_NAME through getPrefs. The FromFile and InFile variants take any
 * file name and open it in private mode the same way. Every write opens an editor, sets or removes
 * one key and calls apply, so each call is its own separate commit.
 */
package com.brinedor.superflashlight.e;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Name of the default preferences file. The Setting methods and the plain get and put methods
     * all go through it, so a key written by putBoolean is read back by getBooleanSetting.
     */
    public static final String PREFS_NAME = "sysconfig";
    public static SharedPreferences getPrefs(Context ctx) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    /**
     * 读取普通Preferences(String)
     */
    public static String getString(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }
    /**
     * 写入普通Preferences(String)
     */
    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(ctx).edit();
        edit.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background without
        // reporting failure, so a read right after this call already sees the new value.
        edit.apply();
    }
    /**
     * 读取普通Preferences(boolean)
     */
    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPrefs(ctx).getBoolean(key, defValue);
    }
    /**
     * 写入普通Preferences(boolean)
     */
    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences.Editor edit = getPrefs(ctx).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
    /**
     * 读取普通Preferences(int)
     */
    public static int getInt(Context ctx, String key, int defValue) {
        return getPrefs(ctx).getInt(key, defValue);
    }
    /**
     * 写入普通Preferences(int)
     */
    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences.Editor edit = getPrefs(ctx).edit();
        edit.putInt(key, value);
        edit.apply();
    }
    /**
     * 读取普通Preferences(long)
     */
    public static long getLong(Context ctx, String key, long defValue) {
        return getPrefs(ctx).getLong(key, defValue);
    }
    /**
     * 写入普通Preferences(long)
     */
    public static void putLong(Context ctx, String key, long value) {
        SharedPreferences.Editor edit = getPrefs(ctx).edit();
        edit.putLong(key, value);
        edit.apply();
    }
    /**
     * 取得Preferences(boolean)
     */
    public static boolean getBooleanFromFile(Context ctx, String name,
                                             String key) {
        SharedPreferences settings = ctx.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // A missing key reads as false; use getBooleanFromFileWithDefault for another default.
        return settings.getBoolean(key, false);
    }
    /**
     * 取得Preferences(boolean)
     */
    public static boolean getBooleanFromFileWithDefault(Context ctx,
                                                        String name, String key, boolean defValue) {
        SharedPreferences settings = ctx.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }
    /**
     * 设定Preferences(boolean)
     */
    public static void putBooleanInFile(Context ctx, String name,
                                        String key, boolean boolValue) {
        SharedPreferences.Editor spEditor = ctx.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        spEditor.putBoolean(key, boolValue);
        spEditor.apply();
    }
    /**
     * 取得系统配置(boolean)
     */
    public static boolean getBooleanSetting(Context ctx, String key,
                                            boolean defValue) {
        // Reads the same file as getBoolean.
        return getBooleanFromFileWithDefault(ctx, PREFS_NAME, key, defValue);
    }
    /**
     * 设定系统配置(boolean)
     */
    public static void putBooleanSetting(Context ctx, String key, boolean value) {
        // Writes to PREFS_NAME, so it has the same effect as putBoolean with the same key.
        putBooleanInFile(ctx, PREFS_NAME, key, value);

    }
    /**
     * 设定系统配置(File,key,value)
     */
    public static void putStringInFile(Context ctx, String name, String key,
                                       String value) {
        SharedPreferences.Editor spEditor = ctx.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        spEditor.putString(key, value);
        spEditor.apply();
    }
    /**
     * 取得系统配置(File,key)
     */
    public static String getStringFromFile(Context ctx, String name, String key) {
        SharedPreferences settings = ctx.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // A missing key returns null, unlike getString, which takes its default from the caller.
        return settings.getString(key, null);
    }
    /**
     * 删除配置(File,key)
     */
    public static void removeFromFile(Context ctx, String name, String key) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Removing a key that is absent leaves the file unchanged; later reads of that key return
        // the caller's default.
        edit.remove(key);
        edit.apply();
    }
    /**
     * 删除系统配置(key)
     */
    public static void removeSetting(Context ctx, String key) {
        // Only affects the default file; copies of the key in other files stay.
        removeFromFile(ctx, PREFS_NAME, key);
    }
}
