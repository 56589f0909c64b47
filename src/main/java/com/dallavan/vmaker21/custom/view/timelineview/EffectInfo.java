/*
 * A timeline effect item: BaseInfo plus an effect code and an enabled flag. writeToParcel appends
 * these two after the base fields, and the Parcel constructor reads them back in the same order
 * after super. clone and copyFrom both go through copyInto.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectInfo extends BaseInfo {
    public static final Parcelable.Creator<EffectInfo> CREATOR = new Parcelable.Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel parcel) {
            return new EffectInfo(parcel);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };
    public int effectCode;
    public boolean enabled;

    /**
     * Layer id, start time, item id, effect code and enabled keep their default values of zero or
     * false.
     */
    public EffectInfo(String title, long duration, long inPoint) {
        this.title = title;
        this.duration = duration;
        this.inPoint = inPoint;
    }

    @Override
    public EffectInfo clone() {
        // super.clone is not used; a fresh instance is filled by copyInto, so its startTime and
        // itemId stay 0.
        EffectInfo effectInfo = new EffectInfo();
        copyInto(this, effectInfo);
        return effectInfo;
    }

    public final void copyInto(EffectInfo effectInfo, EffectInfo effectInfo2) {
        // A null on either side makes the call do nothing. startTime and itemId are not among the
        // copied fields.
        if (effectInfo != null && effectInfo2 != null) {
            effectInfo2.setDuration(effectInfo.getDuration());
            effectInfo2.setInPoint(effectInfo.getInPoint());
            effectInfo2.setOffset(effectInfo.getOffset());
            effectInfo2.setTitle(effectInfo.getTitle());
            effectInfo2.setLayerId(effectInfo.getLayerId());
            effectInfo2.setEffectCode(effectInfo.getEffectCode());
            effectInfo2.setEnabled(effectInfo.isEnabled());
        }
    }

    public void copyFrom(EffectInfo effectInfo) {
        copyInto(effectInfo, this);
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.effectCode);
        // Stored as byte 1 or 0; the constructor treats any non-zero byte as true.
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
    }

    public EffectInfo() {
    }

    public EffectInfo(Parcel parcel) {
        super(parcel);
        this.effectCode = parcel.readInt();
        this.enabled = parcel.readByte() != 0;
    }

    public int getEffectCode() {
        return this.effectCode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEffectCode(int effectCode) {
        this.effectCode = effectCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
