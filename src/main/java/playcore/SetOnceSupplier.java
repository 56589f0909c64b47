package playcore;

import java.util.Objects;

/**
 * Supplier whose delegate can be set only once.
 *
 * <p>Doesn't have any synchronization and initializing it from different threads may cause a race
 * condition.
 *
 * @param <T> The type of the held object.
 */
public final class SetOnceSupplier<T> implements Supplier<T> {

  public Supplier<T> delegate;

  /**
   * A target that is not a SetOnceSupplier throws ClassCastException. A null delegate throws
   * NullPointerException before the state check.
   */
  public static <T> void setDelegate(Supplier<T> target, Supplier<T> delegate) {

    Objects.requireNonNull(delegate);

    SetOnceSupplier targetSupplier = (SetOnceSupplier<T>) target;

    // A second call throws IllegalStateException, even when it passes the same delegate.
    if (targetSupplier.delegate != null) {
      throw new IllegalStateException();
    }

    targetSupplier.delegate = delegate;
  }

  /**
   * Returns delegates supplied value.
   *
   * @throws IllegalStateException when invoked before delegate was set.
   */
  @Override
  public final T get() {
    if (delegate == null) {
      throw new IllegalStateException();
    }

    return delegate.get();
  }
}
