/*
 * Combines an indexed queue with RxJava Disposable, making it disposable.
 */
package queue;

import io.reactivex.rxjava3.disposables.Disposable;

public interface FullQueue<T> extends IndexedQueue<T>, Disposable {
}
