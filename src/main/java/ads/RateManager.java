package ads;

import android.content.Context;

import app.media2.PrefsHelper;

/**
 * Remembers whether the rate prompt may show again and when the user asked to be reminded.
 */
public class RateManager {

    public static final String KEY_SHOW_RATE = "ads.KEY_SHOW_RATE";
    public static final String KEY_REMIND_TIME = "ads.KEY_REMIND_TIME";

    public static void remindLater(Context context) {
        PrefsHelper.putLong(context, KEY_REMIND_TIME, System.currentTimeMillis());
    }

    public static void setShowRate(Context context, boolean showRate) {
        PrefsHelper.putBoolean2(context, KEY_SHOW_RATE, showRate);
    }
}
