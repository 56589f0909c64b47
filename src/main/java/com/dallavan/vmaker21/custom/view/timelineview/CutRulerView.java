/*
 * Draws a horizontal time ruler: tick marks that begin at the screen's horizontal centre, are
 * spaced from a pixels-per-microsecond scale, and carry a seconds label on every tenth tick.
 * Callers set the scale with setPixelPerMicrosecond and then the span to cover with setScaleSpace,
 * which triggers the redraw. onSizeChanged recomputes the tick lengths from the content height,
 * and onMeasure enforces a minimum height of 40 dp.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.helper.MathUtils;
import app.ui.helper.UiHelper;

import com.bstech.slideshow.videomaker.R;

import java.text.DecimalFormat;

public class CutRulerView extends View {

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public String TAG = "CutRulerView";

    public Paint tickPaint;
    public TextPaint textPaint;
    public int textHeight;

    /**
     * These pixel lengths are defaults only; the first onSizeChanged with a non-zero size replaces
     * them using the ratios below.
     */
    public int longTickLength = 15;
    public int mediumTickLength = 12;
    public int shortTickLength = 10;

    public float longTickRatio = 0.3f;
    public float mediumTickRatio = 0.2f;
    public float shortTickRatio = 0.1f;
    public DecimalFormat twoDecimalFormat;
    public DecimalFormat oneDecimalFormat;
    public float longTickWidth = getResources().getDimension(R.dimen._1sdp);
    public float mediumTickWidth = getResources().getDimension(R.dimen._1sdp);
    public float shortTickWidth = getResources().getDimension(R.dimen._1sdp);
    /**
     * Must be set to a positive value before the view draws, because drawTicks divides the screen
     * width by it.
     */
    public double pixelPerMicrosecond = 0;
    public float labelInterval = 5.f;
    public int model = 1;
    public int scaleSpace;
    public int screenWidth = UiHelper.getScreenWidth();

    public CutRulerView(Context context) {
        this(context, null);
    }

    public CutRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(UiHelper.getColor(R.color.color_scale));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(UiHelper.getColor(R.color.color_txt10));
        textPaint.setTextSize(getResources().getDimension(R.dimen._6ssp));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The text size in pixels serves both as the label baseline and, plus 10, as the top of
        // every tick.
        textHeight = (int) textPaint.getTextSize();

        twoDecimalFormat = new DecimalFormat("#.##");
        oneDecimalFormat = new DecimalFormat("#.#");
    }

    public final void drawTicks(Canvas canvas) {
        float stopX;
        // space is the number of seconds that fit across one screen width. For example, 1080 px at
        // 0.0001 px per microsecond (100 px per second) gives 10.8 s.
        float space = (float) (screenWidth / (pixelPerMicrosecond * 1000000L));
        float div = space / 4;
        float tmp = div * 10;
        // Round the label interval up to whole seconds, or to tenths below one second
        if (((int) div) >= 1) {
            labelInterval = ((float) ((int) div + (div % ((int) div) == 0 ? 0 : 1)));
        } else if (((int) tmp) >= 1) {
            labelInterval = ((float) ((int) tmp + (tmp % ((int) tmp) == 0 ? 0 : 1))) / 10;
        } else {
            labelInterval = ((float) div);
        }

        float fromPixel = UiHelper.getScreenWidth() / 2f;
        float microScale = labelInterval * 1e6f;
        // The pixel width of one label interval, passed through MathUtils.multiplyAddFloor with
        // 0.5, is divided by ten. drawTick labels index i as i / 10 × labelInterval, so ten tick
        // gaps make up one labelled interval.
        stopX = ((float) (MathUtils.multiplyAddFloor(microScale, pixelPerMicrosecond, 0.5))) / 10;

        // Draws count + 2 ticks. For example, scaleSpace 1000 with stopX 30 gives count 33, so
        // indices 0 to 34 are drawn.
        int count = (int) (scaleSpace / stopX);
        for (int i = 0; i <= count + 1; i++) {
            // Index 0, labelled 0s, sits at the screen centre; ticks start textHeight + 10 pixels
            // down, below the label row.
            drawTick(canvas, i, fromPixel, textHeight + 10);
            fromPixel += stopX;
        }
    }

    public final int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 400 px is the fallback width when the parent gives no exact size; under AT_MOST it is
        // clamped to the space available.
        int textSize = 400;

        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            result = Math.min(textSize, widthSize);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            result = textSize;
        }
        return result;
    }

    public final int measureHeight(int heightMeasureSpec) {
        int result;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = getPaddingTop() + getPaddingBottom() + textHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        // The 40 dp floor is applied after every mode, so even an EXACTLY height smaller than 40
        // dp is raised to it.
        int minHeight = UiHelper.dpToPxFloor(40f);
        result = result < minHeight ? minHeight : result;
        return result;
    }

    public void drawTick(Canvas canvas, int index, float x, int startY) {
        // Indices not divisible by 5 get short ticks, other multiples of 10 get long labelled
        // ticks, and the remaining multiples of 5 get medium ticks.
        if (index % 5 != 0) {
            drawLine(canvas, shortTickWidth, x, startY, x, startY + shortTickLength);
        } else {
            if (index % 10 == 0) {
                drawLine(canvas, longTickWidth, x, startY, x, startY + longTickLength);
                float d = index * 1f / 10 * labelInterval;
                String text;
                // With interval 3 and index 20, d = 6 and the label reads "6s"; the cast drops any
                // fraction. With interval 0.3 and index 10 the label is "0.3s", and intervals
                // below 0.2 use two decimals.
                if (labelInterval >= 1) {
                    text = ((int) d + "s");
                } else if (labelInterval >= 0.2f) {
                    text = (oneDecimalFormat.format(d) + "s");
                } else {
                    text = (twoDecimalFormat.format(d) + "s");
                }
                // The baseline at textHeight keeps each label in the top strip, above the tick
                // that starts at textHeight + 10.
                canvas.drawText(text, x, 0 + textHeight, textPaint);
            } else {
                drawLine(canvas, mediumTickWidth, x, startY, x, startY + mediumTickLength);
            }
        }
    }

    public final void drawLine(Canvas canvas, float width, float startX, float startY, float stopX, float stopY) {
        // The width is set before every line because one paint is shared by all three tick sizes.
        tickPaint.setStrokeWidth(width);
        canvas.drawLine(startX, startY, stopX, stopY, tickPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is skipped so the previous tick lengths stay. For example, h =
        // 100 with no padding gives lengths of 30, 20 and 10.
        if (w != 0 && h != 0) {
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            final int contentHeight = h - paddingTop - paddingBottom;
            longTickLength = ((int) (contentHeight * longTickRatio));
            mediumTickLength = ((int) (contentHeight * mediumTickRatio));
            shortTickLength = ((int) (contentHeight * shortTickRatio));
        }
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * Does not invalidate. A redraw happens only through setScaleSpace or another invalidation.
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
    }

    public void setScaleSpace(int scaleSpace) {
        this.scaleSpace = scaleSpace;
        // Here the redraw picks up the current scale value as well as the new span.
        invalidate();
    }
}
