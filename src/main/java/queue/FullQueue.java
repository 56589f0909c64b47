package queue;

import subscription.ColorLoadSubscription;

/**
 * Combines index access with ColorLoadSubscription and declares no members of its own.
 */
public interface FullQueue<T> extends IndexedQueue<T>, ColorLoadSubscription {
}
