/*
 * Queued task that notifies the manager of a disconnect, then clears its binder and connected
 * flag. Unlike UnbindTask, it leaves the connection object in place.
 */
package playcore;

/**
 * Task executed when onServiceDisconnected is called.
 */
public final class ServiceDisconnectedTask extends CompletingRunnable {
  public final ServiceConnectionListener connection;

  public ServiceDisconnectedTask(ServiceConnectionListener connection) {
    this.connection = connection;
  }

  @Override
  public final void doWork() {
    ServiceConnectionManager.notifyDisconnected(this.connection.manager);
    this.connection.manager.binder = null;
    this.connection.manager.connected = false;
  }
}
