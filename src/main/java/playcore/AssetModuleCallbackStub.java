/*
 * Decodes incoming asset module callback transactions into calls on the abstract
 * AssetModuleCallback methods that a subclass implements. Each case reads the parcel fields in
 * exactly the order the sender wrote them; reading in any other order would misread the bytes.
 * Many transactions carry a trailing extras bundle that is read only to advance the parcel and is
 * never passed on.
 */
package playcore;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Base stub class for implementing AssetModuleCallback interface.
 */
public abstract class AssetModuleCallbackStub extends BinderBase implements AssetModuleCallback {

  public AssetModuleCallbackStub() {
    // Registers under the asset module service callback descriptor, the string a peer must use to
    // reach this stub.
    super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback");
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onTransact(int code, Parcel data) throws RemoteException {
    // Unknown codes, including 9, return false.
    switch (code) {
      case 2:
        onPackStatusChanged(data.readInt(), ParcelUtils.readParcelable(data, Bundle.CREATOR));
        return true;
      case 3:
        {
          // Code 3 layout is an error int followed by an extras bundle, so the int must be read
          // first.
          int errorCode = data.readInt();
          // The extras bundle is read to consume the parcel but not passed on.
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onRequestFailed(errorCode);
          return true;
        }
      case 4:
        {
          int errorCode = data.readInt();
          // Same layout as code 3: the error int, then an extras bundle that is consumed but
          // ignored.
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onErrorCode(errorCode);
          return true;
        }
      case 5:
        {
          // Code 5 carries a typed list of bundles rather than single parcelables, so it is read
          // with createTypedArrayList.
          ArrayList<Bundle> packs = data.createTypedArrayList(Bundle.CREATOR);
          onPacksReceived(packs);
          return true;
        }
      case 6:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          // The second bundle is read only to move past it; onPackCompleted receives just the
          // first.
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onPackCompleted(bundle);
          return true;
        }
      case 7:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          // Code 7 carries a single bundle, so there is nothing extra to consume.
          onPackStarted(bundle);
          return true;
        }
      case 8:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onCompleteDownload(bundle);
          return true;
        }
      case 10:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onPackReady(bundle);
          return true;
        }
      case 11:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle bundle2 = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onNotifyProgress(bundle, bundle2);
          return true;
        }
      case 12:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle bundle2 = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onPackProgress(bundle, bundle2);
          return true;
        }
      case 13:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle bundle2 = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          onPackDetails(bundle, bundle2);
          return true;
        }
      case 14:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          // Both bundles are consumed even though onExtractionDone takes no arguments.
          onExtractionDone();
          return true;
        }
      case 15:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR);
          // The single bundle is read and dropped; onSyncComplete takes no arguments.
          onSyncComplete();
          return true;
        }
      default:
        return false;
    }
  }
}
