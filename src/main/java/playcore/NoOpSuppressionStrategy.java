package playcore;

/** Will not even bother attempting to register suppressed exceptions, a NoOp. */
public final class NoOpSuppressionStrategy extends ThrowableSuppressionStrategy {

  /**
   * Both arguments are ignored, so the suppressed exception is lost.
   */
  @Override
  public final void suppress(Throwable t, Throwable suppressed) {}
}
