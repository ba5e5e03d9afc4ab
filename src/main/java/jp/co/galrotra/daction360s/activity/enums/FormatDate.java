/*
 * Maps date display orders to codes 0 to 2, and getValue finds the constant with a matching code
 * or returns null, for example for -1.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum FormatDate {
    YYYYMMDD(0),
    MMDDYYYY(1),
    DDMMYYYY(2);

    private final int id;

    FormatDate(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }

    public static FormatDate getValue(int id) {
        for (FormatDate mode : values()) {
            if (id == mode.getInt()) {
                return mode;
            }
        }
        return null;
    }
}
