/*
 * Single-method interface whose getValue returns an AsyncSource of T.
 */
package queue;

import flow.AsyncSource;

public interface ValueProvider<T> {

    AsyncSource<T> getValue();
}
