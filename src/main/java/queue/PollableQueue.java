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
    @io.reactivex.rxjava3.annotations.Nullable
    @Override
    T poll();
}
