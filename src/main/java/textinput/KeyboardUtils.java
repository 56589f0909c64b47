/*
 * Static helpers that show or hide the soft keyboard for a view and record the outcome in one
 * shared flag.
 */
package textinput;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Tracks only the last call to these helpers, not the keyboard's actual state.
     */
    public static boolean keyboardVisible;

    public static void hideKeyboard(Context mcontext, View edt) {
        if (edt == null)
            return;
        if (edt.isFocused()) {
            // Focus is cleared before hiding, so the field does not keep focus afterwards.
            edt.clearFocus();
        }
        InputMethodManager m = (InputMethodManager) mcontext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        keyboardVisible = false;
    }

    public static void showKeyboard(Context mcontext, View edt) {
        // Reset first, so a null view leaves the flag false.
        keyboardVisible = false;
        if (edt == null)
            return;
        if (!edt.isFocused()) {
            edt.requestFocus();
        }
        InputMethodManager m = (InputMethodManager) mcontext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
        keyboardVisible = true;
    }


    /**
     * removeOnGlobalLayoutListener needs API level 16.
     */
    @TargetApi(16)
    public static void removeLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
