/*
 * Each child is measured with UNSPECIFIED specs so it keeps its full size, and getMaxScrollX and
 * getMaxScrollY give how far it overflows the padded area; the scrollTo override clamps every
 * scroll to that range. onInterceptTouchEvent takes a gesture from the children once it passes
 * touch slop, and onTouchEvent turns finger movement into scrollBy calls and a release into an
 * OverScroller fling. computeScroll then moves the view frame by frame for both flings and
 * scrollByOffset animations. The two touch methods share beingDragged and lastMotionX and
 * lastMotionY.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout that scrolls its one child both ways: the child is measured at its own size, the
 * user drags and flings it, and scrolling stops at the child's edges. scrollByOffset scrolls by an
 * offset, smoothly unless smooth scrolling is turned off.
 */
public class DwMediaHVScrollView extends FrameLayout {
    public final OverScroller scroller;
    public boolean smoothScrollingEnabled = true;
    public VelocityTracker velocityTracker;
    /**
     * Pixel distances and speeds scaled to the screen density by ViewConfiguration.
     */
    public final int touchSlop, minFlingVelocity, maxFlingVelocity;
    /**
     * Set once movement passes touch slop, or on a down while the scroller is still moving;
     * cleared on up and cancel.
     */
    public boolean beingDragged;
    public float lastMotionX, lastMotionY;

    public DwMediaHVScrollView(Context context) {
        this(context, null);
    }

    public DwMediaHVScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DwMediaHVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setSmoothScrollingEnabled(boolean enabled) {
        smoothScrollingEnabled = enabled;
    }

    public int getMaxScrollX() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Example: child 1500 wide, view 1080 with 20 padding each side, so 1500 - 1040 = 460; a
        // child narrower than the area gives 0.
        return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    public int getMaxScrollY() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    public void scrollByOffset(int dx, int dy) {
        if (getChildCount() == 0) {
            return;
        }
        if (smoothScrollingEnabled) {
            int x = getScrollX(), y = getScrollY();
            // Clamped here so the animation runs only the real distance: scrollX 400, max 460, dx
            // 100 gives target 460 and a 60 pixel scroll.
            int targetX = Math.max(0, Math.min(x + dx, getMaxScrollX()));
            int targetY = Math.max(0, Math.min(y + dy, getMaxScrollY()));
            // Stops any fling or earlier animation so the new one starts from where the view now
            // is.
            scroller.forceFinished(true);
            scroller.startScroll(x, y, targetX - x, targetY - y);
            postInvalidateOnAnimation();
        } else {
            // scrollBy goes through the scrollTo override, so this path is clamped too.
            scrollBy(dx, dy);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including drags and scroller frames, passes through here, keeping both
        // positions within 0 and the maximum.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // The parent's specs and the child's layout size are ignored, so the child can grow larger
        // than this view in both directions.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures through this method; routing it to measureChild means margins are
        // not subtracted either.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        // True while a fling or startScroll is still running; each frame moves to the current
        // point and asks for the next.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                // A down during a fling intercepts at once, so the gesture reaches onTouchEvent,
                // whose down stops the fling.
                beingDragged = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop || Math.abs(ev.getY() - lastMotionY) > touchSlop) {
                    beingDragged = true;
                    // Resetting the last point keeps the first scroll step from jumping by the
                    // slop distance.
                    lastMotionX = ev.getX();
                    lastMotionY = ev.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Last minus current: a finger moving from x 500 to 470 gives dx 30, so scrollX
                // grows and the content follows the finger.
                int dx = (int) (lastMotionX - ev.getX());
                int dy = (int) (lastMotionY - ev.getY());
                if (!beingDragged && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    scrollBy(dx, dy);
                    // Updated only while dragging, so before slop the distance keeps counting from
                    // the down point.
                    lastMotionX = ev.getX();
                    lastMotionY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at the maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = (int) velocityTracker.getXVelocity(), vy = (int) velocityTracker.getYVelocity();
                if (beingDragged && (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)) {
                    // Velocities are negated because scrolling runs opposite to the finger; the
                    // fling stays within 0 and the maximum.
                    scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached on up through the fall-through and on cancel; the next event obtains a
                // new tracker.
                beingDragged = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
