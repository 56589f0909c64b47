package services.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzq;

import parcels.ParcelFieldReader;

public final class QuotaParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int length = ParcelFieldReader.readHeader(parcel);
        boolean flag = false;
        int fourthValue = 0;
        String str = null;
        int thirdValue = 0;
        while (parcel.dataPosition() < length) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case '\u0001':
                    flag = ParcelFieldReader.readBoolean(parcel, readInt);
                    break;
                case 2:
                    str = ParcelFieldReader.readString(parcel, readInt);
                    break;
                case 3:
                    thirdValue = ParcelFieldReader.readInt(parcel, readInt);
                    break;
                case 4:
                    fourthValue = ParcelFieldReader.readInt(parcel, readInt);
                    break;
                default:
                    ParcelFieldReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelFieldReader.checkEnd(parcel, length);
        return new zzq(flag, str, thirdValue, fourthValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzq[size];
    }
}
