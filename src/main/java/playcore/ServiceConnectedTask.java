package playcore;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Iterator;

/**
 * Task executed when onServiceConnected is called.
 *
 * <p>It creates the proxy for communicating with the service and runs tasks that are waiting for
 * the binder.
 */
public final class ServiceConnectedTask extends CompletingRunnable {

  public final ServiceConnectionListener connection;
  public final IBinder binder;

  public ServiceConnectedTask(ServiceConnectionListener serviceConnectionImpl, IBinder iBinder) {
    this.connection = serviceConnectionImpl;
    this.binder = iBinder;
  }

  @Override
  public final void doWork() {
    // The interface is set before pending tasks run, so they see a non-null manager.binder.
    IInterface iface =
        (IInterface) ServiceConnectionManager.getBinderConverter(connection.manager).asInterface(binder);
    connection.manager.binder = iface;

    ServiceConnectionManager.notifyConnected(connection.manager);
    connection.manager.connected = false;

    // Tasks run in queue order on this thread. Clearing after the loop avoids changing the list
    // mid-iteration. A task that throws out of run stops the loop and skips the clear.
    Iterator it = connection.manager.pendingTasks.iterator();
    while (it.hasNext()) {
      Runnable pendingTask = (Runnable) it.next();
      pendingTask.run();
    }

    connection.manager.pendingTasks.clear();
  }
}
