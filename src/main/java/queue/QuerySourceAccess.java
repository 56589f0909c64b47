package queue;

import flow.QuerySource;

/**
 * Same shape as its siblings, returning a QuerySource of T.
 */
public interface QuerySourceAccess<T> {

    /**
     * Gives access to the underlying source.
     *
     * @return Source
     */
    QuerySource<T> source();
}
