package com.bs.tech.hsticker2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An image sticker: its drawable at its intrinsic size, placed by the matrix.
 */
public class DrawableSticker extends BaseSticker {
    public final Context context;
    public Drawable drawable;
    public final Rect bounds;

    public DrawableSticker(Drawable drawable, Context context) {
        this.drawable = drawable;
        this.context = context;
        this.bounds = new Rect(0, 0, getWidth2(), getHeight2());
    }

    @Override
    public int getWidth2() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight2() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        bounds.set(0, 0, getWidth2(), getHeight2());
        return this;
    }

    @Override
    public int getAlpha() {
        return drawable.getAlpha();
    }

    @Override
    public DrawableSticker setAlpha(int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        drawTransformed(canvas, matrix);
    }

    @Override
    public void drawTransformed(Canvas canvas, Matrix matrix) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void drawFrame(Canvas canvas, long time, int animationFps, float scale) {
        if (!isShownAt(time)) return;
        Matrix scaled = new Matrix(matrix);
        scaled.postScale(scale, scale);
        drawTransformed(canvas, scaled);
    }

    /**
     * The clone shares the drawable but has its own matrix, so moving the original later does not
     * move the clone.
     */
    @Override
    public DrawableSticker clone() {
        DrawableSticker clone = new DrawableSticker(drawable, context);
        clone.matrix.set(matrix);
        clone.startTime = startTime;
        clone.endTime = endTime;
        clone.tag = tag;
        clone.flippedHorizontally = flippedHorizontally;
        clone.flippedVertically = flippedVertically;
        clone.animationType = animationType;
        clone.layerOrder = layerOrder;
        return clone;
    }
}
