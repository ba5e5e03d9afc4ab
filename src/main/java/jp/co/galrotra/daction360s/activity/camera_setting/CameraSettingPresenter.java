/*
 * Presenter contract for the camera-setting screen. It has lifecycle hooks matching the host's
 * create, pause, resume and destroy, plus loading and displaying preferences. It also covers
 * camera commands: reading date and time, formatting the SD card, entering and leaving setting
 * mode, and system reset. One setter exists per option, grouped by drive, parking, circuit and
 * action mode, and each takes the chosen value as a String.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.support.annotation.Keep;

import jp.co.galrotra.daction360s.activity.enums.CameraPreference;

public interface CameraSettingPresenter {

    /**
     * 初期化
     */
    void onCreate();

    /**
     * 終了
     */
    void onDestroy();

    /**
     * 停止時
     */
    void onPause();

    /**
     * 再開時
     */
    void onResume();

    void loadPreferences();

    @Keep
    void displayPreferences();

    void getDateTime();
    void formatSdcard();
    void stopSettingMode();
    void startSettingMode();
    void systemReset();

    //Drive Mode
    void setDriveModeShockDetectSwitchMode(String value);
    void setDriveModeEventSensitivity(String value);
    void setDriveModeWideDynamicRange(String value);

    //Parking Mode
    void setParkingModeWaitTime(String value);
    void setParkingModeVideoSensitivity(String value);
    void setParkingModeShockDetectSwitchMode(String value);
    void setParkingModeTemplateMode(String value);
    void setParkingModeLEDMode(String value);
    void setParkingModeWideDynamicRange(String value);

    //Circuit Mode
    void setCircuitModeVideoResolution(String value);
    void setCircuitModeScene(String value);
    void setCircuitModeWideDynamicRange(String value);

    //Action Mode
    void setActionModeVideoResolution(String value);
    void setActionModeScene(String value);
    void setActionModeWideDynamicRange(String value);

    //Others
    void setSoundRecording(String value);
    void setPartitionPattern(String value);
    void setSoundLevel(String value);
    void setLanguage(String value);
    /**
     * Both Wi-Fi fields are passed in one call rather than set separately.
     */
    void setSsidPassword(String ssid, String password);

    /**
     * Takes the target option as a CameraPreference value instead of encoding it in the method
     * name.
     */
    void setStringSetting(CameraPreference type, String value);
}
