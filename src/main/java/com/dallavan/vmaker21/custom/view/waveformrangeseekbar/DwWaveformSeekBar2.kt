/*
 * Draws an audio waveform as a row of rounded bars and lets the user choose a range with start and
 * end handles and a playback position inside that range. Sample arrays arrive through the sample
 * setter, either directly or from WaveformDecoder callbacks; the setter rescales bar heights and
 * moves the end handle to the far right. onSizeChanged allocates an offscreen bitmap and shader,
 * and onDraw relies on them for any bar that a handle or the progress point splits. A touch
 * gesture starts with ACTION_DOWN, where resolveTouchMode picks a mode. ACTION_MOVE then drags a
 * handle or the progress, and ACTION_UP or ACTION_CANCEL reports the result to the
 * WaveformListener. mStart and mEnd are fractions of availableWidth, progress is in units of
 * maxProgress, and a fraction f lands at pixel f * availableWidth + edgeOffset.
 */
package com.dallavan.vmaker21.custom.view.waveformrangeseekbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.RawRes
import app.ui.helper.HapticHelper
import com.bstech.slideshow.videomaker.R
import d6.WaveformListener
import e6.WaveGravity
import e6.WaveformApi
import e6.WaveformDecoder
import java.io.File
import java.io.IOException
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The JvmOverloads constructor produces the one-, two- and three-argument View constructors, so
 * the view can be inflated from XML with its styled attributes.
 */
