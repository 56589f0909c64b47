package app.filtering;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Renders a bitmap through a GPUImage filter off screen, at the bitmap's own size.
 */
public class FilterProcessor {

    /**
     * A device without an EGL library draws nothing: the bitmap comes back as it is.
     */
    public static Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        PixelBuffer buffer;
        try {
            buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        } catch (LinkageError noEgl) {
            return bitmap;
        }
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setRotation(Rotation.NORMAL, false, false);
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, false);
        Bitmap result = buffer.getBitmap();
        filter.destroy();
        renderer.deleteImage();
        buffer.destroy();
        return result;
    }
}
