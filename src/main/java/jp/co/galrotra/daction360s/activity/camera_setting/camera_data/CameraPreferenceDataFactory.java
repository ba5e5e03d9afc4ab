/*
 * Keeps the latest data object for each camera setting key, in one field per key. createAndUpdate
 * builds a new object of the matching subclass from a raw value, stores it over the previous one,
 * and returns it. get returns what is stored without creating anything. Every field starts as
 * null, so get returns null for a key until createAndUpdate has run for that key with a non-null
 * value. Each factory instance has its own fields, so two factories do not see each other's data.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import jp.co.galrotra.daction360s.activity.enums.CameraPreference;

public class CameraPreferenceDataFactory {

    /**
     * Each field holds only instances of its own subclass and is written only by the matching case
     * in createAndUpdate.
     */
    private FirmwareVersionData mFirmwareVersionData;
    private ActionModeVideoResolutionData mActionModeVideoResolutionData;
    private ActionModeSceneData mActionModeSceneData;
    private ActionModeWideDynamicRangeData mActionModeWideDynamicRangeData;
    private DriveModeEventSensitivityData mDriveModeEventSensitivityData;
    private DriveModeWideDynamicRangeData mDriveModeWideDynamicRangeData;
    private CircuitModeVideoResolutionData mCircuitModeVideoResolutionData;
    private CircuitModeSceneData mCircuitModeSceneData;
    private CircuitModeWideDynamicRangeData mCircuitModeWideDynamicRangeData;
    private ParkingModeEventSensitivityData mParkingModeEventSensitivityData;
    private ParkingModeLEDModeData mParkingModeLEDModeData;
    private ParkingModeTemplateModeData mParkingModeTemplateModeData;
    private ParkingModeWideDynamicRangeData mParkingModeWideDynamicRangeData;
    private ParkingModeWaitTimeData mParkingModeWaitTimeData;
    private SoundLevelData mSoundLevelData;
    private SoundRecordingData mSoundRecordingData;
    private SsidData mSsidData;
    private PasswordData mPasswordData;
    private LanguageData mLanguageData;
    private PartitionPatternData mPartitionPatternData;

    /**
     * Example: createAndUpdate(ACTION_MODE_SCENE, v) stores a new ActionModeSceneData built from
     * v, and the call to get at the end hands back that same object.
     */
    public CameraPreferenceData createAndUpdate(CameraPreference key, String value) {
        // A null value returns null without touching the stored object, so get still returns the
        // last data stored for that key.
        if (value == null) {
            return null;
        }
        // Switching on a null key throws NullPointerException. A key with no case here stores
        // nothing, and the closing call to get then returns null, because get lists exactly the
        // same keys.
        switch (key) {
            case FIRMWARE_VERSION:
                // Each case replaces the stored instance. Objects handed out earlier keep their
                // old value and are not updated.
                mFirmwareVersionData = new FirmwareVersionData(value);
                break;

            case ACTION_MODE_VIDEO_RESOLUTION:
                mActionModeVideoResolutionData = new ActionModeVideoResolutionData(value);
                break;

            case ACTION_MODE_SCENE:
                mActionModeSceneData = new ActionModeSceneData(value);
                break;

            case ACTION_MODE_WIDE_DYNAMIC_RANGE:
                mActionModeWideDynamicRangeData = new ActionModeWideDynamicRangeData(value);
                break;

            case DRIVE_MODE_EVENT_SENSITIVITY:
                mDriveModeEventSensitivityData = new DriveModeEventSensitivityData(value);
                break;

            case DRIVE_MODE_WIDE_DYNAMIC_RANGE:
                mDriveModeWideDynamicRangeData = new DriveModeWideDynamicRangeData(value);
                break;

            case CIRCUIT_MODE_VIDEO_RESOLUTION:
                mCircuitModeVideoResolutionData = new CircuitModeVideoResolutionData(value);
                break;

            case CIRCUIT_MODE_SCENE:
                mCircuitModeSceneData = new CircuitModeSceneData(value);
                break;

            case CIRCUIT_MODE_WIDE_DYNAMIC_RANGE:
                mCircuitModeWideDynamicRangeData = new CircuitModeWideDynamicRangeData(value);
                break;

            case PARKING_MODE_EVENT_SENSITIVITY:
                mParkingModeEventSensitivityData = new ParkingModeEventSensitivityData(value);
                break;

            case PARKING_MODE_LED_MODE:
                mParkingModeLEDModeData = new ParkingModeLEDModeData(value);
                break;

            case PARKING_MODE_TEMPLATE_MODE:
                mParkingModeTemplateModeData = new ParkingModeTemplateModeData(value);
                break;

            case PARKING_MODE_WIDE_DYNAMIC_RANGE:
                mParkingModeWideDynamicRangeData = new ParkingModeWideDynamicRangeData(value);
                break;

            case PARKING_MODE_WAIT_TIME:
                mParkingModeWaitTimeData = new ParkingModeWaitTimeData(value);
                break;

            case SOUND_LEVEL:
                mSoundLevelData = new SoundLevelData(value);
                break;

            case SOUND_RECORDING:
                mSoundRecordingData = new SoundRecordingData(value);
                break;

            case SSID_NAME:
                mSsidData = new SsidData(value);
                break;

            case SSID_PASSWORD:
                mPasswordData = new PasswordData(value);
                break;

            case LANGUAGE:
                mLanguageData = new LanguageData(value);
                break;

            case PARTITION_PATTERN:
                mPartitionPatternData = new PartitionPatternData(value);
                break;


        }
        return get(key);
    }

    /**
     * A null result means no non-null value has arrived for this key yet, or the key is not one of
     * the cases listed.
     */
    public CameraPreferenceData get(CameraPreference key) {
        CameraPreferenceData data = null;
        switch (key) {
            case FIRMWARE_VERSION:
                data = mFirmwareVersionData;
                break;

            case ACTION_MODE_VIDEO_RESOLUTION:
                data = mActionModeVideoResolutionData;
                break;

            case ACTION_MODE_SCENE:
                data = mActionModeSceneData;
                break;

            case ACTION_MODE_WIDE_DYNAMIC_RANGE:
                data = mActionModeWideDynamicRangeData;
                break;

            case DRIVE_MODE_EVENT_SENSITIVITY:
                data = mDriveModeEventSensitivityData;
                break;

            case DRIVE_MODE_WIDE_DYNAMIC_RANGE:
                data = mDriveModeWideDynamicRangeData;
                break;

            case CIRCUIT_MODE_VIDEO_RESOLUTION:
                data = mCircuitModeVideoResolutionData;
                break;

            case CIRCUIT_MODE_SCENE:
                data = mCircuitModeSceneData;
                break;

            case CIRCUIT_MODE_WIDE_DYNAMIC_RANGE:
                data = mCircuitModeWideDynamicRangeData;
                break;

            case PARKING_MODE_EVENT_SENSITIVITY:
                data = mParkingModeEventSensitivityData;
                break;

            case PARKING_MODE_LED_MODE:
                data = mParkingModeLEDModeData;
                break;

            case PARKING_MODE_TEMPLATE_MODE:
                data = mParkingModeTemplateModeData;
                break;

            case PARKING_MODE_WIDE_DYNAMIC_RANGE:
                data = mParkingModeWideDynamicRangeData;
                break;

            case PARKING_MODE_WAIT_TIME:
                data = mParkingModeWaitTimeData;
                break;

            case SOUND_LEVEL:
                data = mSoundLevelData;
                break;

            case SOUND_RECORDING:
                data = mSoundRecordingData;
                break;

            case SSID_NAME:
                data = mSsidData;
                break;

            case SSID_PASSWORD:
                data = mPasswordData;
                break;

            case LANGUAGE:
                data = mLanguageData;
                break;

            case PARTITION_PATTERN:
                data = mPartitionPatternData;
                break;

            // Reached only for keys not listed above. A null key has already thrown at the switch
            // before reaching this point.
            default:
                data = null;
        }
        return data;
    }
}
