package playcore;

/**
 * Supplies a value.
 *
 * @param <T> The type of the supplied value.
 */
public interface Supplier<T> {

  /**
   * Returns a value.
   */
  T get();
}
