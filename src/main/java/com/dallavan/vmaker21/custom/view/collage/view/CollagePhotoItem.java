package com.dallavan.vmaker21.custom.view.collage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.imageedit.BitmapUtils;
import collage.CollageItem;

/**
 * A photo being dragged over the collage. It is drawn half transparent, and the drop is handed to
 * the swap listener.
 */
public class CollagePhotoItem extends CollageItem {
    public static final String TAG = "a";
    public static final int ALPHA = 125;

    public Bitmap bitmap;
    public Matrix matrix;
    public RectF bounds;
    public Paint paint;
    public float offsetX, offsetY;
    public float halfWidth, halfHeight;

    public SwapPhotosListener swapListener;

    public CollagePhotoItem(CollageView collageView) {
        super(collageView);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public final void init() {
        paint = new Paint();
        // An alpha of 125 out of 255 draws the dragged bitmap at about half opacity.
        paint.setAlpha(ALPHA);

        matrix = new Matrix();
    }

    @Override
    public void setBitmap(Bitmap bm) {
        // Clears any earlier scale and offset. placeBitmap sets them again.
        matrix.reset();
        bitmap = bm;
    }

    @Override
    public void recycle() {
        if (paint != null) {
            paint.reset();
            paint = null;
        }

        if (swapListener != null) {
            swapListener = null;
        }

        if (bitmap != null) {
            BitmapUtils.recycle(bitmap);
            bitmap = null;
        }

        if (matrix != null) {
            matrix.reset();
            matrix = null;
        }

        if (bounds != null) {
            bounds.setEmpty();
            bounds = null;
        }
    }

    // Scales the bitmap to fit the bounds and centres it on the touched point.
    public void placeBitmap(Bitmap bm, float x, float y) {
        matrix.reset();
        bitmap = bm;

        float scale1, scale2, scale;

        // bounds must already be set through setBounds, or this throws NullPointerException.
        scale1 = bounds.width() / bitmap.getWidth();
        scale2 = bounds.height() / bitmap.getHeight();

        // The smaller ratio keeps the whole bitmap inside bounds. For example, a 400x200 bitmap in
        // 200x200 bounds scales by 0.5 to 200x100.
        scale = scale1 < scale2 ? scale1 : scale2;

        halfWidth = scale * bitmap.getWidth() / 2;
        halfHeight = scale * bitmap.getHeight() / 2;

        // The offset is the bitmap's top-left corner, so subtracting the half sizes puts its
        // centre under the touch point.
        offsetX = x - halfWidth;
        offsetY = y - halfHeight;

        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Keeps the first pointer at the bitmap centre. Only the change from the last
                // offset is posted to the matrix, so the scale is preserved.
                float x = event.getX(0) - halfWidth;
                float y = event.getY(0) - halfHeight;

                float dx = x - offsetX;
                float dy = y - offsetY;

                matrix.postTranslate(dx, dy);

                offsetX = x;
                offsetY = y;

                collageView.invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The bitmap is dropped before the listener runs, so draw shows nothing once the
                // swap is reported.
                bitmap = null;
                if (swapListener != null) {
                    swapListener.onSwap(event);
                }
                break;
        }
        // Returns true for every action so the drag keeps receiving events.
        return true;
    }

    public CollagePhotoItem setSwapListener(SwapPhotosListener listener) {
        swapListener = listener;
        return this;
    }

    public interface SwapPhotosListener {
        void onSwap(MotionEvent event);
    }

    public void setBounds(RectF bounds) {
        // Copies the rectangle so later changes to the caller's RectF do not move these bounds.
        this.bounds = new RectF(bounds);
    }
}
