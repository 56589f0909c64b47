/*
 * Abstract gallery media item holding an id, a display name, a file path, a bucket name and a
 * creation time, with plain getters and setters. It can be written to a Parcel and rebuilt from
 * one, and each subclass supplies the Uri that points at the item.
 */
package com.dallavan.vmaker21.editphoto.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseGalleryMedia implements Parcelable
{
    public long id;
    public String name;
    public String path;
    public String bucketName;
    public long createdTime;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        // Write order is id, name, bucketName, path, createdTime. The Parcel constructor reads in
        // exactly this order, so changing one side alone would swap bucketName and path.
        parcel.writeString(name);
        parcel.writeString(bucketName);
        parcel.writeString(path);
        parcel.writeLong(createdTime);
    }

    public BaseGalleryMedia(long id, String name, String path, String bucketName, long createdTime) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.bucketName = bucketName;
        this.createdTime = createdTime;
    }

    /**
     * Reads back the fields writeToParcel wrote, in the same order.
     */
    public BaseGalleryMedia(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        bucketName = parcel.readString();
        path = parcel.readString();
        createdTime = parcel.readLong();
    }
    /**
     * Leaves every field at its default: 0 for id and createdTime, null for the strings.
     */
    public BaseGalleryMedia() {
    }
    public String getBucketName() {
        return bucketName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    public String getPath() {
        return path;
    }
    public abstract Uri getUri();

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
