package app.executor;

import android.os.Handler;
import android.os.Looper;

import f.m0;
import f.x0_2;

import java.util.concurrent.Executor;

import grouping.n_2;

/**
 * Default implementation of the TaskExecutorProvider: main-thread tasks are posted to the main
 * looper, other tasks run one after another on the given executor.
 */
@x0_2(x0_2.a_2.LIBRARY_GROUP)
public class DefaultTaskExecutor implements TaskExecutorProvider {

    /**
     * Bound to the main looper, so posted commands run on the main thread whatever thread calls
     * execute.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(@m0 Runnable command) {
            // Post queues the command even when called on the main thread, so it never runs
            // inline.
            mainHandler.post(command);
        }
    };

    public final n_2 serialExecutor;

    public DefaultTaskExecutor(@m0 Executor executor) {
        serialExecutor = new n_2(executor);
    }

    @Override
    public Executor getExecutor() {
        return mainExecutor;
    }

    @Override
    @m0
    public n_2 getSequentialExecutor() {
        return serialExecutor;
    }

    @Override
    public void execute2(Runnable runnable) {
        // Goes through ExecutorHelper, so it lands on getSequentialExecutor, not mainExecutor.
        ExecutorHelper.runOnExecutor(this, runnable);
    }
}
