package queue;

import flow.TypedSource;

/**
 * Siblings share source(); one class implements two only if one return type subtypes the other.
 */
public interface TypedSourceAccess<T> {

    /**
     * Gives access to the underlying source.
     *
     * @return Source
     */
    TypedSource<T> source();
}
