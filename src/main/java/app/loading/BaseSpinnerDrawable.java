/*
 * Base for animated loading drawables. Subclasses supply the drawing and a list of ValueAnimators,
 * while this class owns the paint, alpha, bounds and animator lifecycle. start creates the
 * animators once, attaches each update listener registered through putUpdateListener, and starts
 * them; stop ends the started animators and drops their listeners. Bounds are copied on each
 * bounds change, so drawing code reads its size and center from the getters. draw passes the
 * shared paint, a white antialiased fill by default, to drawContent.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseSpinnerDrawable extends Drawable implements Animatable {

    public static final Rect EMPTY_RECT = new Rect();

    public Paint paint;
    public int alpha = 255;
    /**
     * Starts as a shared empty rect, so the size getters return 0 before the first bounds change.
     */
    public Rect bounds = EMPTY_RECT;
    public ArrayList<ValueAnimator> animators;
    /**
     * Makes createAnimators run at most once per drawable, even if it returns null.
     */
    public boolean animatorsCreated;
    /**
     * Listeners are stored apart from the animators because stopping removes all update listeners.
     * startAnimators re-attaches them from this map on each start.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();

    public BaseSpinnerDrawable() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public final void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    @Override
    public boolean isRunning() {
        // The list stays null until start has run once.
        if (animators == null) {
            return false;
        }
        // The result is that of the first animator in the list; an empty list gives false.
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    /**
     * Uses the same first-animator rule. start calls it only after ensureAnimators has made the
     * list non-null.
     */
    public final boolean isAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void updateBounds(Rect bounds) {
        setBoundsRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setBoundsRect(int left, int top, int right, int bottom) {
        // A new Rect is made each time, so the shared EMPTY_RECT is never modified.
        this.bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Color filters are ignored.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        ensureAnimators();
        if (animators == null) {
            return;
        }
        // Nothing to do when the animators are already started.
        if (isAnimatorStarted()) {
            return;
        }
        startAnimators();
        // Asks the host to redraw using the freshly started state.
        invalidateSelf();
    }

    public final void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = listeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    /**
     * Listeners are removed before end() so that jumping to the final values does not write them
     * into the drawing state.
     */
    public final void cancelAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Animators that were never started are left untouched.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    @Override
    public void stop() {
        cancelAnimators();
    }

    /**
     * Only records the pair; startAnimators attaches the listener when the drawable starts.
     */
    public void putUpdateListener(ValueAnimator appearing, ValueAnimator.AnimatorUpdateListener updateListener) {
        listeners.put(appearing, updateListener);
    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas, paint);
    }

    public int getCenterX() {
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public int getAlpha() {
        return alpha;
    }

    public float getExactCenterX() {
        return bounds.exactCenterX();
    }

    public float getExactCenterY() {
        return bounds.exactCenterY();
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Returns the live field, not a copy.
     */
    public Rect getDrawBounds() {
        return bounds;
    }

    public int getHeight() {
        return bounds.height();
    }

    public int getWidth() {
        return bounds.width();
    }

    /**
     * Gives subclass listeners a way to request a redraw.
     */
    public void invalidateContent() {
        invalidateSelf();
    }
}
