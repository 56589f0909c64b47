/*
 * Media item whose type is the audio constant and whose name() returns its simple class name.
 */
package app.media.model;

public class AudioItem extends MediaItem {
    public String name() {
        return AudioItem.class.getSimpleName();
    }

    public String getMediaType() {
        return AUDIO_TYPE;
    }
}
