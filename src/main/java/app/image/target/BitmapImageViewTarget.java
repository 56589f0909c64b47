package app.image.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * A {@link ImageViewTarget} for {@link Bitmap}s that sets the {@link Bitmap} on
 * the wrapped view.
 */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {
    /**
     * Constructor for a BitmapImageViewTarget.
     *
     * @param view The view to wrap.
     */
    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Deprecated
    public BitmapImageViewTarget(ImageView view, boolean waitForLayout) {
        super(view, waitForLayout);
    }

    @Override
    public void setResource(Bitmap resource) {
        // Called with the loaded bitmap. view is the wrapped ImageView, and a null bitmap clears
        // the image.
        view.setImageBitmap(resource);
    }
}
