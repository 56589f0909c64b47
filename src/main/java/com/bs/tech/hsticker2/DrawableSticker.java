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
    /**
     * How long the entry (and exit) animation lasts, in microseconds like startTime and endTime.
     */
    public static final long ANIMATION_DURATION = 1000000L;
    public final Context context;
    public Drawable drawable;
    public final Rect bounds;

    public DrawableSticker(Drawable drawable, Context context) {
        this.drawable = drawable;
        this.context = context;
        this.bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        bounds.set(0, 0, getWidth(), getHeight());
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
        drawAnimated(canvas, matrix, currentTime, 60, false);
    }

    /**
     * Draws the sticker as its entry animation shows it at the time (microseconds): within one
     * second of the start (or, played backwards, of the end) it fades (1), grows across (2) or
     * down (3), zooms in from 1.5x (4) or slides up into place (5), in the given number of steps.
     * The interactive draw holds still while animationLocked is set; the export always animates.
     */
    public void drawAnimated(Canvas canvas, Matrix matrix, long time, int frames, boolean isDrawFrame) {
        float scaleX = 1f, scaleY = 1f, dy = 0f;
        int alpha = 255;
        long animationTime = time - startTime;
        if (animationTime > ANIMATION_DURATION) animationTime = endTime - time;
        if ((isDrawFrame || !animationLocked) && animationTime <= ANIMATION_DURATION && animationType != 0) {
            float progress = (int) (animationTime * 1f / ANIMATION_DURATION * frames) / (float) frames;
            switch (animationType) {
                case 1: alpha = (int) (255 * progress); break;
                case 2: scaleX = progress; break;
                case 3: scaleY = progress; break;
                case 4: alpha = (int) (255 * progress); scaleX = scaleY = 1.5f - progress * 0.5f; break;
                case 5:
                    alpha = (int) (255 * progress);
                    float[] center = {getWidth() / 2f, getHeight() / 2f};
                    matrix.mapPoints(center);
                    dy = (canvas.getHeight() - center[1] + getHeight() / 2f) * (1f - progress);
                    break;
                default: break;
            }
        }
        int restoreAlpha = drawable.getAlpha();
        drawable.setAlpha(Math.max(0, Math.min(255, alpha * restoreAlpha / 255)));
        canvas.save();
        canvas.translate(0, dy);
        canvas.concat(matrix);
        canvas.scale(scaleX, scaleY, getWidth() / 2f, getHeight() / 2f);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
        drawable.setAlpha(restoreAlpha);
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
        drawAnimated(canvas, scaled, time, animationFps, true);
    }

    /**
     * The clone has its own matrix and its own drawable over the same image, so the export can draw
     * it while the view keeps drawing and moving the original.
     */
    @Override
    public DrawableSticker clone() {
        Drawable.ConstantState state = drawable.getConstantState();
        DrawableSticker clone = new DrawableSticker(state != null ? state.newDrawable().mutate() : drawable, context);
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
