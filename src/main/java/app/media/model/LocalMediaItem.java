/*
 * Local audio record that adds a content Uri, bucket id, int millisecond duration, orientation,
 * position and its own title field to the base media item, plus a copy method and mm:ss duration
 * text. Its constructors each fill a different subset of these fields and leave the rest at
 * defaults of 0 or null. getTitle and setTitle use title2 rather than the inherited title. The int
 * duration lives in durationMs, beside the inherited long duration.
 */
package app.media.model;

import android.net.Uri;

import java.util.Locale;

public class LocalMediaItem extends MediaItem {
    public int bucketId;
    public int durationMs = 0;
    /**
     * Computed for each instance; name() returns it, giving "LocalMediaItem".
     */
    public final String simpleName = LocalMediaItem.class.getSimpleName();
    public int orientation = 0;
    public int position = 0;
    public String title2;
    public Uri uri;

    /**
     * Shows minutes and seconds only, since the modulo by 3600 drops whole hours. For 3725000 ms
     * it gets 3725 s, minutes (3725 % 3600) / 60 = 2 and seconds 5, so the result is "02:05".
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", Long.valueOf((seconds % 3600) / 60), Long.valueOf(seconds % 60));
    }

    public LocalMediaItem(int orientation, int position, Uri uri, long id, String path, int bucketId, int durationMs, String title) {
        this.orientation = orientation;
        this.position = position;
        this.uri = uri;
        this.mediaId = id;
        this.path = path;
        this.bucketId = bucketId;
        this.durationMs = durationMs;
        this.title2 = title;
    }

    /**
     * title2 starts as an empty string here, so getTitle does not return null; the other
     * constructors take it from their argument.
     */
    public LocalMediaItem() {
        this.title2 = "";
    }

    /**
     * Carries the subclass fields plus mediaId and path through the full constructor. The
     * inherited title and duration are not copied, and the copy shares the same Uri reference.
     */
    public LocalMediaItem copy() {
        return new LocalMediaItem(this.orientation, this.position, this.uri, this.mediaId, this.path, this.bucketId, this.durationMs, this.title2);
    }

    /**
     * Leaves uri null and bucketId, durationMs, orientation and position at 0.
     */
    public LocalMediaItem(long id, String path, String title) {
        this.mediaId = id;
        this.path = path;
        this.title2 = title;
    }

    public LocalMediaItem(int bucketId, String title, String path, int durationMs, int position) {
        this.bucketId = bucketId;
        this.path = path;
        this.durationMs = durationMs;
        this.title2 = title;
        this.position = position;
    }

    public LocalMediaItem(int bucketId, String title, int durationMs) {
        this.bucketId = bucketId;
        this.title2 = title;
        this.durationMs = durationMs;
    }

    @Override // app.media.model.MediaItem
    public String getMediaType() {
        return AUDIO_TYPE;
    }

    @Override // app.media.model.MediaItem
    public String getPath() {
        return this.path;
    }

    @Override // app.media.model.MediaItem
    public void setPath(String path) {
        this.path = path;
    }

    @Override // app.media.model.MediaItem
    public void setTitle(String title) {
        this.title2 = title;
    }

    @Override // app.media.model.MediaItem
    public String getTitle() {
        return this.title2;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int getDurationMs() {
        return this.durationMs;
    }

    public String getDurationText() {
        // Widens the int milliseconds to long for formatDuration, so 65000 gives "01:05".
        return formatDuration((long) this.durationMs);
    }

    public int getPosition() {
        return this.position;
    }

    public int getBucketId() {
        return this.bucketId;
    }

    public String name() {
        return this.simpleName;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * An int overload, not MediaInfo's setDuration(long): it sets durationMs, while getDuration()
     * still returns the inherited duration field.
     */
    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
