/*
 * Client-side Binder proxy for the measurement service interface. Each method writes its arguments
 * into a parcel from obtainParcel in a fixed order and sends it under a numeric transaction code.
 * Calls that return data use transactForResult, read the reply as a string, a byte array or a
 * typed list built with the zzac or zzlc CREATOR, and then recycle the reply. Calls without
 * results use transact. The write order and codes must match what the service side reads, so
 * reordering a write or changing a code breaks that call.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzaw;
import com.google.android.gms.measurement.internal.zzlc;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;
import java.util.List;

import support.ParcelWriter;
import support.RemoteProxy;

public final class MeasurementServiceProxy extends RemoteProxy implements MeasurementService {
    public MeasurementServiceProxy(IBinder iBinder) {
        // Binds the proxy to the remote binder under this interface descriptor.
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void logEventWithOrigin(zzaw event, String name, String origin) throws RemoteException {
        throw null;
    }

    @Override
    public final byte[] getEventBytes(zzaw event, String appId) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, event);
        obtainParcel.writeString(appId);
        // Code 9 sends the event and app id. The bytes are copied out of the reply before it is
        // recycled, so the returned array stays valid.
        Parcel transactForResult = transactForResult(9, obtainParcel);
        byte[] createByteArray = transactForResult.createByteArray();
        transactForResult.recycle();
        return createByteArray;
    }

    @Override
    public final void logEventBundle(zzaw event, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, event);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 1 writes the event, then the metadata, and reads no reply.
        transact(1, obtainParcel);
    }

    @Override
    public final void recordEvent(long time, String first, String second, String third) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeLong(time);
        obtainParcel.writeString(first);
        obtainParcel.writeString(second);
        obtainParcel.writeString(third);
        // Code 10 writes the long first, then the three strings in parameter order.
        transact(10, obtainParcel);
    }

    @Override
    public final String getAppInstanceId(zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 11; the reply holds one string, which is null when the service wrote a null string,
        // and callers must handle that.
        Parcel transactForResult = transactForResult(11, obtainParcel);
        String readString = transactForResult.readString();
        transactForResult.recycle();
        return readString;
    }

    @Override
    public final void resetAnalyticsData(zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 20 carries only the metadata.
        transact(20, obtainParcel);
    }

    @Override
    public final void sendMetadata(zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 18 carries only the metadata.
        transact(18, obtainParcel);
    }

    @Override
    public final void setConditionalProperty(Bundle bundle, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, bundle);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 19 writes the Bundle through the same parcelable helper as the metadata, bundle
        // first.
        transact(19, obtainParcel);
    }

    @Override
    public final void clearConditionalProperty(zzac property, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, property);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 12 writes the property, then the metadata.
        transact(12, obtainParcel);
    }

    @Override
    public final void deleteConditionalProperty(zzac property) throws RemoteException {
        throw null;
    }

    @Override
    public final List getConditionalProperties(String first, String second, String third) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString((String) null);
        obtainParcel.writeString(second);
        obtainParcel.writeString(third);
        Parcel transactForResult = transactForResult(17, obtainParcel);
        // The reply is read as a list of zzac; an empty reply list gives an empty ArrayList.
        ArrayList createTypedArrayList = transactForResult.createTypedArrayList(zzac.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final List getConditionalPropertiesForApp(String first, String second, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(first);
        obtainParcel.writeString(second);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 16 writes the two strings before the metadata, the reverse of the order used by the
        // metadata-first calls.
        Parcel transactForResult = transactForResult(16, obtainParcel);
        ArrayList createTypedArrayList = transactForResult.createTypedArrayList(zzac.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void setUserProperty(zzlc userProperty, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, userProperty);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        transact(2, obtainParcel);
    }

    @Override
    public final List getUserPropertiesByOrigin(String first, String second, String third, boolean flag) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString((String) null);
        obtainParcel.writeString(second);
        obtainParcel.writeString(third);
        // Here the flag goes through ParcelWriter, after the three strings.
        ParcelWriter.writeBoolean(obtainParcel, flag);
        Parcel transactForResult = transactForResult(15, obtainParcel);
        ArrayList createTypedArrayList = transactForResult.createTypedArrayList(zzlc.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final List getUserProperties(String first, String second, boolean flag, zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(first);
        obtainParcel.writeString(second);
        ParcelWriter.writeBoolean(obtainParcel, flag);
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 14 writes strings, then the flag, then the metadata; the reply is a list of zzlc.
        Parcel transactForResult = transactForResult(14, obtainParcel);
        ArrayList createTypedArrayList = transactForResult.createTypedArrayList(zzlc.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final List getUserPropertiesForApp(zzq metadata, boolean flag) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // The flag is written as a plain int, 1 for true and 0 for false, after the metadata.
        obtainParcel.writeInt(flag ? 1 : 0);
        Parcel transactForResult = transactForResult(7, obtainParcel);
        ArrayList createTypedArrayList = transactForResult.createTypedArrayList(zzlc.CREATOR);
        transactForResult.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void registerApp(zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 6 carries only the metadata.
        transact(6, obtainParcel);
    }

    @Override
    public final void resetDataForApp(zzq metadata) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelWriter.writeParcelable(obtainParcel, metadata);
        // Code 4 carries only the metadata.
        transact(4, obtainParcel);
    }
}
