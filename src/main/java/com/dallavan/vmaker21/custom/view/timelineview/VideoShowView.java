package com.dallavan.vmaker21.custom.view.timelineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.ui.helper.MathUtils;
import app.ui.helper.TimelineCallback;
import app.ui.helper.UiHelper;

import com.bstech.slideshow.videomaker.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Timeline editor. Time t in microseconds maps to x = t * pixelPerMicroSecond, and the density is
 * screen width / zoomLevel / 1e6, so zoomLevel is the number of seconds one screen width shows.
 * Example: 1080 px at zoomLevel 18.75 gives 5.76e-5 px/µs.
 */
public class VideoShowView extends RelativeLayout {

    /**
     * Constants for timeline editing modes
     */
    public static int EDIT_STATE_ADD = 1;
    public static int EDIT_STATE_MOVE = 2;
    public static int EDIT_STATE_SELECT = 3;
    public static int unusedCounter = 0;

    /**
     * Timeline view elements
     */

    public MediaShowView mediaShowView;            // View for displaying timeline items
    public CutRulerView cutRulerView;              // Ruler view for timeline measurements
    public WhiteRulerView whiteRulerView;          // White center line over the timeline

    /**
     * Interfaces for communication with parent activity/fragment
     */
    public EditItemListener onEditItemListener;    // Listens for item editing events
    public ScrollViewListener onScrollViewListener; // Listens for scroll events
    public TimelineCallback videoShowViewCallback;
    public BlockTouchingCallback blocktouchingCallBack; // Controls touch event blocking

    /**
     * Content and state variables
     */
    public List<BaseInfo> dataItem;                // List of timeline items
    public AtomicLong currentTime;                 // Current playback time
    public LinearLayout timelineLayout;            // Container for the ruler
    public LinearLayout tempLayout;

    /**
     * Layout containers
     */
    public RelativeLayout scrollContainer;
    public FrameLayout frameContainer;

    /**
     * Flags and state variables
     */
    public boolean ready;
    public boolean autoScroll;
    public boolean scrolling;
    public boolean dragging;
    public boolean locked;                         // Timeline ignores all touches when locked

    /**
     * Edit mode tracking
     */
    public int editMode;
    public int selectPosition;                     // Currently selected item position

    /**
     * Dimensional properties
     */
    public final float DEFAULT_SCALE = 20.0F;      // Default zoom scale
    /**
     * zoomLevel is clamped to [MIN_ZOOM, MAX_ZOOM] seconds per screen width. A smaller value means
     * more pixels per second, so MIN_ZOOM is the deepest zoom-in.
     */
    public final double MAX_ZOOM = 18.75;          // Maximum zoom level
    public final double MIN_ZOOM = 0.16;           // Minimum zoom level
    public int leftOffset, rightOffset;
    public static final float MICROS_PER_UNIT = 1e6f; // Microseconds per second

    /**
     * Touch event handler with pinch-to-zoom support
     * Intercepts multi-touch gestures for timeline zooming
     *
     * @param ev Motion event
     * @return true if event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Ignore all touches if timeline is locked
        if (locked) {
            // Returning true consumes the event, so neither children nor the pinch detector see it
            // while locked.
            return true;
        }

        // Check if touch is blocked by parent
        if (blocktouchingCallBack != null && blocktouchingCallBack.isTouchBlocked()) {
            return true;
        }

        // If an item is being edited, skip pinch handling
        if (mediaShowView.getItemState() != MediaShowView.ITEM_STATE_IDLE) {
            // Needs mediaShowView to exist. While an item is being moved or resized, events go
            // straight to the children and no pinch is attempted.
            return super.dispatchTouchEvent(ev);
        }

        // Handle multi-touch for pinch zoom
        if (ev.getPointerCount() > 1 && scaleGestureDetector.onTouchEvent(ev)) {
            // Only allow child touches on touch-up
            if (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                    ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // The detector is fed only events with two or more pointers. Up events still reach
                // the children so they can finish their own gesture.
                return super.dispatchTouchEvent(ev);
            } else {
                // Other pinch events stop here, so the children do not scroll while zooming.
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Converts the media view's horizontal scroll to microseconds, despite the local name. For a
     * non-negative scroll, ceil plus 0.5 and the long cast yield the ceiling, capped at fullTime.
     * Example: scrollX 540 at 5.4e-5 px/µs gives about 10,000,000 µs.
     */
    public long getCurrentTime() {
        double exactPixelPosition = mediaShowView.getScrollX() / pixelPerMicroSecond;
        double rawMicrosecondTime = Math.ceil(exactPixelPosition) + 0.5;
        double clampedMicrosecondTime = Math.min(rawMicrosecondTime, fullTime);
        return (long) clampedMicrosecondTime;
    }

