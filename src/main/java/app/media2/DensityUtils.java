package app.media2;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    /**
     * This is the logical density, density dpi over 160. A density dpi of 320 gives 2.0, so
     * dpToPx(10) is 20 and pxToDp(20) is 10.
     */
    public static float getDensity(Context context){
        return (float) context.getResources().getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT;
    }
    public static int dpToPx(Context context,int dp){
        return Math.round(dp*getDensity(context));
    }
    public static int pxToDp(Context context,int px){
        return Math.round(px/getDensity(context));
    }
}
