package queue;

import flow.GenericSource;

/**
 * Same shape as TypedSourceAccess, but returns a GenericSource of T.
 */
public interface GenericSourceAccess<T> {

    /**
     * Gives access to the underlying source.
     *
     * @return Source
     */
    GenericSource<T> source();
}
