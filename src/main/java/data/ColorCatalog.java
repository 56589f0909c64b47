package data;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.bs.tech.hsticker2.text.ColorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The text colours offered by the colour, background, border and shadow tabs: solid colours, then
 * gradients. A gradient's type is its direction, the index of a GradientDrawable.Orientation.
 */
public class ColorCatalog {
    private static final String[] SOLIDS = {
            "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#FF5722", "#FF9800", "#FFEB3B",
            "#8BC34A", "#4CAF50", "#009688", "#00BCD4", "#2196F3", "#3F51B5", "#673AB7", "#9C27B0",
            "#795548"
    };
    private static final String[][] GRADIENTS = {
            {"#FF5F6D", "#FFC371"}, {"#2193B0", "#6DD5ED"}, {"#CC2B5E", "#753A88"},
            {"#42275A", "#734B6D"}, {"#56AB2F", "#A8E063"}, {"#F7971E", "#FFD200"},
            {"#FC466B", "#3F5EFB"}, {"#00C6FF", "#0072FF", "#7F00FF"}
    };

    /**
     * A new list each call, so callers may keep and change it. The first item is the default
     * colour (white).
     */
    public static List<ColorItem> getColors() {
        List<ColorItem> colors = new ArrayList<>();
        for (String solid : SOLIDS) {
            int color = Color.parseColor(solid);
            colors.add(new ColorItem(0, new int[]{color, color}));
        }
        for (int i = 0; i < GRADIENTS.length; i++) {
            List<String> stops = new ArrayList<>();
            for (String stop : GRADIENTS[i]) stops.add(stop);
            colors.add(parseColorItem(stops, i % 8));
        }
        return colors;
    }

    public static ColorItem getDefaultColor() {
        return new ColorItem(0, new int[]{Color.WHITE, Color.WHITE});
    }

    /**
     * Colours given as "#RRGGBB" / "#AARRGGBB" strings (the text-art catalogue). One colour is
     * doubled into a flat gradient; none, or one that does not parse, gives null.
     */
    public static ColorItem parseColorItem(List<String> hexColors, int type) {
        if (hexColors == null || hexColors.isEmpty()) return null;
        try {
            int[] colors = new int[Math.max(2, hexColors.size())];
            for (int i = 0; i < hexColors.size(); i++) {
                colors[i] = Color.parseColor(hexColors.get(i).trim());
            }
            if (hexColors.size() == 1) colors[1] = colors[0];
            return new ColorItem(type, colors);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static GradientDrawable.Orientation toOrientation(int type) {
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        return orientations[Math.floorMod(type, orientations.length)];
    }

    /**
     * A linear gradient across a width x height box in the direction of the type.
     */
    public static Shader createShader(int[] colors, int type, int width, int height) {
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        switch (toOrientation(type)) {
            case TOP_BOTTOM: y1 = height; break;
            case TR_BL: x0 = width; y1 = height; break;
            case RIGHT_LEFT: x0 = width; break;
            case BR_TL: x0 = width; y0 = height; break;
            case BOTTOM_TOP: y0 = height; break;
            case BL_TR: y0 = height; x1 = width; break;
            case LEFT_RIGHT: x1 = width; break;
            default: x1 = width; y1 = height; break;
        }
        if (colors.length == 1) colors = new int[]{colors[0], colors[0]};
        return new LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP);
    }
}
