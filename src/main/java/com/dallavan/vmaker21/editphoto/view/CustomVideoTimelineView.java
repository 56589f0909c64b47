/*
 * Shows a horizontal strip of thumbnails taken from a video or from a list of image paths, with
 * two draggable handles that select a range as fractions of a duration. The thumbnails load
 * lazily: when onDraw finds the frame list empty, it starts a task for index 0 on the background
 * executor. Each current result is appended by frameCallback, which then starts the task for the
 * next index, so frames fill one at a time. The source setters first release the previous source
 * and frames and reset both handles. Touch drags move a handle and report the selected times in
 * milliseconds to a ProgressListener.
 */
package com.dallavan.vmaker21.editphoto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import androidx.annotation.ColorInt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.imageedit.BackgroundExecutor;
import app.imageedit.BitmapUtils;
import app.util.TimeFormatter;
import com.bstech.slideshow.videomaker.R;
import androidx.core.content.ContextCompat;

import static app.imageedit.DensityUtils.dpToPx;

public class CustomVideoTimelineView extends View {
    public Context context;
    public static final String TAG = "video_timeline";
    @ColorInt
    public int tintColor;
    public Drawable leftThumb, rightThumb;
    public Paint selectionPaint, borderPaint, highlightPaint;
    public Rect bounds = new Rect();
    public long videoDuration = 0;
    /**
     * Handle positions as fractions of both the track width and videoDuration. The setters clamp
     * each to 0..1, and touch dragging also keeps the left handle at or before the right one.
     */
    public float leftProgress = 0.0f, rightProgress = 1.0f;
    public boolean draggingLeft = false, draggingRight = false, initialized;
    /**
     * Gap between the finger and the grabbed handle at ACTION_DOWN, stored truncated to whole
     * pixels. It keeps the handle from jumping to the finger when the drag begins.
     */
    public float touchOffset = 0;

    public MediaMetadataRetriever retriever = null;
    public ProgressListener progressListener = null;
    public List<String> imagePaths = new ArrayList<>();

    public static final Object LOCK = new Object();
    /**
     * Frame i is drawn at 32dp + i * frameWidth. A null entry marks a frame that failed to load;
     * onDraw skips it but still advances the slot.
     */
    public ArrayList<Bitmap> frames = new ArrayList<>();
    public BackgroundExecutor frameLoader = null;
    /**
     * The tasks whose results are current. callbackFor compares by identity against these two
     * fields, so clearing or replacing them makes results from older tasks get dropped.
     */
    public VideoFrameTask videoTask = null;
    public ImageFrameTask imageTask = null;

