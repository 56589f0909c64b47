/*
 * Declares the three notifications an extraction service sends to its client, each carried as one
 * or two bundles. AssetPackExtractionCallbackProxy sends them as transactions 2, 3 and 4.
 */
package playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface of the asset pack extraction service.
 */
public interface AssetPackExtractionCallback extends IInterface {

  void onStatusUpdate(Bundle complexBundle, Bundle disconnectedBundle) throws RemoteException;

  void onPackDownloaded(Bundle extractionBundle) throws RemoteException;

  void onPackError(Bundle extractionBundle) throws RemoteException;
}
