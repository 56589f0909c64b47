/*
 * Rebuilds a zzac conditional user property from a Parcel laid out in SafeParcel form. The object
 * header yields the offset where its data ends. The loop then reads one field header at a time,
 * dispatches on its field id, and fills the matching local. Fields that are never seen keep their
 * defaults. The locals are finally passed to the zzac constructor, in an order that differs from
 * the field ids.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzlc;

public final class ConditionalUserPropertyCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        Parcel parcel = source;
        // Returns the end offset of this object's data; the loop below reads fields until the
        // parcel position reaches it.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        zzaw firstEvent = null;
        zzaw secondEvent = null;
        zzaw thirdEvent = null;
        zzlc userProperty = null;
        // Fields absent from the parcel stay null, false or 0 from these initial values.
        boolean flag = false;
        long firstNumber = 0;
        long secondNumber = 0;
        long thirdNumber = 0;
        while (source.dataPosition() < validateObjectHeader) {
            int readHeader = parcel.readInt();
            // The char cast keeps the low 16 bits, which hold the field id; for example, header
            // 0x00080005 selects case 5, the first long.
            switch ((char) readHeader) {
                case 2:
                    firstText = SafeParcelReader.createString(parcel, readHeader);
                    continue;
                case 3:
                    secondText = SafeParcelReader.createString(parcel, readHeader);
                    continue;
                case 4:
                    userProperty = SafeParcelReader.createParcelable(parcel, readHeader, zzlc.CREATOR);
                    continue;
                case 5:
                    firstNumber = SafeParcelReader.readLong(parcel, readHeader);
                    continue;
                case 6:
                    flag = SafeParcelReader.readBoolean(parcel, readHeader);
                    continue;
                case 7:
                    thirdText = SafeParcelReader.createString(parcel, readHeader);
                    continue;
                case 8:
                    firstEvent = SafeParcelReader.createParcelable(parcel, readHeader, zzaw.CREATOR);
                    continue;
                case 9:
                    secondNumber = SafeParcelReader.readLong(parcel, readHeader);
                    continue;
                case 10:
                    secondEvent = SafeParcelReader.createParcelable(parcel, readHeader, zzaw.CREATOR);
                    continue;
                case 11:
                    thirdNumber = SafeParcelReader.readLong(parcel, readHeader);
                    continue;
                case 12:
                    thirdEvent = SafeParcelReader.createParcelable(parcel, readHeader, zzaw.CREATOR);
                    continue;
                // Unknown ids are skipped by their encoded size, so a parcel with extra fields
                // still parses.
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    continue;
            }
        }
        // Checks that reading stopped exactly at the end offset rather than past it.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The user property from field 4 goes third, after the strings of fields 2 and 3, and the
        // boolean from field 6 sits between the first long and the third string.
        return new zzac(firstText, secondText, userProperty, firstNumber, flag, thirdText, firstEvent, secondNumber, secondEvent, thirdNumber, thirdEvent);
    }

    @Override
    public final Object[] newArray(int i) {
        // Lets Parcelable arrays of this type be allocated at the requested size.
        return new zzac[i];
    }
}