class DwWaveformSeekBar2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    /**
     * One paint is reused for every bar, and drawWaves resets its color and shader on each
     * iteration, so no bar inherits the previous bar's fill.
     */
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val waveRect = RectF()

    /**
     * markerRect is the thin vertical handle line, and markerHeadRect is the wide bar that
     * drawMarker adds above the top edge only while a handle is being dragged.
     */
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerRect = RectF()
    private val markerHeadRect = RectF()

    /**
     * This canvas has no bitmap until drawWaves points it at progressBitmap with setBitmap, just
     * before painting the colored strips of a split bar.
     */
    private val waveCanvas = Canvas()

    /**
     * Divisor for bar heights. It starts as a dimension value and is replaced by the largest
     * sample whenever sample is assigned.
     */
    private var maxSample: Int = resources.getDimension(R.dimen._2sdp).toInt()
    /**
     * Assigning a new array recomputes maxSample, resets mEnd to 1 so the range ends at the last
     * bar, and redraws. mStart is left unchanged.
     */
    var sample: IntArray? = null
        set(value) {
            field = value
            updateMaxSample()
            invalidate()
        }
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0


    /**
     * Clamped to at least 1, so an unmeasured or over-padded view still yields a positive height.
     */
    private val availableHeight: Int
        get() = (viewHeight - paddingTop - paddingBottom).let { if (it <= 0) 1 else it }

    /**
     * Width in which handle and progress fractions are mapped. Both paddings and an edgeOffset on
     * each side are removed. Example: viewWidth 300, no padding and edgeOffset 10 give 280, so
     * fraction 0.5 sits at 0.5 * 280 + 10 = 150. The value is at least 1, which keeps the
     * divisions in the touch code finite.
     */
    private val availableWidth: Int
        get() = (viewWidth - paddingLeft - paddingRight - edgeOffset.toInt() * 2).let { if (it <= 0) 1 else it }

    /**
     * Width inside the paddings only. It caps the right edge of the last bars and normalises the
     * touch x reported on ACTION_DOWN.
     */
    private val totalViewWidth: Int
        get() = (viewWidth - paddingLeft - paddingRight).let { if (it <= 0) 1 else it }


    /**
     * Anchor for the drag delta. ACTION_DOWN sets it, each handle move updates it, and
     * touchToProgress records the latest progress touch in it.
     */
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Horizontal inset on both sides, so handles at fraction 0 and 1 still have room inside the
     * view.
     */
    private val edgeOffset = resources.getDimension(R.dimen._10sdp)

    /**
     * Whether the given view should attempt to disallow touch events from its parents
     * We cal the parent can scroll in any direction. If all directions are locked, the
     * view don't need to disallow its parent from touch
     */
    private val canParentScroll: Boolean
        get() {
            // Every ancestor from the parent up to rootView must be a View, or the casts here
            // fail.
            val parent = parent as View
            val root = rootView
            var child: View = parent
            // Climbs one ancestor per pass. It returns true at the first ancestor that can scroll
            // in any of the four directions, and false after reaching the root with none.
            do {
                if (!child.canScrollHorizontally(1) && !child.canScrollHorizontally(-1) &&
                    !child.canScrollVertically(1) && !child.canScrollVertically(-1)
                ) {
                    if (child == root) break
                    child = child.parent as View
                } else {
                    // Parent might be scrollable
                    return true
                }
            } while (true)
            // Parent is definitely NOT scrollable
            return false
        }

    /**
     * When false, a touch between the handles resolves to NONE instead of PROGRESS, so the
     * playback position cannot be dragged.
     */
    var seekable = true

    /**
     * Range ends as fractions of availableWidth. Dragging clamps mStart at 0 and mEnd at 1, and
     * assigning sample resets mEnd to 1.
     */
    var mStart: Float = 0f
    var mEnd: Float = 0f

    /**
     * maxOrNull returns null for an empty array, so both a null and an empty sample give 0.
     * drawWaves returns early for those cases and skips zero samples, so it never divides by this
     * 0.
     */
    private fun updateMaxSample() {
        this.maxSample = sample?.let {
            it.maxOrNull()
        } ?: 0

        mEnd = 1f
    }

    /**
     * Length of the audio in milliseconds. Handle drags multiply a range fraction by it to enforce
     * minDurationStep.
     */
    var durationInMilis = 0L

    /**
     * Source-only annotation whose companion holds the integer mode codes. Modes are plain Ints
     * compared with ==.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class SeekMode {
        companion object {
            var NONE = 0
            var START = 1
            var END = 2
            var PROGRESS = 3
        }
    }

    /**
     * Shortest range, in milliseconds, that a handle drag may leave. Example: durationInMilis
     * 11000 and availableWidth 280 give a minimum gap of 1100 / 11000 * 280 = 28 px.
     */
    private val minDurationStep: Int = 1100

    private val tag = "DwWaveformSeekBar"

    /**
     * Entering START or END calls HapticHelper.performHaptic, and any other mode sets
     * HapticHelper.hapticBusy to false. drawWaves also reads the mode and ignores progress
     * coloring while a handle is dragged.
     */
    var mCurrentMode = SeekMode.NONE
        set(value) {
            field = value
            if (value == SeekMode.END || value == SeekMode.START) {
                HapticHelper.performHaptic(this)
            } else {
                HapticHelper.hapticBusy.set(false)
            }
        }

    /**
     * Receives onProgress, onStartTrackingTouch, onStopTrackingTouch, onRangeChanged and
     * onRangeReleased from the touch and progress code.
     */
    var onProgressChanged: WaveformListener? = null


    // <-- Custom XML attributes  -->

    var progress = 0f
        set(value) {
            // Every assignment redraws and calls onProgress with false as the third argument,
            // including assignments made during touch handling by seekToTouch and by handle drags.
            field = value
            invalidate()
            onProgressChanged?.onProgress(this, field, false)
        }
    var maxProgress = 1.0f
        set(value) {
            // Progress is divided by this value to place the playhead. Example: progress 0.5 with
            // maxProgress 1 over a width of 280 lands at x 150.
            field = value
            invalidate()
        }

    var waveBackgroundColor = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }
    val waveUnseletedColor1 = Color.CYAN

    /**
     * Fill for bars, and parts of bars, that lie outside the range between mStart and mEnd.
     */
    var waveUnseletedColor = resources.getColor(R.color.text_gray)
        set(value) {
            field = value
            invalidate()
        }
    var waveProgressColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Together with waveWidth, this sets the bar pitch that decides how many bars fit and how
     * samples are strided.
     */
    var waveGap = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }
    /**
     * The top and bottom wave paddings shrink the height that samples scale into. wavePaddingLeft
     * shifts where the first bar starts.
     */
    var wavePaddingTop = 0
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingBottom = 0
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingLeft = 0
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingRight = 0
        set(value) {
            field = value
            invalidate()
        }
    var waveWidth = resources.getDimension(R.dimen._5sdp)
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Floor on bar height, so zero or very quiet samples still show as a bar.
     */
    var waveMinHeight = resources.getDimension(R.dimen._5sdp)
        set(value) {
            field = value
            invalidate()
        }
    var waveCornerRadius = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Chooses whether bars hang from the top, sit centered, or stand on the bottom of the usable
     * height.
     */
    var waveGravity = WaveGravity.CENTER
        set(value) {
            field = value
            invalidate()
        }

    var marker: HashMap<Float, String>? = null
        set(value) {
            field = value
            invalidate()
        }
    var markerWidth = resources.getDimension(R.dimen._1sdp)
        set(value) {
            field = value
            invalidate()
        }
    var markerColor = Color.GREEN
        set(value) {
            field = value
            invalidate()
        }
    var markerTextColor = Color.RED
        set(value) {
            field = value
            invalidate()
        }
    var markerTextSize = resources.getDimension(R.dimen._12sdp)
        set(value) {
            field = value
            invalidate()
        }
    var markerTextPadding = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }
    var visibleProgress = 0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * View-sized offscreen bitmap. Split bars paint their colored strips into it at screen x, and
     * progressShader wraps it so a bar filled with the shader shows those strips in place. Both
     * are lateinit and exist only after onSizeChanged has run.
     */
    private lateinit var progressBitmap: Bitmap
    private lateinit var progressShader: Shader
    private lateinit var bitmapCanvas: Canvas

    /**
     * Attribute values fall back to the current property defaults. Each assignment goes through
     * its setter, so invalidate runs during construction, and the progress setter finds no
     * listener yet.
     */
    init {

        val theAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.WaveformSeekBar)
        waveWidth = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_width, waveWidth)
        waveGap = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_gap, waveGap)
        wavePaddingTop = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_padding_top, 0f)
            .toInt()
        wavePaddingBottom =
            theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_padding_bottom, 0f)
                .toInt()
        wavePaddingLeft = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_padding_left, 0f)
            .toInt()
        wavePaddingRight = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_padding_right, 0f)
            .toInt()
        waveCornerRadius =
            theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_corner_radius, waveCornerRadius)
        waveMinHeight = theAttrs.getDimension(R.styleable.WaveformSeekBar_wave_min_height, waveMinHeight)
        waveBackgroundColor =
            theAttrs.getColor(R.styleable.WaveformSeekBar_wave_background_color, waveBackgroundColor)
        waveProgressColor =
            theAttrs.getColor(R.styleable.WaveformSeekBar_wave_progress_color, waveProgressColor)
        progress = theAttrs.getFloat(15, progress)
        maxProgress = theAttrs.getFloat(9, 1.0f)
        visibleProgress =
            theAttrs.getFloat(17, visibleProgress)
        // wave_gravity is read as a string, parsed to an Int and used as an ordinal into
        // WaveGravity.values(). It must be numeric and within range, and a missing value selects
        // CENTER.
        waveGravity = WaveGravity.values()[
            theAttrs.getString(R.styleable.WaveformSeekBar_wave_gravity)?.toInt()
                ?: WaveGravity.CENTER.ordinal
        ]
        markerWidth = theAttrs.getDimension(R.styleable.WaveformSeekBar_marker_width, markerWidth)
        markerColor = theAttrs.getColor(R.styleable.WaveformSeekBar_marker_color, Color.GREEN)
        markerTextColor =
            theAttrs.getColor(R.styleable.WaveformSeekBar_marker_text_color, Color.RED)
        markerTextSize =
            theAttrs.getDimension(R.styleable.WaveformSeekBar_marker_text_size, markerTextSize)
        markerTextPadding =
            theAttrs.getDimension(R.styleable.WaveformSeekBar_marker_text_padding, markerTextPadding)
        // The TypedArray is recycled only after every attribute has been read.
        theAttrs.recycle()
    }

    /**
     * Checks the start handle's hit zone first, then the end handle's, then taps outside the
     * range, and finally the middle. Because START is tested first, it wins when the two handles
     * overlap.
     */
    private fun resolveTouchMode(event: MotionEvent): Int {
        val edgeRegion = resources.getDimension(R.dimen._14sdp)

        val mRightWidth = availableWidth.toFloat()
        val mRight = mEnd * mRightWidth + edgeOffset
        val mLeft = mStart * mRightWidth + edgeOffset

        val totalWidth = totalViewWidth

        // The third condition reduces to event.x < mLeft + edgeRegion, so the start zone is mLeft
        // ± edgeRegion. Example: mStart 0.25 over a width of 280 with an inset of 10 puts mLeft at
        // 80. Both zones also require y to lie between 0 and availableHeight.
        if (event.x >= mLeft - edgeRegion && event.x < mLeft + markerWidth + edgeRegion &&
            event.x + markerWidth < mLeft + markerWidth + edgeRegion &&
            event.y >= 0 && event.y <= availableHeight
        ) {
            return SeekMode.START
        }

        if (event.x >= mRight - edgeRegion && event.x < mRight + markerWidth + edgeRegion && event.y >= 0 && event.y <= availableHeight) {
            return SeekMode.END
        }

        // A tap left of the start handle snaps mStart to the tap and then drags it. Example: x 38
        // gives (38 - 10) / 280 = 0.1. This snap does not apply minDurationStep.
        if (event.x < mLeft) {
            // click ben trai start
            mStart = ((event.x - edgeOffset) / mRightWidth).coerceAtLeast(0f)
            return SeekMode.START
        }
        // A tap right of the end handle snaps mEnd to the tap, capped at 1, and then drags it as
        // END.
        if (event.x > mRight) {
            // click ben phai end
            mEnd = ((event.x - edgeOffset) / mRightWidth).coerceAtMost(1f)
            return SeekMode.END
        }

        return if (seekable) SeekMode.PROGRESS else SeekMode.NONE
    }

    /**
     * position is a fraction of availableWidth. The method returns without drawing when position
     * is negative or exceeds maxProgress.
     */
    private fun drawMarker(position: Float, canvas: Canvas) {
        if (position < 0 || position > maxProgress) return

        val mRight = availableWidth * position + edgeOffset
        markerRect.set(
            mRight - markerWidth / 2f,
            0f,
            mRight + markerWidth / 2f,
            availableHeight.toFloat()
        )

        markerPaint.color = markerColor
        // The head bar is placed above y = 0 and spans availableHeight on each side of the handle.
        // It appears only in START or END mode.
        if (mCurrentMode == SeekMode.END || mCurrentMode == SeekMode.START) {
            markerHeadRect.set(
                mRight - availableHeight,
                0f - waveWidth - resources.getDimension(R.dimen._1sdp),
                mRight + availableHeight,
                0f - resources.getDimension(R.dimen._1sdp)
            )
            canvas.drawRect(markerHeadRect, markerPaint)
        }

        canvas.drawRect(markerRect, markerPaint)


        // A filled circle with radius twice markerWidth sits at the vertical center of the handle
        // line.
        canvas.drawCircle(
            markerRect.centerX(),
            markerRect.centerY(),
            markerWidth * 2,
            markerPaint
        )


    }

    /**
     * Draws one bar per pixel slot across availableWidth, coloring each bar by where it lies
     * relative to mStart, mEnd and progress. It then draws both handles on top.
     */
    private fun drawWaves(canvas: Canvas) {

        val mRightWidth = availableWidth.toFloat()

        sample?.let {
            // With no samples, neither bars nor handles are drawn.
            if (it.isEmpty()) return
        } ?: return

        // All later drawing, the handles included, is clipped to the padded box.
        canvas.clipRect(
            paddingLeft,
            paddingTop,
            viewWidth - paddingRight,
            viewHeight - paddingBottom
        )
        val totalBarWidth = waveWidth + waveGap

        val sampleSize = sample!!.size.toFloat()


        // widthCount is how many bar pitches fit, and samplePerWidth is the sample stride.
        // Example: 280 px with bar width 5 and gap 2 fit 40 bars, so 400 samples give a stride of
        // 10 and bar i reads sample[10 * i].
        val widthCount = mRightWidth / (totalBarWidth)
        val samplePerWidth = sampleSize / widthCount


        var mLeft = paddingLeft.toFloat() + wavePaddingLeft + edgeOffset

        // Converts progress into the same pixel space as the handles: progress / maxProgress *
        // availableWidth + edgeOffset.
        val progress = progress * mRightWidth / maxProgress + edgeOffset
        val mSEndEnd = mEnd * mRightWidth + edgeOffset
        val mSEndStart = mStart * mRightWidth + edgeOffset

        // Three extra bars run past widthCount. An index beyond the array leaves the level at 0,
        // which the next step raises to waveMinHeight.
        for (i in 0 until widthCount.toInt() + 3) {

            val currentWaveIndex = floor(i * samplePerWidth).roundToInt()


            var mCurrentLevel = 0f
            if (currentWaveIndex in 0 until sample!!.size && sample!![currentWaveIndex] != 0) {
                // Scales the sample into the usable height. Example: a usable height of 100,
                // sample 30 and maxSample 60 give 50.
                mCurrentLevel =
                    (availableHeight - wavePaddingTop - wavePaddingBottom) * (sample!![currentWaveIndex].toFloat() / maxSample)
            }
            if (mCurrentLevel < waveMinHeight) {
                mCurrentLevel = waveMinHeight
            }

            // CENTER splits the leftover height equally above and below the bar.
            val mWaveTop = when (waveGravity) {
                WaveGravity.TOP -> paddingTop.toFloat() + wavePaddingTop
                WaveGravity.CENTER -> {
                    paddingTop.toFloat() + wavePaddingTop + (availableHeight - wavePaddingTop - wavePaddingBottom) / 2f - mCurrentLevel / 2f
                }
                WaveGravity.BOTTOM -> viewHeight.toFloat() - paddingBottom - wavePaddingBottom - mCurrentLevel
            }

            // The right edge is capped at totalViewWidth minus edgeOffset, so the last bars cannot
            // extend past the right inset.
            val mRight = min(mLeft + waveWidth, totalViewWidth.toFloat() - edgeOffset)
            waveRect.set(mLeft, mWaveTop, mRight, mWaveTop + mCurrentLevel)

            if (i == 25) {
                val notNull = waveRect.left
                val notNull2 = waveRect.right
            }

            // Outside a handle drag, bars show range and progress. A bar containing a handle or
            // the progress point is filled through the shader with strips painted into
            // progressBitmap, and the other bars take one solid color.
            if (mCurrentMode != SeekMode.END && mCurrentMode != SeekMode.START) {

                // This bar contains the start handle. Left of the handle it is unselected. Right
                // of it, the bar takes the progress color up to progress and the background color
                // after that, or the unselected color beyond an end handle that falls in the same
                // bar.
                if (waveRect.contains(mSEndStart, waveRect.centerY())) {
                    waveCanvas.setBitmap(progressBitmap)
                    wavePaint.color = waveUnseletedColor
                    waveCanvas.drawRect(
                        waveRect.left,
                        0f,
                        mSEndStart  - markerWidth / 2f,
                        waveRect.bottom,
                        wavePaint
                    )

                    if (waveRect.right < progress) {
                        wavePaint.color = waveProgressColor
                        waveCanvas.drawRect(
                            markerWidth / 2f + mSEndStart,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )
                    } else {
                        wavePaint.color = waveProgressColor
                        waveCanvas.drawRect(
                            markerWidth / 2f + mSEndStart,
                            0f,
                            progress,
                            waveRect.bottom,
                            wavePaint
                        )


                        if (waveRect.contains(markerWidth / 2f + mSEndEnd, waveRect.centerY())) {
                            wavePaint.color = waveBackgroundColor
                            waveCanvas.drawRect(
                                progress,
                                0f,
                                mSEndEnd  - markerWidth / 2f,
                                waveRect.bottom,
                                wavePaint
                            )
                            wavePaint.color = waveUnseletedColor
                            waveCanvas.drawRect(
                                markerWidth / 2f + mSEndEnd,
                                0f,
                                waveRect.right,
                                waveRect.bottom,
                                wavePaint
                            )

                        } else {
                            wavePaint.color = waveBackgroundColor
                            waveCanvas.drawRect(
                                progress,
                                0f,
                                waveRect.right,
                                waveRect.bottom,
                                wavePaint
                            )
                        }
                    }
                    wavePaint.shader = progressShader
                } else if (waveRect.contains(mSEndEnd, waveRect.centerY())) {
                    waveCanvas.setBitmap(progressBitmap)
                    if (waveRect.contains(
                            progress,
                            waveRect.centerY()
                        )
                    ) {
                        wavePaint.color = waveProgressColor
                        waveCanvas.drawRect(
                            waveRect.left,
                            0f,
                            progress,
                            waveRect.bottom,
                            wavePaint
                        )
                        wavePaint.color = waveBackgroundColor
                        waveCanvas.drawRect(
                            progress,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )

                    } else if (waveRect.left > progress) {
                        wavePaint.color = waveBackgroundColor
                        waveCanvas.drawRect(
                            waveRect.left,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )
                    } else {
                        wavePaint.color = waveProgressColor
                        waveCanvas.drawRect(
                            waveRect.left,
                            0f,
                            progress,
                            waveRect.bottom,
                            wavePaint
                        )
                    }
                    wavePaint.color = waveUnseletedColor
                    waveCanvas.drawRect(
                        mSEndEnd,
                        0f,
                        waveRect.right,
                        waveRect.bottom,
                        wavePaint
                    )
                    wavePaint.shader = progressShader
                } else if (waveRect.contains(progress, waveRect.centerY())) {
                    waveCanvas.setBitmap(progressBitmap)
                    wavePaint.color = waveProgressColor
                    waveCanvas.drawRect(
                        waveRect.left,
                        0f,
                        progress,
                        waveRect.bottom,
                        wavePaint
                    )
                    wavePaint.color = waveBackgroundColor
                    waveCanvas.drawRect(
                        progress,
                        0f,
                        waveRect.right,
                        waveRect.bottom,
                        wavePaint
                    )
                    wavePaint.shader = progressShader
                } else if(waveRect.right <=  mSEndStart ||  waveRect.left >= mSEndEnd) {
                    wavePaint.color = waveUnseletedColor
                    wavePaint.shader = null
                } else {
                    // The whole bar lies inside the range. It takes the progress color only when
                    // it ends before the playhead.
                    if (waveRect.right < progress) {
                        wavePaint.color = waveProgressColor
                        wavePaint.shader = null

                    } else {
                        wavePaint.color = waveBackgroundColor
                        wavePaint.shader = null

                    }
                }


            } else {
                if (waveRect.contains(mSEndStart, waveRect.centerY())) {
                    waveCanvas.setBitmap(progressBitmap)
                    wavePaint.color = waveUnseletedColor
                    waveCanvas.drawRect(
                        waveRect.left,
                        0f,
                        mSEndStart,
                        waveRect.bottom,
                        wavePaint
                    )
                    if (waveRect.contains(
                            mSEndEnd,
                            waveRect.centerY()
                        )
                    ) {
                        wavePaint.color = waveBackgroundColor
                        waveCanvas.drawRect(
                            mSEndStart,
                            0f,
                            mSEndEnd,
                            waveRect.bottom,
                            wavePaint
                        )

                        wavePaint.color = waveUnseletedColor
                        waveCanvas.drawRect(
                            markerWidth / 2f + mSEndEnd,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )

                    } else {
                        wavePaint.color = waveBackgroundColor
                        waveCanvas.drawRect(
                            mSEndStart,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )

                    }
                    wavePaint.shader = progressShader
                } else if (waveRect.contains(mSEndEnd, waveRect.centerY())) {
                    waveCanvas.setBitmap(progressBitmap)
                    wavePaint.color = waveBackgroundColor
                    waveCanvas.drawRect(
                        waveRect.left,
                        0f,
                        mSEndEnd,
                        waveRect.bottom,
                        wavePaint
                    )
                    wavePaint.color = waveUnseletedColor
                    waveCanvas.drawRect(
                        mSEndEnd,
                        0f,
                        waveRect.right,
                        waveRect.bottom,
                        wavePaint
                    )
                    wavePaint.shader = progressShader
                }  else if(waveRect.right < mSEndStart ||  waveRect.left > mSEndEnd) {
                    wavePaint.color = waveUnseletedColor
                    wavePaint.shader = null
                } else {
                    wavePaint.color = waveBackgroundColor
                    wavePaint.shader = null
                }
            }

            // The rounded bar takes either the solid paint color or the shader, which samples
            // progressBitmap at the same coordinates.
            canvas.drawRoundRect(
                waveRect,
                waveCornerRadius,
                waveCornerRadius,
                wavePaint
            )


            // The next bar starts one gap after this bar's right edge as actually drawn, so capped
            // bars near the right edge pull the following ones closer together.
            mLeft = waveRect.right + waveGap

            // The shader is cleared so the next bar does not pick it up unless its own branch sets
            // it again.
            wavePaint.shader = null
        }

        // Handles are drawn after the bars so they appear on top.
        drawMarker(mStart, canvas)
        drawMarker(mEnd, canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawWaves(canvas)
    }

    /**
     * Stores the measured size that the width and height getters read. It then recreates the
     * offscreen bitmap and shader at the new size, at least 1x1 because Bitmap.createBitmap
     * rejects zero dimensions.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h

        progressBitmap = Bitmap.createBitmap(
            w.coerceAtLeast(1),
            h.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        progressShader = BitmapShader(
            progressBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )

        bitmapCanvas = Canvas(progressBitmap)
    }


    /**
     * The ACTION_DOWN MotionEvent indicates the start of a touch gesture.
     * The touch-down position is received through MotionEvent.getX() and MotionEvent.getY().
     * It is very important to remember this position because the distance of the finger movement
     * that will be calculated later will be relative to this position.
     *
     * @param event
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled view lets events pass through. Otherwise every event, a null one included, is
        // consumed.
        if (!isEnabled) return false
        event ?: return true

        val mRightWidth = availableWidth.toFloat()
        val totalWavesWidth = totalViewWidth

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                // resolveTouchMode may already move a handle here. A progress gesture reports its
                // start as x divided by totalViewWidth.
                lastTouchX = event.x
                mCurrentMode = resolveTouchMode(event)

                if (mCurrentMode == SeekMode.PROGRESS)
                    onProgressChanged?.onStartTrackingTouch(
                        this,
                        event.x / totalWavesWidth,
                        true
                    )

            }
            MotionEvent.ACTION_MOVE -> {

                // The drag delta is measured from the last processed x rather than from the down
                // position, so each move applies only the new motion.
                val dx = event.x - lastTouchX


                val mSEndEnd = mEnd * mRightWidth + edgeOffset
                val mSEndStart = mStart * mRightWidth + edgeOffset

                when {
                    mCurrentMode == SeekMode.START -> {
                        // The start handle is clamped to the left inset. If the remaining range
                        // would be shorter than minDurationStep, the handle is placed exactly the
                        // minimum gap before the end. Example: duration 11000, width 280, end at
                        // 150 and a drag to 140 give 10 px, about 392 ms, so the start moves to
                        // 122 and mStart becomes 0.4.
                        var tempXstart = mSEndStart + dx
                        if (tempXstart < edgeOffset) {
                            tempXstart = edgeOffset
                        }

                        val tempEndStart = ((mSEndEnd - tempXstart) / mRightWidth)
                        val duration = (tempEndStart * durationInMilis).toInt()

                        tempXstart = if (duration < minDurationStep) {
                            val t = (minDurationStep*1F/durationInMilis)*mRightWidth
                            mSEndEnd - t
                        } else {
                            tempXstart
                        }


                        mStart = ((tempXstart - edgeOffset) / mRightWidth).coerceAtLeast(0f)
                        // The playhead follows the start handle on every move, and the progress
                        // setter reports it.
                        progress = mStart * maxProgress

                        onProgressChanged?.onRangeChanged(mStart, mEnd)

                        lastTouchX = event.x

                        invalidate()

                    }
                    mCurrentMode == SeekMode.END -> {
                        // Mirror of the start drag. The end is capped at the right inset and
                        // pushed to at least the minimum gap after the start, and the playhead is
                        // again reset to mStart.
                        var tempXEnd = mSEndEnd + dx
                        if (tempXEnd > 1f * mRightWidth + edgeOffset)
                            tempXEnd = 1f * mRightWidth + edgeOffset

                        val tempEndStart = ((tempXEnd - mSEndStart) / mRightWidth)
                        val duration = (tempEndStart * durationInMilis).toInt()


                        if (duration < minDurationStep) {
                            val t = (minDurationStep*1F/durationInMilis)*mRightWidth
                            tempXEnd = mSEndStart + t
                        }

                        mEnd = ((tempXEnd - edgeOffset) / mRightWidth).coerceAtMost(1f)
                        progress = mStart * maxProgress

                        onProgressChanged?.onRangeChanged(mStart, mEnd)

                        lastTouchX = event.x

                        invalidate()

                    }
                    // Moves the playhead only while the finger stays between the handles.
                    mCurrentMode == SeekMode.PROGRESS -> seekToTouch(event)
                }


            }
            MotionEvent.ACTION_UP -> {
                // The reported fraction is mStart when the finger lifts outside the range on
                // either side, and the touch fraction when it lifts inside. A handle release
                // reports the final range and moves the playhead to the start. performClick then
                // runs the standard click handling.
                if (mCurrentMode == SeekMode.PROGRESS) {
                    val touch = when {
                        event.x < (mStart * mRightWidth + edgeOffset) -> mStart
                        event.x > (mEnd * mRightWidth + edgeOffset) -> mStart
                        else -> (event.x - edgeOffset) / mRightWidth
                    }
                    onProgressChanged?.onStopTrackingTouch(this, touch, true)
                } else if (mCurrentMode == SeekMode.START || mCurrentMode == SeekMode.END) {
                    onProgressChanged?.onRangeReleased(mStart, mEnd)
                    progress = mStart * maxProgress
                }
                mCurrentMode = SeekMode.NONE
                performClick()

            }
            // A cancelled gesture goes through onTouchRelease instead of the ACTION_UP branch.
            MotionEvent.ACTION_CANCEL -> onTouchRelease()
        }

        return true

    }


    /**
     * Matches mCurrentMode against the SeekMode constants of DwWaveformSeekBar and sends the
     * matching release callback. A progress gesture reports the last touch x as a fraction of
     * availableWidth, with false as the third argument. The mode is then reset to NONE.
     */
    private fun onTouchRelease() {
        when (mCurrentMode) {
            DwWaveformSeekBar.SeekMode.END, DwWaveformSeekBar.SeekMode.START -> {
                onProgressChanged?.onRangeReleased(mStart, mEnd)
            }
            DwWaveformSeekBar.SeekMode.PROGRESS -> {
                onProgressChanged?.onStopTrackingTouch(
                    this,
                    (lastTouchX - edgeOffset) / availableWidth,
                    false
                )
            }
        }
        mCurrentMode = DwWaveformSeekBar.SeekMode.NONE
    }

    /**
     * Returns a progress based on where the user touched
     * @param event MotionEvent of the touch
     * @return Float, the progress
     */
    private fun touchToProgress(event: MotionEvent): Float {
        val mRightWidth = availableWidth
        totalViewWidth
        lastTouchX = event.x
        return ((event.x - edgeOffset) * maxProgress / mRightWidth)
    }

    /**
     * Sets the progress to where the user touched, but only if that point
     * lies between the start and end markers.
     *
     * @param event This should be [MotionEvent.ACTION_MOVE]
     */
    private fun seekToTouch(event: MotionEvent) {
        // The progress is converted back to pixels so it can be compared with the handle
        // positions. A point outside the range is ignored rather than clamped, so progress stays
        // where it was.
        val progress = touchToProgress(event)
        val mRightWidth = availableWidth.toFloat()
        val progress2 = (mRightWidth * progress / maxProgress) + edgeOffset

        if (progress2 < mStart * mRightWidth + edgeOffset) return
        if (progress2 > mEnd * mRightWidth + edgeOffset) return

        this.progress = progress
    }


    // <-- Public methods  -->

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Assigning through the sample setter triggers the rescale, the reset of mEnd and the redraw.
     */
    @WaveformApi
    fun setSampleFrom(samples: IntArray) {
        this.sample = samples
    }

    @WaveformApi
    fun setSampleFrom(audio: File) {
        setSampleFrom(audio.path)
    }

    @WaveformApi
    fun setSampleFrom(audio: String) {
        // When WaveformDecoder passes a decoded array to the callback, the sample setter applies
        // it exactly as if it had been assigned directly.
        WaveformDecoder.decodeFile(context, audio) { sample = it }
    }

    @WaveformApi
    fun setSampleFrom(@RawRes audio: Int) {
        // Same flow as the path overload, but decoding a raw resource id.
        WaveformDecoder.decodeResource(context, audio) { sample = it }
    }

    @WaveformApi
    @Throws(IOException::class)
    fun setSampleFrom(audio: Uri) {
        // Same flow, decoding from a Uri. The Throws annotation exposes IOException to Java
        // callers.
        WaveformDecoder.decodeUri(context, audio) { sample = it }
    }
}
