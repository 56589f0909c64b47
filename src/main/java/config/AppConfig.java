/*
 * Gives the app's settings from local preferences. Until init has stored the preferences, every
 * getter returns its default. Every value is read as a long and narrowed where an int is needed.
 * Some getters are aliases of others.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's remote settings. No remote config service is reached here: init reads the values
 * from the "app_config" preferences, and each getter falls back to its default.
 */
public class AppConfig {

    public enum Mode {
        NORMAL(0),
        XMAS(1);

        public final int value;

        Mode(int value) {
            this.value = value;
        }
    }

    /**
     * This is null until init runs; get then returns the default.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    private static long get(String key, long defaultValue) {
        // Values must be stored as longs, because getLong reads only longs.
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static int getMode() {
        // The default is 0, which is NORMAL.
        return (int) get("mode", Mode.NORMAL.value);
    }

    public static int getTheme() {
        // The theme is the mode value itself.
        return getMode();
    }

    public static int getThemeIndex() {
        return (int) get("theme_index", 0);
    }

    /**
     * Milliseconds between two interstitials.
     */
    public static long getInterstitialInterval() {
        return get("interstitial_interval", 30000);
    }

    public static long getSaleEndTime() {
        return get("sale_end_time", 0);
    }

    public static int getSalePercent() {
        return (int) get("sale_percent", 0);
    }

    public static int getTemplateOpenLimit() {
        return (int) get("template_open_limit", 3);
    }

    public static long getUpgradeType() {
        return get("upgrade_type", 3);
    }

    public static boolean isAdEnabled() {
        // Flags are stored as numbers: any nonzero value means on, and the default of 1 means on.
        return get("ad_enabled", 1) != 0;
    }

    public static boolean shouldShowAds() {
        return isAdEnabled();
    }

    public static boolean isDialogEnabled() {
        return get("dialog_enabled", 1) != 0;
    }
}
