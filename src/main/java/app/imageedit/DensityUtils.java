package app.imageedit;

import android.content.Context;

public class DensityUtils {
    public static float getDensityFactor(Context context) {
        // Uses the logical density (density dpi over the 160 baseline). Example: a density dpi of 320 gives 2.0, so 8 dp is 16 px.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int i) {
        return Math.round(getDensityFactor(context) * i);
    }

    public static int pxToDp(Context context, int i) {
        return Math.round(((float) i) / getDensityFactor(context));
    }
}
