/*
 * Forwards AssetPackExtractionCallback calls to another process. Each method obtains a parcel from
 * BinderProxy, writes its bundles in argument order and sends the parcel under a fixed transaction
 * code. The codes 2, 3 and 4 and this write order must match what the receiving side reads.
 */
package playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy class for accessing an instance of {@link AssetPackExtractionCallback} on a different process.
 */
public final class AssetPackExtractionCallbackProxy extends BinderProxy implements AssetPackExtractionCallback {

  public AssetPackExtractionCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
  }

  @Override
  public final void onStatusUpdate(Bundle data, Bundle reply) throws RemoteException {
    Parcel parcel = this.obtainParcel();
    // Argument order fixes the wire order: data is written first, then reply.
    ParcelUtils.writeParcelable(parcel, data);
    ParcelUtils.writeParcelable(parcel, reply);
    this.sendTransaction(2, parcel);
  }

  @Override
  public final void onPackDownloaded(Bundle data) throws RemoteException {
    Parcel parcel = this.obtainParcel();
    ParcelUtils.writeParcelable(parcel, data);
    this.sendTransaction(3, parcel);
  }

  @Override
  public final void onPackError(Bundle data) throws RemoteException {
    Parcel parcel = this.obtainParcel();
    ParcelUtils.writeParcelable(parcel, data);
    this.sendTransaction(4, parcel);
  }
}
