/*
 * Single-method interface that supplies an ItemList of element type T.
 */
package queue;

import flow.ItemList;

public interface ListProvider<T> {

    ItemList<T> list();
}
