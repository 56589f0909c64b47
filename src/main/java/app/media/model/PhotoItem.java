/*
 * Media item whose type is the photo constant and whose name() returns its simple class name.
 */
package app.media.model;

public class PhotoItem extends MediaItem {
    public String name() {
        return PhotoItem.class.getSimpleName();
    }

    public String getMediaType() {
        return PHOTO_TYPE;
    }
}
