/*
 * Holds one gallery media item: its path, folder, orientation, video flag, date, duration and id.
 * Items travel between components as a Parcelable and sort by date. The sort direction comes from
 * a stored preference that is read through the item's own context, so every item being sorted
 * needs a non-null context. Two items count as equal when either their ids or their paths match,
 * which is why hashCode returns a single constant.
 */
package com.dallavan.vmaker21.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import app.media2.PrefsHelper;

public class GalleryModel implements Parcelable, Comparable<GalleryModel> {
    public String path = "";
    public String folderName = "";
    public boolean hasContent = true, video = false;
    public String orientation = "";
    /**
     * date is the sort key for compareTo; id is one of the two keys equals matches on.
     */
    public long date, id;
    public long duration = 0;
    /**
     * error is kept only in memory: it is not parcelled and copy does not carry it.
     */
    public boolean error = false;
    /**
     * The context is used only by compareTo to read the sort preference, and it is never written
     * to the parcel.
     */
    public Context context;

    /**
     * Leaves path, folderName and orientation empty, id and duration 0, hasContent true and video
     * false.
     */
    public GalleryModel(Context applicationContext) {
        context = applicationContext;
        date = 0;
    }

    public GalleryModel(Context mContext, String path, String folderName, boolean hasContent, String orientation, boolean isVideoFile, long date, long duration, long galleryID) {
        this.path = path;
        this.folderName = folderName;
        this.hasContent = hasContent;
        this.orientation = orientation;
        this.video = isVideoFile;
        this.date = date;
        this.duration = duration;
        this.id = galleryID;
        this.context = mContext;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Context and error are not in the
     * parcel, so a rebuilt item has a null context and error false.
     */
    public GalleryModel(Parcel in) {
        path = in.readString();
        folderName = in.readString();
        hasContent = in.readByte() != 0;
        orientation = in.readString();
        video = in.readByte() != 0;
        date = in.readLong();
        id = in.readLong();
        duration = in.readLong();
    }

    public static final Creator<GalleryModel> CREATOR = new Creator<GalleryModel>() {
        @Override
        public GalleryModel createFromParcel(Parcel in) {
            return new GalleryModel(in);
        }

        @Override
        public GalleryModel[] newArray(int size) {
            return new GalleryModel[size];
        }
    };

    /**
     * Builds a new item through the full constructor, so it shares the same context reference and
     * starts with error false.
     */
    public GalleryModel copy() {
        return new GalleryModel(context, path, folderName, hasContent, orientation, video, date, duration, id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor, or the values will be read into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeString(folderName);
        parcel.writeByte((byte) (hasContent ? 1 : 0));
        parcel.writeString(orientation);
        parcel.writeByte((byte) (video ? 1 : 0));
        parcel.writeLong(date);
        parcel.writeLong(id);
        parcel.writeLong(duration);
    }

    public long getDate() {
        return this.date;
    }

    public long getDuration() {
        return duration;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public long getId() {
        return this.id;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isError() {
        return error;
    }

    public boolean hasContent() {
        return this.hasContent;
    }

    /**
     * Selection is looked up by path, so two items with the same path are selected together. A
     * null set means nothing is selected.
     */
    public boolean isSelected(Set<String> set) {
        if (set == null) {
            return false;
        }
        return set.contains(getPath());
    }

    public void setSelect(boolean select) {

    }

    public boolean isVideo() {
        return this.video;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public int compareTo(GalleryModel galleryModel) {
        int i;
        // sort setting: non-zero sorts by date ascending, zero by date descending
        if (PrefsHelper.getInt2(this.context, "com.dallavan.KEY_SORT_BY") != 0) {
            if (this.date > galleryModel.getDate()) {
                i = 1;
            } else {
                i = this.date == galleryModel.getDate() ? 0 : -1;
            }
        } else if (this.date < galleryModel.getDate()) {
            i = 1;
        } else {
            i = this.date == galleryModel.getDate() ? 0 : -1;
        }
        return i;
    }

    @Override
    public boolean equals(Object obj) {
        GalleryModel galleryModel = (GalleryModel) obj;
        // Matching on id alone makes all items built with the context-only constructor equal to
        // each other, since each has id 0. The cast assumes obj is a GalleryModel.
        return galleryModel.id == this.id || this.path.equals(galleryModel.getPath());
    }

    @Override
    public int hashCode() {
        // Items match by id or by path, so two equal items may share neither field; only a
        // constant hash stays consistent with equals.
        return 0;
    }
}
