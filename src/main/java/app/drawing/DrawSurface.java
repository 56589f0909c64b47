/*
 * Declares a drawing surface contract: a readiness check, its paint, its size, and the raw or
 * size-scaled path.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DrawSurface {
    boolean isReady();
    Paint getPaint();
    void setSize(int w, int h);
    @NonNull Path getScaledPath(int width, int height);
    @Nullable Path getPath();
}
