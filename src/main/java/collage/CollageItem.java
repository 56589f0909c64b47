package collage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.dallavan.vmaker21.custom.view.collage.view.CollageView;

/**
 * One cell of a collage: a path in the view's coordinates and the photo shown in it, scaled to
 * cover the cell's bounds and centred (the parts outside the path are cut off). A cell without a
 * photo is filled grey. With a margin path set, the photo fills that path instead; roundness
 * rounds the corners and a selected cell gets a white outline.
 */
public class CollageItem {
    public CollageView collageView;
    public Bitmap bitmap;
    public final Path path = new Path();
    public Path marginPath;
    public final RectF bounds = new RectF();
    public boolean selected;
    public float roundness;
    public float strokeWidth = 4f;
    public float signWidthAddition;
    public final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix shaderMatrix = new Matrix();

    public CollageItem(CollageView collageView) {
        this.collageView = collageView;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    public CollageItem(CollageView collageView, Path path) {
        this(collageView);
        this.path.set(path);
        refresh();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refresh();
    }

    public Path getPath() {
        return path;
    }

    public void setMarginPath(Path marginPath) {
        this.marginPath = marginPath;
        refresh();
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getX() {
        return bounds.left;
    }

    public float getY() {
        return bounds.top;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
    }

    public void setRoundness(float roundness) {
        this.roundness = roundness;
        photoPaint.setPathEffect(roundness > 0 ? new CornerPathEffect(roundness) : null);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setSignWidthAddition(float signWidthAddition) {
        this.signWidthAddition = signWidthAddition;
    }

    public boolean onTouch(MotionEvent event) {
        return handleTouch(event);
    }

    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * Recomputes the bounds from the drawn path and the matrix that makes the photo cover them.
     */
    public void refresh() {
        Path shape = marginPath != null ? marginPath : path;
        shape.computeBounds(bounds, true);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            photoPaint.setShader(null);
            return;
        }
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2,
                bounds.centerY() - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        photoPaint.setShader(shader);
    }

    public void draw(Canvas canvas) {
        Path shape = marginPath != null ? marginPath : path;
        if (photoPaint.getShader() == null) {
            photoPaint.setColor(Color.LTGRAY);
        }
        canvas.drawPath(shape, photoPaint);
        if (selected) {
            strokePaint.setStrokeWidth(strokeWidth + signWidthAddition);
            canvas.drawPath(shape, strokePaint);
        }
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        photoPaint.setShader(null);
    }

    public void release() {
        recycle();
    }
}