    /**
     * Handles touch events at the view level
     * Resets pinch state when touch is released
     *
     * @param event Motion event
     * @return true if event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset pinch state when user lifts finger
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Fallback reset of the shared pinch flag; onScaleEnd also clears it, slightly later.
            pinchInProgress.compareAndSet(true, false);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Resets touch handling state
     * Re-enables scrolling and touch events
     */
    public void resetTouchState() {
        mediaShowView.onTouchCancelled();
        // Turns ruler syncing in onScrollPositionChanged back on and lets scrollTimeline move the
        // media view again.
        this.enableViewScroll = true;
        this.blockScroll = false;
    }

    /**
     * Callback interface for controlling timeline touch behavior
     */
    public interface BlockTouchingCallback {
        /**
         * @return true if touch events should be blocked
         */
        boolean isTouchBlocked();

    }

    public int startPadding;
    public int endPadding;


    public long fullTime = 0;

    public void setFullTime(float duration) {
        // The cast applies after the multiply, so fractional seconds are kept: 12.7 gives about
        // 12,700,000 µs. The density is recomputed from zoomLevel, replacing the
        // DEFAULT_SCALE density set in initViews.
        this.fullTime = (long) (duration * 1000000.0);
        pixelPerMicroSecond = UiHelper.getScreenWidth() / zoomLevel / 1e6;
    }

    public VideoShowView(Context context) {
        this(context, null);
    }

    public VideoShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final String TAG = "VideoShowView";

    @SuppressLint("ResourceType")
    public VideoShowView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // UiHelper must be initialised before the screen-width and dp conversions below.
        UiHelper.init(context);
        scaleGestureDetector = new ScaleGestureDetector(context, new PinchZoomListener());
        pixelPerMicroSecond = 0;
        screenWidth = UiHelper.getScreenWidth();
        // Starts fully zoomed out, but pixelPerMicroSecond keeps the DEFAULT_SCALE density from
        // initViews until setFullTime or a pinch recomputes it.
        zoomLevel = MAX_ZOOM;
        pinchInProgress = new AtomicBoolean(false);

        startPadding = UiHelper.dpToPxFloor(50.0F);
        endPadding = UiHelper.dpToPxFloor(20.0F);
        this.seekTimeline = false;
        this.blockScroll = false;
        // The ruler ignores media-view scrolls until a touch down, a pinch, resetTouchState or
        // setEnableViewScroll turns this on.
        this.enableViewScroll = false;

        // Must be assigned before initViews, which hands it to the new MediaShowView; assigned
        // later, the media view would get null.
        scrollChangeListener = new MediaShowView.ScrollChangeListener() {
            @Override
            public void onTouchDown() {
                // While the user drags the media view, scrollTimeline moves only the ruler.
                // enableViewScroll stays on after touch up.
                blockScroll = true;
                enableViewScroll = true;
                if (onScrollViewListener != null) {
                    onScrollViewListener.onScrollStart();
                }
            }

            @Override
            public void onTouchUp() {
                blockScroll = false;
                if (onScrollViewListener != null) {
                    onScrollViewListener.onScrollEnd();
                }
            }

            @Override
            public void onScrollXChanged(int left, int top) {
                onScrollPositionChanged(left, top);
            }
        };

        initialized = false;
        initViews(context);

