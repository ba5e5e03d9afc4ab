/*
 * Names the camera's record modes by upper-case text and converts text back through getValue.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * カメラの録画モードを示す列挙体
 */
public enum RecordMode {
    MANUAL("MANUAL"),
    VIDEO("VIDEO"),
    EVENT("EVENT"),
    PHOTO("PHOTO");

    private final String text;

    RecordMode(String text) {
        this.text = text;
    }

    /**
     * 文字列を列挙体へ変換する
     *
     * @param text 文字列
     * @return 列挙体
     */
    public static RecordMode getValue(String text) {
        for (RecordMode element : values()) {
            // "event" or "Event" gives EVENT; text outside the four modes, such as "PARKING",
            // which CameraFolder accepts, returns null here.
            if (text.toUpperCase().equals(element.getString().toUpperCase())) {
                return element;
            }
        }
        return null;
    }

    /**
     * 文字列を取得する
     *
     * @return 文字列
     */
    public String getString() {
        return this.text;
    }
}
