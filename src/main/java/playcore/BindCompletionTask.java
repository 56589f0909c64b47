/*
 * Runnable that, when run, passes its wrapped task to ServiceConnectionManager.execute. If that
 * call throws, CompletingRunnable.run reports the exception to the given completion source.
 */
package playcore;

import tasks.CompletionSource;

/**
 * Task that hands another {@link CompletingRunnable} to the service connection manager.
 */
public final class BindCompletionTask extends CompletingRunnable {
  public final ServiceConnectionManager manager;

  public final CompletingRunnable task;

  public BindCompletionTask(
      ServiceConnectionManager manager, CompletionSource completionSource, CompletingRunnable task) {
    super(completionSource);
    this.manager = manager;
    this.task = task;
  }

  @Override
  public final void doWork() {
    ServiceConnectionManager.execute(manager, task);
  }
}
