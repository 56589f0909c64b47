package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads2.BaseAd;

/**
 * The ad preferences of the process, opened once before the ad SDK starts.
 */
public class AdPreferences {

    public static SharedPreferences prefs;
    public static boolean testMode;

    public static void init(Context context, boolean testMode) {
        prefs = context.getSharedPreferences(BaseAd.PREFS_NAME, Context.MODE_PRIVATE);
        AdPreferences.testMode = testMode;
    }
}
