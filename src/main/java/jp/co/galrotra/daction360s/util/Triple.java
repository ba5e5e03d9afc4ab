/*
 * Holds three values in public final fields, each set once by the constructor.
 */
package jp.co.galrotra.daction360s.util;

/**
 * 3つの値の組
 */
public class Triple<A, B, C> {
    public final A t1;
    public final B t2;
    public final C t3;

    public Triple(A t1, B t2, C t3) {
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
    }
}
