/*
 * Keeps a fixed table of gradient options. It turns their hex strings into colour ints and paints
 * an option across a new bitmap.
 */
package app.gradient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;
import java.util.List;

/**
 * The gradient backgrounds offered in the background panel, and their rendering to a bitmap.
 */
public class GradientColors {
    public static List<ColorOption> getGradients() {
        // There are five options, and the last one ends on its starting colour. Arrays.asList
        // gives a fixed-size list, so adding or removing items throws.
        return Arrays.asList(
                new ColorOption(GradientDrawable.Orientation.TOP_BOTTOM, "#FF5F6D", "#FFC371"),
                new ColorOption(GradientDrawable.Orientation.LEFT_RIGHT, "#2193B0", "#6DD5ED"),
                new ColorOption(GradientDrawable.Orientation.TL_BR, "#8E2DE2", "#4A00E0"),
                new ColorOption(GradientDrawable.Orientation.BL_TR, "#11998E", "#38EF7D"),
                new ColorOption(GradientDrawable.Orientation.TOP_BOTTOM, "#F7971E", "#FFD200", "#F7971E"));
    }

    public static int[] toColors(String[] colors) {
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Color.parseColor throws IllegalArgumentException for any string it can't parse.
            result[i] = Color.parseColor(colors[i]);
        }
        return result;
    }

    /**
     * A w x h bitmap filled with the gradient along its orientation.
     */
    public static Bitmap createBitmap(ColorOption option, int w, int h) {
        // Bitmap.createBitmap throws if w or h is zero or negative.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        GradientDrawable drawable = new GradientDrawable(option.getOrientation(), toColors(option.getColors()));
        // The drawable only paints inside its bounds, so without setBounds nothing would be drawn.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
