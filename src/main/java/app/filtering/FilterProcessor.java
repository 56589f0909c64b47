package app.filtering;

import android.graphics.Bitmap;

import app.edit.render.ImageEditor;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders a bitmap through a GPUImage filter off screen, at the bitmap's own size.
 */
public class FilterProcessor {

    /**
     * The render is ImageEditor.applyFilter's. A device without an EGL library draws nothing: the
     * bitmap comes back as it is.
     */
    public static Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        Bitmap[] result = {bitmap};
        try {
            ImageEditor.applyFilter(bitmap, filter, filtered -> result[0] = filtered);
        } catch (LinkageError noEgl) {
            return bitmap;
        }
        return result[0];
    }
}
