/*
 * A sticker that renders a string as text art: fill colour or tiled pattern, stroked border, drop
 * shadow, outer blur glow, an optional background and an optional label frame the text is fitted
 * into. updateLayout (or fitLabelText when a label is set) builds the StaticLayout and resizes
 * renderBitmap and the drawable, whose intrinsic size is the sticker's size. draw, drawTransformed
 * and drawFrame save and transform the canvas, then call drawContent, which asks renderTextBitmap
 * for a fresh bitmap on every draw. All passes reuse the one TextPaint, changing its style, shader
 * and filters, so each pass resets what it needs. Setters that change text, font or spacing
 * relayout at once; colour, border and shadow setters only take effect at the next draw.
 */
package app.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.LabelItem;
import com.bs.tech.hsticker2.text.ListTextArt;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Dimension;

import data.ColorCatalog;
import data.AssetLoader;

public class TextSticker extends BaseSticker {


    /**
     * Set by fitLabelText to the final label text size in pixels; drawBorder and drawShadow divide
     * it by spToPx(45) to shrink stroke and shadow in label mode.
     */
    public float scaledTextSize = 45.0F;
    public final TextPaint paint;
    /**
     * Set by updateLayout to half the change in size, so the text stays centred: an old width of
     * 400 and a new width of 300 give offsetX = 50.
     */
    public float offsetX, offsetY;
    /**
     * Its intrinsic width and height are what getDrawableWidth(), getDrawableHeight(), getWidth()
     * and getHeight() report, so it must be non-null whenever any of them is called.
     */
    public Drawable drawable;
    public Layout.Alignment alignment;
    public String text;
    /**
     * Only setTextSize(int) records this; setTextSizeSp and the layout code change the paint size
     * without touching it.
     */
    public int textSize;



    /**
     * Blank ARGB bitmap that backs drawable and gives the sticker its size; each relayout recycles
     * it and creates a new one.
     */
    public Bitmap renderBitmap = null;
    public float lineSpacingMultiplier = 1.0f;
    public float lineSpacingExtra = 0.0f;
    public int fontStyle = 0;
    public boolean underline = false;
    public boolean allCaps = false;
    public float letterSpacing = 0.0f;




    /**
     * Starting size in pixels for the label shrink loop in fitLabelText; setTextSizeSp replaces
     * it.
     */
    public float mMaxTextSize;

    public ListTextArt textArt;

    public boolean hasBackground = false;

    public int backgroundAlpha = 255;
    public ColorItem backgroundColor = null;
    public Bitmap backgroundBitmap = null;

    public int textAlpha = 255;
    public Bitmap fillBitmap = null;
    public ColorItem fillColor = null;

    public boolean hasBorder = false;
    public Bitmap borderBitmap = null;
    public int borderWidth = 3;
    public ColorItem borderColor = null;

    public boolean hasShadow = false;
    public Bitmap shadowBitmap = null;
    public ColorItem shadowColor = null;
    public int shadowRadius = 5;
    public int shadowDx = 5;
    public int shadowDy = 5;

    public boolean hasBlurMask = false;
    public int blurRadius = 30;
    public int blurColor = 0;

    public boolean hasLabel = false;
    public LabelItem label = null;
    /**
     * Pixel floor for the label shrink loop; the ellipsis step runs only when the loop ends
     * exactly at this value.
     */
    public float mMinTextSize;
    public final Context mContext;
    /**
     * Drawn once per pass (blur, shadow, border, fill); while it is null renderTextBitmap returns
     * null and no text is drawn.
     */
    public StaticLayout layout;
    public int labelAlpha = 255;

    /**
     * Width budget for unlabelled text: updateLayout caps the measured text width at twice this
     * value.
     */
    public int maxWidth;
    /**
     * Copy of the matrix handed to applyScale with a uniform post-scale added.
     */
    public Matrix scaledMatrix;
    public static final String ELLIPSIS = "\u2026";

    public String fontPath = "";
    public boolean fontFromAsset = true;
    public static final float DEFAULT_TEXT_SIZE = 40.0F;
    public static final float REFERENCE_SIZE = 45.0F;
    public static final float DEFAULT_OFFSET = 45.0F;
    public static final int HORIZONTAL_PADDING = 10;
    public static final int DEFAULT_BORDER_WIDTH = 3;
    public static final int DEFAULT_SPACING = 29;
    public Rect drawableBounds;
    public Rect bounds;

    /**
     * maxWidth loses HORIZONTAL_PADDING here, so clone passes maxWidth + HORIZONTAL_PADDING to get
     * the same value back; the size limits are 6sp and 40sp converted to pixels.
     */
    public TextSticker(@NonNull Context context, int maxWidth, String text) {
        this.mContext = context;

        this.text = text;

        this.maxWidth = maxWidth - HORIZONTAL_PADDING;
        this.mMinTextSize = spToPx(6.0F);
        this.mMaxTextSize = spToPx(DEFAULT_TEXT_SIZE);
        // A placeholder bitmap gives getDrawableWidth()/getDrawableHeight() a size before any layout. drawable
        // must be assigned before the bounds below, which read it.
        this.renderBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        this.drawable = new BitmapDrawable(context.getResources(), renderBitmap);
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // drawableBounds always follows the drawable's size, while bounds may be given a different
        // rectangle by setDrawableWithBounds.
        this.drawableBounds = new Rect(0, 0, getDrawableWidth(), getDrawableHeight());
        this.bounds = new Rect(0, 0, getDrawableWidth(), getDrawableHeight());
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.paint.setTextSize(mMaxTextSize);

    }


