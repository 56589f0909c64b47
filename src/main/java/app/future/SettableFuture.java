/*
 * Wraps Guava's AbstractFuture so its protected completion methods become public, letting any
 * holder complete the future with a value, an exception or another future's outcome. Under
 * AbstractFuture rules, only the first completing call takes effect.
 */
package app.future;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future whose value or exception can be set directly.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final public class SettableFuture<V> extends AbstractFuture<V> {

    /**
     * Creates a new {@code SettableFuture}.
     */
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    @Override
    public boolean set(@Nullable V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return super.setException(error);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        // The result follows the given future once it completes; returns false if this future is
        // already done.
        return super.setFuture(future);
    }


}
