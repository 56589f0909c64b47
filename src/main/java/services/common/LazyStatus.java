/*
 * A failure result whose message comes from calling the stored Callable each time getErrorMessage
 * runs. Any exception it throws is rethrown wrapped in RuntimeException.
 */
package services.common;

import java.util.concurrent.Callable;

public final class LazyStatus extends CertificateResult {
  public final Callable callable;

  public LazyStatus(Callable callable, LazyResultTag tag) {
    super(false, 1, 5, null, null, null);
    this.callable = callable;
  }

  @Override
  public final String getErrorMessage() {
    try {
      return (String) callable.call();
    } catch (Exception exception) {
     throw new RuntimeException(exception);
    }
  }
}
