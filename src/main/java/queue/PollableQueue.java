package queue;

/**
 * Overrides poll() without a throws clause, so callers need not catch Exception.
 */
public interface PollableQueue<T> extends Queue<T> {

    /**
     * Pops an element off the queue.
     *
     * @return Item
     */
    @marker.NullableValue
    @Override
    T poll();
}
