/*
 * Builds one draggable, resizable item on a timeline: a ConstraintLayout with a single-line label
 * carrying an icon, plus start and end thumb images that are shown only while the item is
 * selected. Callers pass the current and previous x positions to moveItem or resizeItem. These
 * shift or stretch the view by the difference and clamp it to the parent's width. They snap within
 * EDGE_THRESHOLD pixels of the parent edges or of widthStroke, with haptic feedback, then store
 * the result in LinearLayout params and report to the listeners. A long-press runnable and
 * setLoneTouch switch the item into a highlighted edit state and back. The static scale and
 * minimum width are shared by every instance and are overwritten by each constructor and by
 * setPixelsPerMicroSecs.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.bstech.slideshow.videomaker.R;

import app.ui.helper.HapticHelper;
import app.ui.helper.MathUtils;
import app.ui.helper.UiHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("AppCompatCustomView")
public class TimelineItemView extends ConstraintLayout {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_RESIZE = 1;
    public static final int INVALID_VALUE = -1;
    /**
     * Shared by all instances, so building a new item with a different scale changes the value
     * seen by existing items too.
     */
    public static double pixelsPerMicroSec;
    /**
     * Smallest label width in pixels that resizeItem accepts; recomputed together with
     * pixelsPerMicroSec.
     */
    public static int minItemWidth;
    public static final String TAG = TimelineItemView.class.getSimpleName();
    /**
     * Reference duration in microseconds used to compute {@link #minItemWidth}.
     */
    public static final int REFERENCE_MICROSECONDS = 500000;
    public OnResizeItemListener resizeListener;
    public OnMoveItemListener moveListener;

    public TextView tvItemName;
    public ImageView leftThumb, rightThumb;
    /**
     * MODE_RESIZE makes resizeItem move the right edge; any other value makes it move the left
     * edge.
     */
    public int resizeMode;
    /**
     * Fixed width of each thumb image, used for both thumbs' layout params in the constructor.
     */
    public static final int defaultWidth = UiHelper.getSpacing12();

    public interface OnResizeItemListener {
        void onResizeStart(TimelineItemView view, int left, int right);
        void onResizing(TimelineItemView view, int left, int right);
    }

    public interface OnMoveItemListener {
        void onMoveStart(TimelineItemView view, int left, int right);
        void onMoving(TimelineItemView view, int left, int right, MotionEvent event);
        void onItemSelected(TimelineItemView view);
    }

    public ImageView getLeftThumb() {
        return leftThumb;
    }

    public boolean isLoneTouch() {
        return loneTouchState.get();
    }

    public boolean isResizable() {
        // True for any mode other than MODE_DEFAULT, not only MODE_RESIZE.
        return resizeMode != MODE_DEFAULT;
    }

    public TimelineItemView(@NonNull Context context, double pixelsPerMicroSecs, Object tag) {
        this(context, null, pixelsPerMicroSecs, tag);
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public TimelineItemView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            double pixelsPerMicroSecs,
            Object tag
    ) {
        this(context, attrs, 0, pixelsPerMicroSecs, tag);
    }

    /**
     * Updates the shared scale and minimum width with the same formula the constructor uses,
     * without creating a view.
     */
    public static void setPixelsPerMicroSecs(double pixelsPerMicroSecs) {
        pixelsPerMicroSec = pixelsPerMicroSecs;
        // Derived from the scale, REFERENCE_MICROSECONDS and 0.5 through
        // MathUtils.multiplyAddFloor, then truncated to int.
        minItemWidth = (int) MathUtils.multiplyAddFloor(pixelsPerMicroSecs, (double) REFERENCE_MICROSECONDS, 0.5);
    }

    public TimelineItemView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            double pixelsPerMicroSecs,
            Object tag
    ) {
        super(context, attrs, defStyleAttr);
        setTag(tag);
        // Created before the long-press runnable so that setLoneTouch always has a state object to
        // update.
        loneTouchState = new AtomicBoolean(false);
        // Enters edit mode for this item unless a pinch gesture is in progress
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Locks on the shared pinch flag object so the check and the edit-mode switch
                // below happen while that object is held; a pinch in progress cancels the long
                // press entirely.
                synchronized (VideoShowView.getIsPinchInProgress()) {
                    if (VideoShowView.getIsPinchInProgress().get()) {
                        return;
                    }
                    // setLoneTouch(true) calls moveListener.onItemSelected without a null check,
                    // so a move listener must be set before this runnable runs.
                    TimelineItemView.this.setLoneTouch(true);
                    ((MediaShowView) TimelineItemView.this.getParent().getParent().getParent()).beginDrag(TimelineItemView.this);
                    ((MediaShowView) TimelineItemView.this.getParent().getParent().getParent()).prepareDragSession();
                    ((MediaShowView) TimelineItemView.this.getParent().getParent().getParent()).setIsEditItem(true);
                    ((MediaShowView) TimelineItemView.this.getParent().getParent().getParent()).setItemState(MediaShowView.ITEM_STATE_MOVING);
                }
            }
        };
        // Same computation as setPixelsPerMicroSecs, using the literal 500000, which equals
        // REFERENCE_MICROSECONDS.
        pixelsPerMicroSec = pixelsPerMicroSecs;
        minItemWidth = (int) MathUtils.multiplyAddFloor(pixelsPerMicroSecs, 500000, 0.5);
        setId(View.generateViewId());

        tvItemName = new TextView(context);
        tvItemName.setId(View.generateViewId());
        tvItemName.setMaxLines(1);
        tvItemName.setEllipsize(TextUtils.TruncateAt.END);
        tvItemName.setPadding((int) getResources().getDimension(R.dimen._5sdp), 0, 0, 0);
        tvItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._10ssp));
        tvItemName.setGravity(Gravity.CENTER_VERTICAL);
        tvItemName.setTextColor(getContext().getColor(dw.nativemedia.R.color.white));

        // A width of 0 lets the start and end constraints added below stretch the label across the
        // space between the two thumbs.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, LayoutParams.MATCH_PARENT);
        addView(tvItemName, layoutParams);

        leftThumb = new ImageView(context);
        rightThumb = new ImageView(context);
        leftThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_start_bar));
        rightThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_end_bar));

        int iconLength = (int) getResources().getDimension(R.dimen._14sdp);

        Drawable icon = null;
        // Stickers try to load their own image from the asset path; any failure while opening or
        // decoding falls back to the generic icon for the item's info type.
        if (tag instanceof StickerInfo) {
            try (InputStream is = getContext().getAssets().open(((StickerInfo) tag).getPath())) {
                icon = Drawable.createFromStream(is, null);
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.getMessage());
                icon = ContextCompat.getDrawable(context, UiHelper.getStickerIcon((BaseInfo) tag));
            }
        } else {
            // Any tag that is not a StickerInfo is cast to BaseInfo, so tags of other types fail
            // here.
            int imgRes = UiHelper.getStickerIcon((BaseInfo) tag);
            icon = ContextCompat.getDrawable(context, imgRes);
        }

        if (icon != null) {
            // setCompoundDrawables draws the icon with the bounds it already has, so they are
            // fixed to a square of iconLength before attaching.
            icon.setBounds(0, 0, iconLength, iconLength);
        }
        tvItemName.setCompoundDrawables(icon, null, null, null);

        leftThumb.setId(View.generateViewId());
        rightThumb.setId(View.generateViewId());

        leftThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        rightThumb.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams leftThumbParams = new ConstraintLayout.LayoutParams(defaultWidth, LayoutParams.MATCH_PARENT);
        LayoutParams rightThumbParams = new ConstraintLayout.LayoutParams(defaultWidth, LayoutParams.MATCH_PARENT);

        addView(leftThumb, leftThumbParams);
        addView(rightThumb, rightThumbParams);

        // Pins the left thumb to this view's start and the right thumb to its end; the next two
        // calls place the label between the thumbs' inner edges.
        MediaShowView.constrainViewsTogether(
                this, leftThumb, this,
                ConstraintSet.START, ConstraintSet.START
        );
        MediaShowView.constrainViewsTogether(
                this, rightThumb, this,
                ConstraintSet.END, ConstraintSet.END
        );
        MediaShowView.constrainViewsTogether(
                this, tvItemName, leftThumb,
                ConstraintSet.START, ConstraintSet.END
        );
        MediaShowView.constrainViewsTogether(
                this, tvItemName, rightThumb,
                ConstraintSet.END, ConstraintSet.START
        );

        // INVISIBLE rather than GONE keeps the thumbs' space in the layout, so the label does not
        // shift when setSelected shows them.
        leftThumb.setVisibility(INVISIBLE);
        rightThumb.setVisibility(INVISIBLE);

        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Pixel distance within which moveItem and resizeItem snap an edge to the parent's bounds or
     * to widthStroke.
     */
    public static final int EDGE_THRESHOLD = 7;

    public void notifyMoveStart() {
        if (moveListener != null) {
            moveListener.onMoveStart(this, getLeft(), getRight());
        }
    }

    public void notifyResizeStart() {
        if (resizeListener != null) {
            resizeListener.onResizeStart(this, getLeft(), getRight());
        }
    }

    /**
     * Moves the whole item by currentXPos minus oldXPos, after rewriting currentXPos so the item
     * stays inside the parent and snaps to nearby targets.
     */
    public void moveItem(float currentXPos, float oldXPos, int widthStroke, MotionEvent motionEvent) {
        int currentXPosInt = (int) currentXPos;
        int oldXPosInt = (int) oldXPos;
        View parent = (View) getParent();
        int widthParent = parent.getWidth();

        // Ensure the item stays within the left boundary of the parent
        if ((getLeft() + (currentXPosInt - oldXPosInt)) < 0) {
            currentXPosInt = (oldXPosInt - getLeft());
        }

        // Ensure the item stays within the right boundary of the parent
        if ((getRight() + (currentXPosInt - oldXPosInt)) > widthParent) {
            currentXPosInt = (widthParent + oldXPosInt - getRight());
        }

        boolean movingToLeftEdge = (getLeft() + (currentXPosInt - oldXPosInt)) < EDGE_THRESHOLD;
        boolean movingToRightEdge = (getRight() + (currentXPosInt - oldXPosInt)) > (widthParent - EDGE_THRESHOLD);
        boolean movingToWidthStroke = (getLeft() + (currentXPosInt - oldXPosInt)) > (widthStroke - EDGE_THRESHOLD) && (getLeft() + (currentXPosInt - oldXPosInt)) < widthStroke + EDGE_THRESHOLD;

        // Whether the end of tvItemName comes near widthStroke
        boolean tvItemNameMovingToWidthStroke = (getLeft() + tvItemName.getWidth() + (currentXPosInt - oldXPosInt)) > (widthStroke - EDGE_THRESHOLD) && (getLeft() + tvItemName.getWidth() + (currentXPosInt - oldXPosInt)) < (widthStroke + EDGE_THRESHOLD);

        // Snapping logic when moving to edges or widthStroke
        if (movingToLeftEdge) {
            currentXPosInt = (oldXPosInt - getLeft());
            HapticHelper.performHaptic((Activity) getContext());
        } else if (movingToRightEdge) {
            currentXPosInt = (widthParent + oldXPosInt - getRight());
            HapticHelper.performHaptic((Activity) getContext());
        } else if (movingToWidthStroke) {
            currentXPosInt = (oldXPosInt - getLeft() + widthStroke);
            HapticHelper.performHaptic((Activity) getContext());
        } else if (tvItemNameMovingToWidthStroke) {
            // Chosen so that the new left plus the label width equals widthStroke, aligning the
            // label's end with it.
            currentXPosInt = (oldXPosInt - getLeft() - tvItemName.getWidth() + widthStroke);
            HapticHelper.performHaptic((Activity) getContext());
        } else {
            // With no snap target, the haptic busy flag is cleared so the next snap can vibrate
            // again.
            HapticHelper.hapticBusy.set(false);
        }

        // Update the item's position
        setLeft(getLeft() + (currentXPosInt - oldXPosInt));
        setRight(getRight() + (currentXPosInt - oldXPosInt));

        // The leftMargin keeps the new position through the next layout pass; the cast requires
        // the parent to use LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.leftMargin = getLeft();
        setLayoutParams(params);

        if (moveListener != null) {
            moveListener.onMoving(this, getLeft(), getRight(), motionEvent);
        }
    }

    public void onMoving(float currentYPos, float oldYPos, int widthStroke, MotionEvent motionEvent) {
    }

    /**
     * Stretches the right edge in MODE_RESIZE, otherwise the left edge, while the opposite edge
     * stays put; an identical old and current position is ignored.
     */
    public void resizeItem(float currentXPos, float oldXPos, int widthStroke) {
        if (currentXPos == oldXPos) {
            return;
        }
        int currentXPosInt = (int) currentXPos;
        int oldXPosInt = (int) oldXPos;

        boolean movingToWidthStroke = false;
        if ((getLeft() + (currentXPosInt - oldXPosInt)) > (widthStroke - EDGE_THRESHOLD) && (getLeft() + (currentXPosInt - oldXPosInt)) < (widthStroke + EDGE_THRESHOLD)) {
            movingToWidthStroke = true;
        }

        if (resizeMode == MODE_RESIZE) {
            // Resize from the right edge
            View parent = (View) getParent();
            int widthParent = parent.getWidth();

            // A drag past the parent's right side is dropped rather than clamped.
            if ((getRight() + (currentXPosInt - oldXPosInt)) > widthParent) {
                return;
            }

            boolean movingToRightEdge = (getRight() + (currentXPosInt - oldXPosInt)) > widthParent - EDGE_THRESHOLD;
            // Measures the right edge less twice the label's left offset inside this view, and
            // checks whether that point lies within EDGE_THRESHOLD of widthStroke.
            boolean movingSecondToWidthStroke = (getRight() - (tvItemName.getLeft()*2) + (currentXPosInt - oldXPosInt)) > (widthStroke - EDGE_THRESHOLD)
                    && (getRight() - (tvItemName.getLeft()*2) + (currentXPosInt - oldXPosInt)) < (widthStroke + EDGE_THRESHOLD);

            if (movingToRightEdge) {
                currentXPosInt = (widthParent + oldXPosInt - getRight());
                HapticHelper.performHaptic((Activity) getContext());
            } else if(movingSecondToWidthStroke) {
                currentXPosInt = (oldXPosInt - getRight() + (tvItemName.getLeft()*2) + widthStroke);
                HapticHelper.performHaptic((Activity) getContext());
            } else {
                HapticHelper.hapticBusy.set(false);
            }

            // Rejects a shrink below the minimum. Example: label width 60, minItemWidth 50 and
            // delta -15 give 45, so nothing changes.
            if ((tvItemName.getWidth() + currentXPosInt - oldXPosInt < minItemWidth)) {
                return;
            }

            setLeft(getLeft());
            setRight(getRight() + (currentXPosInt - oldXPosInt));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.width = getRight() - getLeft();
            setLayoutParams(params);
            if (resizeListener != null) {
                // Reports the label's right end (left plus label width) rather than this view's
                // right edge.
                resizeListener.onResizing(this, getLeft(), getLeft() + tvItemName.getWidth());
            }
        } else {
            // Resize from the left edge
            if ((getLeft() + (currentXPosInt - oldXPosInt)) < 0) {
                return;
            }
            boolean tempMovingToLeftEdge = (getLeft() + (currentXPosInt - oldXPosInt)) < EDGE_THRESHOLD;
            boolean tempMovingToWidthStroke = (getLeft() + (currentXPosInt - oldXPosInt)) > (widthStroke - EDGE_THRESHOLD) && (getLeft() + (currentXPosInt - oldXPosInt)) < (widthStroke + EDGE_THRESHOLD);

            if (tempMovingToLeftEdge) {
                currentXPosInt = (oldXPosInt - getLeft());
                HapticHelper.performHaptic((Activity) getContext());
            } else if(tempMovingToWidthStroke) {
                // Snaps the new left edge exactly onto widthStroke.
                currentXPosInt = (widthStroke + oldXPosInt - getLeft());
                HapticHelper.performHaptic((Activity) getContext());
            } else {
                HapticHelper.hapticBusy.set(false);
            }

            // Moving the left edge right shrinks the item, so the delta is subtracted. Example:
            // label 60, delta +15 gives 45, below a minimum of 50, and the drag is rejected.
            if ((tvItemName.getWidth() + oldXPosInt - currentXPosInt < minItemWidth)) {
                return;
            }

            setLeft(getLeft() + (currentXPosInt - oldXPosInt));
            setRight(getRight());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.width = getRight() - getLeft() ;
            // The margin must follow the moved left edge, or the next layout would put the item
            // back at its old start.
            params.leftMargin = getLeft();
            setLayoutParams(params);
        }
        // Reached in both modes, so in MODE_RESIZE the listener is notified a second time, now
        // with the view's own right edge.
        if (resizeListener != null) {
            resizeListener.onResizing(this, getLeft(), getRight());
        }
    }

    public TextView getTvItemName() {
        return tvItemName;
    }

    public void setText(String name) {
        tvItemName.setText(name);
    }

    public void setOnMoveListener(OnMoveItemListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnResizeItemListener(OnResizeItemListener moveItemListener) {
        resizeListener = moveItemListener;
    }

    public ImageView getRightThumb() {
        return rightThumb;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    /**
     * Last normal background remembered by setBackgroundResource; it is 0 until one of the two
     * normal backgrounds has been set.
     */
    public int savedBackgroundRes;
    public AtomicBoolean loneTouchState;
    public Runnable longPressRunnable;

    @Override
    public void setBackgroundResource(int resId) {
        // Only the two normal backgrounds are remembered, so the highlighted variants set by
        // setLoneTouch(true) never overwrite the value that setLoneTouch(false) restores.
        if (resId == R.drawable.bg_show_music || resId == R.drawable.bg_show_effect) {
            savedBackgroundRes = resId;
        }
        ((TextView) tvItemName).setBackgroundResource(resId);
    }

    /**
     * Selecting notifies the move listener, swaps in the highlighted background for the tag's info
     * type and gives haptic feedback. Deselecting restores the saved background and cancels any
     * pending long press. The flag is updated last in both cases.
     */
    public void setLoneTouch(boolean isLoneTouch) {
        if (isLoneTouch) {
            moveListener.onItemSelected(this);
            BaseInfo audioInfo = (BaseInfo) getTag();
            if (audioInfo instanceof MusicInfo)
                setBackgroundResource(R.drawable.bg_show_music_tm);
            else if (audioInfo instanceof EffectInfo)
                setBackgroundResource(R.drawable.bg_show_effect_tm);
            else if (audioInfo instanceof StickerInfo)
                setBackgroundResource(R.drawable.bg_show_effect_tm);
            else if (audioInfo instanceof TextStickerInfo)
                setBackgroundResource(R.drawable.bg_show_effect_tm);
            if (getContext() instanceof Activity) {
                HapticHelper.performHaptic(this);
            }
        } else {
            setBackgroundResource(savedBackgroundRes);
            removeCallbacks(longPressRunnable);
        }

        loneTouchState.set(isLoneTouch);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The thumbs appear only while the item is selected; INVISIBLE keeps their layout space
        // when hidden.
        if (selected) {
            leftThumb.setVisibility(VISIBLE);
            rightThumb.setVisibility(VISIBLE);
        } else {
            leftThumb.setVisibility(INVISIBLE);
            rightThumb.setVisibility(INVISIBLE);
        }
    }
}
