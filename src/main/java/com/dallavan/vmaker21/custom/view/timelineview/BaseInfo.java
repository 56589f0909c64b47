/*
 * Holds one timeline item's data (start time, duration, in point, offset, layer id, item id,
 * title), can send it through a Parcel, and offers static helpers that reorder lists by layer or
 * start time and swap two items' layers. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. Subclasses append their own fields after calling super, so any
 * field added here must be written and read at the same position in both methods.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BaseInfo implements Parcelable {
    /**
     * This creator always rebuilds a plain BaseInfo, so a subclass needs its own creator to
     * restore its extra fields.
     */
    public static final Parcelable.Creator<BaseInfo> CREATOR = new Parcelable.Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel parcel) {
            return new BaseInfo(parcel);
        }

        @Override
        public BaseInfo[] newArray(int i) {
            return new BaseInfo[i];
        }
    };
    public long duration = 0;
    public long inPoint = 0;
    public long layerId;
    public long itemId;
    public long offset = 0;
    public long startTime;
    public String title = "";

    public BaseInfo() {
    }

    /**
     * Both arguments must be non-null. Only the layer ids are exchanged; every other field stays
     * with its item.
     */
    public static void swapLayerIds(BaseInfo baseInfo, BaseInfo baseInfo2) {
        long layerId = baseInfo.getLayerId();
        baseInfo.setLayerId(baseInfo2.getLayerId());
        baseInfo2.setLayerId(layerId);
    }

    public static void sortByLayerId(List<BaseInfo> list) {
        // A null list is skipped here. The two start-time sorts below pass the list straight to
        // Collections.sort with no such check.
        if (list != null) {
            Collections.sort(list, new Comparator<BaseInfo>() {
                @Override
                public int compare(BaseInfo baseInfo, BaseInfo baseInfo2) {
                    // Sorts layer ids in ascending numeric order, for example 3, 1, 2 become 1, 2,
                    // 3. Collections.sort is stable, so items with equal ids keep their relative
                    // order.
                    return new Long(baseInfo.getLayerId()).compareTo(new Long(baseInfo2.getLayerId()));
                }
            });
        }
    }

    public static void sortByStartTimeDesc(List<BaseInfo> list) {
        Collections.sort(list, new Comparator<BaseInfo>() {
            @Override
            public int compare(BaseInfo baseInfo, BaseInfo baseInfo2) {
                // The arguments are reversed compared with sortByStartTime, so the latest start
                // comes first. Wrapping the longs in Date gives the same order as comparing the
                // numbers directly.
                return new Date(baseInfo2.getStartTime()).compareTo(new Date(baseInfo.getStartTime()));
            }
        });
    }

    public static void sortByStartTime(List<BaseInfo> list) {
        Collections.sort(list, new Comparator<BaseInfo>() {
            @Override
            public int compare(BaseInfo baseInfo, BaseInfo baseInfo2) {
                return new Date(baseInfo.getStartTime()).compareTo(new Date(baseInfo2.getStartTime()));
            }
        });
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getDuration() {
        return this.duration;
    }


    public long getItemId() {
        return itemId;
    }

    public long getInPoint() {
        return this.inPoint;
    }


    public long getLayerId() {
        return layerId;
    }

    public long getOffset() {
        return this.offset;
    }

    public String getTitle() {
        return this.title;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public void setLayerId(long layerId) {
        this.layerId = layerId;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.layerId);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.inPoint);
        parcel.writeLong(this.offset);
        // A null title is written as null and comes back as null from readString.
        parcel.writeString(this.title);
        parcel.writeLong(this.itemId);
    }

    /**
     * Each read must match the write at the same position in writeToParcel; reordering either
     * method shifts every later field.
     */
    public BaseInfo(Parcel parcel) {
        this.startTime = parcel.readLong();
        this.layerId = parcel.readLong();
        this.duration = parcel.readLong();
        this.inPoint = parcel.readLong();
        this.offset = parcel.readLong();
        this.title = parcel.readString();
        this.itemId = parcel.readLong();
    }
}
