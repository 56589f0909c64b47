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
    boolean offer(final @marker.NonNullValue T item);

    /**
     * Pops an element off the queue.
     *
     * @return Element
     */
    @marker.NullableValue
    T poll() throws Exception;

    boolean replace(@marker.NonNullValue T terget, @marker.NonNullValue T copy);
}
