/*
 * Listener receiving a loaded list of galleries plus a long timestamp.
 */
package app.callback;

import com.dallavan.vmaker21.model.GalleryModel;

import java.util.List;

public interface GalleryCallback {
    void onGalleryLoaded(List<GalleryModel> galleries, long timestamp);
}
