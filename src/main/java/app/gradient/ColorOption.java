package app.gradient;

import android.graphics.drawable.GradientDrawable;

/**
 * One gradient background: its colours as "#RRGGBB" strings, from start to end, and its direction.
 */
public class ColorOption {
    public final String[] colors;
    public final GradientDrawable.Orientation orientation;

    public ColorOption(GradientDrawable.Orientation orientation, String... colors) {
        this.orientation = orientation;
        this.colors = colors;
    }

    public String[] getColors() {
        return colors;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }
}
