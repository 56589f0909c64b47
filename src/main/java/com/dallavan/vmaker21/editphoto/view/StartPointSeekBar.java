/*
 * The value is a double kept within the range by both setProgress and xToValue. valueToX and
 * xToValue map between value and x across the width less one thumb radius at each end, the radius
 * being a quarter of the height. onDraw draws a grey track, the accent segment from value 0 to the
 * thumb, and the thumb. Every down, move and up sets the value from the touch x and tells the
 * listener.
 */
package com.dallavan.vmaker21.editphoto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose range runs from MIN_VALUE to MAX_VALUE with its start point, 0, in the middle.
 * The part between the start point and the thumb is drawn in the accent colour. A drag reports the
 * value under the finger to the listener.
 */
public class StartPointSeekBar extends View {
    public static final double MIN_VALUE = -100;
    public static final double MAX_VALUE = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double value;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value from code, clamped to the range; the listener is not called.
     */
    public void setProgress(double progress) {
        value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, progress));
        invalidate();
    }

    public double getProgress() {
        return value;
    }

    private float thumbRadius() {
        // A quarter of the height, so the thumb's diameter is half the view's height.
        return getHeight() / 4f;
    }

    private float valueToX(double v) {
        float r = thumbRadius();
        // Example: width 440, height 80 gives r 20 and 400 usable pixels; value 0 maps to 20 + 0.5
        // * 400 = 220, the centre, and -100 maps to 20.
        return (float) (r + (v - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (getWidth() - 2 * r));
    }

    private double xToValue(float x) {
        float r = thumbRadius();
        // The floor of 1 keeps the divisor positive when the view is narrower than two radii, such
        // as width 0 before layout.
        double width = Math.max(1, getWidth() - 2 * r);
        // With the example above, x 320 gives -100 + 300 / 400 * 200 = 50.
        double v = MIN_VALUE + (x - r) / width * (MAX_VALUE - MIN_VALUE);
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        // The same paint draws the circle with its default fill style, so the thumb is a filled
        // disc.
        paint.setStrokeWidth(r / 2);
        paint.setColor(isEnabled() ? Color.LTGRAY : Color.DKGRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        float thumbX = valueToX(value);
        paint.setColor(isEnabled() ? Color.rgb(255, 152, 0) : Color.GRAY);
        // Runs from the centre toward the thumb, leftward when the value is negative.
        canvas.drawLine(valueToX(0), cy, thumbX, cy, paint);
        canvas.drawCircle(thumbX, cy, r, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            // The down falls through, so the listener is called on down, every move and up, often
            // with the same value.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                value = xToValue(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onOnSeekBarValueChange(this, value);
                }
                return true;
            default:
                // Cancel and other actions are consumed without changing the value.
                return true;
        }
    }

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);
    }
}
