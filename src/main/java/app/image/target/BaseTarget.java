/*
 * Skeletal Glide Target that keeps the Request Glide hands it in a public field and returns it
 * from getRequest, while load, clear and lifecycle callbacks do nothing. Subclasses still supply
 * sizing and resource delivery.
 */
package app.image.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

@Deprecated
public abstract class BaseTarget<Z> implements Target<Z> {
    /**
     * Null until setRequest runs; getRequest returns whatever was last set, null included.
     */
    public Request request;



    @Override
    public void setRequest(@Nullable Request request) {

        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Do nothing.
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }



    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
