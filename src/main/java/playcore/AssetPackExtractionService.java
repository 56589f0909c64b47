/*
 * Declares the extraction service's two binder calls; AssetPackExtractionServiceStub maps
 * transaction 2 to extractPack and 3 to registerCallback.
 */
package playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AssetPackExtractionService extends IInterface {

  void extractPack(Bundle bundle, AssetPackExtractionCallback clientCallbacks) throws RemoteException;

  void registerCallback(AssetPackExtractionCallback serviceCallbacks) throws RemoteException;
}
