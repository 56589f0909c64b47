package playcore;

/**
 * Holder of a value.
 *
 * @param <T> The type of the held value.
 */
public interface LazyValue<T> {

  /** Obtains the held value instance. */
  T get();
}