    /**
     * Sets the paint size in pixels but does not relayout; updateLayout later resets the paint to
     * 45sp, and fitLabelText measures from mMaxTextSize, so neither layout path keeps this value.
     */
    public TextSticker setTextSize(int textSize) {
        this.paint.setTextSize(textSize);
        this.textSize=textSize;
        return this;
    }

    /**
     * The style is passed to AssetLoader together with fontPath and fontFromAsset, so a new style
     * reloads the whole typeface before the layout is rebuilt.
     */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;

        applyTypeface(this.paint);
        updateLayout();
    }

    /**
     * Restores plain, non-underlined, mixed-case text; font path, letter spacing and line spacing
     * stay as they are.
     */
    public void reset() {
        this.fontStyle = 0;
        this.underline = false;
        this.allCaps = false;
        this.paint.setUnderlineText(false);
        applyTypeface(this.paint);
        updateLayout();
    }

    @NonNull
    public TextSticker setUnderline(boolean isUnderline) {
        this.underline = isUnderline;
        this.paint.setUnderlineText(isUnderline);
        updateLayout();
        return this;
    }

    /**
     * Takes a target paint so fitLabelText can give a temporary TextPaint the same typeface; a
     * null result from the loader leaves the paint's current typeface in place.
     */
    public final void applyTypeface(TextPaint targetPaint) {
        Typeface typeface = AssetLoader.loadTypeface(this.mContext, this.fontFromAsset, this.fontPath, this.fontStyle);
        if (typeface != null) {
            targetPaint.setTypeface(typeface);
        }
    }

    /**
     * Every layout and measurement goes through this; null text becomes "", so updateLayout
     * returns early instead of laying out null, and toUpperCase uses the default locale.
     */
    public final String transformText(String sourceText) {
        if (sourceText == null) {
            return "";
        }

        if (this.allCaps) {
            return sourceText.toUpperCase();
        } else {
            return sourceText;
        }
    }


    /**
     * Sets the shared paint's size as a side effect, so a caller that measures must set the size
     * it really wants again afterwards, as fitLabelText does.
     */
    public int measureTextHeight(@NonNull CharSequence charSequence, int layoutWidth, float textSize, Layout.Alignment alignment) {
        this.paint.setTextSize(textSize);
        return new StaticLayout(charSequence, this.paint, layoutWidth, alignment, this.lineSpacingMultiplier, this.lineSpacingExtra, true).getHeight();
    }

    /**
     * Expects the caller to have saved the canvas and applied the sticker matrix; the first
     * restore below undoes that save.
     */
    public final void drawContent(Canvas canvas, Matrix matrix) {
        Log.d("TextSticker","Text = "+getText());
        // Clears nothing and adds anti-aliasing, bitmap filtering and dithering to every draw on
        // this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        LabelItem currentLabel;
        // The plain branch also runs when hasLabel is true but label is null; the assignment
        // inside the condition picks up the label for the other branch.
        if (!this.hasLabel || (currentLabel = this.label) == null) {
            if (this.drawable != null) {
                this.drawable.setBounds(drawableBounds);
                this.drawable.draw(canvas);
            }
            // The background is skipped whenever hasLabel is set, even if label is null.
            if (!this.hasLabel && this.hasBackground) {
                drawBackground(canvas);
            }
            // The text bitmap is the layout size plus 90 on each axis, while updateLayout makes
            // the drawable half of that, so it is drawn at half scale: a 300x100 layout gives a
            // 390x190 bitmap drawn into 195x95.
            Bitmap normalBitmap1 = renderTextBitmap(false);
            if (normalBitmap1 != null) {
                canvas.drawBitmap(normalBitmap1, null, new RectF(0.0f, 0.0f, (float) getDrawableWidth(), (float) getDrawableHeight()), paint);
            }
            recycleBitmap(normalBitmap1);
        }else{

            // The frame goes at the sticker origin with labelAlpha; the text area is drawn over it
            // at the label's left/top offset.
            if (currentLabel.getBitmap() != null) {
                paint.setAlpha(this.labelAlpha);
                canvas.drawBitmap(this.label.getBitmap(), 0.0f, 0.0f, paint);
            }
            Bitmap labelTextBitmap = renderTextBitmap(true);
            if (labelTextBitmap != null) {
                canvas.drawBitmap(labelTextBitmap, (float) this.label.getLeft(), (float) this.label.getTop(), paint);
                recycleBitmap(labelTextBitmap);
            }

        }
        // Pops the save made by draw or drawTransformed, leaving the canvas as the caller had it.
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        canvas.restore();
    }

    /**
     * A null or already recycled bitmap is ignored, so the same bitmap may go through here more
     * than once.
     */
    public final void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * Bitmaps handed to the setters are recycled here along with the render bitmap, so the sticker
     * owns them. getDrawableWidth() and getDrawableHeight() cannot be called afterwards, since drawable is null.
     */
    @Override
    public void release() {
        if (this.drawable != null) {

            this.drawable = null;
        }

        recycleBitmap(this.renderBitmap);
        recycleBitmap(this.backgroundBitmap);
        recycleBitmap(this.fillBitmap);
        recycleBitmap(this.borderBitmap);
        recycleBitmap(this.shadowBitmap);
        if (this.label != null) {
            recycleBitmap(this.label.getBitmap());
        }
    }

    /**
     * Multiplies by scaledDensity, so the user's font scale is included: with scaledDensity 2.0,
     * 45sp becomes 90px.
     */
    public final float spToPx(float sp) {
        return sp * mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Unlabelled text is always laid out at 45sp; the drawn size comes from halving the bitmap and
     * from the sticker matrix, not from the paint size.
     */
    public TextSticker updateLayout() {
        // Empty or null text keeps the previous layout and size.
        if (this.paint == null || TextUtils.isEmpty(this.transformText(this.text))) {
            return this;
        }
        // A label takes over sizing completely: the text is fitted to the label's text box
        // instead.
        if (this.hasLabel && this.label != null) {
            this.fitLabelText();
            return this;
        }
        int currentWidth = getDrawableWidth();
        int currentHeight = getDrawableHeight();
        Rect rect = new Rect();
        int newWidth;
        // Measures the text as one run at the reference size to choose the wrap width.
        this.paint.setTextSize(spToPx(REFERENCE_SIZE));
        TextPaint textPaint = this.paint;
        String text1 = transformText(text);
        textPaint.getTextBounds(text1, 0, transformText(text).length(), rect);
        // With maxWidth 500, a 1200px run is capped at 1000; after the minimum and padding below
        // the wrap width is 1100.
        if (rect.width() >= (float) this.maxWidth * 2.0f) {
            newWidth = (int) ((float) this.maxWidth * 2.0f);
        } else {
            newWidth = rect.width();
        }
        // Short text gets a 100px floor so a single character still gets a usable layout; a 60px
        // run becomes 100, then 200 after the padding.
        if (newWidth < 100) {
            newWidth=100;
        }
        newWidth = newWidth + 100;
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
        // includePad is true, so the layout height includes font padding above the first and below
        // the last line.
        this.layout = new StaticLayout(transformText(this.text), this.paint, newWidth, this.alignment, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
        float width = (float) (this.layout.getWidth() + 90);
        // Adding 90 leaves room for the 45px margin renderTextBitmap adds on every side; halving
        // matches the half scale drawContent draws at.
        int width1 = (int) (width / 2);
        int height = (int) (((float) (this.layout.getHeight() + 90)) / 2);
        // A zero dimension would make Bitmap.createBitmap throw, so size and offsets then stay as
        // they were.
        if (!(width1 == 0 || height == 0)) {
            recycleBitmap(this.renderBitmap);
            this.renderBitmap = Bitmap.createBitmap(width1, height, Bitmap.Config.ARGB_8888);
            this.drawable = new BitmapDrawable(this.mContext.getResources(), this.renderBitmap);
            this.drawableBounds.set(0, 0, width1, height);
            this.bounds.set(0, 0, width1, height);
            // Computed from the size before this relayout, so the offset moves the new box to
            // share the old centre.
            this.offsetX = (float) (currentWidth - width1) * 0.5f;
            this.offsetY = (float) (currentHeight - height) * 0.5f;
        }

        return this;
    }

    /**
     * Sizes the sticker to the label's text box, shrinks the text until its height fits, adds an
     * ellipsis if it still overflows at the minimum size, and lays it out at 80% of the fitted
     * size.
     */
    public final void fitLabelText() {
        try {
            // 90px of the label's text width is kept back as horizontal margin; a text width of 90
            // or less makes this zero and the method returns below without rebuilding the layout.
            int maxWidth = (int) ((float) label.getTextWidth() - 90);
            int maxHeight = label.getTextHeight();
            // The new bitmap is created before the guards below, so the sticker takes the text box
            // size even when no new layout follows.
            recycleBitmap(this.renderBitmap);
            this.renderBitmap = Bitmap.createBitmap(label.getTextWidth(), label.getTextHeight(), Bitmap.Config.ARGB_8888);
            this.drawable = new BitmapDrawable(this.mContext.getResources(), this.renderBitmap);
            this.drawableBounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
            this.bounds.set(0, 0, getDrawableWidth(), getDrawableHeight());

            String text1 = this.text;
            String transformedText = this.transformText(text1);
            // On these early returns the previous layout stays in place, laid out for the old
            // size.
            if (transformedText.length() <= 0 || maxHeight <= 0 || maxWidth <= 0) {
                return;
            }
            float maxTextSize = this.mMaxTextSize;
            if (maxTextSize <= 0.0f) {
                return;
            }
            // Shrink the text in 2px steps until it fits the label height or hits the minimum size
            int calculatedTextHeight = this.measureTextHeight(transformedText, maxWidth, maxTextSize, this.alignment);
            while (true) {
                if (calculatedTextHeight <= maxHeight) {
                    break;
                }
                float currentSize = maxTextSize;
                if (currentSize <= this.mMinTextSize) {
                    break;
                }
                // Math.max keeps the last step at exactly mMinTextSize: from 17px with a 12px
                // floor the steps are 15, 13, then 12 rather than 11, which the equality test
                // below depends on.
                maxTextSize = Math.max(currentSize - 2.0f, this.mMinTextSize);
                calculatedTextHeight = this.measureTextHeight(transformedText, maxWidth, maxTextSize, this.alignment);
            }
            // Still too tall at the minimum size: cut the text at the last visible line and append an ellipsis
            if (maxTextSize == this.mMinTextSize && calculatedTextHeight > maxHeight) {
                TextPaint textPaint = new TextPaint(this.paint);
                textPaint.setTextSize(maxTextSize);
                applyTypeface(textPaint);
                // A temporary paint at the final size is used so the shared paint is left alone,
                // and includePad is false so line positions match the height budget.
                StaticLayout layout = new StaticLayout(transformedText, textPaint, maxWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, false);
                if (layout.getLineCount() > 0) {
                    // getLineForVertical gives the line that contains the height limit, which is
                    // partly cut off, so one line is subtracted to get the last line shown in
                    // full.
                    int lastLine = layout.getLineForVertical(maxHeight) - 1;
                    if (lastLine >= 0) {
                        int lineStart = layout.getLineStart(lastLine);
                        int lineEnd = layout.getLineEnd(lastLine);
                        float ellipsisWidth = textPaint.measureText(ELLIPSIS);
                        float lineWidth = layout.getLineWidth(lastLine);
                        // Characters are dropped from the end of that line until the line plus the
                        // ellipsis fits in maxWidth, or the line is empty.
                        while (((float) maxWidth) < lineWidth + ellipsisWidth && lineEnd > lineStart) {
                            lineEnd--;
                            lineWidth = textPaint.measureText(transformedText.subSequence(lineStart, lineEnd).toString());
                        }
                        if (!TextUtils.isEmpty(text1)) {
                            // The cut uses the untransformed text with an offset measured on the
                            // transformed one; the two have the same length whenever upper-casing
                            // does not change the length.
                            text1 = text1.subSequence(0, lineEnd) + ELLIPSIS;
                        }
                    }
                }
            }
            // The fitted size is reduced by a further fifth: fitted at 50px, the text is laid out
            // at 40px, and 40 is what scaledTextSize holds for border and shadow scaling.
            float newSize = maxTextSize * 0.8f;
            this.paint.setTextSize(newSize);
            this.scaledTextSize = newSize;
            // Unlike the measuring passes, this layout uses includePad true, so it can be slightly
            // taller than the measured height.
            this.layout = new StaticLayout(transformText(text1), this.paint, maxWidth, this.alignment, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
            // With a frame bitmap, the render bitmap and both bounds take the frame's size, so
            // getDrawableWidth()/getDrawableHeight() report the frame size from here on.
            if (this.label.getBitmap() != null) {
                recycleBitmap(this.renderBitmap);
                this.renderBitmap = Bitmap.createBitmap(this.label.getBitmap().getWidth(), this.label.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                this.drawable = new BitmapDrawable(this.mContext.getResources(), this.renderBitmap);
                this.drawableBounds.set(0, 0, this.label.getBitmap().getWidth(), this.label.getBitmap().getHeight());
                this.bounds.set(0, 0, this.label.getBitmap().getWidth(), this.label.getBitmap().getHeight());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps a copy so the caller's matrix is not changed by the post-scale.
     */
    @Override
    public void applyScale(Matrix matrix, float scaleFactor) {
        this.scaledMatrix = new Matrix();
        this.scaledMatrix.set(matrix);
        this.scaledMatrix.postScale(scaleFactor, scaleFactor);
    }

    @Override
    @NonNull
    public TextSticker setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {
        this.textAlpha = alpha;
        this.paint.setAlpha(alpha);
        return this;
    }

    /**
     * A null colour is ignored; otherwise any background pattern is recycled and dropped so the
     * colour takes over.
     */
    public void setBackgroundColor(ColorItem backgroundColor, int alpha) {
        if (backgroundColor == null) {
            return;
        }
        recycleBitmap(this.backgroundBitmap);
        this.backgroundBitmap = null;
        this.backgroundColor = backgroundColor;
        this.hasBackground = true;
    }

    /**
     * The previous pattern is recycled even when the same bitmap is passed in again.
     */
    public void setBackgroundBitmap(Bitmap bitmap, int alpha) {
        recycleBitmap(this.backgroundBitmap);
        this.backgroundBitmap = bitmap;
        this.backgroundColor = null;
        this.hasBackground = true;
    }

    /**
     * Clears text art, label, border, shadow and background and returns to the default asset font;
     * fill colour and blur settings are left unchanged.
     */
    public void reset2() {
        this.textArt = null;
        clearLabel();
        clearBorder();
        clearShadow();
        clearBackground();
        setFontPath("", true);
    }

    /**
     * Both rectangles are reset to the new drawable's intrinsic size.
     */
    @Override
    @NonNull
    public TextSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        this.drawableBounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
        this.bounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
        return this;
    }

    /**
     * A null realBounds makes bounds match the drawable; otherwise bounds takes the given
     * rectangle while drawableBounds still follows the drawable.
     */
    @NonNull
    public TextSticker setDrawableWithBounds(@NonNull Drawable drawable, @Nullable Rect realBounds) {
        this.drawable = drawable;
        this.drawableBounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
        if (realBounds == null) {
            this.bounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
        } else {
            this.bounds.set(realBounds.left, realBounds.top, realBounds.right, realBounds.bottom);
        }
        return this;
    }

    /**
     * The extra spacing comes first and the multiplier second, the reverse of the StaticLayout
     * constructor's order.
     */
    public void setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
        updateLayout();
    }



    /**
     * Only the starting size of the label shrink loop changes; unlabelled layouts still use 45sp,
     * and no relayout happens.
     */
    @NonNull
    public TextSticker setTextSizeSp(@Dimension(unit = 2) float textSize) {
        this.paint.setTextSize(spToPx(textSize));
        this.mMaxTextSize = this.paint.getTextSize();

        return this;
    }

    /**
     * A null text makes updateLayout return early, so the old size and layout stay in place.
     */
    @NonNull
    public TextSticker setText(@Nullable String text) {
        this.text = text;
        updateLayout();
        return this;

    }


    /**
     * The save made here is popped inside drawContent.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!this.visible) {
            return;
        }
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas, matrix);
    }

    /**
     * Changes the layout alignment and rebuilds the layout at once.
     */
    @NonNull
    public TextSticker setAlignment(@NonNull Layout.Alignment alignment) {
        this.alignment = alignment;
        updateLayout();
        return this;
    }

    /**
     * Same path as draw, with a matrix chosen by the caller instead of the sticker's own.
     */
    @Override
    public void drawTransformed(@NonNull Canvas canvas, Matrix matrix) {
        if (!this.visible) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas, matrix);

    }

    /**
     * The pattern is recycled but the field keeps the recycled bitmap; setBackgroundColor and
     * setBackgroundBitmap replace it later.
     */
    public void clearBackground() {
        this.hasBackground = false;
        recycleBitmap(this.backgroundBitmap);
        this.backgroundAlpha = 255;
        this.backgroundColor = null;
    }

    /**
     * borderWidth is kept, so enabling a border again reuses the last width.
     */
    public void clearBorder() {
        recycleBitmap(this.borderBitmap);
        this.borderColor = null;
        this.hasBorder = false;
    }

    public void clearShadow() {
        recycleBitmap(this.shadowBitmap);
        this.shadowColor = null;
        this.hasShadow = false;
    }

    /**
     * Clearing a label also turns off the blur glow.
     */
    public void clearLabel() {
        LabelItem label;
        if (!(this.label == null || (label = this.label) == null)) {
            recycleBitmap(label.getBitmap());
        }
        this.label = null;
        this.hasLabel = false;
        this.hasBlurMask = false;
    }

    /**
     * Upper-casing happens at layout time in transformText, so text keeps its original case.
     */
    @NonNull
    public TextSticker setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateLayout();
        return this;
    }


    /**
     * Applies a text-art preset: it resets alignment, case, underline, spacing, letter spacing and
     * font style, then sets font, fill, label, border, shadow and blur from the preset. It does
     * not call updateLayout after setting the label, so the caller has to relayout before the new
     * label size is used.
     */
    public void applyTextArt(ListTextArt listTextArt) {
        if (listTextArt == null) {
            return;
        }
        this.textArt = listTextArt;

        clearBackground();


        // Only the stored alpha changes here; renderTextBitmap applies it to the paint at render
        // time.
        setTextAlpha(listTextArt.text_alpha);


        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.underline = false;
        this.allCaps = false;
        this.paint.setUnderlineText(false);

        this.lineSpacingMultiplier = 1f;
        this.lineSpacingExtra = 0f;

        this.letterSpacing = 0f;
        this.paint.setLetterSpacing(this.letterSpacing);

        this.fontStyle = 0;
        // An empty preset font falls back to the default font, while fontFromAsset keeps its last
        // value.
        if (!TextUtils.isEmpty(listTextArt.font_path)) {
            this.fontPath = listTextArt.font_path;
            this.fontFromAsset = true;
        } else {
            this.fontPath = "";
        }
        applyTypeface(this.paint);
        // The gradient is set before the pattern, so when a preset has both, setFillBitmap clears
        // the colour and the pattern wins.
        if (listTextArt.text_gradient != null) {
            ColorItem textColor = ColorCatalog.parseColorItem(listTextArt.text_gradient, listTextArt.text_gradient_type);
            if (textColor != null) {
                setFillColor(textColor,-1);
            }
        }
        if (!TextUtils.isEmpty(listTextArt.text_pattern)) {
            Bitmap patternBitmap = AssetLoader.loadBitmap(this.mContext, listTextArt.text_pattern);
            if (patternBitmap != null) {
                setFillBitmap(patternBitmap);
            }
        } else {
            recycleBitmap(this.fillBitmap);
            this.fillBitmap = null;
        }
        // When the frame image fails to load, the previous label stays in place and only its alpha
        // changes.
        if (listTextArt.is_label) {
            if (!TextUtils.isEmpty(listTextArt.label_frame)) {
                Bitmap frameBitmap = AssetLoader.loadBitmap(this.mContext, listTextArt.label_frame);
                if (frameBitmap != null) {
                    setLabel(new LabelItem(frameBitmap, listTextArt.label_left, listTextArt.label_top, listTextArt.label_text_width, listTextArt.label_text_height, listTextArt.label_alpha));
                }
                setLabelAlpha(listTextArt.label_alpha);
            } else {
                clearLabel();
            }
        } else {
            clearLabel();
        }
        // Repeats clearBackground, so a background cannot return through the label or border steps
        // above.
        this.hasBackground = false;
        recycleBitmap(this.backgroundBitmap);
        this.backgroundAlpha = 255;
        this.backgroundColor = null;

        // As with fill, a border pattern set after the border gradient replaces it.
        if (listTextArt.is_border) {
            if (listTextArt.border_gradient != null) {
                ColorItem borderColor2 = ColorCatalog.parseColorItem(listTextArt.border_gradient, listTextArt.border_gradient_type);
                if (borderColor2 != null) {
                    setBorderColor(borderColor2,-1);
                }
            }
            if (!TextUtils.isEmpty(listTextArt.border_pattern)) {
                Bitmap borderPattern = AssetLoader.loadBitmap(this.mContext, listTextArt.border_pattern);
                if (borderPattern != null) {
                    setBorderBitmap(borderPattern);
                }
            } else {
                recycleBitmap(this.borderBitmap);
                this.borderBitmap = null;
            }
            // Stored as is; a width of 0 turns the border pass off in renderTextBitmap.
            setBorderWidth(listTextArt.border_width);
        } else {
            clearBorder();
        }
        // The shadow offsets and radius are in pixels at the 45sp reference size and get scaled
        // down in label mode.
        if (listTextArt.is_shadow) {
            if (listTextArt.shadow_gradient != null) {
                ColorItem shadowColor2 = ColorCatalog.parseColorItem(listTextArt.shadow_gradient, listTextArt.shadow_gradient_type);
                if (shadowColor2 != null) {
                    setShadowColor(shadowColor2,-1);
                }
            }
            if (!TextUtils.isEmpty(listTextArt.shadow_pattern)) {
                Bitmap shadowPattern = AssetLoader.loadBitmap(this.mContext, listTextArt.shadow_pattern);
                if (shadowPattern != null) {
                    setShadowBitmap(shadowPattern);
                }
            } else {
                recycleBitmap(this.shadowBitmap);
                this.shadowBitmap = null;
            }

            setShadowDx(listTextArt.shadow_x);
            setShadowDy(listTextArt.shadow_y);
            setShadowRadius(listTextArt.shadow_radius);
        } else {
            clearShadow();
        }

        // The glow is drawn only when hasBlurMask is set and blurRadius is greater than 1.
        this.hasBlurMask = listTextArt.is_blur_mask_filter;
        if (!TextUtils.isEmpty(listTextArt.blur_mask_filter_color)) {
            // Color.parseColor throws IllegalArgumentException for a malformed string, and this
            // call is not guarded; with no colour the glow is white (-1).
            this.blurColor = Color.parseColor(listTextArt.blur_mask_filter_color);
        } else {
            this.blurColor = -1;
        }
        this.blurRadius = listTextArt.blur_mask_filter_radius;

    }

    /**
     * Draws the layout on a new bitmap in four passes, bottom to top: blur glow, shadow, border,
     * fill. The caller owns the result and must recycle it.
     */
    public Bitmap renderTextBitmap(boolean isLabel) {
        if (this.paint == null || this.layout == null) {
            return null;
        }
        // The 90px added to each side gives a 45px margin on every side for the glow, shadow and
        // stroke.
        int bitmapWidth = (int) (((float) this.layout.getWidth()) + 90);
        int height = (int) (((float) this.layout.getHeight()) + 90);
        // In label mode only 20px of width is added and none in height, because the label box sets
        // the limits.
        if (this.hasLabel && this.label != null) {
            bitmapWidth = this.layout.getWidth() + 20;
            height = this.layout.getHeight();
        }
        Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.save();
        if (!this.hasLabel) {
            // Matches the 45px margin, so the layout sits in the middle of the bitmap.
            canvas.translate(45,45);
        } else {
            canvas.translate(10, 0);
        }
        // 7 is ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG together, the same flags
        // drawContent adds.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 7));
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
        this.paint.setShader(null);
        this.paint.setAlpha(this.textAlpha);
        // A radius of 0 or 1 skips the glow even when it is enabled.
        if (this.hasBlurMask && this.blurRadius > 1) {
            drawBlurMask(canvas);
        }
        if (this.hasShadow) {
            drawShadow(canvas,isLabel,bitmapWidth,height);
        }
        if (this.hasBorder && this.borderWidth > 0) {
            drawBorder(canvas,isLabel,bitmapWidth,height);
        }
        // Fill always runs last so the glyphs sit on top of the shadow and the stroke.
        drawFill(canvas, bitmapWidth, height);
        if (!this.hasLabel) {
            return textBitmap;
        }
        if (textBitmap == null) {
            return null;
        }
        // Center the rendered text inside the label's text area
        int textWidth = this.label.getTextWidth();
        int textHeight = this.label.getTextHeight();
        // With a 300x120 text box and a 260x100 bitmap the offsets are 20 and 10.
        float height2 = ((float) (textHeight - textBitmap.getHeight())) / 2.0f;
        float width = ((float) (textWidth - textBitmap.getWidth())) / 2.0f;
        // A bitmap larger than the box is drawn from the top-left corner and cut off at the right
        // and bottom edges.
        if (height2 < 0.0f) {
            height2 = 0.0f;
        }
        if (width < 0.0f) {
            width = 0.0f;
        }
        Bitmap areaBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(areaBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas2.drawBitmap(textBitmap, width, height2, paint);

        textBitmap.recycle();
        return areaBitmap;
    }

    /**
     * Turns the glow on whether or not a label is set.
     */
    public void setBlurMask(int color, int blurRaius) {
        this.blurColor = color;
        this.blurRadius = blurRaius;
        this.hasBlurMask = true;
    }


    /**
     * A tiled pattern takes priority over a colour; with neither, the paint has no shader and
     * fills with its default colour.
     */
    public final void drawBackground(Canvas canvas) {
        Shader shader = null;
        if (!this.hasBackground) {
            return;
        }
        if (this.backgroundBitmap != null) {
            BitmapShader mShader;
            mShader = new BitmapShader(this.backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            shader = mShader;
        } else {
            ColorItem colorItem = this.backgroundColor;
            if (colorItem != null) {
                shader = ColorCatalog.createShader(this.backgroundColor.getColors(), colorItem.getType(), getDrawableWidth(), getDrawableHeight());
            }
        }
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAlpha(this.backgroundAlpha);
        // Corner radii of 0 draw a plain rectangle over the whole sticker.
        canvas.drawRoundRect(new RectF(0, 0, getDrawableWidth(), getDrawableHeight()), 0, 0, paint);
    }

    /**
     * The old pattern is recycled but kept in the field; drawBorder treats a recycled bitmap as
     * missing and uses this colour.
     */
    public void setBorderColor(ColorItem borderColor, int alpha) {

        this.borderColor = borderColor;
        this.hasBorder = true;
        recycleBitmap(this.borderBitmap);
    }

    /**
     * OUTER blur draws only the halo outside the glyph shapes, in blurColor.
     */
    public final void drawBlurMask(final Canvas canvas) {
        try {
            this.paint.setColor(this.blurColor);
            // The mask filter is removed after drawing so the following passes stay sharp.
            this.paint.setMaskFilter(new BlurMaskFilter((float) this.blurRadius, BlurMaskFilter.Blur.OUTER));
            this.layout.draw(canvas);
            this.paint.setMaskFilter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous pattern is recycled even if it is the same bitmap being passed in.
     */
    public void setBorderBitmap(Bitmap bitmap) {

        recycleBitmap(this.borderBitmap);
        this.borderBitmap = bitmap;
        this.borderColor = null;
        this.hasBorder = true;
    }

    /**
     * Draws the layout as a stroke in the border colour or tiled pattern.
     */
    public final void drawBorder(Canvas canvas,boolean isLabelTraslate,int bitmapWidth, int height) {
        try {

            int strokeWidth;

            if (isLabelTraslate) {
                // Scale the stroke with the reduced label text size
                float textSize = this.scaledTextSize;
                // With borderWidth 3, scaledTextSize 36px and scaledDensity 2.0 (45sp = 90px), the
                // stroke is 3*36/90 = 1.2, which truncates to 1.
                float  mx = spToPx(45);
                strokeWidth = (int) (((float) this.borderWidth) * textSize / mx);
            } else {
                strokeWidth = this.borderWidth;
            }

            // Clears the shader left by the previous pass before deciding on a new one.
            this.paint.setShader(null);

            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth((float) strokeWidth);

            // A recycled pattern counts as missing, which is how setBorderColor makes the colour
            // win without nulling the field.
            if (this.borderBitmap == null || this.borderBitmap.isRecycled()) {
                ColorItem colorItem = this.borderColor;
                if (colorItem != null) {
                    this.paint.setShader(ColorCatalog.createShader(this.borderColor.getColors(), colorItem.getType(), bitmapWidth, height));

                }
            } else {
                BitmapShader mShader;
                mShader = new BitmapShader(this.borderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                this.paint.setShader(mShader);
            }
            this.layout.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the glyph fill with a pattern, a gradient or plain white, and restores FILL style
     * after the border pass's STROKE.
     */
    public final void drawFill(final Canvas canvas,int bitmapWidth, int height) {
        try {
            this.paint.setShader(null);
            this.paint.setStyle(Paint.Style.FILL);
            if (this.fillBitmap == null || this.fillBitmap.isRecycled()) {
                ColorItem colorItem = this.fillColor;
                if (colorItem != null) {
                    // In label mode the gradient spans the whole bitmap; otherwise it spans the
                    // bitmap minus the 90px margin, which is the layout area reached after the
                    // 45px translate.
                    this.paint.setShader(this.hasLabel ? ColorCatalog.createShader(this.fillColor.getColors(), colorItem.getType(), bitmapWidth, height) : ColorCatalog.createShader(this.fillColor.getColors(), colorItem.getType(), (int) (((float) bitmapWidth) - 90), (int) (((float) height) - 90)));
                } else {
                    // -1 is opaque white; setColor also resets alpha, so textAlpha is applied
                    // again.
                    this.paint.setColor(-1);
                    this.paint.setAlpha(this.textAlpha);
                }
            } else {
                this.paint.setShader(new BitmapShader(this.fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            this.layout.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null colour is ignored; the fill pattern is recycled so drawFill skips it and uses this
     * colour.
     */
    public void setFillColor(ColorItem mFillColor, int alpha) {
        if (mFillColor == null) {
            return;
        }
        recycleBitmap(this.fillBitmap);
        this.fillColor = mFillColor;
    }

    /**
     * Draws the layout with a black drop shadow while the glyph body uses the shadow colour or
     * pattern.
     */
    public final void drawShadow(Canvas canvas, boolean isLabelTranslate, int bitmapWidth, int height) {
        Shader shader;
        try {
           int shadowRadius = this.shadowRadius;
            int shadowDx = this.shadowDx;
            int shadowDy = this.shadowDy;
            if(isLabelTranslate){

                // Scale the shadow with the reduced label text size
                float textSize = this.scaledTextSize;
               float mx = spToPx(45);
               shadowRadius = (int) (((float) this.shadowRadius) * textSize / mx);
               shadowDx = (int) (((float) this.shadowDx) * textSize / mx);
               shadowDy = (int) (((float) this.shadowDy) * textSize / mx);

            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(null);
            // With neither pattern nor colour, the body is drawn in whatever colour the paint
            // currently holds.
            if (this.shadowBitmap == null || this.shadowBitmap.isRecycled()) {
                ColorItem colorItem = this.shadowColor;
                if (colorItem != null) {
                      shader = ColorCatalog.createShader(this.shadowColor.getColors(), colorItem.getType(), bitmapWidth,height);
                } else {
                    shader = null;
                }
            } else {
                shader = new BitmapShader(this.shadowBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

               }
            this.paint.setShader((Shader) shader);
            // -16777216 is opaque black; the layer is cleared after drawing so border and fill get
            // no shadow.
            this.paint.setShadowLayer((float) shadowRadius, (float) shadowDx, (float) shadowDy, -16777216);
            this.layout.draw(canvas);
            this.paint.clearShadowLayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the typeface with the current style and relayouts, so the new glyph widths resize
     * the sticker.
     */
    public void setFontPath(String fontPath, boolean isAsset) {
        this.fontPath = fontPath;
        this.fontFromAsset = isAsset;
        applyTypeface(this.paint);
        updateLayout();
    }

    /**
     * A null item is ignored; the previous frame bitmap is recycled before the new label replaces
     * it, and no relayout happens here.
     */
    public void setLabel(LabelItem item) {
        if (item == null) {
            return;
        }
        LabelItem labelItem = this.label;
        if (!(labelItem == null || labelItem == null)) {
            recycleBitmap(labelItem.getBitmap());
        }
        this.label = item;
        this.hasLabel = true;
    }

    /**
     * Letter spacing is in ems on the paint, so a value of 0.1 adds a tenth of the text size
     * between characters.
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        this.paint.setLetterSpacing(letterSpacing);
        updateLayout();
    }

    /**
     * Drops any fill colour, so the pattern is used until setFillColor recycles it.
     */
    public void setFillBitmap(Bitmap mFillBitmap) {
        recycleBitmap(this.fillBitmap);
        this.fillBitmap = mFillBitmap;
        this.fillColor = null;
    }


    /**
     * Recycles the pattern without nulling it; drawShadow checks isRecycled and falls back to this
     * colour.
     */
    public void setShadowColor(ColorItem shadowColor1, int alpha) {
        this.shadowColor = shadowColor1;
        this.hasShadow = true;
        recycleBitmap(this.shadowBitmap);
    }

    /**
     * The previous pattern is recycled and the colour cleared, so the pattern is used.
     */
    public void setShadowBitmap(Bitmap shadowBitmap1) {
        recycleBitmap(this.shadowBitmap);
        this.shadowBitmap = shadowBitmap1;
        this.hasShadow = true;
        this.shadowColor = null;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }


    public void setShadowDx(int dx) {
        this.shadowDx = dx;
    }

    public void setShadowDy(int dy) {
        this.shadowDy = dy;
    }


    @Nullable
    public String getText() {
        return text;
    }


    @NonNull
    public Layout.Alignment getAlignment() {
        return alignment;
    }



    /**
     * Returns textAlpha through getAlpha, not the paint's alpha.
     */
    public int getCurrentAlpha() {
        return getAlpha();
    }

    public ListTextArt getTextArt() {
        return textArt;
    }

    public int getBlurColor() {
        return blurColor;
    }
    @NonNull
    public TextSticker setTypeface(@Nullable Typeface typeface) {
        if (typeface == null) {
            return this;
        }
        paint.setTypeface(typeface);

        return this;
    }



    public int getBlurRadius() {
        return blurRadius;
    }

    public ColorItem getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }


    @Override
    public int getWidth() {
        return getDrawableWidth();
    }

    /**
     * Throws NullPointerException if drawable is null.
     */
    public int getDrawableWidth() {
        return drawable.getIntrinsicWidth();
    }

    public ColorItem getFillColor() {
        return fillColor;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public ColorItem getShadowColor() {
        return shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;

    }

    public void setLabelAlpha(int labelAlpha) {
        this.labelAlpha = labelAlpha;
    }

    /**
     * Converted from sp to pixels; takes effect at the next fitLabelText.
     */
    @NonNull
    public TextSticker setMinTextSize(float size) {
        this.mMinTextSize=spToPx((float) size);
        return this;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    /**
     * The sticker's alpha is the text alpha; label and background keep their own alpha values.
     */
    @Override
    @NonNull
    public int getAlpha() {
        return this.textAlpha;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Leaves both bounds rectangles unchanged, so they may no longer match the drawable's size.
     */
    @NonNull
    public TextSticker setDrawableOnly(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public ColorItem getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    public boolean isUnderline() {
        return underline;
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    @Override
    public int getHeight() {
        return getDrawableHeight();
    }

    public int getDrawableHeight() {
        return drawable.getIntrinsicHeight();
    }


    public float getMinTextSize() {
        return mMinTextSize;
    }

    public Rect getDrawableBounds() {
        return drawableBounds;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Outside the sticker's show interval nothing is drawn.
     */
    @Override
    public void drawFrame(@NonNull Canvas canvas, long time, int animationFps, float scale) {
        if (!isShownAt(time)) return;
        Matrix scaled = new Matrix(getMatrix());
        // postScale scales after the sticker matrix, so the whole frame shrinks or grows about the
        // origin: 0.5 draws at half the resolution.
        scaled.postScale(scale, scale);
        drawTransformed(canvas, scaled);
    }

    /**
     * A copy with the same text, colours, alignment and placement; it lays itself out anew.
     */
    @NonNull
    @Override
    public TextSticker clone() {
        // The copy is built at the same width budget and starts from the constructor defaults.
        TextSticker copy = new TextSticker(mContext, maxWidth + HORIZONTAL_PADDING, text);
        // The fill colour object is shared between the two stickers, not copied.
        copy.fillColor = fillColor;
        copy.alignment = alignment;
        copy.updateLayout();
        // The matrix is copied after updateLayout so the copy takes the original's position,
        // rotation and scale.
        copy.getMatrix().set(getMatrix());
        copy.startTime = startTime;
        copy.endTime = endTime;
        return copy;
    }
}
