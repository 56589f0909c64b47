package graphics.clip;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

public class CanvasClip {

    public static String tag = "a";

    /**
     * Clips the canvas to the given path.
     *
     * @return false if the canvas does not support clipping to a path
     */
    public static boolean clipPathSafe(Canvas canvas, Path path) {
        boolean r = false;
        try {
            canvas.clipPath(path);
            r = true;
        } catch (UnsupportedOperationException ignored) {
        }
        return r;
    }

    public static boolean clipRectSafe(Canvas canvas, int rLeft, int rTop, int rRight, int rBottom) {
        boolean r = false;
        try {
            canvas.clipRect(rLeft, rTop, rRight, rBottom);
            r = true;
        } catch (UnsupportedOperationException e) {
        }
        return r;
    }

    /**
     * Clips the canvas to the given path; the op argument is ignored.
     *
     * @return false if the canvas does not support clipping to a path
     */
    public static boolean clipPathWithOp(Canvas canvas, Path path, Region.Op op) {
        boolean r = false;
        try {
            canvas.clipPath(path);
            r = true;
        } catch (UnsupportedOperationException ignored) {
        }
        return r;
    }
}
