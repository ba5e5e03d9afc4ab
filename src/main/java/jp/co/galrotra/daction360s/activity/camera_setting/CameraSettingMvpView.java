/*
 * View contract that the camera-setting presenter drives: refresh the row for one preference type
 * and key, show or hide two separate loading indicators (connecting versus reading settings), and
 * close the screen.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import jp.co.galrotra.daction360s.activity.enums.CameraPreference;

public interface CameraSettingMvpView {

    /**
     * UIを更新
     */
    void updateUI(CameraPreference type, String key);

    /**
     * アニメーションを表示
     */
    void showConnectingAnimation();

    /**
     * アニメーションを非表示
     */
    void dismissConnectingAnimation();

    /**
     * カメラ設定読み込みアニメーションを表示
     */
    void showGetCameraSettingAnimation();

    /**
     * カメラ設定読み込みアニメーションを非表示
     */
    void dismissGetCameraSettingAnimation();

    void finishFragment();
}
