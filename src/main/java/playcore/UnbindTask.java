/*
 * Queued task that acts only when the manager currently holds a binder: it logs, unbinds the
 * Android service connection, and clears the connected flag, the binder and the connection.
 */
package playcore;

public final class UnbindTask extends CompletingRunnable {

  public final ServiceConnectionManager manager;

  public UnbindTask(ServiceConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public final void doWork() {
    if (ServiceConnectionManager.getBinder(this.manager) != null) {
      this.manager.logger.log(4, "Unbind from service.", new Object[0]);
      this.manager.context.unbindService(this.manager.connection);
      this.manager.connected = false;
      this.manager.binder = null;
      this.manager.connection = null;
    }
  }
}
