package app.gradient;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

import com.bs.tech.hsticker2.text.ColorItem;

import java.util.List;

/**
 * Text colours and gradients. A ColorItem's type is the index of its direction in
 * GradientDrawable.Orientation (0 = top to bottom).
 */
public class GradientHelper {
    public static ColorItem createColorItem(List<String> hexColors, int type) {
        int[] colors = new int[hexColors.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(hexColors.get(i));
        }
        return new ColorItem(type, colors);
    }

    /**
     * Opaque white, the fill of a new text.
     */
    public static ColorItem defaultColor() {
        return new ColorItem(0, new int[]{Color.WHITE});
    }

    public static GradientDrawable.Orientation getOrientation(int type) {
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        return orientations[Math.floorMod(type, orientations.length)];
    }

    /**
     * A gradient across a w x h area along the type's direction; one colour gives a plain fill.
     */
    public static Shader createShader(int type, int[] colors, int w, int h) {
        int[] stops = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        switch (getOrientation(type)) {
            case TOP_BOTTOM: y1 = h; break;
            case TR_BL: x0 = w; y1 = h; break;
            case RIGHT_LEFT: x0 = w; break;
            case BR_TL: x0 = w; y0 = h; break;
            case BOTTOM_TOP: y0 = h; break;
            case BL_TR: y0 = h; x1 = w; break;
            case LEFT_RIGHT: x1 = w; break;
            default: x1 = w; y1 = h; break;
        }
        return new LinearGradient(x0, y0, x1, y1, stops, null, Shader.TileMode.CLAMP);
    }
}
