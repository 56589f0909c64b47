package services.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzs;

import parcels.ParcelFieldReader;

public final class TokenParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int length = ParcelFieldReader.readHeader(parcel);
        String str = null;
        IBinder iBinder = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        while (parcel.dataPosition() < length) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case '\u0001':
                    str = ParcelFieldReader.readString(parcel, readInt);
                    break;
                case 2:
                    iBinder = ParcelFieldReader.readBinder(parcel, readInt);
                    break;
                case 3:
                    firstFlag = ParcelFieldReader.readBoolean(parcel, readInt);
                    break;
                case 4:
                    secondFlag = ParcelFieldReader.readBoolean(parcel, readInt);
                    break;
                default:
                    ParcelFieldReader.skipField(parcel, readInt);
                    break;
            }
        }
        ParcelFieldReader.checkEnd(parcel, length);
        return new zzs(str, iBinder, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzs[size];
    }
}
