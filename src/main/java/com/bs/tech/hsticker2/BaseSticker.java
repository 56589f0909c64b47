package com.bs.tech.hsticker2;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A sticker laid over the video: its place is a Matrix, and it shows from startTime to endTime
 * (microseconds of the video).
 */
public abstract class BaseSticker {

    protected final Matrix matrix = new Matrix();
    protected long startTime;
    protected long endTime;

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

    public abstract void draw(Canvas canvas);

    /**
     * Draws the sticker as it is at the given time, scaled from the view to the output size.
     */
    public abstract void drawFrame(Canvas canvas, long time, int animationFps, float scale);

    public abstract BaseSticker clone();
}
