/*
 * Draws an audio waveform as a row of rounded bars and lets the user pick a start–end range on it
 * and seek a playhead inside that range. Samples arrive through sample or the setSampleFrom
 * overloads, and each assignment recomputes maxSampleValue, resets mEnd to 1 and redraws. mStart
 * and mEnd are fractions of the available width, while progress runs from 0 to maxProgress.
 * onTouchEvent picks a touch mode on ACTION_DOWN, moves a range edge or the playhead on
 * ACTION_MOVE, and reports through onProgressChanged on ACTION_UP or ACTION_CANCEL. drawWave
 * colours each bar by where it sits against the range and the playhead, using a bitmap shader for
 * bars that a boundary cuts through.
 */
package com.dallavan.vmaker21.custom.view.waveformrangeseekbar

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
import com.bstech.slideshow.videomaker.R
import app.ui.helper.HapticHelper
import listener.WaveformProgressListener
import waveform.SampleFrom
import waveform.WaveGravity
import waveform.WaveformLoader
import java.io.File
import java.io.IOException
import kotlin.math.floor
import kotlin.math.roundToInt

class DwWaveformSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Touch modes of the seek bar
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class Mode {
        /**
         * mCurrentMode holds one of these integers: defaultMode when idle, startMode or endMode
         * while a range edge is dragged, dragMode while seeking.
         */
        companion object {
            @JvmStatic
            var defaultMode = 0

            @JvmStatic
            var startMode = 1

            @JvmStatic
            var endMode = 2

            @JvmStatic
            var dragMode = 3
        }
    }


    /**
     * Clip length in milliseconds; onTouchEvent multiplies range fractions by it to keep the range
     * at least minGapMillis long, so it is expected to be positive before an edge is dragged.
     */
    var durationInMilis: Long = 0L
    var onProgressChanged: WaveformProgressListener? = null

    /**
     * Range edges as fractions of availableWidth from 0 to 1; drawing multiplies them by the width
     * to get pixels, and mStart also places the playhead after an edge drag.
     */
    var mStart = 0f
    var mEnd = 0f


    /**
     * Each assignment recomputes maxSampleValue and resets mEnd to 1 through updateSampleMax
     * before redrawing, so new samples widen the range to the end but leave mStart where it was.
     */
    open var sample: IntArray? = null
        set(array) {
            field = array
            updateSampleMax()
            invalidate()
        }

    /**
     * Every assignment, touch-driven ones included, redraws and reports through onProgressUpdated
     * with false as the last argument.
     */
    open var progress = 0f
        set(value) {
            field = value
            invalidate()
            onProgressChanged?.onProgressUpdated(this, progress, false)
        }

    open var maxProgress = 1f
        set(value) {
            field = value
            invalidate()
        }

    open var waveBackgroundColor = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }

    val waveUnseletedColor1 = Color.CYAN
    open var waveUnseletedColor = resources.getColor(R.color.text_gray)
        set(value) {
            field = value
            invalidate()
        }

    open var waveProgressColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    open var waveGap = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }

    open var wavePaddingTop = 0
        set(value) {
            field = value
            invalidate()
        }

    open var wavePaddingBottom = 0
        set(value) {
            field = value
            invalidate()
        }

    open var wavePaddingLeft = 0
        set(value) {
            field = value
            invalidate()
        }

    open var wavePaddingRight = 0
        set(value) {
            field = value
            invalidate()
        }

    open var waveWidth = resources.getDimension(R.dimen._5sdp)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Starts from the default waveWidth, taken before any wave_width attribute is read, so a
     * styled width does not change this default.
     */
    open var waveMinHeight = waveWidth
        set(value) {
            field = value
            invalidate()
        }

    open var waveCornerRadius = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }

    open var waveGravity: WaveGravity = WaveGravity.CENTER
        set(value) {
            field = value
            invalidate()
        }

    open var marker: HashMap<Float, String>? = null
        set(value) {
            field = value
            invalidate()
        }

    open var markerWidth = resources.getDimension(R.dimen._1sdp)
        set(value) {
            field = value
            invalidate()
        }

    open var markerColor = Color.GREEN
        set(value) {
            field = value
            invalidate()
        }

    open var markerTextColor = Color.RED
        set(value) {
            field = value
            invalidate()
        }

    open var markerTextSize = resources.getDimension(R.dimen._12sdp)
        set(value) {
            field = value
            invalidate()
        }

    open var markerTextPadding = resources.getDimension(R.dimen._2sdp)
        set(value) {
            field = value
            invalidate()
        }

    open var visibleProgress = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Shortest allowed range in milliseconds, enforced while either edge is dragged.
     */
    private val minGapMillis = 1100
    private val tag = "DwWaveformSeekBar"

    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val waveRect = RectF()

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerRect = RectF()
    /**
     * Drawing surface pointed at progressBitmap; drawWave paints coloured strips through it, then
     * fills bars from that bitmap via progressShader.
     */
    private val progressCanvas = Canvas()

    /**
     * Created only in onSizeChanged, so drawWave needs a size pass before it reaches a bar that a
     * boundary cuts through.
     */
    private lateinit var progressBitmap: Bitmap
    private lateinit var progressShader: Shader

    /**
     * Divisor for bar heights; the constructor gives it a dimension value and updateSampleMax
     * replaces it with the largest sample, or 0 when there are none.
     */
    private var maxSampleValue = 0

    /**
     * X of the last handled touch; edge drags measure dx from it and reset it after each move, so
     * every move adds only its own delta.
     */
    private var touchDownX = 0f
    private var mDownY = 0f

    private var touchSlop = 0

    private var mDownInWaveform = false

    /**
     * Height inside the view padding, floored at 1 so bitmap creation and bar scaling never see
     * zero; e.g. height 40 with paddings 20 and 25 gives 1.
     */
    private val availableHeight: Int
        get() {
            var availableHeight = viewHeight - paddingTop - paddingBottom
            if (availableHeight <= 0)
                availableHeight = 1

            return availableHeight
        }

    private var bitmapCanvas: Canvas? = null

    /**
     * Width inside the view padding, floored at 1 because it divides touch positions and sizes the
     * bitmap; e.g. width 1080 with paddings 40 and 40 gives 1000.
     */
    private val availableWidth: Int
        get() {
            var availableWidth = viewWidth - paddingLeft - paddingRight
            if (availableWidth <= 0)
                availableWidth = 1

            return availableWidth
        }


    /**
     * When false, a touch between the range edges resolves to defaultMode instead of dragMode, so
     * no seeking happens.
     */
    var seekable = true

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    init {

        // Holds a dimension value only until samples are assigned and updateSampleMax replaces it.
        maxSampleValue = resources.getDimension(R.dimen._2sdp).toInt()
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        // styled attributes
        context.obtainStyledAttributes(attrs, R.styleable.WaveformSeekBar).apply {

            waveWidth = getDimension(R.styleable.WaveformSeekBar_wave_width, waveWidth)
            waveGap = getDimension(R.styleable.WaveformSeekBar_wave_gap, waveGap)
            wavePaddingTop =
                getDimension(R.styleable.WaveformSeekBar_wave_padding_top, 0f).toInt()
            wavePaddingBottom =
                getDimension(R.styleable.WaveformSeekBar_wave_padding_bottom, 0f).toInt()
            wavePaddingLeft =
                getDimension(R.styleable.WaveformSeekBar_wave_padding_left, 0f).toInt()
            wavePaddingRight =
                getDimension(R.styleable.WaveformSeekBar_wave_padding_right, 0f).toInt()
            waveCornerRadius =
                getDimension(R.styleable.WaveformSeekBar_wave_corner_radius, waveCornerRadius)
            waveMinHeight =
                getDimension(R.styleable.WaveformSeekBar_wave_min_height, waveMinHeight)

            waveBackgroundColor =
                getColor(
                    R.styleable.WaveformSeekBar_wave_background_color,
                    waveBackgroundColor
                )
            waveProgressColor =
                getColor(
                    R.styleable.WaveformSeekBar_wave_progress_color,
                    waveProgressColor
                )

            progress = getFloat(R.styleable.WaveformSeekBar_wave_progress, progress)
            maxProgress =
                getFloat(R.styleable.WaveformSeekBar_wave_max_progress, maxProgress)
            visibleProgress =
                getFloat(R.styleable.WaveformSeekBar_wave_visible_progress, visibleProgress)
            // wave_gravity is read as a string holding an enum ordinal, defaulting to the current
            // gravity's ordinal; a value that is not an integer or is out of range throws here.
            val waveGravityPos =
                getString(R.styleable.WaveformSeekBar_wave_gravity) ?: waveGravity.ordinal.toString()
            waveGravity =
                WaveGravity.values().get(Integer.parseInt(waveGravityPos))

            markerWidth =
                getDimension(R.styleable.WaveformSeekBar_marker_width, markerWidth)
            markerColor =
                getColor(R.styleable.WaveformSeekBar_marker_color, markerColor)
            markerTextColor =
                getColor(R.styleable.WaveformSeekBar_marker_text_color, markerTextColor)
            markerTextSize =
                getDimension(R.styleable.WaveformSeekBar_marker_text_size, markerTextSize)
            markerTextPadding =
                getDimension(R.styleable.WaveformSeekBar_marker_text_padding, markerTextPadding)

            // Returns the TypedArray; no attribute can be read from it after this.
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawWave(canvas)
    }

    /**
     * Rebuilds the offscreen bitmap at the padded size on every size change, so the shader always
     * covers the current drawing area.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewWidth = w
        this.viewHeight = h
        progressBitmap = Bitmap.createBitmap(availableWidth, availableHeight, Bitmap.Config.ARGB_8888)
        progressShader =
            BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        bitmapCanvas = Canvas(progressBitmap)
    }

    /**
     * Entering startMode or endMode fires a haptic tick through HapticHelper; any other mode
     * clears HapticHelper.hapticBusy.
     */
    var mCurrentMode = Mode.defaultMode
        set(value) {
            field = value
            if (value == Mode.endMode || value == Mode.startMode) {
                HapticHelper.performHaptic(this@DwWaveformSeekBar)
            } else {
                HapticHelper.hapticBusy.set(false)
            }
        }

    /**
     * Chooses the mode for ACTION_DOWN and may move an edge. A 14sdp dimension serves as
     * horizontal hit tolerance around each edge: with availableWidth 1000, mStart 0.2 and
     * tolerance 30 the start zone is x from 170 up to 230, with y inside 0..availableHeight. The
     * start test runs first, so where both zones overlap the start wins.
     */
    fun resolveTouchMode(event: MotionEvent): Int {
        val thumbHeight = resources.getDimension(R.dimen._14sdp)

        // The third condition reduces to x < startX + tolerance, so the start zone's right limit
        // does not include markerWidth.
        if (event.x >= (mStart * availableWidth).toFloat() - thumbHeight && event.x < (mStart * availableWidth).toFloat() + markerWidth + thumbHeight
            && event.x + markerWidth < (mStart * availableWidth).toFloat() + markerWidth + thumbHeight && event.y >= 0 && event.y <= availableHeight.toFloat()
        ) {
            return Mode.startMode
        }

        // For touches outside both edge zones, left of the start moves mStart to the touch and
        // grabs it, right of the end moves mEnd and grabs it; these two tests ignore y.
        if (event.x >= (mEnd * availableWidth).toFloat() - thumbHeight && event.x < (mEnd * availableWidth).toFloat() + markerWidth + thumbHeight
            && event.y >= 0f && event.y <= availableHeight.toFloat()
        ) {
            return Mode.endMode
        } else if (event.x < mStart * availableWidth) {
            mStart = event.x / availableWidth.toFloat()
            return Mode.startMode
        } else if (event.x > mEnd * availableWidth.toFloat()) {
            mEnd = (event.x / availableWidth.toFloat())
            return Mode.endMode
        } else
            if (seekable){
                return Mode.dragMode
            } else {
                return Mode.defaultMode
            }
    }

    /**
     * Draws an edge as a vertical bar markerWidth wide over availableHeight, with a dot of radius
     * three times markerWidth at its middle. position is a width fraction like mStart, yet is
     * bounded by 0 and maxProgress.
     */
    fun drawMarker(position: Float, canvas: Canvas) {
        if (position < 0) return
        if (position > maxProgress) return

        val markerX = availableWidth * position
        markerRect.set(markerX - markerWidth / 2, 0f, markerX + markerWidth / 2, availableHeight.toFloat())
        markerPaint.color = markerColor
        canvas.drawRect(markerRect, markerPaint)

        canvas.drawCircle(markerRect.centerX(),markerRect.centerY(),3*markerWidth,markerPaint)
    }

    /**
     * Lays out bars left to right from paddingLeft + wavePaddingLeft, each reading one sample,
     * sized by that sample's share of maxSampleValue and painted by its place against the range
     * edges and the playhead; both edge markers are drawn last, on top.
     */
    fun drawWave(canvas: Canvas) {
        val availableWidth = availableWidth.toFloat()
        // Nothing is drawn without samples, which also keeps an empty array, whose max is 0, away
        // from the height division.
        val sample = sample ?: return
        if (sample.isEmpty()) return

        // Clips to the padded area so bars past the computed count are cut off at the right edge.
        canvas.clipRect(
            paddingLeft,
            paddingTop,
            viewWidth - paddingRight,
            viewHeight - paddingBottom
        )

        // The bar count is fractional: width 1000, waveWidth 10 and waveGap 4 give 71.43 bars;
        // with 500 samples samplesPerBar is 7, so bar i reads sample[7*i].
        val waveWidthAndGap = waveWidth + waveGap
        val samplesCount = sample.size.toFloat()
        val barsWillDraw = availableWidth / waveWidthAndGap
        val samplesPerBar = samplesCount / barsWillDraw
        var waveFromLeft = paddingLeft + wavePaddingLeft.toFloat()

        val progressX = progress * availableWidth / maxProgress
        val startX = mStart * availableWidth
        val endX = mEnd * availableWidth

        // Runs barsWillDraw + 3 times, 74 in the example; indexes past the array leave value 0,
        // which is then raised to waveMinHeight.
        for (index in 0..barsWillDraw.toInt() + 2) {
            val x = floor(index * samplesPerBar).roundToInt()

            var value = 0f

            // Zero samples skip the division, so an all-zero array, whose max is 0, still draws
            // minimum-height bars.
            if (x >= 0 && x < sample.size && sample[x] != 0) {
                // Height is the sample's share of the largest sample times the height left after
                // wave paddings; e.g. inner height 100, sample 30 and max 60 give 50.
                value = (availableHeight - wavePaddingTop - wavePaddingBottom) *
                        (sample[x].toFloat() / maxSampleValue)
            }

            if (value < waveMinHeight) {
                value = waveMinHeight
            }

            // CENTER centres the bar on the inner area's midline; TOP and BOTTOM pin it to the
            // inner top or bottom edge.
            val waveTop = when (waveGravity) {
                WaveGravity.TOP -> paddingTop + wavePaddingTop.toFloat()
                WaveGravity.CENTER -> (paddingTop
                        + wavePaddingTop
                        + (availableHeight - wavePaddingTop - wavePaddingBottom) / 2f) - value / 2
                WaveGravity.BOTTOM -> viewHeight - paddingBottom - wavePaddingBottom - value
            }

            waveRect.set(waveFromLeft, waveTop, waveFromLeft + waveWidth, value + waveTop)

            // While an edge is dragged the playhead colour is not used: bars are
            // waveUnseletedColor outside the range and waveBackgroundColor inside. Otherwise bars
            // inside the range are waveProgressColor up to progressX and waveBackgroundColor after
            // it.
            when (mCurrentMode) {

                Mode.endMode, Mode.startMode -> {
                    // A bar that a boundary crosses cannot take one flat colour, so strips of each
                    // colour are painted into progressBitmap and the bar is then filled through
                    // progressShader, giving it differently coloured parts.
                    if (waveRect.contains(startX, waveRect.centerY())) {
                        progressCanvas.setBitmap(progressBitmap)
                        wavePaint.color = waveUnseletedColor
                        progressCanvas.drawRect(waveRect.left, 0f, startX, waveRect.bottom, wavePaint)

                        // In a narrow range start and end can fall in the same bar, which then
                        // gets three strips: outside, inside, outside.
                        if (waveRect.contains(endX + markerWidth / 2, waveRect.centerY())) {
                            wavePaint.color = waveBackgroundColor
                            progressCanvas.drawRect(
                                startX - markerWidth / 2,
                                0f,
                                endX - markerWidth / 2,
                                waveRect.bottom,
                                wavePaint
                            )

                            wavePaint.color = waveUnseletedColor
                            progressCanvas.drawRect(
                                endX + markerWidth / 2,
                                0f,
                                waveRect.right,
                                waveRect.bottom,
                                wavePaint
                            )


                        } else {
                            wavePaint.color = waveBackgroundColor
                            progressCanvas.drawRect(
                                startX,
                                0f,
                                waveRect.right,
                                waveRect.bottom,
                                wavePaint
                            )
                        }
                        wavePaint.shader = progressShader

                    } else if (waveRect.contains(endX, waveRect.centerY())) {

                        progressCanvas.setBitmap(progressBitmap)
                        wavePaint.color = waveBackgroundColor
                        progressCanvas.drawRect(waveRect.left, 0f, endX, waveRect.bottom, wavePaint)

                        wavePaint.color = waveUnseletedColor
                        progressCanvas.drawRect(endX, 0f, availableWidth, waveRect.bottom, wavePaint)

                        wavePaint.shader = progressShader

                    } else if (waveRect.right < startX || waveRect.left > endX) {
                        wavePaint.color = waveUnseletedColor
                        wavePaint.shader = null

                    } else {
                        wavePaint.color = waveBackgroundColor
                        wavePaint.shader = null
                    }
                }
                else -> {
                    if (waveRect.contains(startX, waveRect.centerY())) {

                        progressCanvas.setBitmap(progressBitmap)

                        wavePaint.color = waveUnseletedColor
                        progressCanvas.drawRect(waveRect.left, 0f, startX - markerWidth / 2, waveRect.bottom, wavePaint)


                        // With the playhead past this bar's right edge, everything right of the
                        // start marker takes the progress colour.
                        if (waveRect.right < progressX) {

                            wavePaint.color = waveProgressColor
                            progressCanvas.drawRect(startX + markerWidth / 2, 0f, waveRect.right, waveRect.bottom, wavePaint)

                        } else {

                            wavePaint.color = waveProgressColor
                            progressCanvas.drawRect(startX + markerWidth / 2, 0f, progressX, waveRect.bottom, wavePaint)

                            if (waveRect.contains(endX + markerWidth / 2, waveRect.centerY())) {

                                wavePaint.color = waveBackgroundColor
                                progressCanvas.drawRect(progressX, 0f, endX - markerWidth / 2, waveRect.bottom, wavePaint)

                                wavePaint.color = waveUnseletedColor
                                progressCanvas.drawRect(endX + markerWidth / 2, 0f, waveRect.right, waveRect.bottom, wavePaint)

                            } else {

                                wavePaint.color = waveBackgroundColor
                                progressCanvas.drawRect(progressX, 0f, waveRect.right, waveRect.bottom, wavePaint)

                            }
                        }

                        wavePaint.shader = progressShader

                    } else if (waveRect.contains(endX, waveRect.centerY())) {

                        progressCanvas.setBitmap(progressBitmap)

                        // The part before endX is split at progressX when the playhead is in this
                        // bar, and is otherwise wholly background or wholly progress depending on
                        // which side the playhead lies.
                        if (waveRect.contains(progressX, waveRect.centerY())) {

                            wavePaint.color = waveProgressColor
                            progressCanvas.drawRect(waveRect.left, 0f, progressX, waveRect.bottom, wavePaint)

                            wavePaint.color = waveBackgroundColor
                            progressCanvas.drawRect(progressX, 0f, waveRect.right, waveRect.bottom, wavePaint)

                        } else if (waveRect.left > progressX) {

                            wavePaint.color = waveBackgroundColor
                            progressCanvas.drawRect(waveRect.left, 0f, waveRect.right, waveRect.bottom, wavePaint)

                        } else {

                            wavePaint.color = waveProgressColor
                            progressCanvas.drawRect(waveRect.left, 0f, progressX, waveRect.bottom, wavePaint)

                        }

                        // Painted after the left strips so everything right of endX ends up
                        // unselected, overwriting any strip that ran past it.
                        wavePaint.color = waveUnseletedColor
                        progressCanvas.drawRect(endX, 0f, waveRect.right, waveRect.bottom, wavePaint)

                        wavePaint.shader = progressShader

                    } else if (waveRect.contains(progressX, waveRect.centerY())) {


                        // Bar crossed only by the playhead: progress colour left of progressX,
                        // background right of it.
                        progressCanvas.setBitmap(progressBitmap)

                        wavePaint.color = waveProgressColor
                        progressCanvas.drawRect(
                            waveRect.left,
                            0f,
                            progressX,
                            waveRect.bottom,
                            wavePaint
                        )

                        wavePaint.color = waveBackgroundColor
                        progressCanvas.drawRect(
                            progressX,
                            0f,
                            waveRect.right,
                            waveRect.bottom,
                            wavePaint
                        )
                        wavePaint.shader = progressShader

                    } else if (waveRect.right > startX && waveRect.left < endX) {

                        // A bar wholly inside the range takes one colour, chosen by whether it
                        // ends before the playhead.
                        wavePaint.color =
                            if (waveRect.right < progressX) waveProgressColor else waveBackgroundColor
                        wavePaint.shader = null
                    } else {
                        wavePaint.color = waveUnseletedColor
                        wavePaint.shader = null
                    }
                }
            }

            // When a shader is set it supplies the fill colours, so bars crossed by a boundary
            // show the strips from progressBitmap.
            canvas.drawRoundRect(
                waveRect,
                waveCornerRadius,
                waveCornerRadius,
                wavePaint
            )

            // The next bar starts one gap after this bar's right edge.
            waveFromLeft = waveRect.right + waveGap

            // Drops the shader after a bar crossed by an edge so it does not stay on the shared
            // paint.
            if (waveRect.contains(
                    startX,
                    waveRect.centerY()
                ) || waveRect.contains(endX, waveRect.centerY())
            ) wavePaint.shader = null

        }

        // Drawn after the bars so the edge markers sit on top of them.
        drawMarker(mStart, canvas)
        drawMarker(mEnd, canvas)
    }

    /**
     * Ends a gesture on ACTION_CANCEL: a drag reports onDragEnd with the last touch x as a width
     * fraction, an edge drag reports the final range, then the mode resets, which clears the
     * haptic flag.
     */
    fun finishTouch() {
        when (mCurrentMode) {
            Mode.dragMode -> {
                onProgressChanged?.onDragEnd(this, touchDownX / availableWidth, false)
            }
            Mode.endMode, Mode.startMode -> {
                onProgressChanged?.onRangeFinished(mStart, mEnd)
            }
        }

        mCurrentMode = Mode.defaultMode
    }

    /**
     * maxOrNull gives null for an empty array, so maxSampleValue becomes 0; mEnd is reset to the
     * full width.
     */
    fun updateSampleMax() {
        maxSampleValue = sample?.maxOrNull() ?: 0
        mEnd = 1f
    }

    /**
     * Maps x to progress units and records it in touchDownX; e.g. x 250 on width 1000 with
     * maxProgress 1 gives 0.25.
     */
    fun getTouchProgress(event: MotionEvent): Float {
        val availableWidth = availableWidth
        touchDownX = event.x
        return event.x * maxProgress / availableWidth
    }

    /**
     * Converts the touch back to pixels and ignores it outside the selected range, so progress
     * stays between the edges; e.g. with mStart 0.2 on width 1000, x 150 is dropped.
     */
    fun seekToTouch(event: MotionEvent) {
        val touchProgress = getTouchProgress(event)

        // Don't seek when the seek point is out of the selected range
        val availableWidth = availableWidth.toFloat()
        val seekX = touchProgress * availableWidth / maxProgress
        if ((seekX < mStart * availableWidth) || (seekX > mEnd * availableWidth)) return

        progress = touchProgress
    }

    /**
     * Walks up from the direct parent to the root, returning true at the first view that can
     * scroll horizontally or vertically in either direction, and false when the root is reached
     * with none.
     */
    fun canParentScroll(): Boolean {
        var parent = parent as View
        val root = rootView
        while (!parent.canScrollHorizontally(1)) {
            if (parent.canScrollHorizontally(-1)) return true
            else if (parent.canScrollVertically(1)) return true
            else if (parent.canScrollVertically(-1)) return true
            else if (parent == root) return false
            else parent = parent.parent as View
        }

        return true
    }


    /**
     * Consumes every event while enabled. startXpx and endXpx are taken before this event changes
     * mStart or mEnd.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (!isEnabled) return false

        val startXpx = mStart * availableWidth
        val endXpx = mEnd * availableWidth
        val widthFloat = availableWidth.toFloat()

        if (event == null) return true
        when (event.action) {
            // Records the x that later deltas start from; resolveTouchMode may move an edge here,
            // and only a drag notifies onDragStart, with the touch as a width fraction.
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                mCurrentMode = resolveTouchMode(event)
                if (mCurrentMode == Mode.dragMode)
                    onProgressChanged?.onDragStart(this, event.x / widthFloat, true)

            }
            MotionEvent.ACTION_MOVE -> {
                // Delta since the last handled move, because touchDownX is reset after each edge
                // move.
                val dx = event.x - touchDownX

                when (mCurrentMode) {
                    Mode.startMode -> {
                        // New start in pixels, floored at 0. The gap test then keeps the range at
                        // least minGapMillis long: with duration 10000 ms, mEnd 0.5 and a new
                        // start of 0.45 the gap is 500 ms, so the start becomes 0.5 - 1100/10000 =
                        // 0.39.
                        val step = startXpx + dx
                        val progress = if((step / widthFloat) >= 0f) {
                            step
                        } else {
                            0f
                        }
                        mStart = ((if(((mEnd - progress/widthFloat) * durationInMilis).toInt() >= minGapMillis) {
                            progress
                        } else {
                            (mEnd - minGapMillis * 1f/durationInMilis) * widthFloat
                        }) / availableWidth.toFloat()).coerceAtLeast(0f)

                        // Moving an edge puts the playhead on the range start.
                        this.progress = mStart * maxProgress
                        onProgressChanged?.onRangeChanged(mStart, mEnd)
                        touchDownX = event.x
                        invalidate()
                    }
                    Mode.endMode -> {
                        // New end in pixels, capped at the full width, then held at least
                        // minGapMillis after mStart and coerced to at most 1.
                        val step = endXpx + dx
                        val progress = if((step / widthFloat) <= 1f) {
                            step
                        } else {
                            1f * widthFloat
                        }
                        mEnd = ((if(((progress/widthFloat - mStart) * durationInMilis).toInt() >= minGapMillis) {
                            progress
                        } else {
                            (mStart + minGapMillis * 1f/durationInMilis) * widthFloat
                        }) / availableWidth.toFloat()).coerceAtMost(1f)

                        // The playhead goes back to the range start here too, even though only the
                        // end moved.
                        this.progress = mStart * maxProgress
                        onProgressChanged?.onRangeChanged(mStart, mEnd)
                        touchDownX = event.x
                        invalidate()
                    }
                    Mode.dragMode -> {
                        // seekToTouch updates progress only inside the range.
                        seekToTouch(event)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {

                when (mCurrentMode) {
                    Mode.dragMode -> {
                        // A release between the edges reports its own width fraction; a release on
                        // either side outside them reports mStart.
                        val px = when {
                            event.x < startXpx -> {
                                mStart
                            }
                            event.x > endXpx -> {
                                mStart
                            }
                            else -> {
                                event.x/widthFloat
                            }
                        }
                        onProgressChanged?.onDragEnd(this, px, true)
                    }
                    Mode.endMode, Mode.startMode -> {

                        // Edge drags report the final range and again put the playhead on the
                        // range start.
                        onProgressChanged?.onRangeFinished(mStart, mEnd)
                        progress = mStart * maxProgress
                    }
                }

                mCurrentMode = Mode.defaultMode

                // Calls performClick after the gesture so click listeners and accessibility are
                // told of the touch.
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> finishTouch()

        }

        return true
    }


    /**
     * Goes through the sample setter, so the max, the end edge and the redraw update together.
     */
    @SampleFrom
    fun setSampleFrom(samples: IntArray) {
        sample = samples
    }

    /**
     * Passes the file's path on to the String overload.
     */
    @SampleFrom
    fun setSampleFrom(audio: File) {
        setSampleFrom(audio.path)
    }

    @SampleFrom
    fun setSampleFrom(audio: String) {
        // WaveformLoader hands the decoded samples to this callback, which assigns sample with the
        // same effects as setting it directly.
        WaveformLoader.loadFromFile(context, audio) {
            sample = it
        }
    }

    @SampleFrom
    fun setSampleFrom(@RawRes resId: Int) {
        WaveformLoader.loadFromResource(context, resId) {
            sample = it
        }
    }

    @SampleFrom
    @Throws(IOException::class)
    fun setSampleFrom(audio: Uri) {
        WaveformLoader.loadFromUri(context, audio) {
            sample = it
        }
    }

    /**
     * Returns true whatever the superclass returns, after super has run any click listener.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

}
