/*
 * Maps each camera setting item to a fixed integer code and back, with convert as the only lookup
 * from code to constant.
 */
package jp.co.galrotra.daction360s.activity.enums;

/**
 * カメラ情報の要素を示す列挙体
 */
public enum CameraPreference {
    FIRMWARE_VERSION(0),
    ACTION_MODE_VIDEO_RESOLUTION(1),
    ACTION_MODE_SCENE(2),
    ACTION_MODE_WIDE_DYNAMIC_RANGE(3),
    DRIVE_MODE_EVENT_SENSITIVITY(4),
    DRIVE_MODE_WIDE_DYNAMIC_RANGE(5),
    CIRCUIT_MODE_VIDEO_RESOLUTION(6),
    CIRCUIT_MODE_SCENE(7),
    CIRCUIT_MODE_WIDE_DYNAMIC_RANGE(8),
    PARKING_MODE_EVENT_SENSITIVITY(9),
    PARKING_MODE_LED_MODE(10),
    PARKING_MODE_TEMPLATE_MODE(11),
    PARKING_MODE_WIDE_DYNAMIC_RANGE(12),
    /**
     * Code 24 sits between 12 and 13 in declaration order, so ordinal() no longer matches the code
     * from here on; use getInt() rather than ordinal() to get the code.
     */
    PARKING_MODE_WAIT_TIME(24),
    SOUND_LEVEL(13),
    SOUND_RECORDING(14),
    SSID_NAME(15),
    SSID_PASSWORD(16),
    PARTITION_PATTERN(17),
    LANGUAGE(18),
    FORMAT_SDCARD(19),
    SYSTEM_RESET(20),
    EXPOSURE_COMPENSATION(21),
    DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE(22),
    PARKING_MODE_SHOCK_DETECT_SWITCH_MODE(23);

    private final int id;

    CameraPreference(int id) {
        this.id = id;
    }

    /**
     * INTを列挙体へ変換する
     *
     * @param i コード
     * @return 列挙体
     * @throws IllegalArgumentException コードが変換できない場合
     */
    public static CameraPreference convert(int i) {
        // Scans every constant in declaration order; a code with no constant, such as 25 or -1,
        // falls through to the exception instead of returning null.
        for (CameraPreference element : values()) {
            if (element.getInt() == i) {
                return element;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * コードを取得する
     *
     * @return コード
     */
    public int getInt() {
        return this.id;
    }
}
