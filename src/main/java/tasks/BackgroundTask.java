package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable off the main thread and hands its result, or the exception it threw, to the
 * callback on the main thread.
 */
public class BackgroundTask {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public <T> void execute(Callable<T> callable, BackgroundTaskCallback<T> callback) {
        executor.execute(() -> {
            try {
                T result = callable.call();
                handler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                handler.post(() -> callback.onError(e));
            }
        });
    }

    public interface BackgroundTaskCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }
}
