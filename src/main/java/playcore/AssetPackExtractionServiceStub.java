/*
 * Receives extraction service transactions and dispatches them to the abstract extractPack and
 * registerCallback methods. Each transaction carries a bundle followed by a strong binder for the
 * client callback. That binder is turned into a local AssetPackExtractionCallback when one exists
 * in this process, or else wrapped in a proxy.
 */
package playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AssetPackExtractionServiceStub extends BinderBase implements AssetPackExtractionService {

  public AssetPackExtractionServiceStub() {
    super("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService");
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onTransact(int code, Parcel data) throws RemoteException {
    switch (code) {
      case 2:
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
        // The binder may be null; the callback passed on is then null too.
        IBinder binder = data.readStrongBinder();
        AssetPackExtractionCallback proxy = null;
        if (binder != null) {
          // When the callback lives in this same process, queryLocalInterface returns that object,
          // so calls skip the parcel round trip; otherwise the binder is wrapped in a proxy.
          IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
          if (localInterface instanceof AssetPackExtractionCallback) {
            proxy = (AssetPackExtractionCallback) localInterface;
          } else {
            proxy = new AssetPackExtractionCallbackProxy(binder);
          }
        }
        extractPack(bundle, proxy);
        return true;
      case 3:
        Bundle bundle2 = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
        // Reuses the variables declared in case 2 and runs the same callback decode.
        binder = data.readStrongBinder();
        proxy = null;
        if (binder != null) {
          IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
          if (localInterface instanceof AssetPackExtractionCallback) {
            proxy = (AssetPackExtractionCallback)localInterface;
          } else {
            proxy = new AssetPackExtractionCallbackProxy(binder);
          }
        }
        registerCallback(proxy);
        return true;
      default:
        return false;
    }
  }
}
