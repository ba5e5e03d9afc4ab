/*
 * Turns an on/off text into a recording state with an integer code, and keeps UNKNOWN at -1 for
 * text it does not recognise.
 */
package jp.co.galrotra.daction360s.activity.enums;

import android.support.annotation.NonNull;

public enum RecordingState {
    UNKNOWN(-1),
    UNRECORDING(0),
    RECORDING(1);

    private final int id;

    RecordingState(int id) {
        this.id = id;
    }

    /**
     * 文字列を列挙体へ変換する
     *
     * @param text 文字列
     * @return 列挙体
     */
    public static RecordingState convert(@NonNull String text) {
        // The match is exact and case-sensitive: "On" gives RECORDING, but "on" or "ON" gives
        // UNKNOWN; a null text throws NullPointerException, since the annotation adds no runtime
        // check.
        if (text.equals("On")) {
            return RECORDING;
        } else if (text.equals("Off")) {
            return UNRECORDING;
        } else {
            return UNKNOWN;
        }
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
