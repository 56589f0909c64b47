package app.executor;

/**
 * Helper method for executing on a provided {@link TaskExecutorProvider}.
 */
public final class ExecutorHelper {

    /**
     * Submits the runnable to the sequential executor of the given provider.
     */
    public static void runOnExecutor(TaskExecutorProvider provider, Runnable runnable) {
        // Always goes to the provider's getSequentialExecutor, never to the main-thread executor
        // from getExecutor.
        provider.getSequentialExecutor().execute(runnable);
    }
}
