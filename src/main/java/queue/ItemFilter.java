package queue;

import flow.ItemReceiver;

/**
 * Receives items and can also test whether a given input matches.
 */
public interface ItemFilter<T> extends ItemReceiver<T> {

    boolean matches(T input);
}
