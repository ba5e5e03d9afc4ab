/*
 * Maps the two speed units to codes 0 and 1; getValue returns the constant with that code, or null
 * for any other value such as 2.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum FormatSpeed {
    KMH(0),
    MPH(1);

    private final int id;

    FormatSpeed(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }

    public static FormatSpeed getValue(int id) {
        for (FormatSpeed mode : values()) {
            if (id == mode.getInt()) {
                return mode;
            }
        }
        return null;
    }
}
