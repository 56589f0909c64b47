package playcore;

import java.util.Objects;

/**
 * Records suppressed exceptions in a map keyed by the exception that suppresses them.
 */
public final class ReusingSuppressionStrategy extends ThrowableSuppressionStrategy {

  public final SuppressedMap suppressedMap;

  public ReusingSuppressionStrategy() {
    this.suppressedMap = new SuppressedMap();
  }

  @Override
  public final void suppress(Throwable t, Throwable suppressed) {
    // This is checked before the null check, so two nulls throw IllegalArgumentException, not
    // NullPointerException.
    if (suppressed == t) {
      throw new IllegalArgumentException(
          "Self suppression is not allowed.", suppressed);
    }

    Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");

    suppressedMap.get(t).add(suppressed);
  }
}
