/*
 * An RxJava FlowableSubscriber that also tests items with a boolean predicate.
 */
package queue;

import io.reactivex.rxjava3.core.FlowableSubscriber;

public interface ItemFilter<T> extends FlowableSubscriber<T> {

    boolean matches(T input);
}
