package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's event log. The analytics service it reported to is not reached here: events go to
 * the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String name) {
        logEvent(name, null);
    }

    public static void logEvent(String name, Bundle params) {
        Log.d(TAG, name + (params == null ? "" : " " + params));
    }
}