        // The measured height is only known after a layout pass, so the track height is set from a
        // posted task.
        this.post(new Runnable() {
            @Override
            public void run() {
                mediaShowView.setTrackHeight(VideoShowView.this.getMeasuredHeight());
            }
        });
    }


    /**
     * Needs a non-empty dataItem; get(size - 1) throws on an empty list. The vertical target is
     * the list size times the integer part of getITEM_HEIGHT_IN_DP().
     */
    private void scrollToLastItem() {
        // Calculate total content height based on list size
        int contentHeight = mediaShowView.getListSize() * (int) mediaShowView.getITEM_HEIGHT_IN_DP();
        BaseInfo lastItem = dataItem.get(dataItem.size() - 1);
        if (lastItem.getInPoint() == 0) {
            // If last item is at the beginning, scroll to the left edge and the bottom
            mediaShowView.scrollTo(0, contentHeight);
        } else {
            // Otherwise scroll to current horizontal position with bottom of content
            mediaShowView.scrollTo(mediaShowView.getScrollX(), contentHeight);
        }
    }

    private void scrollToListEnd() {
        // Calculate total content height based on list size
        int contentHeight = mediaShowView.getListSize() * (int) mediaShowView.getITEM_HEIGHT_IN_DP();
        // Scroll to current horizontal position with bottom of content
        mediaShowView.scrollTo(mediaShowView.getScrollX(), contentHeight);
    }

    /**
     * Handle edit state changes in timeline
     * Updates UI and scroll position based on current edit mode
     *
     * @param state The new edit state
     */
    public void onEditStateChanged(int state) {
        // Remove existing view; updateMediaShowView adds it back with current data
        removeView(mediaShowView);
        // removeView is needed first because addView in updateMediaShowView throws while the view
        // still has a parent.
        updateMediaShowView();

        // Handle different scroll behaviors based on edit state
        if (state == EDIT_STATE_ADD) {
            // Posted, so it runs after this call returns; scrollToItem runs at once. Both use
            // index size - 1, so ADD needs at least one item. EDIT_STATE_MOVE changes no scroll.
            post(this::scrollToLastItem);
            // Select the last (newly added) item
            scrollToItem(dataItem.size() - 1);
        } else if (state == EDIT_STATE_SELECT) {
            post(this::scrollToListEnd);
        }

        // Enable/disable timeline based on content
        if (dataItem.size() > 0) {
            // A locked view consumes every touch in dispatchTouchEvent.
            setLocked(false);
        } else {
            setLocked(true);
        }
    }

    /**
     * Toggles selection of a specific media item in the timeline
     *
     * @param itemPosition Position of the target media item
     */
    public void scrollToItem(int itemPosition) {
        mediaShowView.toggleItemSelection(mediaShowView.getItemView(itemPosition));
    }

    /**
     * Seeks to specific time position in timeline
     * Scrolls to show corresponding position for given time
     *
     * @param timeMicros Target time in microseconds
     */
    public void seekTo(long timeMicros) {
        // Maps time linearly onto the timeline width. Example: 5,000,000 of 10,000,000 µs on a 540
        // px width gives ceil(270) - 1 = 269, and time 0 gives -1. With fullTime 0 the float
        // division yields NaN or infinity instead of throwing.
        int timelineWidth = timeToPixel(fullTime);
        float normalizedPosition = timeMicros / (float) fullTime;
        double scrollPosition = Math.ceil(normalizedPosition * timelineWidth) - 1;
        this.scrollTimeline((int) scrollPosition, 0);
    }


    /**
     * Scrolls the ruler and, unless scrolling is blocked,
     * the media view horizontally
     */
    public void scrollTimeline(int paramInt1, int paramInt2) {
        // The ruler always follows. The media view is skipped while blockScroll is set (touch down
        // or pinch), because the user or onScale is already scrolling it. Its vertical scroll is
        // kept.
        timelineLayout.scrollTo(paramInt1, paramInt2);
        if (!this.blockScroll) {
            mediaShowView.scrollTo(paramInt1, mediaShowView.getScrollY());
        }
    }

    /**
     * Sets data and time references for timeline
     *
     * @param dataItem    List of media items
     * @param currentTime Current playback time reference
     */
    public void setDataAndTime(List<BaseInfo> dataItem, AtomicLong currentTime) {
        // Both are kept by reference, so later changes the caller makes to the list show up at the
        // next rebuild.
        this.dataItem = dataItem;
        this.currentTime = currentTime;
    }

    /**
     * Rebuilds entire timeline layout
     * Clears all views and recreates based on current data
     */
    public void rebuildLayout() {

        // Does nothing until setDataAndTime has supplied a list.
        if (dataItem == null) {
            return;
        }

        // Clear all existing views
        removeAllViews();
        // Clearing first is needed: the timeline, ruler and media views are re-added below, and
        // addView throws for a child that still has a parent.
        timelineLayout.removeAllViews();
        scrollContainer.removeAllViews();
        scrollContainer.scrollTo(0, 0);

        long durationInSeconds = TimeUnit.SECONDS.convert(this.fullTime, TimeUnit.MICROSECONDS);

        // Timeline width: padded duration in pixels plus half the screen width
        long getTotalTime = fullTime + 450000L;
        // Example: 10 s at 5.4e-5 px/µs. 10,450,000 µs gives about 564 px, plus 540 for half of a
        // 1080 px screen, so about 1104 px.
        int baseWidth = (int) MathUtils.multiplyAddFloor(getTotalTime, pixelPerMicroSecond, 0.5);
        int totalWidth = baseWidth + (screenWidth / 2);

        // Add ruler view to timeline
        timelineLayout.addView(cutRulerView, new LinearLayout.LayoutParams(totalWidth, LayoutParams.MATCH_PARENT));

        // Configure cutRulerView
        tempLayout = new LinearLayout(getContext());
        cutRulerView.setPixelPerMicrosecond(pixelPerMicroSecond);
        // Gets the unpadded width, 540 px in that example.
        cutRulerView.setScaleSpace((int) MathUtils.multiplyAddFloor(fullTime, pixelPerMicroSecond, 0.5));

        // Configure timeline layout
        timelineLayout.setBackgroundColor(getResources().getColor(R.color.background_menu));
        // Added before the media view; bringChildToFront in updateMediaShowView then puts ruler
        // and line back on top.
        addView(timelineLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TIMELINE_HEIGHT));

        // Add white ruler view in center
        int rulerWidth = (int) getResources().getDimension(R.dimen._1sdp);
        RelativeLayout.LayoutParams rulerParams = new RelativeLayout.LayoutParams(
                rulerWidth,
                LayoutParams.MATCH_PARENT
        );
        // The line starts halfway down the ruler strip and runs to the bottom of this view.
        rulerParams.topMargin = TIMELINE_HEIGHT / 2;
        rulerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(whiteRulerView, rulerParams);

        // Update main media view
        updateMediaShowView();
        setLocked(dataItem.size() == 0);
    }

    /**
     * Sets up the main media view with all configurations
     *
     * @param context Application context
     */
    public void initMediaShowView(Context context) {
        mediaShowView = new MediaShowView(context, null);

        mediaShowView.setScrollChangeListener(scrollChangeListener);
        mediaShowView.setOnMoveItemListener(new TimelineItemView.OnMoveItemListener() {
            @Override
            public void onMoving(TimelineItemView view, int left, int right,
                                 MotionEvent event) {

            }

            @Override
            public void onMoveStart(TimelineItemView view, int left, int right) {
                // The tag must hold the item's BaseInfo. A null tag skips the update, but the list
                // is still sorted and the listener is still called with null.
                BaseInfo item = (BaseInfo) view.getTag();
                if (item != null) {
                    double pixelsPerMicro = pixelPerMicroSecond;
                    // Start is floored and end rounded. Example at 5.4e-5 px/µs: left 54 gives
                    // about 1,000,000 µs. A right edge of 162 after subtracting two spacing12
                    // widths gives about 3,000,000, so the duration is about 2,000,000.
                    long startTime = (long) Math.floor(left / pixelsPerMicro);
                    double rightPixelAdjusted = right - UiHelper.getSpacing12() * 2;
                    long endTime = (long) Math.floor((rightPixelAdjusted / pixelPerMicroSecond) + 0.5);

                    if (item instanceof MusicInfo) {
                        MusicInfo music = (MusicInfo) item;
                        // Music shifts its start and end here; its trims keep their old values.
                        music.setInPoint(startTime);
                        music.setOffset(endTime);
                    } else if (item instanceof EffectInfo) {
                        EffectInfo effect = (EffectInfo) item;
                        effect.setInPoint(startTime);
                        effect.setOffset(endTime);
                        effect.setDuration(endTime - startTime);
                    } else if (item instanceof StickerInfo) {
                        StickerInfo sticker = (StickerInfo) item;
                        sticker.setInPoint(startTime);
                        sticker.setOffset(endTime);
                        sticker.setDuration(endTime - startTime);
                    } else if (item instanceof TextStickerInfo) {
                        TextStickerInfo text = (TextStickerInfo) item;
                        text.setInPoint(startTime);
                        text.setOffset(endTime);
                        text.setDuration(endTime - startTime);
                    }
                }
                // Re-sorted after every move. Resize does not re-sort.
                BaseInfo.sortByLayerId(dataItem);
                EditItemListener editListener = VideoShowView.this.onEditItemListener;
                if (editListener != null) {
                    editListener.onItemMoved(item);
                }
            }

            @Override
            public void onItemSelected(TimelineItemView view) {

            }
        });

        mediaShowView.setOnResizeItemListener(new TimelineItemView.OnResizeItemListener() {
            @Override
            public void onResizing(TimelineItemView view, int left, int right) {
            }

            @Override
            public void onResizeStart(TimelineItemView view, int left, int right) {
                BaseInfo item = (BaseInfo) view.getTag();

                if (item != null) {
                    double pixelsPerMicro = pixelPerMicroSecond;
                    long startTime = (long) Math.floor(left / pixelsPerMicro);
                    double rightPixelAdjusted = right - UiHelper.getSpacing12() * 2;
                    long endTime = (long) Math.floor((rightPixelAdjusted / pixelPerMicroSecond) + 0.5);

                    if (item instanceof MusicInfo) {
                        MusicInfo music = (MusicInfo) item;
                        // Each trim changes by how far its edge moved, so it must be computed from
                        // the old inPoint and offset, before setInPoint and setOffset below.
                        // Example: inPoint 2 s, trimIn 1 s, left edge dragged to 3 s gives trimIn
                        // 2 s.
                        long trimInCurrent = music.getTrimIn();
                        long trimInAdded = startTime + trimInCurrent;
                        music.setTrimIn(trimInAdded - music.getInPoint());

                        long trimOutCurrent = music.getTrimOut();
                        long trimOutAdded = endTime + trimOutCurrent;
                        music.setTrimOut(trimOutAdded - music.getOffset());

                        music.setInPoint(startTime);
                        music.setOffset(endTime);
                    } else if (item instanceof EffectInfo) {
                        EffectInfo effect = (EffectInfo) item;
                        effect.setInPoint(startTime);
                        effect.setOffset(endTime);
                        effect.setDuration(endTime - startTime);
                    } else if (item instanceof StickerInfo) {
                        StickerInfo sticker = (StickerInfo) item;
                        sticker.setInPoint(startTime);
                        sticker.setOffset(endTime);
                        sticker.setDuration(endTime - startTime);
                    } else if (item instanceof TextStickerInfo) {
                        TextStickerInfo text = (TextStickerInfo) item;
                        text.setInPoint(startTime);
                        text.setOffset(endTime);
                        text.setDuration(endTime - startTime);
                    }
                }

                EditItemListener editListener = VideoShowView.this.onEditItemListener;
                if (editListener != null) {
                    editListener.onItemResized(item);
                }
            }
        });
    }

    /**
     * Converts time to pixels
     *
     * @param time Time in microseconds
     * @return Corresponding pixel position
     */
    public int timeToPixel(long time) {
        // Same conversion the timeline widths use, so seek and width stay consistent.
        return (int) MathUtils.multiplyAddFloor(time, pixelPerMicroSecond, 0.5);
    }

    /**
     * Initializes the timeline view components
     *
     * @param context Application context
     */
    public final void initViews(Context context) {
        // The screen width spans DEFAULT_SCALE seconds: 1080 px gives 1080 / 20 / 1e6 = 5.4e-5
        // px/µs. screenWidth must already be set.
        pixelPerMicroSecond = screenWidth / DEFAULT_SCALE / MICROS_PER_UNIT;

        // Initialize ruler views
        whiteRulerView = new WhiteRulerView(getContext(), null);
        cutRulerView = new CutRulerView(context, null);

        // Initialize layout components
        timelineLayout = new LinearLayout(context);
        timelineLayout.setOrientation(LinearLayout.HORIZONTAL);

        ScrollView scrollView = new ScrollView(context);

        scrollContainer = new RelativeLayout(context);

        frameContainer = new FrameLayout(context);


        // Runs last because it passes scrollChangeListener, set earlier in the constructor, to the
        // new media view.
        initMediaShowView(context);
    }

    /**
     * Updates main media view with current settings
     * and adds it to this layout
     */
    public void updateMediaShowView() {
        // Create layout params for match parent
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // Configure view properties
        mediaShowView.setM_pixelPerMicrosecond(pixelPerMicroSecond);

        // Sort and populate items
        BaseInfo.sortByLayerId(dataItem);
        // dataItem must be non-null here; rebuildLayout checks this, onEditStateChanged does not.
        mediaShowView.populateItems(dataItem);
        mediaShowView.setTimelineDuration(fullTime, pixelPerMicroSecond);

        // Add to container
        addView(mediaShowView, params);
        // This order sets the z-order: the white line ends topmost, then the ruler, both above the
        // media view.
        bringChildToFront(timelineLayout);
        bringChildToFront(whiteRulerView);
        // Show/hide views based on content
        if (dataItem.size() > 0) {
            timelineLayout.setVisibility(VISIBLE);
            whiteRulerView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps their layout space, unlike GONE.
            timelineLayout.setVisibility(INVISIBLE);
            whiteRulerView.setVisibility(INVISIBLE);
        }

        invalidate();
    }

    /**
     * blockScroll: scrollTimeline leaves the media view alone. enableViewScroll: media-view
     * scrolls are copied to the ruler and reported.
     */
    public boolean blockScroll, enableViewScroll;
    public MediaShowView.ScrollChangeListener scrollChangeListener;

    /**
     * Handles scroll position changes
     * Updates timeline position and coordinates scrolling between views
     *
     * @param left Current x-scroll position
     * @param top Current y-scroll position
     */
    public void onScrollPositionChanged(int left, int top) {
        // Only process if scrolling is enabled
        if (enableViewScroll) {
            // Coordinate timeline scrolling
            scrollTimeline(left, 0);

            // Notify scroll listener if present
            if (onScrollViewListener != null) {
                onScrollViewListener.onScrolled(left, top);
            }
        }
    }

    /**
     * Adds empty space to a layout
     *
     * @param parent Parent layout
     * @param width Width of the space
     */
    public final void addSpace(LinearLayout parent, int width) {
        View space = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(space, params);
    }

    /**
     * Sets selected item
     *
     * @param item Item to select
     */
    public void setSelectInfo(Object item) {
        mediaShowView.setSelectInfo(item);
    }


    public interface ScrollViewListener {
        void onScrollStart();

        void onScrolled(int left, int top);

        void onScrollEnd();
    }

    public interface EditItemListener {
        void onItemMoved(BaseInfo item);

        void onItemResized(BaseInfo item);
    }

    /**
     * Evaluated once, when the class is initialised.
     */
    public static final int TIMELINE_HEIGHT = UiHelper.dpToPxFloor(40.0F);


    public int getSelectPosition() {
        return selectPosition;
    }

    public EditItemListener getOnEditItemListener() {
        return onEditItemListener;
    }

    public List<BaseInfo> getDataItem() {
        return dataItem;
    }


    public ScaleGestureDetector scaleGestureDetector;

    public double pixelPerMicroSecond;
    public int screenWidth;
    public double zoomLevel;
    /**
     * Static, so all instances share one flag, and each constructor replaces the object returned
     * by getIsPinchInProgress.
     */
    public static AtomicBoolean pinchInProgress;

    public static AtomicBoolean getIsPinchInProgress() {
        return pinchInProgress;
    }

    /**
     * Listener for pinch-to-zoom gestures
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Holds a time in microseconds, not a scroll offset. It is set once per pinch and reused
         * by every onScale step.
         */
        public double pinchStartScroll;

        public PinchZoomListener() {
        }

        /**
         * Called when pinch gesture begins
         * Records the time at the current scroll position
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mark pinch operation in progress
            pinchInProgress.set(true);
            // Enable view scroll and block media view scrolling during pinch
            enableViewScroll = true;
            // onScale scrolls the media view itself.
            blockScroll = true;
            // Record time at the starting scroll position
            float currentX = Math.round(mediaShowView.getScrollX());
            int width = timeToPixel(fullTime);
            // Example: scrollX 270 on a 540 px width of 10,000,000 µs gives 5,000,000.
            float startTime = currentX / width * fullTime;
            pinchStartScroll = startTime;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Cleared on a later message-loop pass, not at once, so handling of the current event
            // still sees the flag set.
            postDelayed(() -> pinchInProgress.compareAndSet(true, false), 1L);
        }

        /**
         * Handles zoom level changes during pinch gesture
         * Updates timeline scaling and maintains proper positioning
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Get scale factor from gesture
            float scaleDelta = detector.getScaleFactor() - 1;

            // Enforce zoom limits in both directions
            if (scaleDelta > 0) {
                // Zooming in - stop at the minimum zoom level
                if (zoomLevel == MIN_ZOOM) return true;
            } else {
                // Zooming out - stop at the maximum zoom level
                if (zoomLevel == MAX_ZOOM) return true;
            }

            // Apply new zoom level with bounds checking
            zoomLevel = zoomLevel - (scaleDelta * 10);
            // The equality checks above work because clamping stores the constants exactly.
            // Spreading the fingers (factor above 1) lowers zoomLevel, showing fewer seconds.
            // Example: factor 1.05 lowers it by 0.5.
            if (zoomLevel >= MAX_ZOOM) zoomLevel = MAX_ZOOM;
            if (zoomLevel <= MIN_ZOOM) zoomLevel = MIN_ZOOM;

            // Calculate new pixel density
            pixelPerMicroSecond = (double) UiHelper.getScreenWidth() / zoomLevel / MICROS_PER_UNIT;

            // Update timeline layout width
            long adjustedFullTime = fullTime + 450000L; // Add 0.45 seconds padding
            // Same width formula as rebuildLayout; the two must change together.
            int totalTimelineWidth = (int) MathUtils.multiplyAddFloor(adjustedFullTime, pixelPerMicroSecond,  0.5);
            // Requires rebuildLayout to have added cutRulerView to timelineLayout; before that its
            // layout params are null.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cutRulerView.getLayoutParams();
            params.width = totalTimelineWidth + (screenWidth / 2);
            cutRulerView.setLayoutParams(params);

            // Update ruler view
            cutRulerView.setPixelPerMicrosecond(pixelPerMicroSecond);
            // The media view is then scrolled so the time saved in pinchStartScroll stays at the
            // scroll offset at the new density.
            cutRulerView.setScaleSpace((int) MathUtils.multiplyAddFloor(fullTime, pixelPerMicroSecond, 0.5));

            // Update media view
            mediaShowView.updateTimelineScale(fullTime, pixelPerMicroSecond);

            // Maintain scroll position during zoom
            mediaShowView.scrollTo(
                    (int) MathUtils.multiplyAddFloor(pinchStartScroll, pixelPerMicroSecond,  0.5),
                    mediaShowView.getScrollY()
            );
            // Returning true, here and at the limits above, resets the detector's baseline, so
            // each scale factor is relative to the previous call.
            return true;
        }
    }


    public double getPixelPerMicroSecs() {
        return pixelPerMicroSecond;
    }


    public int getCurrentItemIndex(long selectPosition) {
        return 0;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean seekTimeline;
    public boolean initialized;

    public void setBlockScroll(boolean blockScroll) {
        this.blockScroll = blockScroll;
    }

    public void setBlocktouchingCallBack(BlockTouchingCallback blocktouchingCallBack) {
        this.blocktouchingCallBack = blocktouchingCallBack;
    }

    public void setEnableViewScroll(boolean enableViewScroll) {
        this.enableViewScroll = enableViewScroll;
    }

    public void setIsSeekTimeline(boolean seekTimeline) {
        this.seekTimeline = seekTimeline;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setM_pixelPerMicrosecond(double pixelPerMicroSecond) {
        this.pixelPerMicroSecond = pixelPerMicroSecond;
    }

    public void setOnEditItemListener(EditItemListener onEditItemListener) {
        this.onEditItemListener = onEditItemListener;
    }

    public void setOnMediaShowClick(MediaShowView.MediaShowClickListener onMediaShowClick) {
        mediaShowView.setOnMediaShowClick(onMediaShowClick);
    }

    public void setOnScrollViewListener(ScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    public void setVideoShowViewCallback(TimelineCallback videoShowViewCallback) {
        this.videoShowViewCallback = videoShowViewCallback;
    }

}
