/*
 * Runs a Callable on a cached thread pool and hands its outcome back to the main thread. execute
 * queues runOnBackground on a pool thread; the result or the thrown exception is posted through a
 * Handler on the main Looper. There, deliverResult or deliverError invokes the callback, and a
 * null callback is skipped. SimpleCallback gives empty bodies for both methods, so a subclass
 * overrides only the one it needs.
 */
package app.imageedit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    public final Executor executor;
    public final Handler mainHandler;

    /**
     * Runs on a pool thread. Any Exception from call(), checked or unchecked, is printed and then
     * routed to onError on the main thread, so a callback never runs off the main thread.
     */
    private void runOnBackground(Callable callable, Callback callback) {
        try {
            Object result = callable.call();

            mainHandler.post(() -> deliverResult(callback, result));
        } catch (Exception exception) {
            exception.printStackTrace();
            mainHandler.post(() -> deliverError(callback, exception));
        }
    }

    public abstract static class SimpleCallback<R> implements Callback<R> {

        @Override
        public void onSuccess(R result) {

        }

        @Override
        public void onError(Exception exception) {

        }

    }

    public interface Callback<R> {
        void onSuccess(R result);

        void onError(Exception exception);
    }

    public BackgroundExecutor() {
        // The cached pool starts a new thread when none is idle and reuses idle ones, so
        // concurrent tasks run side by side instead of waiting in a queue.
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void deliverResult(Callback callback, Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void deliverError(Callback callback, Exception exception) {
        if (callback != null) {
            callback.onError(exception);
        }
    }

    public <R> void execute(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> runOnBackground(callable, callback));
    }

}
