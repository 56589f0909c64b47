/*
 * A Callable whose call method is redeclared without a checked exception.
 */
package queue;

import java.util.concurrent.Callable;

public interface Task<T> extends Callable<T> {

    /**
     * Executes the task.
     */
    @Override
    T call();
}
