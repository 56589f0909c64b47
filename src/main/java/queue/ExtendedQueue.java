package queue;

import reader.Extension;

/**
 * Adds reader Extension to an indexed queue and declares nothing of its own.
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, Extension {
}
