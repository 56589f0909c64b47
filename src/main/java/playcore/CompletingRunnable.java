/*
 * Base for the service connection tasks. Subclasses implement doWork, and run catches any
 * Exception it throws and, when a completion source was given, fails that source with it.
 */
package playcore;

import f.o0_2;
import tasks.CompletionSource;

/**
 * Runnable that reports a failure of its task through a CompletionSource.
 */
public abstract class CompletingRunnable implements Runnable {

  @o0_2 public final CompletionSource<?> completionSource;

  public CompletingRunnable() {
    completionSource = null;
  }

  public CompletingRunnable(@o0_2 CompletionSource<?> source) {
    this.completionSource = source;
  }

  @o0_2
  public final CompletionSource<?> getCompletionSource() {
    return this.completionSource;
  }

  public abstract void doWork();

  /** {@inheritDoc}. */
  @Override
  public final void run() {
    try {
      doWork();
    } catch (Exception ex) {
      // With no source, as after the no-arg constructor, the exception is dropped silently.
      if (this.completionSource != null) {
        this.completionSource.setException(ex);
      }
    }
  }
}
