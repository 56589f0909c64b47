/*
 * Combines indexed queue access with Reactive Streams Subscription request and cancel.
 */
package queue;

import org.reactivestreams.Subscription;

public interface ExtendedQueue<T> extends IndexedQueue<T>, Subscription {
}
