/*
 * Holds one text sticker item: a path, an animation number and an enabled flag added to BaseInfo's
 * title, duration, inPoint, offset and layer id. Parcel support appends path, enabled and
 * animation after BaseInfo's part, and the CREATOR rebuilds instances through the Parcel
 * constructor. clone and copyFrom both go through copyFields.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.os.Parcel;
import android.os.Parcelable;

public class TextStickerInfo extends BaseInfo {
    /**
     * The Parcelable machinery finds this field by name. newArray returns an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<TextStickerInfo> CREATOR = new Parcelable.Creator<TextStickerInfo>() {
        @Override
        public TextStickerInfo createFromParcel(Parcel parcel) {
            return new TextStickerInfo(parcel);
        }

        @Override
        public TextStickerInfo[] newArray(int size) {
            return new TextStickerInfo[size];
        }
    };
    public String path;
    public int animation = 0;
    public boolean enabled = false;

    /**
     * path is not set here, so it stays null until setPath is called. offset, animation and
     * enabled keep 0, 0 and false.
     */
    public TextStickerInfo(String title, long duration, long inPoint) {
        this.title = title;
        this.duration = duration;
        this.inPoint = inPoint;
    }

    public TextStickerInfo() {
    }

    /**
     * Reads after BaseInfo's part in the fixed order path, enabled, animation. A byte of 0 means
     * false and any other value means true.
     */
    public TextStickerInfo(Parcel parcel) {
        super(parcel);
        this.path = parcel.readString();
        this.enabled = parcel.readByte() != 0;
        this.animation = parcel.readInt();
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A null argument leaves this object unchanged.
     */
    public void copyFrom(TextStickerInfo textStickerInfo) {
        copyFields(textStickerInfo, this);
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public long getInPoint() {
        return this.inPoint;
    }

    public int getAnimation() {
        return this.animation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    /**
     * Starts from the no-arg constructor, so anything copyFields does not set keeps its
     * initializer default.
     */
    @Override
    public TextStickerInfo clone() {
        TextStickerInfo textStickerInfo = new TextStickerInfo();
        copyFields(this, textStickerInfo);
        return textStickerInfo;
    }

    /**
     * Copies timing, title, layer id, enabled and animation through the setters. Returns without
     * doing anything if either argument is null.
     */
    public final void copyFields(TextStickerInfo source, TextStickerInfo target) {
        if (source == null || target == null) {
            return;
        }
        target.setDuration(source.getDuration());
        target.setInPoint(source.getInPoint());
        target.setOffset(source.getOffset());
        target.setTitle(source.getTitle());
        target.setLayerId(source.getLayerId());
        target.setEnabled(source.isEnabled());
        target.setAnimation(source.getAnimation());
    }

    /**
     * The order here must match the Parcel constructor, or later reads receive the wrong values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.path);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.animation);
    }
}
