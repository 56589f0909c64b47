/*
 * Declares the callbacks a binder peer uses to report asset pack events back to this process.
 * AssetModuleCallbackStub decodes transaction codes 2 to 15 (except 9) into these methods. Several
 * methods get only the first bundle of their transaction, because the stub reads and drops a
 * trailing extras bundle.
 */
package playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback interface of the asset module service.
 */
public interface AssetModuleCallback extends IInterface {

  /**
   * Gets the int and then the bundle, read in that order from transaction code 2.
   */
  void onPackStatusChanged(int versionCode, Bundle statusBundle) throws RemoteException;

  void onRequestFailed(int errorCode) throws RemoteException;

  void onErrorCode(int errorCode) throws RemoteException;

  void onPacksReceived(List<Bundle> assetPacks) throws RemoteException;

  void onPackCompleted(Bundle bundle) throws RemoteException;

  void onPackStarted(Bundle bundle) throws RemoteException;

  void onCompleteDownload(Bundle bundle) throws RemoteException;

  void onPackReady(Bundle bundle) throws RemoteException;

  void onSyncComplete() throws RemoteException;

  void onExtractionDone() throws RemoteException;

  void onPackDetails(Bundle bundle, Bundle bundle2) throws RemoteException;

  void onNotifyProgress(Bundle bundle, Bundle bundle2) throws RemoteException;

  void onPackProgress(Bundle bundle, Bundle bundle2) throws RemoteException;
}