    /**
     * Milliseconds between sampled video frames, videoDuration / frameCount in integer division.
     * For example, 30000 ms over 12 frames gives 2500.
     */
    public long frameTimeStep = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int frameCount = 0;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.LINEAR_TEXT_FLAG);
    public int textBaselineY; // Reference Y for the time labels drawn above the frames

    @IntDef({MODE_VIDEO, MODE_IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {}
    public @Marker int mode = MODE_VIDEO;
    public static final int MODE_VIDEO = 0;
    public static final int MODE_IMAGE = 1;

    /**
     * Drops the loaded thumbnails but keeps the video source. Both task fields end up null and
     * frames ends up empty, so the invalidate makes onDraw start loading from index 0 again.
     */
    public void releaseFrames() {
        cancelTasks();

        for (@Nullable Bitmap frame: frames) {
            if (frame != null) {
                frame.recycle();
            }
        }
        frames.clear();
        invalidate();
    }

    /**
     * Unlike releaseFrames, this also frees the retriever and does not invalidate. Both source
     * setters call it before installing a new source.
     */
    public void release() {
        // The static LOCK is shared by every instance and guards the retriever release and fetch.
        synchronized (LOCK) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelTasks();
        for (@Nullable Bitmap frame: frames) {
            if (frame != null) {
                frame.recycle();
            }
        }
        frames.clear();
    }

    public final void cancelTasks() {
        if (videoTask != null) {
            // Marking the task inactive makes its later checks in call() return null. Nulling the
            // field makes callbackFor treat any result that still arrives as stale.
            videoTask.setActive(false);
            videoTask = null;
        }
        if (imageTask != null) {
            imageTask.setActive(false);
            imageTask = null;
        }
    }

    public CustomVideoTimelineView(Context context) {
        super(context);
        init(context, (AttributeSet) null);
    }

    public CustomVideoTimelineView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    public CustomVideoTimelineView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        init(context, paramAttributeSet);
    }

    public final void init(Context context, AttributeSet paramAttributeSet) {
        this.context = context;
        // Load background executor
        frameLoader = new BackgroundExecutor();

        // Read custom attributes
        if (paramAttributeSet != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(paramAttributeSet, R.styleable.TimelineView, 0, 0);
            try {
                // The colour is read from index 0 of the TimelineView styleable. Without
                // attributes, tintColor keeps the int default 0, a fully transparent colour, and
                // the borders use it.
                tintColor = a.getColor(0, Color.WHITE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }

        // Load resources
        leftThumb = ContextCompat.getDrawable(getContext(), R.drawable.ic_time_line_view_thumb_left);
        rightThumb = ContextCompat.getDrawable(getContext(), R.drawable.ic_time_line_view_thumb_right);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        borderPaint = new Paint();
        borderPaint.setColor(tintColor);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);

        textPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Reserve room for the time labels above the frames
        int textSize = getResources().getDimensionPixelSize(R.dimen._12ssp);
        textPaint.setTextSize(textSize);
        // The labels sit in a band above the frames, and the frames start at the bottom of that
        // band.
        textBaselineY = textSize + dpToPx(getContext(), 10);
        frameTop = textBaselineY;

        // Uses the same _50sdp dimension as frameHeight in the load methods, so each scaled bitmap
        // exactly fills the band from frameTop to frameBottom.
        frameBottom = frameTop + getResources().getDimensionPixelOffset(R.dimen._50sdp);
    }

    public int frameTop;
    public int frameBottom;

    public final void loadImageFrame(int startIndex) {
        if (startIndex == 0) {
            frameHeight = getResources().getDimensionPixelOffset(R.dimen._50sdp);
            // The frame area is the measured width minus 32dp, divided by frameHeight in integer
            // arithmetic and then doubled. For example, a 1000 px area with frameHeight 150 gives
            // 1000 / 150 = 6, times 2 = 12 frames. frameWidth is then ceil(1000 / 12) = 84, so
            // each slot is about half as wide as it is tall.
            frameCount = (getMeasuredWidth() - dpToPx(getContext(),32)) / (1 * frameHeight) * 2;
            frameWidth = (int) Math.ceil(((float) (getMeasuredWidth() - dpToPx(getContext(),32)) / (float) frameCount));
        }
        imageTask = new ImageFrameTask(startIndex);
        frameLoader.execute(imageTask, callbackFor(imageTask));
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The track is the measured width less 32dp on each side, and a progress maps to 32dp +
        // progress * width. For example, a measured width of 1000 px with 32dp = 80 px gives width
        // 840, so leftProgress 0.25 lands at 210 + 80 = 290.
        int width = getMeasuredWidth() - dpToPx(getContext(),64);
        int leftPosition = (int) (leftProgress * width) + dpToPx(getContext(),32);
        int rightPosition = (int) (rightProgress * width) + dpToPx(getContext(),32);

        canvas.save();
        // The clip keeps frames, vignettes and borders inside the track, which hides the frame
        // slots that run past its right end. The extra 3dp leaves room for the bottom border drawn
        // below frameBottom.
        canvas.clipRect(dpToPx(getContext(),32) , frameTop, dpToPx(getContext(),32) + width, frameBottom + dpToPx(getContext(),3));

        // Draw frames, or start loading them
        if (frames.isEmpty()) {
            // The null check on the task field stops each redraw from starting a second loading
            // chain while one is running.
            if (mode == MODE_VIDEO && videoTask == null) {
                loadVideoFrame(0);
            }
            if (mode == MODE_IMAGE && imageTask == null) {
                loadImageFrame(0);
            }
        } else {
            Log.d(TAG, "frames.size = " + frames.size());

            // Draw frames
            int offsetX = 0;
            for (@Nullable Bitmap frame: frames) {
                if (frame != null) {
                    int left = dpToPx(getContext(),32)+ (offsetX * frameWidth);
                    int top = frameTop;
                    canvas.drawBitmap(frame, left, top, null);
                }
                offsetX += 1;
            }
        }

        // Left vignette
        canvas.drawRect(dpToPx(getContext(),32), frameTop, leftPosition, frameBottom, selectionPaint);

        // Right vignette
        canvas.drawRect(rightPosition, frameTop, width+dpToPx(getContext(),32), frameBottom, selectionPaint);

        // Border top
        canvas.drawRect(leftPosition, frameTop, rightPosition, frameTop + dpToPx(getContext(),2), borderPaint);

        // Border bottom
        canvas.drawRect(leftPosition, frameBottom, rightPosition, frameBottom + dpToPx(getContext(),2) , borderPaint);
        // Restoring before the thumbs lets them extend 16dp outside the clipped track.
        canvas.restore();

        // Draw drag thumbs
        leftThumb.setBounds(leftPosition - dpToPx(getContext(),16), frameTop, leftPosition, frameBottom + dpToPx(getContext(),2));
        leftThumb.draw(canvas);

        rightThumb.setBounds(rightPosition, frameTop, rightPosition + dpToPx(getContext(),16), frameBottom + dpToPx(getContext(),2));
        rightThumb.draw(canvas);

        String leftTimeText = TimeFormatter.formatTime((long) getLeftTime());
        String rightTimeText = TimeFormatter.formatTime((long) getRightTime());
        String playTimeText = TimeFormatter.formatTime((long) getPlayTime());
        Rect leftTimeTextBounds = new Rect();
        textPaint.getTextBounds(leftTimeText, 0, leftTimeText.length(), leftTimeTextBounds);
        int leftTimeTextWidth = leftTimeTextBounds.width();

        Rect rightTimeTextBounds = new Rect();
        textPaint.getTextBounds(rightTimeText, 0, rightTimeText.length(), rightTimeTextBounds);
        int rightTimeTextWidth = rightTimeTextBounds.width();
        //thụt left position
        textPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        // Because of Align.CENTER, x is the label's centre. The left label's left edge sits 18dp
        // from the view's left edge; the right label's right edge sits 16dp from the right edge,
        // since width + 64dp is the measured width. Neither label follows the handles. Their
        // baseline works out to half the text size plus 10dp.
        canvas.drawText(leftTimeText, leftTimeTextWidth/2+dpToPx(getContext(),2)+dpToPx(getContext(),16),
                textBaselineY - textPaint.getTextSize() / 2, textPaint);
        canvas.drawText(rightTimeText, width - rightTimeTextWidth / 2+dpToPx(getContext(),64) -dpToPx(getContext(),16),
                textBaselineY - textPaint.getTextSize() / 2, textPaint);

        textPaint.setColor(getResources().getColor(R.color.color_accent));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The selected length, right time minus left time, is centred over the whole view.
        canvas.drawText(playTimeText, getWidth() / 2, textBaselineY - textPaint.getTextSize() / 2, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The frame band plus a _10ssp margin below it.
        int desiredHeight = frameBottom + getResources().getDimensionPixelSize(R.dimen._10ssp);

        int height;
        // Under UNSPECIFIED the desired height is used as is; under EXACTLY or AT_MOST the offered
        // size caps it. The width stays as super.onMeasure set it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = desiredHeight;
        } else {
            // Use the smaller of desiredHeight and the provided size
            height = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(getMeasuredWidth(), height);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        int width = getMeasuredWidth() - dpToPx(getContext(),64);
        int leftPosition = (int) (leftProgress * width) + dpToPx(getContext(),32);
        int rightPosition = (int) (rightProgress * width) + dpToPx(getContext(),32);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float thumbWidth = dpToPx(getContext(),32);
            // Each hit zone reaches 32dp outward and 8dp inward from its handle, covering the
            // thumb drawing outside the selection. For example, leftPosition 290 with 32dp = 80 px
            // accepts x from 210 to 310. The left zone is tested first, so it wins where the two
            // zones overlap.
            if (leftPosition - thumbWidth <= x && x <= leftPosition + thumbWidth / 4 && 0 <= y && y <= getMeasuredHeight()) {
                draggingLeft = true;
                touchOffset = (int) (x - leftPosition);
                // Stops an enclosing parent from taking over the gesture while a handle is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (progressListener != null) {
                    progressListener.onTrackingStarted(true);
                }
                invalidate();
                return true;
            } else if (rightPosition - thumbWidth / 4 <= x && x <= rightPosition + thumbWidth && 0 <= y && y <= getMeasuredHeight()) {
                draggingRight = true;
                touchOffset = (int) (x - rightPosition);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (progressListener != null) {
                    progressListener.onTrackingStarted(false);
                }
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (draggingLeft) {
                draggingLeft = false;
                if (progressListener != null) {
                    progressListener.onTrackingStopped(true);
                }
                return true;
            } else if (draggingRight) {
                draggingRight = false;
                if (progressListener != null) {
                    progressListener.onTrackingStopped(false);
                }
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggingLeft) {
                // The new position is clamped between the track start and the right handle's
                // current position, then converted back to a fraction of the track width. The
                // listener receives both times truncated to whole milliseconds.
                int leftPositionNew = (int) (x - touchOffset);
                if (leftPositionNew < dpToPx(getContext(),32)) {
                    leftPositionNew = dpToPx(getContext(),32);
                } else if (leftPositionNew > rightPosition) {
                    leftPositionNew = rightPosition;
                }
                leftProgress = (float) (leftPositionNew - dpToPx(getContext(),32)) / (float) width;
                // Notify on move progress
                if (progressListener != null) {
                    progressListener.onProgressChanged(true,
                            (long) (leftProgress * videoDuration),
                            (long) (rightProgress * videoDuration));
                }
                invalidate();
                return true;
            } else if (draggingRight) {
                int rightPositionNew = (int) (x - touchOffset);
                // The right handle is clamped between the left handle and the track end.
                if (rightPositionNew < leftPosition) {
                    rightPositionNew = leftPosition;
                } else if (rightPositionNew > dpToPx(getContext(),32) + width) {
                    rightPositionNew = dpToPx(getContext(),32) + width;
                }
                rightProgress = (float) (rightPositionNew - dpToPx(getContext(),32)) / (float) width;
                // Notify on move progress
                if (progressListener != null) {
                    progressListener.onProgressChanged(false,
                            (long) (leftProgress * videoDuration),
                            (long) (rightProgress * videoDuration));
                }
                invalidate();
                return true;
            }
        }
        // A down outside both zones returns false, so the view receives no further events of that
        // gesture.
        return false;
    }

    /**
     * Returns quietly when no source is set. In video mode, onDraw therefore retries on each
     * redraw until setVideoSource has created a retriever.
     */
    public final void loadVideoFrame(int startIndex) {

        // Frames can only be read once a video source is set
        if (retriever == null) {
            return;
        }
        if (startIndex == 0) {
            frameHeight = getResources().getDimensionPixelOffset(R.dimen._50sdp);
            frameCount = (getMeasuredWidth() - dpToPx(getContext(),32)) / (1 * frameHeight) * 2;
            frameWidth = (int) Math.ceil(((float) (getMeasuredWidth() - dpToPx(getContext(),32)) / (float) frameCount));
            frameTimeStep = videoDuration / frameCount;
        }
        // Each task loads a single frame. frameCallback starts the next index only after this
        // result arrives, so frames fill strictly in order.
        videoTask = new VideoFrameTask(startIndex);
        frameLoader.execute(videoTask, callbackFor(videoTask));
    }

    /** Clears current progress. */
    public void resetProgress() {
        // Does not invalidate; the caller or a later draw shows the new handle positions.
        leftProgress = 0;
        rightProgress = 1;
    }

    public void setImageSource(List<String> imageUris, long duration) {
        // Cancel tasks and clear
        release();

        // Copy the paths
        imagePaths.clear();
        imagePaths.addAll(imageUris);
        // The duration comes from the caller, not from the images. Frames reload on the next
        // onDraw, since release left the list empty.
        videoDuration = duration;
        mode = MODE_IMAGE;
        resetProgress();
    }

    public void setVideoSource(Context context, String videoFile, Uri videoUri) {
        release();
        retriever = new MediaMetadataRetriever();
        videoDuration = 0;
        try {
            // Above Android 10, a non-null Uri is read through the context; otherwise the file
            // path is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && videoUri != null)
                retriever.setDataSource(context, videoUri);
            else
                retriever.setDataSource(videoFile);
            // The duration metadata is a string in milliseconds. On failure it is only logged and
            // videoDuration stays 0.
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        mode = MODE_VIDEO;
        resetProgress();
    }

    public void setLeftProgress(float progress) {
        // Clamps to 0..1 only and does not compare against the right handle; setRightProgress
        // behaves the same way.
        leftProgress = Math.max(0, Math.min(1f, progress));
        invalidate();
    }
    public float getLeftProgress() {
        return leftProgress;
    }

    public float getLeftTime() {
        return leftProgress * videoDuration;
    }

    public void setRightProgress(float progress) {
        rightProgress = Math.min(1f, Math.max(0, progress));
        invalidate();
    }
    public float getRightProgress() {
        return rightProgress;
    }

    public float getRightTime() {
        return rightProgress * videoDuration;
    }

    /**
     * For example, duration 30000 ms with left 0.2 and right 0.7 gives 6000 and 21000, so the play
     * time is 15000.
     */
    public float getPlayTime() {
        return getRightTime() - getLeftTime();
    }

    public long getVideoLength() {
        return videoDuration;
    }

    public void setOnProgressChangeListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Receives only the results that callbackFor judged current, so the list grows only from the
     * live chain.
     */
    public final BackgroundExecutor.Callback<Bitmap> frameCallback = new BackgroundExecutor.Callback<Bitmap>() {
        @Override
        public void onSuccess(@Nullable Bitmap result) {
            int index = frames.size();
            frames.add(result);
            // index is the list size before the add, so loading goes on until index equals
            // frameCount. That gives frameCount + 1 frames in all, and the clip in onDraw
            // hides whatever overflows on the right. A failed frame keeps an empty slot, which
            // onDraw skips, and the chain goes on.
            if (index < frameCount) {
                if (mode == MODE_VIDEO) {
                    loadVideoFrame(index + 1);
                }
                if (mode == MODE_IMAGE) {
                    loadImageFrame(index + 1);
                }
            }
            invalidate();
        }

        @Override
        public void onError(@Nullable Exception e) {
            // Ignored
        }
    };

    private BackgroundExecutor.Callback<Bitmap> callbackFor(final FrameTask task) {
        return new BackgroundExecutor.Callback<Bitmap>() {
            @Override
            public void onSuccess(@Nullable Bitmap result) {
                // A result from a cancelled or replaced task is recycled and dropped. It is
                // neither appended nor used to start the next load.
                if (task != videoTask && task != imageTask) {
                    if (result != null) {
                        result.recycle();
                    }
                    return;
                }
                frameCallback.onSuccess(result);
            }

            @Override
            public void onError(@Nullable Exception e) {
                // frameCallback ignores errors, so after an error no next frame is requested.
                frameCallback.onError(e);
            }
        };
    }

    /**
     * Each task runs its body at most once: active goes from false to true only inside call, and
     * once cancelled is set it never clears.
     */
    public abstract class FrameTask implements Callable<Bitmap> {
        public final AtomicBoolean active = new AtomicBoolean(false);
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        public int frameIndex;

        public FrameTask(int frameIndex) {
            this.frameIndex = frameIndex;
        }

        /**
         * Setting the task inactive also sets cancelled, so a task cancelled before it runs
         * returns null at its first check.
         */
        public void setActive(boolean value) {
            if (!value) {
                cancelled.set(true);
            }
            this.active.set(value);
        }

        @Nullable
        public Bitmap scaleFrame(@Nullable Bitmap frame) {
            try {
                Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, frame.getConfig());
                Canvas canvas = new Canvas(result);

                float scaleX = (float) frameWidth / frame.getWidth();
                float scaleY = (float) frameHeight / frame.getHeight();
                // Taking the larger scale makes the image cover the whole slot, and the centred
                // destination crops the overflow equally on both sides. For example, a 1920x1080
                // source into 84x150 uses scale 150/1080 ≈ 0.139. That gives 266x150, placed at
                // left -91 so the middle 84 px show.
                float scale = Math.max(scaleX, scaleY);

                int scaledWidth = (int)(frame.getWidth() * scale);
                int scaledHeight = (int)(frame.getHeight() * scale);

                Rect srcRect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
                Rect dstRect = new Rect(
                        (frameWidth - scaledWidth) / 2,
                        (frameHeight - scaledHeight) / 2,
                        (frameWidth - scaledWidth) / 2 + scaledWidth,
                        (frameHeight - scaledHeight) / 2 + scaledHeight
                );

                canvas.drawBitmap(frame, srcRect, dstRect, null);

                // The source bitmap is recycled once it has been copied. On any exception the
                // method returns null, leaving an empty slot.
                frame.recycle();
                frame = result;
            } catch (Exception e) {
                e.printStackTrace();
                frame = null;
            }
            return frame;
        }
    }

    public class VideoFrameTask extends FrameTask {
        public VideoFrameTask(int frameIndex) {
            super(frameIndex);
        }

        @Override
        public Bitmap call() throws Exception {
            // compareAndSet makes a second call, or a call on an already cancelled task, return
            // null straight away.
            if (!active.compareAndSet(false, true) || cancelled.get()) {
                return null;
            }
            Bitmap frame = null;
            try {
                if (!active.get()) {
                    return null;
                }
                // Rechecks under the lock because release could have nulled the retriever or
                // cancelled this task since the last check.
                synchronized (LOCK) {
                    if (retriever == null || !active.get()) {
                        return null;
                    }
                    // getFrameAtTime takes microseconds, hence 1000 times the millisecond offset:
                    // index 12 with a 2500 ms step asks for 30,000,000 µs. OPTION_CLOSEST_SYNC
                    // returns the sync frame nearest that time.
                    frame = retriever.getFrameAtTime(1000L * frameIndex * frameTimeStep,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                // Checked again after the fetch, so a task cancelled in the meantime skips
                // scaling.
                if (!active.get()) {
                    return null;
                }
                if (frame != null) {
                    frame = scaleFrame(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frame;
        }
    }

    public class ImageFrameTask extends FrameTask {
        public ImageFrameTask(int frameIndex) {
            super(frameIndex);
        }

        @Override
        public Bitmap call() throws Exception {
            if (!active.compareAndSet(false, true) || cancelled.get()) {
                return null;
            }
            Bitmap frame = null;
            try {
                if (!active.get()) {
                    return null;
                }
                int count = imagePaths.size();
                // Spreads the paths evenly over the frame slots and clamps to the last path. For
                // example, with 5 paths and frameCount 12, index 3 gives round(1.25) = 1, and
                // index 12 gives round(5) = 5, clamped to 4. With no paths the index is -1, so get
                // throws, the catch logs it, and null is returned.
                String path = imagePaths.get(Math.min(count - 1, Math.round((frameIndex * (float) count) / frameCount)));
                frame = BitmapUtils.decodeBitmap(path, frameWidth, frameHeight);
                if (!active.get()) {
                    return null;
                }
                if (frame != null) {
                    frame = scaleFrame(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frame;
        }
    }

    /**
     * isLeft tells which handle is involved. Times are milliseconds truncated from progress *
     * videoDuration. Only touch drags call these methods; the progress setters do not.
     */
    public interface ProgressListener {
        void onProgressChanged(boolean isLeft, long leftTime, long rightTime);
        void onTrackingStopped(boolean isLeft);
        void onTrackingStarted(boolean isLeft);
    }
}
