package app.editor;

import android.widget.TextView;

/**
 * Small helper for updating adjust seekbar progress text.
 */
public final class ProgressTextHelper {

    /**
     * The builder is not cleared first, so pass an empty one. For example, 42 with "%" shows
     * "42%".
     */
    public static void appendAndSetText(StringBuilder sb, int value, String suffix, TextView tv) {
        sb.append(value);
        sb.append(suffix);
        tv.setText(sb.toString());
    }
}
