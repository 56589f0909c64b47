/*
 * Holds one sticker item: an image path, an animation number and an enabled flag on top of
 * BaseInfo's title, duration, inPoint, offset and layer id. The Parcel constructor and
 * writeToParcel extend BaseInfo's parcel format with three trailing values: path, enabled and
 * animation. clone and copyFrom both go through copyFields, which copies through setters, so
 * setPath logs once per copy.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class StickerInfo extends BaseInfo implements Parcelable {
    public static final Parcelable.Creator<StickerInfo> CREATOR = new Parcelable.Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel parcel) {
            return new StickerInfo(parcel);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
    /**
     * A final instance field, so each object carries its own copy of the log tag.
     */
    public final String logTag = "StickerInfo";
    public String path;
    public int animation = 0;
    public boolean enabled;

    /**
     * Leaves offset, animation and enabled at their defaults of 0, 0 and false.
     */
    public StickerInfo(String title, long duration, long inPoint, String path) {
        this.title = title;
        this.duration = duration;
        this.inPoint = inPoint;
        this.path = path;
    }

    public StickerInfo() {
    }

    /**
     * After BaseInfo's part, it reads path, then enabled as a byte, then animation as an int. This
     * must stay in step with writeToParcel.
     */
    public StickerInfo(Parcel parcel) {
        super(parcel);
        this.path = parcel.readString();
        this.enabled = parcel.readByte() != 0;
        this.animation = parcel.readInt();
    }

    /**
     * Logs at debug level on each call, including the calls that copyFields makes during clone and
     * copyFrom.
     */
    public void setPath(String path) {
        Log.d(logTag, "setPath " + path);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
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

    public void copyFrom(StickerInfo stickerInfo) {
        copyFields(stickerInfo, this);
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

    @Override
    public StickerInfo clone() {
        StickerInfo stickerInfo = new StickerInfo();
        copyFields(this, stickerInfo);
        return stickerInfo;
    }

    /**
     * Copies path, timing, title, layer id, enabled and animation by value. The path string is
     * shared by reference. A null on either side makes the call a no-op.
     */
    public final void copyFields(StickerInfo source, StickerInfo target) {
        if (source == null || target == null) {
            return;
        }
        target.setPath(source.getPath());
        target.setDuration(source.getDuration());
        target.setInPoint(source.getInPoint());
        target.setOffset(source.getOffset());
        target.setTitle(source.getTitle());
        target.setLayerId(source.getLayerId());
        target.setEnabled(source.isEnabled());
        target.setAnimation(source.getAnimation());
    }

    /**
     * super writes BaseInfo's part first, so the three trailing values land exactly where the
     * Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.path);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.animation);
    }
}
