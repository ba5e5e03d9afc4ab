/*
 * Holds four frame rates as float values read through getFloat; the constant names spell the value
 * with underscores for the decimal point, so F_13_75 is 13.75f.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum FrameRateForData {
    F_5_2(5.2f),
    F_13_75(13.75f),
    F_27_5(27.5f),
    F_29_97(29.97f);

    private final float id;

    FrameRateForData(float id) {
        this.id = id;
    }

    public float getFloat() {
        return this.id;
    }
}
