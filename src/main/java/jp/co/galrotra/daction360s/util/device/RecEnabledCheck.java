/*
 * Decides whether recording may start, from the last status passed to setStatus; before the first
 * call, isEnabled returns false.
 */
package jp.co.galrotra.daction360s.util.device;

public class RecEnabledCheck {
    // 録画可能とする残り時間の閾値
    public static final int RECORDING_THRESHOLD = 61;
    // 前回取得したカメラの状態(手動録画時の残り録画時間)
    private long manualRemainTime = 0;
    // 前回取得したカメラの状態(高温状態)
    private boolean isHighTemp = false;

    public boolean isEnabled() {
        // Strictly greater: 61 remaining disables recording, 62 enables it, unless overheated.
        return manualRemainTime > RECORDING_THRESHOLD && !isHighTemp;
    }

    public void setStatus(XCCamStatusMsg message) {
        this.manualRemainTime = message.getRemainTime();
        this.isHighTemp = message.isHighTemperature();
    }
}
