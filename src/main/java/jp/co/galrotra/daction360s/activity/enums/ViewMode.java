/*
 * Assigns each view mode a code 0 to 5, equal to its ordinal; getValue scans the constants for a
 * matching code and returns null otherwise, for example for 6.
 */
package jp.co.galrotra.daction360s.activity.enums;

public enum ViewMode {
    TWIN_CUT(0),
    CIRCLE_IN(1),
    PANORAMA_CUT(2),
    ANGLE_CUT(3),
    LITTLE_PLANET(4),
    RABBIT_HOLE(5);

    private final int id;

    ViewMode(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }

    public static ViewMode getValue(int id) {
        for (ViewMode mode : values()) {
            if (id == mode.getInt()) {
                return mode;
            }
        }
        return null;
    }
}
