package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for the photo editor's copy of SimpleCropView's CropImageView (not served by Maven
 * Central): the CropImageView stand-in plus the members only this copy has, to set the flip and
 * read it and the angle back, and an opaque cover drawn while the editor restores an earlier crop.
 */
public class CropImageView2 extends CropImageView {
    private boolean drawFakeOverlay;

    public CropImageView2(Context context) {
        super(context);
    }

    public CropImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawFakeOverlay(boolean draw) {
        drawFakeOverlay = draw;
        invalidate();
    }

    public void setFlipHorizontal(boolean flip) {
        if (flip != flipHorizontal) {
            flipHorizontal();
        }
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFakeOverlay) {
            canvas.drawColor(0xFF000000);
        }
    }
}
