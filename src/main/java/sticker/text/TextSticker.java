/*
 * Renders an editable text sticker as a bitmap, with optional fill, outer blur, shadow, border,
 * gradient or pattern text, and a label frame. It also animates the sticker in and out over a
 * fixed window after its start time and before its end time. Setters store style in fields;
 * setters that change line breaking call rebuildLayout, which builds a StaticLayout and resizes
 * the backing drawable, or hands off to fitLabelText when a label is active. Each draw goes
 * through applyAnimation, which saves and transforms the canvas, then draws the drawable, the fill
 * and a bitmap from renderBitmap. The bitmap is built from blur, shadow, border and text passes
 * that share one TextPaint, and the canvas and alpha are restored afterwards.
 */
package sticker.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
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
import android.view.MotionEvent;

import androidx.annotation.Dimension;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.text.ColorItem;
import com.bs.tech.hsticker2.text.LabelItem;
import com.bs.tech.hsticker2.text.ListTextArt;

import data.AssetLoader;
import data.ColorCatalog;

public class TextSticker extends BaseSticker {
    public static final String ELLIPSIS = "…";
    /**
     * Given in sp; the constructor converts it with spToPx before storing it in textSize.
     */
    public static final float DEFAULT_TEXT_SIZE = 40f;
    /**
     * Size in sp at which rebuildLayout lays out text. Border and shadow sizes are also scaled
     * against it when drawing for animation.
     */
    public static final float BASE_SIZE = 45f;
    public static final int LABEL_PADDING = 10;
    public static final int DEFAULT_BORDER_WIDTH = 3;
    /**
     * Equals the 45-pixel margin that renderBitmap adds on each side of the layout, so a bitmap
     * width minus twice this value gives back the layout width.
     */
    public static final float BASE_OFFSET = BASE_SIZE;
    public static final int DEFAULT_BLUR_RADIUS = 30;
    public final Context context;
    /**
     * One paint shared by the layout and every drawing pass. Style, shader, colour, mask filter
     * and shadow layer persist between passes, so each pass sets the ones it needs.
     */
    public final TextPaint paint;
    /**
     * Length of each entry and exit animation window, in the same unit as startTime, endTime and
     * the time passed to applyAnimation.
     */
    public final long duration = 1000000L;
    public String className = TextSticker.class.getSimpleName();
    public Rect bounds;
    public Rect drawBounds;
    /**
     * Starting size in pixels for fitLabelText's shrinking loop; set by the constructor and
     * setTextSizeDp.
     */
    public float textSize;
    /**
     * Lower bound in pixels for fitLabelText; the constructor sets it to 6 sp.
     */
    public float minTextSize;
    /**
     * Scratch buffer that applyAnimation reuses for matrix values on every frame instead of
     * allocating a new array.
     */
    public final float[] matrixValues = new float[9];
    /**
     * Null until the first rebuildLayout or fitLabelText that builds one; renderBitmap returns
     * null while it is null, so only the drawable and fill get drawn.
     */
    public StaticLayout layout;
    public Layout.Alignment alignment;
    public Drawable drawable;
    /**
     * Backs the drawable and sets its intrinsic size; each rebuild recycles the old bitmap and
     * creates a new one.
     */
    public Bitmap textBitmap = null;
    public String text = "";
    public float lineSpacingMultiplier = 1f;
    public float lineSpacingExtra = 0;
    public int lastTextSize;
    public int typefaceStyle = Typeface.NORMAL;
    public boolean underline = false;
    public boolean allCaps = false;
    public float letterSpacing = 0f;
    public int maxTextWidth = 0;
    /**
     * Set by rebuildLayout to the x offset that centres the new size inside the previous one.
     */
    public float positionX = 0;
    public float positionY = 0;
    public boolean fillEnabled = false;
    public int fillAlpha = 255;
    public ColorItem fillGradient = null;
    public Bitmap fillPattern = null;
    public int fillPatternAlpha = 255;
    public int textAlpha = 255;
    public Bitmap textPattern = null;
    public ColorItem textGradient = null;
    public boolean borderEnabled = false;
    public Bitmap borderPattern = null;
    public int borderWidth = DEFAULT_BORDER_WIDTH;
    public ColorItem borderGradient = null;
    public boolean shadowEnabled = false;
    public Bitmap shadowPattern = null;
    public ColorItem shadowGradient = null;
    public int shadowRadius = 5;
    public int shadowX = 5;
    public int shadowY = 5;
    public boolean blurEnabled = false;
    public int blurRadius = DEFAULT_BLUR_RADIUS;
    public int blurColor = Color.TRANSPARENT;
    public boolean labelEnabled = false;
    public LabelItem label = null;
    public int labelAlpha = 255;
    public ListTextArt art;
    public String fontPath = "";
    public boolean customFont = true;
    /**
     * Text size that fitLabelText finally picked, in pixels. It starts as the raw 45 with no sp
     * conversion, and drawBorder and drawShadow scale against it.
     */
    public float scaledTextSize = BASE_SIZE;
    /**
     * Written only by applyScale, as a copy of the given matrix.
     */
    public Matrix transformMatrix;
    /**
     * maxTextWidth is the sticker width less LABEL_PADDING, e.g. 500 becomes 490. layout stays
     * null until setText or another layout setter runs rebuildLayout.
     */
    public TextSticker(@NonNull Context context, int stickerWidth, String textStr) {
        this.context = context;
        this.text = textStr;
        this.maxTextWidth = stickerWidth - LABEL_PADDING;
        this.minTextSize = spToPx(6f);
        this.textSize = spToPx(DEFAULT_TEXT_SIZE);
        // A placeholder bitmap so getWidth/getHeight have a size before the first rebuildLayout.
        int size = 400;
        textBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable = new BitmapDrawable(context.getResources(), textBitmap);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect(0, 0, getWidth(), getHeight());
        drawBounds = new Rect(0, 0, getWidth(), getHeight());
        alignment = Layout.Alignment.ALIGN_CENTER;
        paint.setTextSize(textSize);
    }
    /**
     * Assigns every argument as given, with no copying; clone depends on this to share or replace
     * objects.
     */
    public TextSticker(Context context, Rect bounds, Rect drawBounds, TextPaint paint, Drawable drawable,
            Bitmap textBitmap, StaticLayout layout, Layout.Alignment alignment, String text, Matrix transformMatrix,
            float textSize, float minTextSize, float lineSpacingMultiplier, float lineSpacingExtra, int lastTextSize,
            int typefaceStyle, boolean underline, boolean allCaps, float letterSpacing, int maxTextWidth,
            float positionX, float positionY, boolean fillEnabled, int fillAlpha, ColorItem fillGradient,
            Bitmap fillPattern, int fillPatternAlpha, int textAlpha, Bitmap textPattern, ColorItem textGradient,
            boolean borderEnabled, Bitmap borderPattern, int borderWidth, ColorItem borderGradient,
            boolean shadowEnabled, Bitmap shadowPattern, ColorItem shadowGradient, int shadowRadius, int shadowX,
            int shadowY, boolean blurEnabled, int blurRadius, int blurColor, boolean labelEnabled, LabelItem label,
            int labelAlpha, ListTextArt art, String fontPath, boolean customFont, float scaledTextSize,
            String className) {
        this.context = context;
        this.bounds = bounds;
        this.drawBounds = drawBounds;
        this.paint = paint;
        this.drawable = drawable;
        this.textBitmap = textBitmap;
        this.layout = layout;
        this.alignment = alignment;
        this.text = text;
        this.transformMatrix = transformMatrix;
        this.textSize = textSize;
        this.minTextSize = minTextSize;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
        this.lastTextSize = lastTextSize;
        this.typefaceStyle = typefaceStyle;
        this.underline = underline;
        this.allCaps = allCaps;
        this.letterSpacing = letterSpacing;
        this.maxTextWidth = maxTextWidth;
        this.positionX = positionX;
        this.positionY = positionY;
        this.fillEnabled = fillEnabled;
        this.fillAlpha = fillAlpha;
        this.fillGradient = fillGradient;
        this.fillPattern = fillPattern;
        this.fillPatternAlpha = fillPatternAlpha;
        this.textAlpha = textAlpha;
        this.textPattern = textPattern;
        this.textGradient = textGradient;
        this.borderEnabled = borderEnabled;
        this.borderPattern = borderPattern;
        this.borderWidth = borderWidth;
        this.borderGradient = borderGradient;
        this.shadowEnabled = shadowEnabled;
        this.shadowPattern = shadowPattern;
        this.shadowGradient = shadowGradient;
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.blurEnabled = blurEnabled;
        this.blurRadius = blurRadius;
        this.blurColor = blurColor;
        this.labelEnabled = labelEnabled;
        this.label = label;
        this.labelAlpha = labelAlpha;
        this.art = art;
        this.fontPath = fontPath;
        this.customFont = customFont;
        this.scaledTextSize = scaledTextSize;
        this.className = className;
    }
    @Override
    public Object getTag() {
        return tag;
    }
    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
    /**
     * Converts sp to pixels with the font scale, e.g. 45 sp at a scaledDensity of 2 gives 90 px.
     */
    public final float spToPx(float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }
    /**
     * Same value as getAlpha, which is textAlpha.
     */
    public int getOpacity() {
        return getAlpha();
    }
    /**
     * A pattern that is still live wins over the gradient. With neither, the shader stays null and
     * the new Paint's default black is drawn at fillAlpha. The zero radii make this a plain
     * rectangle covering the drawable's intrinsic size.
     */
    public final void drawFill(@NonNull Canvas canvas) {
        if (!fillEnabled) return;
        Shader shader = null;
        if ((fillPattern != null) && (!fillPattern.isRecycled())) {
            shader = new BitmapShader(fillPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else if (fillGradient != null) {
            shader = ColorCatalog.createShader(fillGradient.getColors(), fillGradient.getGradientType(), getWidth(), getHeight());
        }
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAlpha(fillAlpha);
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, 0F, 0F, paint);
    }
    @Override
    public TextSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        bounds.set(0, 0, getWidth(), getHeight());
        drawBounds.set(0, 0, getWidth(), getHeight());
        return this;
    }
    @NonNull
    public TextSticker setDrawableOnly(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }
    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }
    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }
    @NonNull
    public TextSticker setDrawableWithBounds(@NonNull Drawable drawable, @Nullable Rect realBounds) {
        this.drawable = drawable;
        this.bounds.set(0, 0, getWidth(), getHeight());
        if (realBounds == null) {
            this.drawBounds.set(0, 0, getWidth(), getHeight());
        } else {
            this.drawBounds.set(realBounds.left, realBounds.top, realBounds.right, realBounds.bottom);
        }
        return this;
    }
    @NonNull
    public TextSticker setText(@Nullable String text) {
        this.text = text;
        rebuildLayout();
        return this;
    }
    /**
     * Replaces most style state with the art's settings but never calls rebuildLayout. Layout and
     * bitmap sizes therefore reflect the old label and typeface until a layout setter or
     * rebuildLayout runs.
     */
    public void applyArt(ListTextArt textArt) {
        if (textArt == null) {
            return;
        }
        this.art = textArt;
        resetFill();
        setAlpha(textArt.text_alpha);
        alignment = Layout.Alignment.ALIGN_CENTER;
        underline = false;
        allCaps = false;
        paint.setUnderlineText(underline);
        lineSpacingMultiplier = 1f;
        lineSpacingExtra = 0f;
        letterSpacing = 0f;
        paint.setLetterSpacing(0f);
        typefaceStyle = Typeface.NORMAL;
        // An empty font path falls back to "" but leaves customFont as it was.
        if (!TextUtils.isEmpty(textArt.font_path)) {
            fontPath = textArt.font_path;
            customFont = true;
        } else {
            fontPath = "";
        }
        applyTypeface(paint);
        // Runs before the pattern step: a pattern loaded below clears textGradient, so a pattern
        // wins when the art has both. With neither, textGradient is left unchanged.
        if (textArt.text_gradient != null) {
            ColorItem gradient = ColorCatalog.parseColorItem(textArt.text_gradient, textArt.text_gradient_type);
            if (gradient != null) {
                setTextGradient(gradient, -1);
            }
        }
        if (!TextUtils.isEmpty(textArt.text_pattern)) {
            Bitmap bitmap = AssetLoader.loadBitmap(context, textArt.text_pattern);
            if (bitmap != null) {
                setTextPattern(bitmap);
            }
        } else {
            recycleBitmap(textPattern);
            textPattern = null;
        }
        // The label alpha is applied even when the frame bitmap fails to load, in which case the
        // earlier label, if any, stays.
        if (textArt.is_label) {
            if (!TextUtils.isEmpty(textArt.label_frame)) {
                Bitmap bitmap = AssetLoader.loadBitmap(context, textArt.label_frame);
                if (bitmap != null) {
                    LabelItem label = new LabelItem(bitmap, textArt.label_left, textArt.label_top, textArt.label_text_width, textArt.label_text_height, textArt.label_alpha);
                    setLabel(label);
                }
                setLabelAlpha(textArt.label_alpha);
            } else {
                clearLabel();
            }
        } else {
            clearLabel();
        }
        resetFill();
        // As with text, a border pattern loaded after the gradient nulls the gradient, and
        // setBorderWidth is applied whether or not either loads.
        if (textArt.is_border) {
            if (textArt.border_gradient != null) {
                ColorItem gradient = ColorCatalog.parseColorItem(textArt.border_gradient, textArt.border_gradient_type);
                if (gradient != null) {
                    setBorderGradient(gradient, -1);
                }
            }
            if (!TextUtils.isEmpty(textArt.border_pattern)) {
                Bitmap bitmap = AssetLoader.loadBitmap(context, textArt.border_pattern);
                if (bitmap != null) {
                    setBorderPattern(bitmap);
                }
            } else {
                recycleBitmap(borderPattern);
                borderPattern = null;
            }
            setBorderWidth(textArt.border_width);
        } else {
            clearBorder();
        }
        if (textArt.is_shadow) {
            if (textArt.shadow_gradient != null) {
                ColorItem gradient = ColorCatalog.parseColorItem(textArt.shadow_gradient, textArt.shadow_gradient_type);
                if (gradient != null) {
                    setShadowGradient(gradient, -1);
                }
            }
            if (!TextUtils.isEmpty(textArt.shadow_pattern)) {
                Bitmap bitmap = AssetLoader.loadBitmap(context, textArt.shadow_pattern);
                if (bitmap != null) {
                    setShadowPattern(bitmap);
                }
            } else {
                recycleBitmap(shadowPattern);
                shadowPattern = null;
            }
            this.setShadowX(textArt.shadow_x);
            this.setShadowY(textArt.shadow_y);
            this.setShadowRadius(textArt.shadow_radius);
        } else {
            clearShadow();
        }
        // Set after clearLabel, which disables blur, so the art's own blur flag is the one that
        // sticks.
        blurEnabled = textArt.is_blur_mask_filter;
        if (!TextUtils.isEmpty(textArt.blur_mask_filter_color)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
            // this call is outside any catch.
            blurColor = Color.parseColor(textArt.blur_mask_filter_color);
        } else {
            blurColor = Color.WHITE;
        }
        blurRadius = textArt.blur_mask_filter_radius;
    }
    /**
     * OUTER blur paints only the glow outside the glyph shapes. The mask filter is removed
     * afterwards so the later passes on the shared paint are drawn sharp.
     */
    public final void drawBlur(@NonNull Canvas canvas) {
        try {
            paint.setColor(blurColor);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
            layout.draw(canvas);
            paint.setMaskFilter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Enables blur as well, though renderBitmap draws it only when blurRadius is above 1.
     */
    public void setBlur(int blurColor, int blurRadius) {
        this.blurColor = blurColor;
        this.blurRadius = blurRadius;
        this.blurEnabled = true;
    }
    /**
     * width and height are the render bitmap's size and only shape the gradient. The STROKE style
     * set here stays on the paint until drawText or drawShadow sets FILL.
     */
    public final void drawBorder(@NonNull Canvas canvas, boolean isAnimation, int width, int height) {
        try {
            int newBorderWidth = borderWidth;
            // For animation the stroke scales with the fitted text, e.g. width 3, scaledTextSize
            // 40 and spToPx(45) equal to 90 give (int)(1.33), which is 1.
            if (isAnimation) {
                newBorderWidth = (int) (borderWidth * scaledTextSize / spToPx(BASE_SIZE));
            }
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(newBorderWidth);
            if ((borderPattern != null) && (!borderPattern.isRecycled())) {
                BitmapShader shader = new BitmapShader(borderPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
            } else if (borderGradient != null) {
                Shader shader = ColorCatalog.createShader(borderGradient.getColors(), borderGradient.getGradientType(), width, height);
                paint.setShader(shader);
            }
            layout.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Recycles the pattern but keeps the reference; drawBorder skips a recycled pattern, so the
     * gradient is used from then on.
     */
    public void setBorderGradient(@NonNull ColorItem gradient, int alpha) {
        borderGradient = gradient;
        borderEnabled = true;
        recycleBitmap(borderPattern);
    }
    /**
     * Drawn last in renderBitmap so the glyphs sit on top of blur, shadow and border. Pattern
     * beats gradient, which beats plain white at textAlpha.
     */
    public final void drawText(@NonNull Canvas canvas, int width, int height) {
        try {
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            if ((textPattern != null) && (!textPattern.isRecycled())) {
                BitmapShader shader = new BitmapShader(textPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
            } else if (textGradient != null) {
                Shader shader;
                // With a label the gradient spans the whole render bitmap. Without one it spans
                // the bitmap less the two 45-pixel margins, which is the layout's own size.
                if (labelEnabled) {
                    shader = ColorCatalog.createShader(textGradient.getColors(), textGradient.getGradientType(), width, height);
                } else {
                    shader = ColorCatalog.createShader(textGradient.getColors(), textGradient.getGradientType(), (int) (width - (BASE_OFFSET * 2f)), (int) (height - (BASE_OFFSET * 2f)));
                }
                paint.setShader(shader);
            } else {
                // setColor(WHITE) also sets the paint alpha to 255, so the text alpha is applied again.
                paint.setColor(Color.WHITE);
                paint.setAlpha(textAlpha);
            }
            layout.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Recycles the previous pattern before replacing it, so any clone still holding that bitmap
     * loses it too.
     */
    public void setBorderPattern(@NonNull Bitmap borderPattern) {
        recycleBitmap(this.borderPattern);
        this.borderPattern = borderPattern;
        borderGradient = null;
        borderEnabled = true;
    }
    /**
     * The shadow is cast by a filled copy of the text in the shadow's pattern or gradient, always
     * with a black shadow colour. Offsets and radius scale the same way as the border width during
     * animation.
     */
    public final void drawShadow(@NonNull Canvas canvas, boolean isAnimation, int width, int height) {
        try {
            int newShadowRadius = shadowRadius;
            int newShadowX = shadowX;
            int newShadowY = shadowY;
            if (isAnimation) {
                newShadowRadius = (int) (shadowRadius * scaledTextSize / spToPx(BASE_SIZE));
                newShadowX = (int) (shadowX * scaledTextSize / spToPx(BASE_SIZE));
                newShadowY = (int) (shadowY * scaledTextSize / spToPx(BASE_SIZE));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            Shader shader = null;
            if ((shadowPattern != null) && (!shadowPattern.isRecycled())) {
                shader = new BitmapShader(shadowPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else if (shadowGradient != null) {
                shader = ColorCatalog.createShader(shadowGradient.getColors(), shadowGradient.getGradientType(), width, height);
            }
            paint.setShader(shader);
            paint.setShadowLayer(newShadowRadius, newShadowX, newShadowY, Color.BLACK);
            layout.draw(canvas);
            // Cleared so the border and text passes on the shared paint carry no shadow.
            paint.clearShadowLayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
    // Applies the entry/exit animation (alpha, scale or slide) while the time lies within
    // one duration of the start or end time, then pushes the transformed canvas state.
    public final void applyAnimation(@NonNull Canvas canvas, @NonNull Matrix matrix, long time, int width, boolean isDrawFrame) {
        float scaleX = 1f;
        float scaleY = 1f;
        int alpha = getOpacity();
        float dy = 0f;
        // Measures time from the start; once past one duration it measures time left before the
        // end instead. With duration 1000000 and time 300000 after start the value is 300000; in
        // the middle of a long clip it exceeds duration and no animation applies.
        long animationTime = time - startTime;
        if (animationTime > duration) {
            animationTime = endTime - time;
        }
        // drawFrame always animates; draw animates only when animationLocked is false.
        if ((isDrawFrame || !animationLocked) && animationTime <= duration) {
            float frames = width;
            // width is used as a frame count, e.g. 60 frames at animationTime 500000 gives
            // progress 30.
            int progress = (int) (animationTime * 1f / duration * frames);
            switch (animationType) {
                case 1:
                    // Case 1 with progress 30 of 60 gives alpha (int)(30 * 255 / 60), which is
                    // 127.
                    alpha = (int) (progress * 255f / frames);
                    break;
                case 2:
                    scaleX = progress * 1f / frames;
                    break;
                case 3:
                    scaleY = progress * 1f / frames;
                    break;
                case 4:
                    alpha = (int) (255f * progress / frames);
                    // Starts at 1.5 and shrinks towards 1, e.g. progress 30 of 60 gives 1.25.
                    scaleY = scaleX = 1.5f - (progress * 0.5f / frames);
                    break;
                case 5:
                    alpha = (int) (255f * progress / frames);
                    matrix.getValues(matrixValues);
                    // Length of the first matrix column, which is the horizontal scale factor even
                    // when the matrix also rotates.
                    float scale = (float) Math.sqrt(matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y] + matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]);
                    int drawableH = drawable.getIntrinsicHeight();
                    PointF mappedC = new PointF();
                    mapCorner(mappedC, matrix, drawableH, drawable.getIntrinsicWidth());
                    float mTargetY = canvas.getWidth() - mappedC.y;
                    float offsetY = (drawableH * scale / 2f);
                    // Simplifies to (mTargetY + offsetY) * (1 - progress / frames), so the shift
                    // starts at its full size and falls to 0 as progress reaches frames.
                    dy = mTargetY + offsetY - (canvas.getWidth() - mappedC.y + offsetY) * progress / frames;
                    break;
                default:
                    break;
            }
        }
        // The animated alpha is written into textAlpha and the drawable, and caps labelAlpha while an
        // alpha animation runs. The draw methods restore textAlpha and labelAlpha afterwards.
        if (alpha != getOpacity()) {
            labelAlpha = Math.min(labelAlpha, alpha);
        }
        // Written to the paint as well through setAlpha. Callers save the alpha beforehand and put
        // it back after canvas.restore.
        setAlpha(alpha);
        drawable.setAlpha(alpha);
        canvas.save();
        canvas.translate(0, dy);
        canvas.concat(matrix);
        canvas.scale(scaleX, scaleY, ((float) drawable.getIntrinsicWidth() / 2f), (float) drawable.getIntrinsicHeight() / 2f);
    }
    @Override
    @NonNull
    public int getAlpha() {
        return textAlpha;
    }
    @Override
    @NonNull
    public TextSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        textAlpha = alpha;
        paint.setAlpha(alpha);
        return this;
    }
    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }
    /**
     * Recycles the pattern without clearing the reference; drawText skips recycled patterns, so
     * the gradient takes over.
     */
    public void setTextGradient(@NonNull ColorItem gradient, int alpha) {
        if (gradient == null) return;
        recycleBitmap(textPattern);
        this.textGradient = gradient;
    }
    /**
     * The typeface must be applied before rebuildLayout so the new glyph widths shape the layout.
     */
    public void setFont(String path, boolean customFont) {
        this.fontPath = path;
        this.customFont = customFont;
        applyTypeface(paint);
        rebuildLayout();
    }
    /**
     * A null label is ignored. The previous label's bitmap is recycled, which also affects any
     * clone sharing that label.
     */
    public void setLabel(LabelItem label) {
        if (label == null) return;
        if (this.label != null) {
            recycleBitmap(this.label.getBitmap());
        }
        this.label = label;
        labelEnabled = true;
    }
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        paint.setLetterSpacing(letterSpacing);
        rebuildLayout();
    }
    /**
     * Nulls the gradient, so drawText uses this pattern until it is replaced or recycled.
     */
    public void setTextPattern(@NonNull Bitmap textPattern) {
        recycleBitmap(this.textPattern);
        this.textPattern = textPattern;
        textGradient = null;
    }
    /**
     * Turns the shadow on as well, without touching shadowX, shadowY or the radius.
     */
    public void setShadowGradient(@NonNull ColorItem gradient, int alpha) {
        shadowGradient = gradient;
        shadowEnabled = true;
        recycleBitmap(shadowPattern);
    }
    public void setShadowPattern(@NonNull Bitmap bitmap) {
        recycleBitmap(shadowPattern);
        this.shadowPattern = bitmap;
        shadowEnabled = true;
        shadowGradient = null;
    }
    @Nullable
    public String getText() {
        return this.text;
    }
    @NonNull
    public Layout.Alignment getAlignment() {
        return alignment;
    }
    public void setAlignment(@NonNull Layout.Alignment alignment) {
        this.alignment = alignment;
        rebuildLayout();
    }
    /**
     * Changes only the paint and lastTextSize, not textSize. rebuildLayout and fitLabelText set
     * the paint size themselves, so this lasts only until the next rebuild.
     */
    public TextSticker setTextSizePx(int textSize) {
        paint.setTextSize(textSize);
        lastTextSize = textSize;
        return this;
    }
    public void setTypefaceStyle(int styleMode) {
        this.typefaceStyle = styleMode;
        applyTypeface(paint);
        rebuildLayout();
    }
    /**
     * Leaves letter and line spacing as they are, unlike applyArt.
     */
    public void resetStyle() {
        typefaceStyle = Typeface.NORMAL;
        underline = false;
        allCaps = false;
        paint.setUnderlineText(underline);
        applyTypeface(paint);
        rebuildLayout();
    }
    @NonNull
    public TextSticker setUnderline(boolean underline) {
        this.underline = underline;
        paint.setUnderlineText(underline);
        rebuildLayout();
        return this;
    }
    /**
     * If the loader returns null, the paint keeps whatever typeface it already had.
     */
    public final void applyTypeface(TextPaint paint) {
        Typeface typeface = AssetLoader.loadTypeface(context, customFont, fontPath, typefaceStyle);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
    /**
     * Null becomes "", which rebuildLayout treats as nothing to lay out. toUpperCase uses the
     * default locale.
     */
    public final String transformText(String text) {
        if (text == null) return "";
        return allCaps ? text.toUpperCase() : text;
    }
    /**
     * Changes the shared paint's text size as a side effect; later code that lays out text sets
     * the size again.
     */
    public int measureTextHeight(@NonNull CharSequence text, int width, float textSize, Layout.Alignment alignment) {
        paint.setTextSize(textSize);
        StaticLayout tempLayout = new StaticLayout(text, paint, width, alignment, lineSpacingMultiplier, lineSpacingExtra, true);
        return tempLayout.getHeight();
    }
    @Override
    public void release() {
        if (drawable != null) drawable = null;
        recycleBitmap(textBitmap);
        recycleBitmap(fillPattern);
        recycleBitmap(textPattern);
        recycleBitmap(borderPattern);
        recycleBitmap(shadowPattern);
        if (label != null) {
            recycleBitmap(label.getBitmap());
        }
    }
    @Override
    public BaseSticker clone() {
        // The clone receives its own copy of the text bitmap and its drawable, but the same paint,
        // bounds, pattern bitmaps, layout, label and matrix objects, not copies. Styling, resizing
        // or release() through either sticker affects both.
        Bitmap textBitmapCopy = (textBitmap == null || textBitmap.isRecycled())
                ? textBitmap : textBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A fresh drawable is made only when the current one wraps textBitmap and a copy was
        // taken; any other drawable is shared with the clone.
        Drawable drawableCopy = (textBitmapCopy != textBitmap && drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == textBitmap)
                ? new BitmapDrawable(context.getResources(), textBitmapCopy) : drawable;
        TextSticker clone = new TextSticker(context, bounds,
                drawBounds,
                paint,
                drawableCopy,
                textBitmapCopy,
                layout,
                alignment,
                text,
                transformMatrix,
                textSize,
                minTextSize,
                lineSpacingMultiplier,
                lineSpacingExtra,
                lastTextSize,
                typefaceStyle,
                underline,
                allCaps,
                letterSpacing,
                maxTextWidth,
                positionX,
                positionY,
                fillEnabled,
                fillAlpha,
                fillGradient,
                fillPattern,
                fillPatternAlpha,
                textAlpha,
                textPattern,
                textGradient,
                borderEnabled,
                borderPattern,
                borderWidth,
                borderGradient,
                shadowEnabled,
                shadowPattern,
                shadowGradient,
                shadowRadius,
                shadowX,
                shadowY,
                blurEnabled,
                blurRadius,
                blurColor,
                labelEnabled,
                label,
                labelAlpha,
                art,
                fontPath,
                customFont,
                scaledTextSize,
                className);

        // Copies the base sticker's transform, timing and selection state, which the constructor
        // does not take.
        clone.rotation = rotation;
        clone.stickerId = stickerId;
        clone.selected = selected;
        clone.visible = visible;
        clone.locked = locked;
        clone.flippedHorizontally = flippedHorizontally;
        clone.flippedVertically = flippedVertically;
        clone.scaleFactor = scaleFactor;
        clone.centerX = centerX;
        clone.centerY = centerY;
        clone.startTime = startTime;
        clone.endTime = endTime;
        clone.animationType = animationType;
        clone.animationLocked = animationLocked;
        clone.currentTime = currentTime;
        clone.layerOrder = layerOrder;
        return clone;
    }
    @Override
    public void applyScale(@NonNull Matrix matrix, float scale) {
        this.transformMatrix = new Matrix();
        this.transformMatrix.set(matrix);
        this.transformMatrix.postScale(scale, scale);
    }
    // Maps the drawable's centre: midpoint of the mapped (0, 0) and (drawableW, drawableH) points.
    public final void mapCorner(@NonNull PointF toCorner, @NonNull Matrix matrix, int drawableH, int drawableW) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // The point (0, 0) maps to the translation alone, so cx0 and cy0 are just the matrix's
        // translation.
        float cx0 = matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * 0 + matrixValues[Matrix.MTRANS_X];
        float cy0 = matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * 0 + matrixValues[Matrix.MTRANS_Y];
        float cx = matrixValues[Matrix.MSKEW_X] * drawableH + matrixValues[Matrix.MSCALE_X] * drawableW + matrixValues[Matrix.MTRANS_X];
        float cy = matrixValues[Matrix.MSCALE_Y] * drawableH + matrixValues[Matrix.MSKEW_Y] * drawableW + matrixValues[Matrix.MTRANS_Y];

        toCorner.set((cx + cx0) / 2, (cy + cy0) / 2);
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        drawWithMatrix(canvas, getMatrix());
    }
    public final void drawWithMatrix(@NonNull Canvas canvas, @NonNull Matrix matrix) {
        // Saved here because applyAnimation overwrites textAlpha and may lower labelAlpha.
        int baseAlpha = getOpacity();
        int baseLabelAlpha = labelAlpha;
        // Passes 60 as the frame count, so progress moves in steps of one sixtieth.
        applyAnimation(canvas, matrix, currentTime, 60, false);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // In label mode the frame is drawn at the origin, then the rendered text goes at the
        // label's text offset. The frame's alpha, set on mPaint, also applies to the text bitmap.
        if (labelEnabled && label != null) {
            if (label.getBitmap() != null) {
                mPaint.setAlpha(labelAlpha);
                canvas.drawBitmap(label.getBitmap(), 0, 0, mPaint);
            }
            Bitmap bit = renderBitmap(true);
            if (bit != null) {
                canvas.drawBitmap(bit, label.getLeft(), label.getTop(), mPaint);
                recycleBitmap(bit);
            }
        } else {
            // The drawable's bounds come from rebuildLayout, so it fills the sticker's current
            // size before the fill and text are drawn over it.
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            }
            if (!labelEnabled && fillEnabled) {
                drawFill(canvas);
            }
            Bitmap bit = renderBitmap(false);
            if (bit != null) {
                // renderBitmap makes a bitmap of layout size plus margins, while rebuildLayout
                // made the sticker half that size, so the text is drawn scaled by one half.
                canvas.drawBitmap(bit, null, new RectF(0f, 0f, getWidth(), getHeight()), mPaint);
            }
            recycleBitmap(bit);
        }
        // Balances the save made in applyAnimation, which also removes the animation transform.
        canvas.restore();
        setAlpha(baseAlpha);
        labelAlpha = baseLabelAlpha;
    }

    @Override
    public void drawTransformed(@NonNull Canvas canvas, Matrix matrix) {
        // Restored here; the restore inside drawWithMatrix balances only the save made by
        // applyAnimation, which also applies the matrix.
        canvas.save();
        drawWithMatrix(canvas, matrix);
        canvas.restore();
    }

    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }
    @Override
    public void drawFrame(Canvas canvas, long timeMillisecond, int animationFps, float scale) {
        if (startTime <= timeMillisecond && endTime >= timeMillisecond) {
            Matrix matrix = new Matrix(getMatrix());
            matrix.postScale(scale, scale);
            int baseAlpha = getOpacity();
            int baseLabelAlpha = labelAlpha;
            // Passes animationFps as the frame count and true so the animation runs even when it
            // is locked.
            applyAnimation(canvas, matrix, timeMillisecond, animationFps, true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setFilterBitmap(true);
            if (labelEnabled && label != null) {
                if (label.getBitmap() != null) {
                    mPaint.setAlpha(labelAlpha);
                    canvas.drawBitmap(label.getBitmap(), 0, 0, mPaint);
                }
                Bitmap bit = renderBitmap(true);
                if (bit != null) {
                    canvas.drawBitmap(bit, label.getLeft(), label.getTop(), mPaint);
                    recycleBitmap(bit);
                }
            } else {
                if (drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(canvas);
                }
                if (!labelEnabled && fillEnabled) {
                    drawFill(canvas);
                }
                Bitmap bit = renderBitmap(false);
                if (bit != null) {
                    Rect rect = new Rect(0, 0, getWidth(), getHeight());
                    RectF rectF = new RectF(rect);
                    canvas.drawBitmap(bit, null, rectF, mPaint);
                }
                recycleBitmap(bit);
            }
            canvas.restore();
            setAlpha(baseAlpha);
            labelAlpha = baseLabelAlpha;
        }
    }
    /**
     * Returns early, keeping the old layout, when the text is empty; label mode is sized by
     * fitLabelText instead.
     */
    public TextSticker rebuildLayout() {
        if (paint == null) return this;
        if (TextUtils.isEmpty(transformText(text))) {
            return this;
        }
        if (labelEnabled && label != null) {
            fitLabelText();
            return this;
        }
        int width = getWidth();
        int height = getHeight();
        int maxW;
        int layoutWidth;
        Rect textBounds = new Rect();
        // Measures and lays out at the base 45 sp whatever textSize holds; the bitmap size then
        // follows the text length.
        paint.setTextSize(spToPx(BASE_SIZE));
        paint.getTextBounds(transformText(text), 0, transformText(text).length(), textBounds);
        // Caps the single-line width at twice maxTextWidth, e.g. text 300 px wide with
        // maxTextWidth 490 keeps 300, while 1200 px is capped at 980.
        if (textBounds.width() < maxTextWidth * 2f) {
            maxW = textBounds.width();
        } else {
            maxW = (int) (maxTextWidth * 2f);
        }
        // Adds 100 px of slack, with a floor of 200: 300 becomes 400, and anything under 100, such
        // as 50, becomes 200.
        layoutWidth = (maxW >= 100) ? maxW + 100 : 100 + 100;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        layout = new StaticLayout(transformText(text), paint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, true);
        // Half of layout width plus two 45-pixel margins, e.g. a layout 400 wide gives (400 + 90)
        // / 2, which is 245.
        int w = (int) ((layout.getWidth() + (45f * 2f)) / 2f);
        int h = (int) ((layout.getHeight() + (45f * 2f)) / 2f);

        // Bitmap.createBitmap throws on a zero dimension, so the old bitmap is kept in that case.
        if (w == 0 || h == 0) return this;
        recycleBitmap(textBitmap);
        textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable = new BitmapDrawable(context.getResources(), textBitmap);
        bounds.set(0, 0, w, h);
        drawBounds.set(0, 0, w, h);
        // Centres the new size in the old one, e.g. an old width of 400 and a new one of 245 give
        // 77.5.
        positionX = (width - w) * 0.5F;
        positionY = (height - h) * 0.5F;
        return this;
    }
    // Shrinks the text until it fits the label's text area, ellipsizing the last visible line if it still overflows.
    public final void fitLabelText() {
        try {
            // Leaves a 45-pixel margin on each side, e.g. a text area 400 wide gives a layout
            // width of 310.
            int fitWidth = (int) (label.getTextWidth() - 45f * 2);
            int fitHeight = label.getTextHeight();
            recycleBitmap(textBitmap);
            textBitmap = Bitmap.createBitmap(label.getTextWidth(), label.getTextHeight(), Bitmap.Config.ARGB_8888);
            drawable = new BitmapDrawable(context.getResources(), textBitmap);
            bounds.set(0, 0, getWidth(), getHeight());
            drawBounds.set(0, 0, getWidth(), getHeight());
            String curText = text;
            String originText = transformText(curText);
            if (originText.length() <= 0 || fitHeight <= 0 || fitWidth <= 0) {
                return;
            }
            // Stops before the loop when textSize is zero or negative, after the bitmap has
            // already been resized.
            if (textSize <= 0f) return;
            float fitTextSize = textSize;
            int textHeight = measureTextHeight(originText, fitWidth, fitTextSize, alignment);
            // Steps down 2 px at a time without going below the minimum, e.g. 100, 98, and so on,
            // until the height fits or minTextSize is reached.
            while (textHeight > fitHeight && fitTextSize > minTextSize) {
                fitTextSize = Math.max(fitTextSize - 2f, minTextSize);
                textHeight = measureTextHeight(originText, fitWidth, fitTextSize, alignment);
            }
            // Even at the minimum size the text is too tall, so it is cut at the last line that
            // fits and ends with the ellipsis.
            if (fitTextSize == minTextSize && textHeight > fitHeight) {
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setTextSize(fitTextSize);
                applyTypeface(textPaint);
                StaticLayout layout = new StaticLayout(originText, textPaint, fitWidth, alignment,
                        lineSpacingMultiplier, lineSpacingExtra, false);
                if (layout.getLineCount() > 0) {
                    // getLineForVertical gives the line that contains fitHeight, and minus one
                    // gives the last line above it. If that is negative, the text is left uncut.
                    int lastLine = layout.getLineForVertical(fitHeight) - 1;
                    if (lastLine >= 0) {
                        int start = layout.getLineStart(lastLine);
                        int end = layout.getLineEnd(lastLine);
                        float lineWidth = layout.getLineWidth(lastLine);
                        float ellipseWidth = textPaint.measureText(ELLIPSIS);
                        // Drops one character at a time from the end of that line until the
                        // shorter line plus the ellipsis fits fitWidth.
                        while (fitWidth < lineWidth + ellipseWidth) {
                            --end;
                            lineWidth = textPaint.measureText(originText.subSequence(start, end).toString());
                        }
                        if (!TextUtils.isEmpty(curText)) {
                            // The cut is applied to the raw text and all caps is applied again
                            // when laying out below.
                            curText = curText.subSequence(0, end) + ELLIPSIS;
                        }
                    }
                }
            }
            // Shrinks the fitted size by a fifth, e.g. 50 px becomes 40 px, and uses that as the
            // final paint size and scaledTextSize.
            fitTextSize = fitTextSize * 0.8f;
            paint.setTextSize(fitTextSize);
            scaledTextSize = fitTextSize;
            layout = new StaticLayout(transformText(curText), paint, fitWidth, alignment,
                    lineSpacingMultiplier, lineSpacingExtra, true);
            // With a frame bitmap the sticker takes the frame's full size; otherwise it keeps the
            // text area size set at the top.
            if (label.getBitmap() != null) {
                recycleBitmap(textBitmap);
                textBitmap = Bitmap.createBitmap(label.getBitmap().getWidth(), label.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                drawable = new BitmapDrawable(context.getResources(), textBitmap);
                bounds.set(0, 0, label.getBitmap().getWidth(), label.getBitmap().getHeight());
                drawBounds.set(0, 0, label.getBitmap().getWidth(), label.getBitmap().getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A null gradient is ignored. The old pattern is recycled but kept, and drawFill then skips
     * it.
     */
    public void setFillGradient(@NonNull ColorItem gradient, int alpha) {
        if (gradient == null) return;
        recycleBitmap(fillPattern);
        fillGradient = gradient;
        fillEnabled = true;
    }
    public void setFillPattern(@NonNull Bitmap fillPattern, int alpha) {
        recycleBitmap(this.fillPattern);
        this.fillPattern = fillPattern;
        fillGradient = null;
        fillEnabled = true;
    }
    /**
     * fillPattern is recycled but not nulled; drawFill treats a recycled pattern as absent.
     */
    public void resetFill() {
        fillEnabled = false;
        recycleBitmap(fillPattern);
        fillAlpha = 255;
        fillGradient = null;
    }
    /**
     * Also disables blur, so callers that want blur after clearing the label must set it again, as
     * applyArt does.
     */
    public void clearLabel() {
        if (label != null) {
            recycleBitmap(label.getBitmap());
        }
        label = null;
        labelEnabled = false;
        blurEnabled = false;
    }
    /**
     * Argument order is extra spacing first, then multiplier, the reverse of StaticLayout's
     * constructor.
     */
    public void setLineSpacing(float add, float mult) {
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        rebuildLayout();
    }
    /**
     * Ends with setFont, whose rebuildLayout resizes the sticker without a label.
     */
    public void reset() {
        art = null;
        clearLabel();
        clearBorder();
        clearShadow();
        resetFill();
        setFont("", true);
    }
    @NonNull
    public TextSticker setTextSizeDp(@Dimension(unit = Dimension.SP) float textSizeDp) {
        TextPaint paint = this.paint;
        float spToPx = spToPx(textSizeDp);
        paint.setTextSize(spToPx);
        textSize = paint.getTextSize();
        return this;
    }
    public void clearBorder() {
        recycleBitmap(borderPattern);
        borderGradient = null;
        borderEnabled = false;
    }
    @NonNull
    public TextSticker setMinTextSize(float minimumTextSizeDp) {
        minTextSize = spToPx(minimumTextSizeDp);
        return this;
    }
    public void clearShadow() {
        recycleBitmap(shadowPattern);
        shadowGradient = null;
        shadowEnabled = false;
    }
    @NonNull
    public TextSticker setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        rebuildLayout();
        return this;
    }
    public void onTouchEvent(MotionEvent event) {
    }
    @Nullable
    public final Bitmap renderBitmap(boolean isAnimation) {
        if (paint == null || layout == null) return null;
        int width = (int) (layout.getWidth() + (45f * 2f));
        int height = (int) (layout.getHeight() + (45f * 2f));
        // With a label the margin is 10 px left and right and none vertically, e.g. a layout 300
        // by 120 gives 320 by 120.
        if (labelEnabled && label != null) {
            width = layout.getWidth() + 10 * 2;
            height = layout.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        if (!labelEnabled) {
            canvas.translate(45f, 45f);
        } else {
            canvas.translate(10f, 0f);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setShader(null);
        // Resets the shader and alpha left from the last render so each pass starts from a known
        // paint state.
        paint.setAlpha(textAlpha);
        // Passes run from back to front: blur, then shadow, then border, then text.
        if (blurEnabled && blurRadius > 1) {
            drawBlur(canvas);
        }
        if (shadowEnabled) {
            drawShadow(canvas, isAnimation, width, height);
        }
        if (borderEnabled && borderWidth > 0) {
            drawBorder(canvas, isAnimation, width, height);
        }
        drawText(canvas, width, height);
        // Without a label the margins already centre the text, so the bitmap is returned as is.
        if (!labelEnabled) return bitmap;
        if (bitmap != null) {
            int refWidth = label.getTextWidth();
            int refHeight = label.getTextHeight();
            // mDx holds the vertical offset and mDy the horizontal one, as passed to drawBitmap.
            // For example, a text area 400 wide with a bitmap 320 wide gives a horizontal offset
            // of 40, and offsets that would be negative are clamped to 0.
            float mDx = (refHeight - bitmap.getHeight()) / 2f;
            float mDy = (refWidth - bitmap.getWidth()) / 2f;
            if (mDx < 0) {
                mDx = 0;
            }
            if (mDy < 0) {
                mDy = 0;
            }
            Bitmap add = Bitmap.createBitmap(refWidth, refHeight, Bitmap.Config.ARGB_8888);
            Canvas addCanvas = new Canvas(add);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setFilterBitmap(true);
            addCanvas.drawBitmap(bitmap, mDy, mDx, mPaint);
            bitmap.recycle();
            return add;
        }
        return null;
    }
    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }
    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }
    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }
    public void setLabelAlpha(int labelAlpha) {
        this.labelAlpha = labelAlpha;
    }
    public int getFillAlpha() {
        return fillAlpha;
    }
    public ColorItem getFillGradient() {
        return fillGradient;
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
    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }
    public float getMinTextSize() {
        return minTextSize;
    }
    public Rect getBounds() {
        return bounds;
    }
    public int getLastTextSize() {
        return lastTextSize;
    }
    public ListTextArt getArt() {
        return art;
    }
    public int getBlurColor() {
        return blurColor;
    }
    public int getBlurRadius() {
        return blurRadius;
    }
    @NonNull
    public TextSticker setTypeface(@Nullable Typeface typeface) {
        if (typeface == null) {
            return this;
        }
        paint.setTypeface(typeface);
        return this;
    }
    public ColorItem getBorderGradient() {
        return borderGradient;
    }
    public int getBorderWidth() {
        return borderWidth;
    }
    public ColorItem getTextGradient() {
        return textGradient;
    }
    public float getLetterSpacing() {
        return letterSpacing;
    }
    public TextPaint getPaint() {
        return paint;
    }
    public ColorItem getShadowGradient() {
        return shadowGradient;
    }
    public int getShadowRadius() {
        return shadowRadius;
    }
    public int getShadowX() {
        return shadowX;
    }
    public int getShadowY() {
        return shadowY;
    }
    public int getTypefaceStyle() {
        return typefaceStyle;
    }
}
