/*
 * Carries one video entry for listing and selection: path, title, thumbnail URI, modified date,
 * duration, file size, a selected flag, a total count and an icon value. It can be built from
 * explicit values, from a VideoEntity record or from a Parcel, and writeToParcel and the Parcel
 * constructor share one field order. Fields a constructor leaves out keep their declared defaults:
 * null strings, false and zero.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.videodb.VideoEntity;

import java.io.File;

public class VideoModel extends BaseModel {
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
    public String path = null;
    public boolean selected = false;
    public int total = 0;
    public int icon = 0;
    public String title = null;
    public String artUri = null;
    public long date;
    public long duration = 0;
    public long size = 0;


    /**
     * Leaves date, total, icon and artUri at their defaults.
     */
    public VideoModel(String title, String path, long duration, long size) {
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.title = title;
    }

    /**
     * Size is read from the file on disk rather than the record, and File.length() returns 0 when
     * the path does not exist. duration goes through intValue before being stored in the long
     * field.
     */
    public VideoModel(VideoEntity videoEntity) {
        this.path = videoEntity.getPath();
        this.duration = videoEntity.getDuration().intValue();
        this.title = videoEntity.getName();
        this.artUri = videoEntity.getThumbnail();
        this.size = new File(videoEntity.getPath()).length();
        this.date = videoEntity.getDateModified();
    }

    /**
     * Reads in writeToParcel's order. It starts with the selected flag as a byte, where any
     * non-zero value means true.
     */
    public VideoModel(Parcel in) {
        this.selected = in.readByte() != (byte) 0;
        this.path = in.readString();
        this.total = in.readInt();
        this.icon = in.readInt();
        this.date = in.readLong();
        this.title = in.readString();
        this.artUri = in.readString();
        this.duration = in.readLong();
        this.size = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.path);
        dest.writeInt(this.total);
        dest.writeInt(this.icon);
        dest.writeLong(this.date);
        dest.writeString(this.title);
        dest.writeString(this.artUri);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
    }

    /**
     * Sets path, count, icon, date and title. duration, size and artUri keep their defaults, and
     * selected stays false.
     */
    public VideoModel(String path, int total, int icon, long date, String title) {
        this.path = path;
        this.total = total;
        this.icon = icon;
        this.date = date;
        this.title = title;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getArtUri() {
        return this.artUri;
    }

    public void setArtUri(String artUri) {
        this.artUri = artUri;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getSize() {
        return this.size;
    }

    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return this.duration;
    }
}
