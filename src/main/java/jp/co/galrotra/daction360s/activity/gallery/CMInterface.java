/*
 * Generic single-method callback that produces a value of type T when called.
 */
package jp.co.galrotra.daction360s.activity.gallery;

public interface CMInterface<T> {
    T callback();
}
