/*
 * Holds two values in public final fields set by the constructor.
 */
package jp.co.galrotra.daction360s.util;

/**
 * 2つの値の組
 */
public class Tuple<A, B> {
    public final A t1;
    public final B t2;

    public Tuple(A t1, B t2) {
        this.t1 = t1;
        this.t2 = t2;
    }
}
