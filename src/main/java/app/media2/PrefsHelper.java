/*
 * Wraps one app-private SharedPreferences file, named by PREFS_NAME, with typed static getters and
 * setters. Getters without a default return 0, 0.0f, false or null for a missing key, and the
 * numbered and Or variants are aliases for the same calls. Every setter opens a new editor and
 * uses apply, so readers see the value at once while the disk write happens in the background.
 */
package app.media2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * 通用保存数据
     */
    public static final String PREFS_NAME = "dallavan.bstech.vintage.DEF_NAME_PREF";
    public static final int DEFAULT_INT = 0;
    public static final long DEFAULT_LONG = 0L;
    public static final long DEFAULT_TIME = 0L;
    public static final boolean DEFAULT_BOOLEAN = false;
    /**
     * Every accessor calls this, so all keys share one file. A key stored under one type and read
     * as another throws ClassCastException from SharedPreferences.
     */
    public static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    public static boolean getBoolean(final Context context, final String key) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, false);
    }
    public static boolean getBooleanOr(final Context context, final String key, final boolean defValue) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defValue);
    }
    public static float getFloat(final Context context, final String key) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getFloat(key, 0.0f);
    }
    public static int getInt(final Context context, final String key) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, 0);
    }
    /**
     * Like getIntOr, this returns the caller's default when the key is missing. getInt2 is the
     * no-default form, which yields 0.
     */
    public static int getInt(final Context context, final String key, final int defValue) {
        return getIntOr(context, key, defValue);
    }
    public static int getInt2(final Context context, final String key) {
        return getInt(context, key);
    }
    public static int getIntOr(final Context context, final String key, final int defValue) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defValue);
    }
    public static long getLong(final Context context, final String key) {
        return getLong2(context, key);
    }
    public static long getLong2(final Context context, final String key) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, 0);
    }
    public static String getString(final Context context, final String key_name) {
        final SharedPreferences prefs = getPrefs(context);
        // A missing key returns null, not an empty string.
        return prefs.getString(key_name, null);
    }
    public static void putBoolean(final Context context, final String key, final boolean value) {
        putBoolean2(context, key, value);
    }
    public static void putBoolean2(final Context context, final String key, final boolean value) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // apply returns before the disk write finishes. Two puts in a row are two separate edits,
        // not one batch.
        editor.putBoolean(key, value).apply();
    }
    public static void putFloat(final Context context, final String key, final float value) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value).apply();
    }
    public static void putInt(final Context context, final String key, final int value) {
        putInt2(context, key, value);
    }
    public static void putInt2(final Context context, final String key, final int value) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value).apply();
    }
    /**
     * Like every setter here, this replaces any earlier value stored under the same key.
     */
    public static void putLong(final Context context, final String key, final long value) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value).apply();
    }
    public static void putString(final Context context, final String key_name, final String key_value) {
        final SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key_name, key_value).apply();
    }
}
