package queue;

/**
 * Untyped counterpart of the other SourceAccess interfaces; returns a PlainSource.
 */
public interface SourceAccess {

    /**
     * Gives access to the underlying source.
     *
     * @return Source
     */
    io.reactivex.rxjava3.core.CompletableSource source();
}
