/*
 * Maps country constants to integer codes 0 to 2; getValue scans them and returns null for any
 * other code, such as 3.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum Country {
    JPN(0),
    USA(1),
    HKG(2);

    private final int id;

    Country(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }

    public static Country getValue(int id) {
        for (Country mode : values()) {
            if (id == mode.getInt()) {
                return mode;
            }
        }
        return null;
    }
}
