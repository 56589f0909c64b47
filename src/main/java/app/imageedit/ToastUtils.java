/*
 * Keeps one static Toast, and every show method ends in showText.
 */
package app.imageedit;

import android.app.Activity;
import android.widget.Toast;

/**
 * One cached toast: showing a new message replaces the one on screen.
 */
public class ToastUtils {
    private static Toast toast;

    public static void showText(Activity activity, String text) {
        if (activity == null) return;
        // Cancelling first takes the previous message off screen at once instead of queueing it.
        cancel();
        // The application context means the cached toast does not hold on to the activity.
        toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showMessage(Activity activity, String text) {
        showText(activity, text);
    }

    public static void showMessageRes(Activity activity, int resId) {
        // Checked here as well, because getString needs the activity before showText is reached.
        if (activity == null) return;
        showText(activity, activity.getString(resId));
    }

    public static void show(Activity activity, int resId) {
        showMessageRes(activity, resId);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
