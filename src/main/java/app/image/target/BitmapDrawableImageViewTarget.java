package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ThumbnailImageViewTarget;

/**
 * A {@link ConvertingImageViewTarget} that wraps {@link Bitmap}s in {@link BitmapDrawable}s.
 */
public class BitmapDrawableImageViewTarget extends ThumbnailImageViewTarget<Bitmap> {
    /**
     * Constructor for a BitmapDrawableImageViewTarget.
     *
     * @param view The view to wrap.
     */
    public BitmapDrawableImageViewTarget(ImageView view) {
        super(view);
    }

    @Deprecated
    public BitmapDrawableImageViewTarget(ImageView view, boolean waitForLayout) {
        super(view, waitForLayout);
    }

    @Override
    public Drawable getDrawable(Bitmap resource) {
        // Builds a new drawable on every call, using the view's Resources so the bitmap is scaled
        // for that screen's density instead of the default density.
        return new BitmapDrawable(view.getResources(), resource);
    }
}
