/*
 * Base media record that keeps id, path, title and duration in public fields behind the MediaInfo
 * accessors and leaves getMediaType and name to subclasses. The fields are public, so callers and
 * subclasses can bypass the setters. LocalMediaItem keeps its own title and int duration fields
 * alongside these.
 */
package app.media.model;

public abstract class MediaItem implements MediaInfo {
    /**
     * Returned by getMediaType in the subclasses; both AudioItem and LocalMediaItem return the
     * audio value.
     */
    public static final String PHOTO_TYPE = "content.PHOTO";
    public static final String VIDEO_TYPE = "content.VIDEO";
    public static final String AUDIO_TYPE = "content.AUDIO";
    public long duration;
    /**
     * Holds the value that getId and setId read and write; MediaInfo calls it the id.
     */
    public long mediaId;
    public String path;
    public String title;

    public long getDuration() {
        return this.duration;
    }

    public long getId() {
        return this.mediaId;
    }

    @Override // app.media.model.MediaInfo
    public String getPath() {
        return this.path;
    }

    @Override // app.media.model.MediaInfo
    public String getTitle() {
        return this.title;
    }

    @Override // app.media.model.MediaInfo
    public void setId(long id) {
        this.mediaId = id;
    }

    @Override // app.media.model.MediaInfo
    public void setPath(String path) {
        this.path = path;
    }

    @Override // app.media.model.MediaInfo
    public void setTitle(String title) {
        this.title = title;
    }

    @Override // app.media.model.MediaInfo
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override // app.media.model.MediaInfo
    public abstract String getMediaType();

    @Override // app.media.model.MediaInfo
    public abstract String name();
}
