package queue;

/**
 * Unlike its siblings, the source type comes from the reader package.
 */
public interface ReaderSourceAccess<T> {

    /**
     * Gives access to the underlying source.
     *
     * @return Source
     */
    org.reactivestreams.Publisher<T> source();
}
