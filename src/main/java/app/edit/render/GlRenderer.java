package app.edit.render;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPUImage's renderer as ImageEditor drives it: with the editor's scale type, and its draw queue
 * and frame size open to the editor.
 */
public class GlRenderer extends GPUImageRenderer {
    public ImageEditor.ScaleType scaleType = ImageEditor.ScaleType.CENTER_INSIDE;

    public GlRenderer(GPUImageFilter filter) {
        super(filter);
    }

    public void setScaleType(ImageEditor.ScaleType scaleType) {
        this.scaleType = scaleType;
        super.setScaleType(GPUImage.ScaleType.valueOf(scaleType.name()));
    }

    /**
     * The frame is fitted with the scale type the field holds, also when it was set directly.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.setScaleType(GPUImage.ScaleType.valueOf(scaleType.name()));
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void runOnDraw(Runnable runnable) {
        super.runOnDraw(runnable);
    }

    @Override
    public int getFrameWidth() {
        return super.getFrameWidth();
    }

    @Override
    public int getFrameHeight() {
        return super.getFrameHeight();
    }
}
