/*
 * Media item whose type is the video constant and whose name() returns its simple class name.
 */
package app.media.model;

public class VideoItem extends MediaItem {
    public String name() {
        return VideoItem.class.getSimpleName();
    }

    public String getMediaType() {
        return VIDEO_TYPE;
    }
}
