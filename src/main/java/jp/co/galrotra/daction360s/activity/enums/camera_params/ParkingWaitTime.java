/*
 * Holds the three parking wait durations as digit strings and turns such a string back into a
 * constant.
 */
package jp.co.galrotra.daction360s.activity.enums.camera_params;

/**
 * 駐車録画モードのWAIT動作時間を示す列挙体
 */
public enum ParkingWaitTime {
    On60("60"),
    On300("300"),
    On600("600");

    private final String text;

    ParkingWaitTime(String text) {
        this.text = text;
    }

    /**
     * 文字列を列挙体へ変換する
     *
     * @param text 文字列
     * @return 列挙体
     */
    public static ParkingWaitTime getValue(String text) {
        for (ParkingWaitTime element : values()) {
            // Compared as text, so "300" gives On300 while "0300" or "300.0" returns null;
            // upper-casing has no effect on digits.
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
