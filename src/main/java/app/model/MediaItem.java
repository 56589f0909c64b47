/*
 * Serves two roles through two constructors. One holds a single media file with title, path,
 * duration and size. The other holds a grouped entry with a song total, an icon resource id and a
 * date added. Fields the chosen constructor does not set keep their defaults: zero, or null for
 * the art Uri.
 */
package app.model;

import android.net.Uri;

public class MediaItem {
    public String path;
    public long duration;
    public long size;
    public String title;
    public int totalSongs=0;
    public int iconResId=0;
    public long dateAdded;
    /**
     * No setter exists for this field; it is written only through the public field.
     */
    public Uri artUri=null;

    public MediaItem(String title, String path, long duration, long size) {
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.title = title;
    }

    /**
     * albumName is stored in title, while duration and size stay 0 in this form.
     */
    public MediaItem(String path, int total, int icon, long date, String albumName) {
        this.path = path;
        this.totalSongs = total;
        this.iconResId = icon;
        this.dateAdded = date;
        this.title = albumName;
    }
    public Uri getArtUri() {
        return artUri;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDuration() {
        return duration;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSongs() {
        return totalSongs;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSongs(int totalSongs) {
        this.totalSongs = totalSongs;
    }


}
