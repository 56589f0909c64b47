/*
 * Single-method interface that supplies a flow.ItemStream of element type T.
 */
package queue;

public interface StreamProvider<T> {

    flow.ItemStream<T> stream();
}
