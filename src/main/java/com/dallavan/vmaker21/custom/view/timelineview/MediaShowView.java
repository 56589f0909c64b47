/*
 * Shows music, effect, sticker and text-sticker items as rows on a scrollable timeline, each row a
 * TimelineItemView whose left margin and width come from the item's in-point and duration times
 * pixelPerMicrosecond. The constructor wraps a vertical item container in two spacers about half a
 * screen wide, so both ends of the container can be scrolled to near the middle of the screen.
 * dispatchTouchEvent drives the touch path: handleTouchDown hit-tests resize thumbs and name
 * labels, ACTION_MOVE moves or resizes the active row unless the view has scrolled more than 5
 * pixels, and handleTouchUp toggles selection. Vertical reordering runs through beginDrag,
 * prepareDragSession and updateDragOffset, which share DragState and the ItemAnimHolder entries
 * keyed by child index, while dispatchDraw paints a bitmap snapshot of the dragged row.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.ui.helper.MathUtils;
import app.ui.helper.UiHelper;

import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaShowView extends DwMediaHVScrollView {
    /**
     * Receives the tag of the row that became selected, or null when a selection is cleared.
     */
    public interface MediaShowClickListener {
        void onItemSelected(BaseInfo info);
    }

    /**
     * Lets an owner follow horizontal scrolling and the start and end of touches on this view.
     */
    public interface ScrollChangeListener {
        void onScrollXChanged(int scrollX, int oldScrollX);

        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Distance in pixels that calculateSettleDuration maps to DEFAULT_ANIM_DURATION milliseconds,
     * taken from DEFAULT_DP_SCALE dp.
     */
    public final float dragScaleUnit;
    /**
     * Keys are child indexes in itemContainer, filled by populateItems; getItemKeyAfter and
     * getItemKeyBefore read neighbours from these keys, and each holder tracks the running
     * position animation of the row at that index.
     */
    public final SparseArray<ItemAnimHolder> itemAnimators;

    static {
        LOG_TAG = "MediaShowView";
    }

    public float itemHeightPx;
    /**
     * Holds one of ITEM_STATE_IDLE, ITEM_STATE_RESIZING or ITEM_STATE_MOVING; handleTouchDown sets
     * RESIZING on a thumb hit and handleTouchUp always puts it back to IDLE.
     */
    public AtomicInteger itemState;
    public long videoDurationMicros;
    /**
     * Scale from timeline microseconds to pixels, used for every row's left margin and width.
     */
    public double pixelPerMicrosecond;

    /**
     * Lower and upper bounds in milliseconds for calculateSettleDuration; DEFAULT_ANIM_DURATION is
     * the time for one dragScaleUnit of distance.
     */
    final public static long MIN_ANIM_DURATION = 150;
    final public static long DEFAULT_ANIM_DURATION = 150;
    final public static long MAX_ANIM_DURATION = 300;
    final public static float DEFAULT_DP_SCALE = 20.0f;

    final public static String LOG_TAG;
    public static int ITEM_STATE_IDLE;
    public static int ITEM_STATE_MOVING;
    public static int ITEM_STATE_RESIZING;

    public TimelineItemView.OnResizeItemListener internalResizeListener;
    /**
     * Pointer position at the last handled event; lastTouchX advances on every move step, while
     * lastTouchY stays at the touch-down value during a move, so the drag offset is measured from
     * where the finger went down.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Layout transition removed by prepareDragSession for the length of a drag and put back when
     * the settle animation ends.
     */
    public LayoutTransition savedLayoutTransition;
    public LinearLayout itemContainer;
    public TimelineItemView.OnMoveItemListener internalMoveListener;
    public MediaShowClickListener mediaShowClickListener;
    /**
     * isEditing is set once a move step moves or resizes a row, which makes handleTouchUp call
     * resetTouchStates instead of toggling selection; isScrolling is set once the scroll position
     * drifts more than 5 pixels from the touch-down position.
     */
    public AtomicBoolean isEditing, isScrolling;
    public boolean isDragging;
    public DragState dragState;
    public TimelineItemView.OnMoveItemListener moveItemListener;
    /**
     * touchDownScrollX and touchDownScrollY are the scroll position at ACTION_DOWN, the reference
     * for the 5-pixel scroll test in dispatchTouchEvent.
     */
    public int screenWidth, touchDownScrollX, touchDownScrollY;
    public ScrollChangeListener scrollChangeListener;
    /**
     * Compared by identity in populateItems to restore the selected row after the rows are
     * rebuilt.
     */
    public Object selectedInfo;
    public TimelineItemView.OnResizeItemListener resizeItemListener;
    /**
     * Both spacers share one LayoutParams object, so setTrackHeight can resize both by changing it
     * once.
     */
    public View rightSpacer, leftSpacer;

    static {
        ITEM_STATE_IDLE = 0;
        ITEM_STATE_RESIZING = 1;
        ITEM_STATE_MOVING = 2;
    }

    public MediaShowView(Context context) {
        this(context, null);
    }

    public MediaShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.itemHeightPx = UiHelper.dpToPxFloor(30.0F);
        this.itemAnimators = new SparseArray<ItemAnimHolder>();
        this.itemState = new AtomicInteger(MediaShowView.ITEM_STATE_IDLE);
        this.dragState = new DragState();
        this.setSmoothScrollingEnabled(true);
        // This dimension resource gives the final row height, applied to every row built by
        // populateItems.
        this.itemHeightPx = this.getContext().getResources().getDimension(
                R.dimen._25sdp);
        this.dragScaleUnit = UiHelper.dpToPx(MediaShowView.DEFAULT_DP_SCALE);
        this.screenWidth = UiHelper.getScreenWidth();
        // Wraps the outside move listener, so each row reports to this view first and the view
        // then forwards to moveItemListener and scrolls.
        this.internalMoveListener = new TimelineItemView.OnMoveItemListener() {
            @Override
            public void onItemSelected(TimelineItemView mediaSelectView) {
                int idx = 0;
                while (idx < MediaShowView.this.itemContainer.getChildCount()) {
                    View view = MediaShowView.this.itemContainer.getChildAt(idx);
                    if (view.isSelected()) {
                        BaseInfo baseInfo = (BaseInfo) view.getTag();
                        if (baseInfo == null) {
                            MediaShowView.this.selectedInfo = null;
                            MediaShowView.this.mediaShowClickListener.onItemSelected(null);
                        } else if (baseInfo instanceof MusicInfo) {
                            MediaShowView.this.selectedInfo = null;
                            MediaShowView.this.mediaShowClickListener.onItemSelected(null);
                        }
                        view.setSelected(false);
                    }
                    ++idx;
                }
            }

            @Override
            public void onMoveStart(TimelineItemView mediaSelectView, int x, int y) {
                // The row is marked selected only when an outside move listener is set.
                if (MediaShowView.this.moveItemListener != null) {
                    MediaShowView.this.moveItemListener.onMoveStart(mediaSelectView, x, y);
                    mediaSelectView.setSelected(true);
                }
                // When the row's start and the middle of its name label are both left of the
                // scroll position, the offset is computed from y, twice the spacing and scrollX;
                // otherwise the scroll moves so that x meets scrollX and the row's top meets
                // scrollY.
                if ((x + UiHelper.getSpacing12()) < MediaShowView.this.getScrollX()) {
                    int offset = x + UiHelper.getSpacing12() + mediaSelectView.getTvItemName().getWidth() / 2;
                    if (MediaShowView.this.getScrollX() > offset) {
                        MediaShowView.this.scrollByOffset((int) Math.floor(y - UiHelper.getSpacing12() * 2 - MediaShowView.this.getScrollX()), mediaSelectView.getTop() - MediaShowView.this.getScrollY());
                        return;
                    }
                }
                MediaShowView.this.scrollByOffset((int) Math.ceil(x - MediaShowView.this.getScrollX()), mediaSelectView.getTop() - MediaShowView.this.getScrollY());
            }

            @Override
            public void onMoving(TimelineItemView mediaSelectView, int x, int y, MotionEvent event) {
                if (MediaShowView.this.moveItemListener != null) {
                    MediaShowView.this.moveItemListener.onMoving(mediaSelectView, x, y, event);
                }
            }
        };
        this.internalResizeListener = new TimelineItemView.OnResizeItemListener() {
            @Override
            public void onResizeStart(TimelineItemView mediaSelectView, int x, int y) {
                if (MediaShowView.this.resizeItemListener != null) {
                    MediaShowView.this.resizeItemListener.onResizeStart(mediaSelectView, x, y);
                }
                // Resize mode -1 is set by handleTouchDown for the left thumb and uses the x-based
                // offset; the right thumb (mode 1) uses the y-based offset, and neither changes
                // vertical scroll.
                if (mediaSelectView.getResizeMode() == -1) {
                    MediaShowView.this.scrollByOffset((int) Math.ceil(x - MediaShowView.this.getScrollX()), 0);
                } else {
                    MediaShowView.this.scrollByOffset((int) Math.floor(y - UiHelper.getSpacing12() * 2 - MediaShowView.this.getScrollX()), 0);
                }
            }

            @Override
            public void onResizing(TimelineItemView mediaSelectView, int x, int y) {
                if (MediaShowView.this.resizeItemListener != null) {
                    MediaShowView.this.resizeItemListener.onResizing(mediaSelectView, x, y);
                }
            }
        };
        this.isEditing = new AtomicBoolean(false);
        this.isScrolling = new AtomicBoolean(false);
        this.isDragging = false;
        (this.itemContainer = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftSpacer = new View(context);
        rightSpacer = new View(context);
        // Each spacer is half the screen width less one spacing unit, with a default height of 120
        // dp that setTrackHeight can change.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams((screenWidth / 2 - UiHelper.getSpacing12()), UiHelper.dpToPxFloor(120));
        leftSpacer.setPadding(0, VideoShowView.TIMELINE_HEIGHT, 0, 0);
        rightSpacer.setPadding(0, VideoShowView.TIMELINE_HEIGHT, 0, 0);
        parentLayout.addView(leftSpacer, spacerParams);
        parentLayout.addView(itemContainer);
        // addView without params gave the container default LinearLayout.LayoutParams, so the cast
        // holds; the top margin keeps rows below a band of VideoShowView.TIMELINE_HEIGHT pixels,
        // the same amount the spacers are padded with.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
        layoutParams.topMargin = VideoShowView.TIMELINE_HEIGHT;
        itemContainer.setLayoutParams(layoutParams);
        parentLayout.addView(rightSpacer, spacerParams);
        this.addView(parentLayout);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; Bitmap.createBitmap throws
     * if the view has zero width or height, so it must be laid out first.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Clones the container's current constraints, links side v1Attr of v1 to side v2Attr of v2
     * with zero margin and applies the result, so both views need ids.
     */
    public static void constrainViewsTogether(ConstraintLayout container, View v1, View v2, int v1Attr, int v2Attr) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(v1.getId(), v1Attr, v2.getId(), v2Attr, 0);
        constraintSet.applyTo(container);
    }

    /**
     * Scales the distance so one dragScaleUnit takes 150 ms, then clamps to 150..300 ms; with
     * dragScaleUnit 60, a distance of 90 gives 225 ms, 30 gives 75 raised to 150, and 300 gives
     * 750 cut to 300.
     */
    public final long calculateSettleDuration(float remainingDistance) {
        return Math.min(MediaShowView.MAX_ANIM_DURATION, Math.max(MediaShowView.MIN_ANIM_DURATION, (long) (Math.abs(remainingDistance) * MediaShowView.DEFAULT_ANIM_DURATION / this.dragScaleUnit)));
    }

    /**
     * Bounds place the snapshot at the row's left and at its top in this view's content, since the
     * container's top is added; the container's left is added later by dispatchDraw's translation.
     */
    public final BitmapDrawable createViewDrawable(View view) {
        int top = view.getTop() + this.itemContainer.getTop();
        int left = view.getLeft();
        Bitmap viewBitmap = MediaShowView.captureView(view);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), viewBitmap);
        drawable.setBounds(new Rect(left, top, view.getWidth() + left, view.getHeight() + top));
        return drawable;
    }

    /**
     * Returns the key that follows indexInView in the sorted keys, or -1 when indexInView holds
     * the last key; with keys 0, 1 and 2, key 0 gives 1 and key 2 gives -1.
     */
    public final int getItemKeyAfter(int indexInView) {
        int position = this.itemAnimators.indexOfKey(indexInView);
        if (position < -1 || position > (this.itemAnimators.size() - 2)) {
            return -1;
        }
        return this.itemAnimators.keyAt(position + 1);
    }

    /**
     * Returns the key that precedes indexInView, or -1 when it is the first key or not present;
     * with keys 0, 1 and 2, key 2 gives 1 and key 0 gives -1.
     */
    public final int getItemKeyBefore(int indexInView) {
        int position = this.itemAnimators.indexOfKey(indexInView);
        if (position < 1 || position > this.itemAnimators.size()) {
            return -1;
        }
        return this.itemAnimators.keyAt(position - 1);
    }

    public final void handleTouchDown(MotionEvent event) {
        if (MediaShowView.this.scrollChangeListener != null) {
            MediaShowView.this.scrollChangeListener.onTouchDown();
        }
        // Starts a fresh gesture with the scroll flag cleared and the touch-down scroll position
        // recorded for the 5-pixel test in dispatchTouchEvent.
        isScrolling.set(false);
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        touchDownScrollX = getScrollX();
        touchDownScrollY = getScrollY();
        // Turns the touch point into container-relative coordinates by adding the scroll position
        // and removing half a screen width horizontally and the container's top vertically.
        int touchX = (int) (event.getX() + getScrollX() - screenWidth / 2);
        int touchY = (int) (event.getY() + getScrollY() - MediaShowView.this.itemContainer.getTop());
        // Rows are tested in child order and the first hit ends the search, so a thumb hit on an
        // earlier row wins over a later row.
        for (int i = 0; i < MediaShowView.this.itemContainer.getChildCount(); i++) {
            boolean isNameTouch = false;
            TimelineItemView itemView = (TimelineItemView) MediaShowView.this.itemContainer.getChildAt(i);
            // The name label's horizontal hit area is widened by half a spacing unit on each side;
            // the vertical test uses the label's exact top and bottom.
            if (touchX >= (itemView.getLeft() + itemView.getTvItemName().getLeft() - UiHelper.getSpacing12() / 2)
                    && (touchX <= itemView.getLeft() + itemView.getTvItemName().getRight() + UiHelper.getSpacing12() / 2)) {
                isNameTouch = true;
            }
            boolean isYNameTouch = false;
            if (touchY >= (itemView.getTop() + itemView.getTvItemName().getTop())
                    && (touchY <= itemView.getTop() + itemView.getTvItemName().getBottom())) {
                isYNameTouch = true;
            }
            // Touch on the left resize thumb of a selected item
            if (itemView.isSelected()
                    && touchX >= (itemView.getLeft() + itemView.getLeftThumb().getLeft() - itemView.getLeftThumb().getWidth())
                    && (touchX <= itemView.getLeftThumb().getRight() + itemView.getLeft() + -itemView.getLeftThumb().getWidth())
                    && touchY >= (itemView.getTop() + itemView.getLeftThumb().getTop() - UiHelper.getSpacing12())
                    && touchY <= itemView.getLeftThumb().getBottom() + itemView.getTop() + UiHelper.getSpacing12()) {
                // Mode -1 marks the left edge for onResizeStart and resizeItem, and returning here
                // skips the name test.
                itemView.setResizeMode(-1);
                itemState.set(MediaShowView.ITEM_STATE_RESIZING);
                return;
            }
            // Touch on the right resize thumb of a selected item
            if (itemView.isSelected()
                    && touchX >= (itemView.getLeft() + itemView.getRightThumb().getLeft() - itemView.getLeftThumb().getWidth())
                    && touchX <= itemView.getLeft() + itemView.getRightThumb().getRight() + UiHelper.getSpacing12() / 2
                    && touchY >= (itemView.getTop() + itemView.getRightThumb().getTop() - UiHelper.getSpacing12() / 2)
                    && (touchY <= itemView.getRightThumb().getBottom() + itemView.getTop() + UiHelper.getSpacing12() / 2)) {
                // Mode 1 marks the right edge; only a selected row can enter resize mode.
                itemView.setResizeMode(1);
                itemState.set(MediaShowView.ITEM_STATE_RESIZING);
                return;
            }
            if (isNameTouch && isYNameTouch) {
                // A touch on the name label arms the row's long-press action after 500 ms; the row
                // decides later whether it turns into a move.
                itemView.postDelayed(itemView.longPressRunnable, 500L);
                break;
            }
        }
    }

    public final void handleTouchUp(MotionEvent event) {
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onTouchUp();
        }
        // Selection changes only for a tap: no scrolling, no move or resize during the gesture,
        // and no pinch in progress in VideoShowView.
        if (!this.isScrolling.get()) {
            if (!this.isEditing.get()) {
                // Locks the shared pinch flag so the check and the selection change are not
                // interleaved with a thread that locks on the same object.
                synchronized (VideoShowView.getIsPinchInProgress()) {
                    if (!VideoShowView.getIsPinchInProgress().get()) {
                        final int touchX = (int) (event.getX() + this.getScrollX() - this.screenWidth / 2);

                        final int touchY = (int) (event.getY() + this.getScrollY() - this.itemContainer.getTop());
                        for (int i = 0; i < this.itemContainer.getChildCount(); ++i) {
                            final TimelineItemView itemView = (TimelineItemView) this.itemContainer.getChildAt(i);
                            boolean isXTouch = false;
                            // Unlike handleTouchDown, the tap is tested against the whole row's
                            // bounds, and the first row hit is toggled.
                            if (touchX >= itemView.getLeft() && touchX <= itemView.getRight()) {
                                isXTouch = true;
                            }
                            boolean isYTouch = false;
                            if (touchY >= itemView.getTop() && touchY <= itemView.getBottom()) {
                                isYTouch = true;
                            }
                            if (isXTouch && isYTouch) {
                                this.toggleItemSelection(itemView);
                                break;
                            }
                        }
                    }
                }
            } else {
                // A tap that moved or resized a row ends that edit instead of changing selection.
                this.resetTouchStates();
            }
        }
        // Every row leaves move and resize mode at the end of each gesture, whatever happened
        // above.
        for (int j = 0; j < this.itemContainer.getChildCount(); ++j) {
            ((TimelineItemView) this.itemContainer.getChildAt(j)).setLoneTouch(false);
            ((TimelineItemView) this.itemContainer.getChildAt(j)).setResizeMode(0);
        }
        this.isScrolling.set(false);
        this.isEditing.set(false);
        this.isDragging = false;
        this.itemState.set(MediaShowView.ITEM_STATE_IDLE);
    }

    /**
     * Ends a move or resize in progress: a row in lone-touch mode is told through notifyMoveStart,
     * and a resizable row through notifyResizeStart; a drag still tracking the finger gets its
     * settle animation, while a drag already past that is reset.
     */
    public final void resetTouchStates() {
        for (int i = 0; i < this.itemContainer.getChildCount(); ++i) {
            final TimelineItemView itemView = (TimelineItemView) this.itemContainer.getChildAt(i);
            if (itemView.isLoneTouch()) {
                itemView.notifyMoveStart();
                itemView.setLoneTouch(false);
                if (this.dragState.isSettling.get()) {
                    this.startSettleAnimation();
                } else if (this.dragState.isDragging) {
                    this.dragState.resetDragState();
                }
            } else if (itemView.isResizable()) {
                itemView.notifyResizeStart();
                itemView.setResizeMode(0);
            }
        }
    }

    /**
     * Animates dragOffset to dragOffset minus targetOffset, which equals the dragged row's current
     * top minus dragTop; with dragTop 100, a row now at 160 and dragOffset 75, targetOffset is 15,
     * so the snapshot slides from 75 to 60 in 150 ms.
     */
    public final void startSettleAnimation() {
        (this.dragState.settleAnimator = ValueAnimator.ofFloat(new float[]{this.dragState.dragOffset, this.dragState.dragOffset - this.dragState.targetOffset}).setDuration(this.calculateSettleDuration(this.dragState.targetOffset))).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates apply only while the drag is still active; setOffset also recomputes
                // targetOffset from the new offset.
                if (dragState.isDragging) {
                    dragState.setOffset(((Float) animation.getAnimatedValue()).intValue());
                    MediaShowView.this.invalidate();
                }
            }
        });
        this.dragState.settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On the normal end, the drag is cleared, which shows the row again, and the
                // layout transition saved by prepareDragSession is restored unless another was set
                // meanwhile.
                if (dragState.isDragging) {
                    dragState.settleAnimator = null;
                    dragState.resetDragState();
                    if (MediaShowView.this.savedLayoutTransition != null && MediaShowView.this.getLayoutTransition() == null) {
                        MediaShowView.this.setLayoutTransition(MediaShowView.this.savedLayoutTransition);
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing isSettling stops dispatchTouchEvent from feeding finger movement into
                // the drag while the snapshot slides home.
                dragState.endSettle();
            }
        });
        this.dragState.settleAnimator.start();
    }

    /**
     * Notifies before flipping the row's state, so the listener gets the tapped row's tag when it
     * was unselected and null when the tap deselects it.
     */
    public void toggleItemSelection(TimelineItemView itemView) {
        if (itemView == null) {
            return;
        }
        Object tag = itemView.getTag();
        if (tag instanceof MusicInfo) {
            if (itemView.isSelected()) {
                this.selectedInfo = null;
                this.mediaShowClickListener.onItemSelected(null);
            } else {
                this.selectedInfo = tag;
                this.mediaShowClickListener.onItemSelected((MusicInfo) tag);
            }
        } else {
            if (itemView.isSelected()) {
                this.selectedInfo = null;
                this.mediaShowClickListener.onItemSelected(null);
            } else {
                this.selectedInfo = tag;
                this.mediaShowClickListener.onItemSelected((BaseInfo) tag);
            }
        }
        // Keeps at most one selected row: the tapped row flips and all others are cleared.
        for (int i = 0; i < this.itemContainer.getChildCount(); ++i) {
            View view = this.itemContainer.getChildAt(i);
            if (view == itemView) {
                itemView.setSelected(!itemView.isSelected());
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Clamps the offset so the snapshot stays inside the container; with container height 300,
     * dragTop 120 and dragHeight 60 the range is -120..120, so a request of -150 becomes -120.
     */
    public final void updateDragOffset(final int y) {
        this.dragState.setOffset(Math.min(Math.max(y, -this.dragState.dragTop), this.itemContainer.getHeight() - this.dragState.dragTop - this.dragState.dragHeight));
        this.invalidate();
        final int top = this.dragState.dragTop + this.dragState.dragOffset;
        final int belowView = this.getItemKeyAfter(this.dragState.dragIndex);
        final int aboveView = this.getItemKeyBefore(this.dragState.dragIndex);
        final View belowTile = this.itemContainer.getChildAt(belowView);
        final View aboveTile = this.itemContainer.getChildAt(aboveView);
        // A swap with the row below happens once the snapshot's bottom passes that row's middle,
        // and a swap with the row above once its top passes that row's middle.
        final boolean isBelow = (belowTile != null) && (top + this.dragState.dragHeight) > belowTile.getTop() + belowTile.getHeight() / 2;
        final boolean isAbove = (aboveTile != null) && top < aboveTile.getTop() + aboveTile.getHeight() / 2;
        if (isBelow || isAbove) {
            View observedTile;
            if (isBelow) {
                observedTile = belowTile;
            } else {
                observedTile = aboveTile;
            }
            final int oldIndex = this.dragState.dragIndex;
            int newIndex;
            if (isBelow) {
                newIndex = belowView;
            } else {
                newIndex = aboveView;
            }
            final BaseInfo oldInfo = (BaseInfo) this.itemContainer.getChildAt(oldIndex).getTag();
            final BaseInfo newInfo = (BaseInfo) this.itemContainer.getChildAt(newIndex).getTag();
            // The two tags swap layer ids before the views swap places, so the data order follows
            // the visible order.
            BaseInfo.swapLayerIds(oldInfo, newInfo);
            // Stops the neighbour's running animation where it is, so startY below is the position
            // the row is drawn at now.
            this.itemAnimators.get(newIndex).cancelAnimation();
            final float startY = observedTile.getY();
            if (isBelow) {
                // Moving down from index 1 to 2: removing 1 shifts the neighbour to 1, which is
                // newIndex minus 1, then the neighbour goes back at 1 and the dragged row at 2.
                this.itemContainer.removeViewAt(oldIndex);
                this.itemContainer.removeViewAt(newIndex - 1);
                this.itemContainer.addView(belowTile, oldIndex);
                this.itemContainer.addView(this.dragState.dragView, newIndex);
            } else {
                // Moving up from 2 to 1: removing the neighbour at 1 shifts the dragged row to 1,
                // which is oldIndex minus 1, then the dragged row goes in at 1 and the neighbour
                // at 2.
                this.itemContainer.removeViewAt(newIndex);
                this.itemContainer.removeViewAt(oldIndex - 1);
                this.itemContainer.addView(this.dragState.dragView, newIndex);
                this.itemContainer.addView(aboveTile, oldIndex);
            }
            this.dragState.dragIndex = newIndex;
            ViewTreeObserver viewTreeObserver = observedTile.getViewTreeObserver();
            // Waits for the next layout so the neighbour's new top is known, then slides it from
            // its old y to that top; the neighbour now sits at oldIndex, so its animator is
            // recorded in that holder.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    viewTreeObserver.removeOnPreDrawListener(this);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(observedTile, "y", new float[]{startY, observedTile.getTop()}).setDuration(MediaShowView.this.calculateSettleDuration(observedTile.getTop() - startY));
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MediaShowView.this.itemAnimators.get(oldIndex).animator = null;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            MediaShowView.this.itemAnimators.get(oldIndex).animator = animator;
                        }
                    });
                    animator.start();
                    return true;
                }
            });
            ViewTreeObserver selfViewTreeObserver = this.dragState.dragView.getViewTreeObserver();
            // After layout the dragged row has a new top, so targetOffset is recomputed; a running
            // settle animation is rebuilt toward the new slot, and its listeners are removed first
            // because cancel also fires onAnimationEnd, which would reset the drag.
            selfViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    selfViewTreeObserver.removeOnPreDrawListener(this);
                    dragState.updateTargetOffset();
                    if (dragState.isSettleRunning()) {
                        Log.d(MediaShowView.LOG_TAG, "Updating settle animation");

                        MediaShowView.this.dragState.settleAnimator.removeAllListeners();
                        MediaShowView.this.dragState.settleAnimator.cancel();
                        MediaShowView.this.startSettleAnimation();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // The snapshot is drawn over the children while the finger drags and while the settle
        // animation runs; the row itself is invisible during that time.
        if (this.dragState.isDragging && (this.dragState.isSettling.get() || this.dragState.isSettleRunning())) {
            canvas.save();

            //bounds of bitmap
            int mLeft = MediaShowView.this.dragState.dragDrawable.getBounds().left;
            TimelineItemView view = (TimelineItemView) MediaShowView.this.itemContainer.getChildAt(MediaShowView.this.dragState.dragIndex);
            if (view == null) {
                return;
            }
            // Shifts the snapshot by the row's current left minus the snapshot's left, so it
            // follows a row that moved horizontally since the capture.
            int diff = view.getLeft() - mLeft;
            canvas.translate((float) (MediaShowView.this.itemContainer.getLeft() + diff), (float) MediaShowView.this.dragState.dragOffset);
            MediaShowView.this.dragState.dragDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public TimelineItemView getItemView(int index) {
        return (TimelineItemView) MediaShowView.this.itemContainer.getChildAt(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // dispatchTouchEvent also calls
        // handleTouchDown, so listeners can get onTouchDown and onTouchUp more than once per
        // gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollChangeListener != null) {
                scrollChangeListener.onTouchDown();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && scrollChangeListener != null) {
            scrollChangeListener.onTouchUp();
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Reports only horizontal positions to the listener; vertical changes are passed as they are
     * to the superclass.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (MediaShowView.this.scrollChangeListener != null) {
            MediaShowView.this.scrollChangeListener.onScrollXChanged(l, oldl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollChangeListener != null) {
                scrollChangeListener.onTouchDown();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && scrollChangeListener != null) {
            scrollChangeListener.onTouchUp();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();

        // Every event is handled here before the superclass, so touch-down and touch-up work runs
        // even when a child consumes the event.
        if (action == MotionEvent.ACTION_DOWN) {
            handleTouchDown(motionEvent);
        } else if (action == MotionEvent.ACTION_UP) {
            handleTouchUp(motionEvent);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Once the scroll position drifts more than 5 pixels from touch-down, the gesture
            // counts as a scroll for the rest of its length and any move or resize in progress is
            // ended.
            if (!isScrolling.get() && (Math.abs(getScrollX() - touchDownScrollX) > 5 ||
                    Math.abs(getScrollY() - touchDownScrollY) > 5)) {
                isScrolling.set(true);
                resetTouchStates();
            }
            if (!isScrolling.get()) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                // Only the first row in lone-touch or resize mode is handled, and returning true
                // consumes the event so the scroll view does not also scroll.
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    final TimelineItemView itemView = (TimelineItemView) itemContainer.getChildAt(i);
                    if (itemView.isLoneTouch()) {
                        isEditing.set(true);

                        itemView.moveItem(x, lastTouchX, getScrollX(), motionEvent);
                        lastTouchX = motionEvent.getX();

                        if (dragState.isSettling.get()) {
                            // lastTouchY still holds the touch-down y during a move, so a finger
                            // that went down at y 200 and is now at 260 requests an offset of 60.
                            updateDragOffset((int) (y - lastTouchY));
                        }
                        return true;
                    } else if (itemView.isResizable()) {
                        isEditing.set(true);

                        itemView.resizeItem(x, lastTouchX, getScrollX());
                        lastTouchX = motionEvent.getX();
                        lastTouchY = motionEvent.getY();
                        return true;
                    }
                }
            } else {
                // During a scroll no row may stay in move or resize mode.
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    ((TimelineItemView) itemContainer.getChildAt(i)).setLoneTouch(false);
                    ((TimelineItemView) itemContainer.getChildAt(i)).setResizeMode(0);
                }
            }
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Runs before prepareDragSession, which needs dragView; a second call during a drag does
     * nothing.
     */
    public void beginDrag(final View view) {
        if (this.dragState.isDragging) {
            return;
        }
        final int dragIndex = this.itemContainer.indexOfChild(view);
        // Finishes the row's running animation so it sits at its final place before the snapshot
        // and dragTop are taken.
        this.itemAnimators.get(dragIndex).endAnimation();
        this.dragState.beginDragAt(view, dragIndex);
    }

    /**
     * Disables the layout transition so add and remove calls in updateDragOffset swap rows at
     * once, hides the row so only the snapshot shows, and stops ancestors from taking the gesture.
     */
    public void prepareDragSession() {
        MediaShowView.this.invalidate();
        this.savedLayoutTransition = MediaShowView.this.getLayoutTransition();
        if (this.savedLayoutTransition != null) {
            MediaShowView.this.setLayoutTransition(null);
        }
        this.dragState.hideDragView();
        this.requestDisallowInterceptTouchEvent(true);
    }


    /**
     * A cancelled gesture ends any move, resize or drag in the same way as a scroll does.
     */
    public void onTouchCancelled() {
        this.resetTouchStates();
    }

    /**
     * Returns itemHeightPx, the pixel height given to each row.
     */
    public float getITEM_HEIGHT_IN_DP() {
        return this.itemHeightPx;
    }

    public int getItemState() {
        return this.itemState.get();
    }

    public void setIsEditItem(boolean isEditItem) {
        this.isEditing.set(isEditItem);
    }

    public void setItemState(int itemState) {
        this.itemState.set(itemState);
    }

    public void setM_pixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public void setOnMediaShowClick(MediaShowClickListener mediaShowClickListener) {
        this.mediaShowClickListener = mediaShowClickListener;
    }

    public void setOnMoveItemListener(final TimelineItemView.OnMoveItemListener listener) {
        MediaShowView.this.moveItemListener = listener;
    }

    public void setOnResizeItemListener(final TimelineItemView.OnResizeItemListener listener) {
        MediaShowView.this.resizeItemListener = listener;
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        MediaShowView.this.scrollChangeListener = listener;
    }

    public void setSelectInfo(Object baseInfo) {
        MediaShowView.this.selectedInfo = baseInfo;
    }

    public int getListSize() {
        return this.itemContainer.getChildCount();
    }

    /**
     * A null list leaves the current rows unchanged; otherwise every row is rebuilt, and each
     * holder is stored under its new child index.
     */
    public void populateItems(List<BaseInfo> baseInfos) {
        if (baseInfos == null) {
            return;
        }

        this.itemContainer.removeAllViews();
        boolean isSelectedItem = false;
        for (final BaseInfo mediaItem : baseInfos) {
            final TimelineItemView tvItem = new TimelineItemView(this.getContext(), this.pixelPerMicrosecond, mediaItem);
            tvItem.setOnMoveListener(this.internalMoveListener);
            tvItem.setOnResizeItemListener(this.internalResizeListener);
            int inPointWidth = 0;
            int trimmedWidth = 0;
            // Music rows take their width from trimOut minus trimIn; effect, sticker and
            // text-sticker rows use getDuration, and any other BaseInfo type keeps zero margin and
            // zero content width.
            if (mediaItem instanceof MusicInfo) {
                final MusicInfo musicItem = (MusicInfo) mediaItem;
                tvItem.setBackgroundResource(R.drawable.bg_show_music);

                // The in-point becomes the left margin; with pixelPerMicrosecond 0.0001, an
                // in-point of 2,000,000 µs is about 200 pixels and a 5,000,000 µs duration about
                // 500.
                inPointWidth = (int) MathUtils.multiplyAddFloor(musicItem.getInPoint(), this.pixelPerMicrosecond, 0.5);
                trimmedWidth = (int) MathUtils.multiplyAddFloor(musicItem.getTrimOut() - musicItem.getTrimIn(), this.pixelPerMicrosecond, 0.5);
                tvItem.setText(musicItem.getTitle());
            } else if (mediaItem instanceof EffectInfo) {
                final EffectInfo effectItem = (EffectInfo) mediaItem;
                tvItem.setBackgroundResource(R.drawable.bg_show_effect);

                inPointWidth = (int) MathUtils.multiplyAddFloor(effectItem.getInPoint(), this.pixelPerMicrosecond, 0.5);
                trimmedWidth = (int) MathUtils.multiplyAddFloor(effectItem.getDuration(), this.pixelPerMicrosecond, 0.5);
                tvItem.setText("  " + effectItem.getTitle());
            } else if (mediaItem instanceof StickerInfo) {
                final StickerInfo stickerItem = (StickerInfo) mediaItem;
                tvItem.setBackgroundResource(R.drawable.bg_show_effect);

                inPointWidth = (int) MathUtils.multiplyAddFloor(stickerItem.getInPoint(), this.pixelPerMicrosecond, 0.5);
                trimmedWidth = (int) MathUtils.multiplyAddFloor(stickerItem.getDuration(), this.pixelPerMicrosecond, 0.5);
            } else if (mediaItem instanceof TextStickerInfo) {
                final TextStickerInfo textStickerItem = (TextStickerInfo) mediaItem;
                tvItem.setBackgroundResource(R.drawable.bg_show_effect);

                inPointWidth = (int) MathUtils.multiplyAddFloor(textStickerItem.getInPoint(), this.pixelPerMicrosecond, 0.5);
                trimmedWidth = (int) MathUtils.multiplyAddFloor(textStickerItem.getDuration(), this.pixelPerMicrosecond, 0.5);
                tvItem.setText("  " + textStickerItem.getTitle());
            }
            // selectedInfo is matched by identity, so a list of new but equal objects loses the
            // selection.
            if (this.selectedInfo == mediaItem) {
                tvItem.setSelected(true);
                isSelectedItem = true;
            }

            // Every row is padded by one spacing unit on each side, the same padding added to the
            // container width in setTimelineDuration.
            final LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(trimmedWidth + UiHelper.getSpacing12() * 2, (int) this.itemHeightPx);
            lllp.leftMargin = inPointWidth;
            tvItem.setPadding(0, UiHelper.dpToPxFloor(4.f), 0, 0);
            this.itemContainer.addView(tvItem, lllp);
            this.itemAnimators.put(this.itemContainer.indexOfChild(tvItem), new ItemAnimHolder());
        }

        // With a listener set, no selection sends null; a restored MusicInfo selection is sent
        // again, and a restored selection of any other type sends nothing.
        if (this.mediaShowClickListener == null) {
            return;
        } else {
            if (isSelectedItem) {
                final Object selectedInfo = this.selectedInfo;
                if (selectedInfo instanceof MusicInfo) {
                    final MusicInfo selectedMusicInfo = (MusicInfo) selectedInfo;
                    this.mediaShowClickListener.onItemSelected(selectedMusicInfo);
                    return;
                }
            } else {
                this.mediaShowClickListener.onItemSelected(null);
            }
        }
    }

    /**
     * Sets the container width from the full duration plus the side padding; 10,000,000 µs at
     * 0.0001 pixels per µs gives about 1000 pixels plus two spacing units.
     */
    public void setTimelineDuration(long duration, double m_pixelPerMicrosecond) {
        this.videoDurationMicros = duration;
        this.setM_pixelPerMicrosecond(m_pixelPerMicrosecond);

        final int timeLineWidth = (int) MathUtils.multiplyAddFloor(duration, m_pixelPerMicrosecond, 0.5);
        final LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) this.itemContainer.getLayoutParams();
        lllp.width = timeLineWidth + UiHelper.getSpacing12() * 2;
        this.itemContainer.setLayoutParams(lllp);
    }

    /**
     * Changes the scale for this view and the static scale shared by all TimelineItemView objects,
     * then recomputes each row's margin and width from its tag's in-point and duration.
     */
    public void updateTimelineScale(final long totalDuration, final double newPixelPerMicrosecond) {
        this.setTimelineDuration(totalDuration, newPixelPerMicrosecond);
        TimelineItemView.setPixelsPerMicroSecs(newPixelPerMicrosecond);
        for (int i = 0; i < this.itemContainer.getChildCount(); ++i) {
            final TimelineItemView child = (TimelineItemView) this.itemContainer.getChildAt(i);
            final int left = (int) MathUtils.multiplyAddFloor(((BaseInfo) child.getTag()).getInPoint(), this.pixelPerMicrosecond, 0.5);
            final int width = (int) MathUtils.multiplyAddFloor(((BaseInfo) child.getTag()).getDuration(), this.pixelPerMicrosecond, 0.5);
            final LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) child.getLayoutParams();
            lllp.width = width + UiHelper.getSpacing12() * 2;
            lllp.leftMargin = left;
            child.setLayoutParams(lllp);
        }
        MediaShowView.this.invalidate();
    }

    /**
     * Setting the same params object on the right spacer makes it request layout with the new
     * height too.
     */
    public void setTrackHeight(int value) {
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) this.leftSpacer.getLayoutParams();
        lllp.height = value;
        this.leftSpacer.setLayoutParams(lllp);
        this.rightSpacer.setLayoutParams(lllp);
    }

    // Smoothstep interpolation of val between edge0 and edge1
    public static float smoothStep(float edge0, float edge1, float x) {
        // Clamps the normalized position to 0..1 and applies 6t^5 - 15t^4 + 10t^3; with edges 0
        // and 10, x = 5 gives 0.5 and x = 2.5 gives about 0.1035.
        final float x2 = Math.max(0.0f, Math.min((x - edge0) / (edge1 - edge0), 1.0f));
        return x2 * x2 * x2 * (x2 * (6.0f * x2 - 15.0f) + 10.0f);
    }

    /**
     * Holds one drag at a time: isDragging marks an active drag, isSettling is true from
     * hideDragView until the settle animation starts, and settleAnimator is non-null from
     * startSettleAnimation until the drag is reset.
     */
    public class DragState {
        public BitmapDrawable dragDrawable;
        public View dragView;
        public int dragHeight;
        public int dragIndex;
        /**
         * dragOffset moves the snapshot vertically from dragTop; targetOffset is how far that
         * point is past the dragged row's current top, the distance the settle animation removes.
         */
        public int dragOffset;
        public int dragTop;
        public int originalVisibility;
        public int targetOffset;
        public boolean isDragging;
        public AtomicBoolean isSettling;
        public ValueAnimator settleAnimator;

        public DragState() {
            this.isSettling = new AtomicBoolean(false);
            this.resetDragState();
        }

        /**
         * The snapshot bitmap, original top and height are fixed here, so later swaps only change
         * dragIndex and the row's live top.
         */
        public void beginDragAt(final View view, final int index) {
            this.dragView = view;
            this.originalVisibility = view.getVisibility();
            this.dragDrawable = createViewDrawable(view);
            this.dragIndex = index;
            this.dragTop = view.getTop();
            this.dragHeight = view.getHeight();
            this.dragOffset = 0;
            this.targetOffset = 0;
            this.settleAnimator = null;
            this.isDragging = true;
        }

        /**
         * Clears the flag only if it is set, so calling it twice is harmless.
         */
        public void endSettle() {
            this.isSettling.compareAndSet(true, false);
        }

        /**
         * Needs beginDragAt first, since dragView is used; setting isSettling here lets
         * dispatchTouchEvent start feeding finger movement into updateDragOffset.
         */
        public void hideDragView() {
            this.dragView.setVisibility(INVISIBLE);
            this.isSettling.compareAndSet(false, true);
        }

        public boolean isSettleRunning() {
            return this.settleAnimator != null;
        }

        /**
         * isDragging is cleared first so that ending the settle animator below fires its end
         * listener without running this reset a second time.
         */
        public void resetDragState() {
            this.isDragging = false;
            if (this.dragView != null) {
                this.dragView.setVisibility(this.originalVisibility);
            }
            this.dragView = null;
            this.originalVisibility = -1;

            // The snapshot bitmap belongs to this drag only, so it is recycled before being
            // dropped.
            if (this.dragDrawable != null && this.dragDrawable.getBitmap() != null &&
                    !this.dragDrawable.getBitmap().isRecycled()) {
                this.dragDrawable.getBitmap().recycle();
            }
            this.dragDrawable = null;

            this.dragIndex = -1;
            this.dragTop = -1;
            this.dragHeight = -1;
            this.dragOffset = 0;
            this.targetOffset = 0;
            if (this.settleAnimator != null) {
                this.settleAnimator.end();
            }
            this.settleAnimator = null;
        }

        public void setOffset(final int offset) {
            this.dragOffset = offset;
            this.updateTargetOffset();
        }

        /**
         * Uses dragView's live top; with dragTop 100, a row now at 160 and dragOffset 75, this
         * gives 15.
         */
        public void updateTargetOffset() {
            this.targetOffset = this.dragTop - this.dragView.getTop() + this.dragOffset;
        }
    }

    /**
     * cancelAnimation stops the row where it is drawn, while endAnimation jumps it to the
     * animation's final value.
     */
    public class ItemAnimHolder {
        public ValueAnimator animator;

        public void cancelAnimation() {
            if (this.animator != null) {
                this.animator.cancel();
            }
        }

        public void endAnimation() {
            if (this.animator != null) {
                this.animator.end();
            }
        }
    }
}
