/*
 * Parcelable description of a frame item: id, type, rank, VIP flag, thumbnail and download URLs,
 * and temporary and final storage paths, all public and mutable. Writing and reading the parcel
 * keep the same field order. copy builds a new object with every field, and an id of 0 marks the
 * default frame.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FrameModel extends BaseModel {
    public int id, rank;
    public String type;
    public String thumbUrl, downloadUrl;
    public boolean isVip = false;
    /**
     * Empty strings apply only to the no-arg constructor; the other constructors can store null
     * here.
     */
    public String storageTempPath = "", storagePath = "";

    public FrameModel(int id, String type, int rank, boolean isVip, String thumbUrl, String downloadUrl, String temp, String store) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.isVip = isVip;
        this.thumbUrl = thumbUrl;
        this.downloadUrl = downloadUrl;
        this.storageTempPath = temp;
        this.storagePath = store;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.type);
        parcel.writeInt(this.rank);
        parcel.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        parcel.writeString(this.thumbUrl);
        parcel.writeString(this.downloadUrl);
        parcel.writeString(this.storageTempPath);
        parcel.writeString(this.storagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FrameModel() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side misaligns
     * the rest.
     */
    public FrameModel(Parcel parcel) {
        this.id = parcel.readInt();
        this.type = parcel.readString();
        this.rank = parcel.readInt();
        this.isVip = parcel.readByte() != 0;
        this.thumbUrl = parcel.readString();
        this.downloadUrl = parcel.readString();
        this.storageTempPath = parcel.readString();
        this.storagePath = parcel.readString();
    }

    /**
     * Every field is either a primitive or a String, so the copy shares nothing mutable with the
     * original.
     */
    public FrameModel copy() {
        return new FrameModel(this.id, this.type, this.rank, this.isVip, this.thumbUrl, this.downloadUrl, this.storageTempPath, this.storagePath);
    }

    public static final Parcelable.Creator<FrameModel> CREATOR = new Parcelable.Creator<FrameModel>() {
        @Override
        public FrameModel createFromParcel(Parcel in) {
            return new FrameModel(in);
        }

        @Override
        public FrameModel[] newArray(int size) {
            return new FrameModel[size];
        }
    };

    public boolean isDefault() {
        // True only for id 0, e.g. a FrameModel built with the no-arg constructor.
        return this.id == 0;
    }
}
