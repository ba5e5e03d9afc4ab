/*
 * Camera orientation states, each paired with an integer id that convert maps back to a constant;
 * UNKNOWN is -1 and the four real states are 0 to 3.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * カメラの向き状態
 */
public enum CameraAngleState {

    UNKNOWN(-1),

    UPWARD(0),
    UPFORWARD(1),
    DOWNFORWARD(2),
    DOWNWARD(3);

    private final int id;

    CameraAngleState(final int id) {
        this.id = id;
    }

    public int getInt() {
        return id;
    }

    /**
     * Linear search over every constant, so -1 gives UNKNOWN, while an id with no match, such as
     * 4, throws IllegalArgumentException.
     */
    public static CameraAngleState convert(int state) {
        for (CameraAngleState native_type : CameraAngleState.values()) {
            if (native_type.getInt() == state) return native_type;
        }
        throw new IllegalArgumentException();
    }
}
