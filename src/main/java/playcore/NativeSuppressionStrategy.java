package playcore;

/** Simply register suppressed exceptions with Java's throwable addSuppressed method. */
public final class NativeSuppressionStrategy extends ThrowableSuppressionStrategy {

  @Override
  public final void suppress(Throwable t, Throwable suppressed) {
      // addSuppressed throws for self suppression or a null suppressed exception.
      t.addSuppressed(suppressed);
  }
}
