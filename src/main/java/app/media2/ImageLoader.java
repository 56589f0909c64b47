/*
 * Wraps Glide requests that load a URL into an ImageView, each with an error drawable and one of
 * two shared option sets. cachedOptions keeps the fetched source data in Glide's disk cache, while
 * uncachedOptions skips the disk cache. The drawable loaders differ only in whether they set a
 * fixed target size and a center crop. The bitmap loaders add a RequestListener and an optional
 * three-second timeout, and the convenience methods at the end call them with fixed flags.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader{
    public static final int DEFAULT_WIDTH = 300;
    public static final int DEFAULT_HEIGHT = 300;
    /**
     * DiskCacheStrategy.DATA stores the original downloaded data rather than the resized result,
     * so later loads at other sizes can reuse it.
     */
    public static final RequestOptions cachedOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA);
    /**
     * DiskCacheStrategy.NONE writes nothing to disk, so every load with these options fetches
     * again or uses the memory cache.
     */
    public static final RequestOptions uncachedOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Decodes at the view's own size and center-crops to fill it; imgError is shown if the load
     * fails.
     */
    public static void loadImage(Context context, int imgError, String imgURL, ImageView imgImage) {
        Glide.with(context)
                .asDrawable()
                .error(imgError)
                .load(imgURL)
                .centerCrop()
                .apply(cachedOptions)
                .into(imgImage);
    }

    /**
     * override fixes the decoded size to width by height instead of the view's measured size.
     */
    public static void loadImageWithSize(Context context, int imgError, String imgURL, int width, int height, ImageView imgImage) {
        Glide.with(context)
                .asDrawable()
                .error(imgError)
                .load(imgURL)
                .override(width, height)
                .centerCrop()
                .apply(cachedOptions)
                .into(imgImage);
    }

    /**
     * Same as loadImageWithSize except that the centerCrop() step is left out.
     */
    public static void loadImageWithSizeNoFade(Context context, int imgError, String imgURL, int width, int height, ImageView imgImage) {
        Glide.with(context)
                .asDrawable()
                .error(imgError)
                .load(imgURL)
                .override(width, height)
                .apply(cachedOptions)
                .into(imgImage);
    }

    /**
     * Has no error drawable, so a failed load leaves whatever placeholder state Glide applies.
     */
    public static void loadThumbnail(Context context, String urlThumbnail, ImageView imgImage) {
        Glide.with(context)
                .asDrawable()
                .load(urlThumbnail)
                .apply(cachedOptions)
                .into(imgImage);
    }

    /**
     * Requests a Bitmap so that requestListener receives the decoded bitmap. width and height are
     * used only when isCustomSize is true, and isCached chooses between the two disk cache option
     * sets.
     */
    public static void loadImageWithListener(Context context, int imgError, String string, int width, int height, RequestListener<Bitmap> requestListener, ImageView imgImage, boolean isCached, boolean isCustomSize) {
        if (isCustomSize) {
            Glide.with(context)
                    .asBitmap()
                    .override(width, height)
                    .error(imgError)
                    .listener(requestListener)
                    .load(string)
                    .apply(isCached ? cachedOptions : uncachedOptions)
                    .into(imgImage);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .error(imgError)
                    .listener(requestListener)
                    .load(string)
                    .apply(isCached ? cachedOptions : uncachedOptions)
                    .into(imgImage);
        }
    }

    /**
     * Same as loadImageWithListener, with RequestOptions.timeoutOf(3000) added as the last apply step.
     */
    public static void loadImageWithListenerTimeout(Context context, int imgError, String string, int width, int height, RequestListener<Bitmap> requestListener, ImageView imgImage, boolean isCached, boolean isCustomSize) {
        if (isCustomSize) {
            Glide.with(context)
                    .asBitmap()
                    .override(width, height)
                    .error(imgError)
                    .listener(requestListener)
                    .load(string)
                    .apply(isCached ? cachedOptions : uncachedOptions)
                    .apply(RequestOptions.timeoutOf(3000))
                    .into(imgImage);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .error(imgError)
                    .listener(requestListener)
                    .load(string)
                    .apply(isCached ? cachedOptions : uncachedOptions)
                    .apply(RequestOptions.timeoutOf(3000))
                    .into(imgImage);
        }

    }

    /**
     * Always uses the cached options without a custom size, so the width and height arguments have
     * no effect.
     */
    public static void loadCachedImageWithTimeout(Context context, int imgError, String string, int width, int height, RequestListener<Bitmap> requestListener, ImageView imgImage) {
        loadImageWithListenerTimeout(context,
                imgError,
                string,
                width,
                height,
                requestListener,
                imgImage,
                true,
                false);
    }

    /**
     * Passes isCached true and isCustomSize false, which ignores width and height.
     */
    public static void loadCachedImageWithListener(Context context, int imgError, String string, int width, int height, RequestListener<Bitmap> requestListener, ImageView imgImage) {
            loadImageWithListener(context,
                    imgError,
                    string,
                    width,
                    height,
                    requestListener,
                    imgImage,
                    true,
                    false);
    }

    /**
     * Skips the disk cache and ignores width and height because isCustomSize is false.
     */
    public static void loadUncachedImageWithListener(Context context, int imgError, String string, int width, int height, RequestListener<Bitmap> requestListener, ImageView imgImage) {
        loadImageWithListener(context, imgError, string, width, height, requestListener, imgImage, false, false);
    }
}
