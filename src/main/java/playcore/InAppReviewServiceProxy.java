/*
 * Client-side proxy for the in-app review service. launchReviewFlow writes the package name, the
 * bundle and the callback's binder in that order and sends them as transaction 2.
 */
package playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InAppReviewServiceProxy extends BinderProxy implements InAppReviewService {

  public InAppReviewServiceProxy(IBinder remote) {
    super(remote, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
  }

  @Override
  public final void launchReviewFlow(String packageName, Bundle bundle, ReviewCallback callback)
      throws RemoteException {
    Parcel parcel = this.obtainParcel();
    parcel.writeString(packageName);
    ParcelUtils.writeParcelable(parcel, bundle);
    // The callback must itself be an IBinder, or this cast throws ClassCastException.
    parcel.writeStrongBinder((IBinder) callback);
    this.sendTransaction(2, parcel);
  }
}
