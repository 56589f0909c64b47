package app.executor;

import f.x0_2;

import java.util.concurrent.Executor;

import grouping.n_2;

/**
 * Interface for classes that execute tasks for other classes.
 */
@x0_2(x0_2.a_2.LIBRARY_GROUP)
public interface TaskExecutorProvider {

    /**
     * @return executor that runs tasks on the main thread
     */
    Executor getExecutor();

    /**
     * @return the executor that runs tasks one after another
     */
    n_2 getSequentialExecutor();

    /**
     * Runs the runnable on the sequential executor.
     */
    void execute2(Runnable runnable);
}
