/*
 * Extends Queue with an int-returning index lookup and five integer constants.
 */
package queue;

public interface IndexedQueue<T> extends Queue<T> {

    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;

    int getAt(final int index);
}
