/*
 * Keeps a clip path and a black anti-aliased fill paint for a DrawSurface, and rebuilds the path
 * from a pluggable ClipPathProvider each time setSize is called. isReady is true only while a
 * provider is set and reports itself enabled. getPath and getScaledPath both hand back the one
 * stored path, whatever size is asked for.
 */
package com.dallavan.vmaker21.custom.view.round.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.Nullable;
import app.drawing.DrawSurface;

public class RoundClipHelper implements DrawSurface {
    public final Path clipPath = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ClipPathProvider clipProvider = null;

    public RoundClipHelper() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
    }

    @Override
    public void setSize(int width, int height) {
        // Reset first so that a missing provider, or one that returns null, leaves an empty path
        // instead of the shape from the previous size.
        clipPath.reset();
        final Path path = this.createClipPath(width, height);
        if (path != null) {
            clipPath.set(path);
        }
    }

    @Nullable
    public final Path createClipPath(int width, int height) {
        if (this.clipProvider != null) {
            return this.clipProvider.createPath(width, height);
        } else {
            return null;
        }
    }

    @Override
    public boolean isReady() {
        return this.clipProvider != null && this.clipProvider.isEnabled();
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public Path getScaledPath(int width, int height) {
        // Width and height are ignored: the result is the path built by the most recent setSize
        // call.
        return clipPath;
    }

    @Override
    @Nullable
    public Path getPath() {
        return clipPath;
    }

    public void setClipProvider(ClipPathProvider clipProvider) {
        this.clipProvider = clipProvider;
    }

    public interface ClipPathProvider {
        boolean isEnabled();

        Path createPath(int width, int height);
    }
}
