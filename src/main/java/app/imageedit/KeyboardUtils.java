/*
 * Shows and hides the soft keyboard for a view and records the last request in a static flag.
 */
package app.imageedit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * Records only what was last requested, not whether the keyboard is really on screen, and it
     * is shared process-wide.
     */
    public static boolean softInputVisible = false;

    public static void showSoftInput(Context context, View view) {
        // Cleared first so that a null view leaves the flag false.
        softInputVisible = false;
        if (view == null) {
            return;
        }
        if (!view.isFocused()) {
            // The input method is asked to show for this view, so the view is focused first.
            view.requestFocus();
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        softInputVisible = true;
    }

    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        if (view.isFocused()) {
            view.clearFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Dismisses the keyboard through the view's window token rather than through the view
        // itself.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        softInputVisible = false;
    }
}
