/*
 * Android ServiceConnection that logs each connect and disconnect at level 4. It then defers the
 * state change by enqueueing a ServiceConnectedTask or ServiceDisconnectedTask on its manager.
 */
package playcore;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionListener implements ServiceConnection {
  public final ServiceConnectionManager manager;

  public ServiceConnectionListener(ServiceConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    ServiceConnectionManager.getLogger(this.manager)
        .log(4, "ServiceConnectionImpl.onServiceConnected(%s)", new Object[] {componentName});
    // The binder is captured in the task, which converts it and stores it on the manager when the
    // task runs.
    this.manager.enqueue(new ServiceConnectedTask(this, iBinder));
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    ServiceConnectionManager.getLogger(this.manager)
        .log(4, "ServiceConnectionImpl.onServiceDisconnected(%s)", new Object[] {componentName});
    this.manager.enqueue(new ServiceDisconnectedTask(this));
  }
}
