package queue;

/**
 * poll may return null and may throw Exception; PollableQueue narrows away the exception.
 */
public interface Queue<T> {

    /**
     * Clears the queue.
     */
    void clear();

    /**
     * Determines whether the queue is empty.
     *
     * @return true if the queue is empty; otherwise, false
     */
    boolean isEmpty();

    /**
     * Offers an item to enqueue an <code>item</code>.
     *
     * @param item Element
     */
    boolean offer(final @io.reactivex.rxjava3.annotations.NonNull T item);

    /**
     * Pops an element off the queue.
     *
     * @return Element
     */
    @io.reactivex.rxjava3.annotations.Nullable
    T poll() throws Exception;

    boolean replace(@io.reactivex.rxjava3.annotations.NonNull T terget, @io.reactivex.rxjava3.annotations.NonNull T copy);
}
