package com.bs.tech.hsticker2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A sticker laid over the video: its place is a Matrix, and it shows from startTime to endTime
 * (microseconds of the video).
 */
public abstract class BaseSticker {

    public final Matrix matrix = new Matrix();
    public long startTime;
    public long endTime;
    /**
     * The timeline item (StickerInfo / TextStickerInfo) this sticker belongs to.
     */
    public Object tag;
    public float rotation;
    public int stickerId;
    public boolean selected;
    public boolean visible = true;
    public boolean locked;
    public boolean flippedHorizontally;
    public boolean flippedVertically;
    public float scaleFactor = 1f;
    public float centerX;
    public float centerY;
    /**
     * Entry animation code (AnimationItem codes, 0 = none).
     */
    public int animationType;
    /**
     * While set, the interactive draw shows the sticker at rest instead of animating it.
     */
    public boolean animationLocked;
    /**
     * The video time the sticker view shows (microseconds).
     */
    public long currentTime;
    public int layerOrder;
    private final float[] matrixValues = new float[9];

    public Matrix getMatrix() {
        return matrix;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getInfo() {
        return tag;
    }

    public int getAnimationCode() {
        return animationType;
    }

    public void setAnimationCode(int animationCode) {
        this.animationType = animationCode;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    public abstract BaseSticker setDrawable(Drawable drawable);

    public abstract int getAlpha();

    public abstract BaseSticker setAlpha(int alpha);

    public abstract void draw(Canvas canvas);

    /**
     * Draws the sticker as it is at the given time, scaled from the view to the output size.
     */
    public abstract void drawFrame(Canvas canvas, long time, int animationFps, float scale);

    public abstract BaseSticker clone();

    public void drawTransformed(Canvas canvas, Matrix matrix) {
        canvas.save();
        canvas.concat(matrix);
        draw(canvas);
        canvas.restore();
    }

    /**
     * Stickers that keep a scaled copy of their matrix for export override this.
     */
    public void applyScale(Matrix matrix, float scale) {
    }

    public void release() {
    }

    /**
     * Whether the time (microseconds) lies in the sticker's range, both ends included.
     */
    public boolean isShownAt(long time) {
        return startTime <= time && endTime >= time;
    }

    /**
     * The corners of the untransformed sticker: left-top, right-top, left-bottom, right-bottom.
     */
    public float[] getBoundPoints() {
        float w = getWidth();
        float h = getHeight();
        return new float[]{0, 0, w, 0, 0, h, w, h};
    }

    /**
     * The corners of getBoundPoints as the matrix places them on the view.
     */
    public float[] getMappedBoundPoints() {
        float[] points = getBoundPoints();
        matrix.mapPoints(points);
        return points;
    }

    public RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    /**
     * The sticker's centre on the view.
     */
    public PointF getCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Whether the view point (x, y) falls on the sticker, whatever its rotation.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public float getCurrentScale() {
        matrix.getValues(matrixValues);
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        matrix.getValues(matrixValues);
        return (float) Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X]));
    }
}
