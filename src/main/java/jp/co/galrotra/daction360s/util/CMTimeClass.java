/*
 * Wraps hour, minute and second Longs in a Triple. The accessors unbox t1 to t3, so a null part
 * throws NullPointerException.
 */
package jp.co.galrotra.daction360s.util;

public class CMTimeClass extends Triple<Long, Long, Long> {
    public CMTimeClass(Long hour, Long min, Long sec) {
        super(hour, min, sec);
    }

    public long hour() {
        return t1;
    }

    public long min() {
        return t2;
    }

    public long sec() {
        return t3;
    }
}
