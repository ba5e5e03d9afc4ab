/*
 * Gives each wide dynamic range level an integer code, from OFF at 0 to HIGH at 2.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum WideDynamicRangeForData {
    OFF(0),
    LOW(1),
    HIGH(2);

    private final int id;

    WideDynamicRangeForData(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }
}
