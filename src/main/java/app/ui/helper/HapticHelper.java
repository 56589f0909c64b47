/*
 * Fires a long-press haptic pulse from an activity's root view or from a given view, ignoring the
 * system haptic setting. A shared static flag gates the pulse. Once a call sets hapticBusy to
 * true, every later call skips the pulse until the flag is set back to false.
 */
package app.ui.helper;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class HapticHelper {

    /**
     * Shared by both overloads, so a pulse from either one blocks the other.
     */
    public static AtomicBoolean hapticBusy = new AtomicBoolean(false);
    public static long minHapticInterval = 120;

    public static void performHaptic(Activity activity) {
        if (!hapticBusy.get()) {
            hapticBusy.set(true);
            // Goes from the content view to its root view, so the feedback comes from the window's
            // top view rather than a child view.
            activity.findViewById(android.R.id.content).getRootView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    public static void performHaptic(View view) {

        if (!hapticBusy.get()) {
            hapticBusy.set(true);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }


}
