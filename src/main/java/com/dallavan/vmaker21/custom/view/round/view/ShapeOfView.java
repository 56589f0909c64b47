/*
 * A frame layout that masks its children to a shape. The path comes from a clip helper (a
 * RoundClipHelper by default) or from a drawable set by XML attribute or setter. Layout changes
 * and setters mark the mask stale through invalidateClip. The next dispatchDraw draws the
 * children, rebuilds the path, outline and optional mask bitmap in updateClip, then draws the mask
 * over them with a Porter-Duff mode chosen by API level. With elevation, the outline provider
 * gives the helper's path for the shadow.
 */
package com.dallavan.vmaker21.custom.view.round.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import app.drawing.DrawSurface;

import com.bstech.slideshow.videomaker.R;

import androidx.core.view.ViewCompat;

public class ShapeOfView extends FrameLayout {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    /**
     * DST_OUT erases destination pixels wherever the source is drawn; it is used on API 28 and
     * above with outlinePath, which covers the area outside the shape.
     */
    public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public @Nullable
    Drawable drawable = null;

    /**
     * setClipPathCreator casts this field to RoundClipHelper, so assigning another DrawSurface
     * type makes that call throw.
     */
    public DrawSurface clipper = new RoundClipHelper();

    /**
     * Starts true so the first dispatchDraw builds the clip at the canvas size.
     */
    public boolean needsRebuild = true;
    /**
     * Mask image used when needsBitmapClip is true; it is replaced and the old one recycled on
     * each rebuild.
     */
    public Bitmap offscreenBitmap;
    public final Path outlinePath = new Path();

    public ShapeOfView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ShapeOfView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShapeOfView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public static DrawSurface getClipper(ShapeOfView shapeOfView) {
        return shapeOfView.clipper;
    }

    public final void updateClip(int w, int h) {
        outlinePath.reset();
        // Starts as the whole view rectangle; on API 28+ the shape is subtracted below, leaving
        // only the part outside it.
        outlinePath.addRect(0, 0, getWidth() * 1.F, getHeight() * 1.F, Path.Direction.CW);
        // Zero or negative sizes skip the rebuild but still post an invalidate.
        if (clipper != null && w > 0 && h > 0) {
            clipper.setSize(w, h);

            clipPath.reset();
            clipPath.set(clipper.getScaledPath(w, h));

            if (needsBitmapClip()) {
                if (offscreenBitmap != null) {
                    offscreenBitmap.recycle();
                }
                // The mask bitmap is the same size as the canvas and holds either the drawable
                // scaled to fill it or the clip path filled with the helper's paint.
                offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(offscreenBitmap);
                if (drawable != null) {
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(canvas);
                } else {
                    canvas.drawPath(clipPath, clipper.getPaint());
                }
            }
            // On API 28+ the area outside the clip path is drawn with DST_OUT.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                outlinePath.op(clipPath, Path.Op.DIFFERENCE);
            }
            if (ViewCompat.getElevation(this) > 0) {
                try {
                    // Setting the provider again makes the framework ask for a new outline now
                    // that the path has changed.
                    setOutlineProvider(getOutlineProvider());
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        postInvalidate();
    }

    public final void init(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);
        setDrawingCacheEnabled(true);
        setWillNotDraw(false);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        // Up to API 27 the shape itself is drawn with DST_IN to keep only the pixels inside it;
        // above that, the outside area is erased with DST_OUT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            setLayerType(LAYER_TYPE_SOFTWARE, paint);
        } else {
            paint.setXfermode(xfermode);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeOfView);
            // Index 0 of the styleable array is the drawable reference; -1 means no resource, and
            // then no drawable is set.
            if (typedArray.hasValue(0)) {
                int drawableId = typedArray.getResourceId(0, -1);
                if (-1 != drawableId) {
                    setDrawable(drawableId);
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * True in the layout editor, when the helper reports it is ready, or when a drawable is set;
     * then the bitmap mask is used instead of a path.
     */
    public final boolean needsBitmapClip() {
        return isInEditMode() || (clipper != null && clipper.isReady()) || drawable != null;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the mask drawn after them cuts their pixels.
        super.dispatchDraw(canvas);
        if (needsRebuild) {
            updateClip(canvas.getWidth(), canvas.getHeight());
            needsRebuild = false;
        }
        if (needsBitmapClip()) {
            // DST_IN keeps destination pixels only where the mask bitmap is opaque. The mode is
            // set on the shared paint, so it stays in place for later draws.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(clipPath, paint);
        } else {
            canvas.drawPath(outlinePath, paint);
        }
        // Up to API 27 the view switches to a hardware layer after each draw, having started with
        // a software layer in init.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void invalidateClip() {
        needsRebuild = true;
        postInvalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only a change in size or position marks the clip stale; a plain re-layout keeps the
        // current mask.
        if (changed) {
            invalidateClip();
        }
    }

    public void setClipPathCreator(RoundClipHelper.ClipPathProvider provider) {
        ((RoundClipHelper) clipper).setClipProvider(provider);
        invalidateClip();
    }

    public float dpToPx(float dp) {
        // Example: with density 2.0, 8 dp becomes 16 px; pxToDp reverses this.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public float pxToDp(float px) {
        return px / getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    @TargetApi(21)
    public ViewOutlineProvider getOutlineProvider() {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Skipped in the layout editor; with no path, the outline is left empty.
                if (ShapeOfView.getClipper(ShapeOfView.this) != null && !isInEditMode()) {
                    Path path = clipper.getPath();
                    if (path != null) {
                        try {
                            // setConvexPath throws for a path that is not convex on older API
                            // levels; the catch leaves the outline unset rather than crashing.
                            outline.setConvexPath(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Marks the mask stale so the next draw builds a new mask bitmap from this drawable.
        invalidateClip();
    }

    public void setDrawable(int resId) {
        setDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * These overrides do nothing, so backgrounds from code or XML are ignored and only children
     * and the mask are drawn.
     */
    @Override
    public void setBackgroundResource(int resource) {
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }
}
