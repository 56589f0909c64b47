/*
 * Contract for a media record with readable and writable id, path, title and duration, plus a
 * read-only type string and name.
 */
package app.media.model;

public interface MediaInfo {
    long getDuration();

    long getId();

    String getMediaType();

    String getPath();

    String getTitle();

    String name();

    void setDuration(long duration);

    void setId(long id);

    void setPath(String path);

    void setTitle(String title);
}
