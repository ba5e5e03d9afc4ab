/*
 * Maps each command of the imaging device to the exact string name that its API expects. Each
 * constant passes its API string to the private constructor, which keeps it in a per-constant
 * field, and signature() hands that string back to callers. The result is a fixed set of pairs
 * between an enum constant and an API name. Many features come as a group: one generic setter,
 * several setters that each fix a value (for example SET_EXPOSURE and SET_EXPOSURE_MINUS_2 up to
 * SET_EXPOSURE_PLUS_2), and one getter. No state changes after class initialization, and no order
 * of calls is needed. Callers should send signature() rather than name() or toString(), because
 * those return the Java constant name.
 */
package jp.co.galrotra.daction360s.util.device;

/**
 * 撮影機器のコマンド
 */
public enum Command {
    /**
     * WebAPIセッション取得 (sessionOpen)
     */
    SESSION_OPEN("sessionOpen"),

    /**
     * WebAPIセッション解放 (sessionClose)
     */
    SESSION_CLOSE("sessionClose"),

    /**
     * ローカルAPインタフェース接続確認 (checkConnection)
     */
    CHECK_CONNECTION("checkConnection"),

    /**
     * 動作モード変更 (setOperationMode)
     */
    SET_OPERATION_MODE("setOperationMode"),

    /**
     * 動作モード変更(運転席モード) (setOperationModeDrive)
     */
    SET_OPERATION_MODE_DRIVE("setOperationModeDrive"),

    /**
     * 動作モード変更(助手席モード) (setOperationModeCircuit)
     */
    SET_OPERATION_MODE_CIRCUIT("setOperationModeCircuit"),

    /**
     * 動作モード取得 (getOperationMode)
     */
    GET_OPERATION_MODE("getOperationMode"),

    /**
     * カメラ機器情報取得 (getCameraInfo)
     */
    GET_CAMERA_INFO("getCameraInfo"),

    /**
     * 記録モード開始(操作不可) (startRecordMode)
     */
    START_RECORD_MODE("startRecordMode"),

    /**
     * 設定モード開始 (startSettingMode)
     */
    START_SETTING_MODE("startSettingMode"),

    /**
     * 設定モード終了 (stopSettingMode)
     */
    STOP_SETTING_MODE("stopSettingMode"),

    /**
     * ライブビュー開始 (startLiveView)
     */
    START_LIVE_VIEW("startLiveView"),

    /**
     * ライブビュー終了 (stopLiveView)
     */
    STOP_LIVE_VIEW("stopLiveView"),

    /**
     * センター録画ライブビュー表示開始 (startCenterRecordLiveView)
     */
    START_CENTER_RECORD_LIVE_VIEW("startCenterRecordLiveView"),

    /**
     * センター録画ライブビュー表示停止 (stopCenterRecordLiveView)
     */
    STOP_CENTER_RECORD_LIVE_VIEW("stopCenterRecordLiveView"),

    /**
     * 加速度センサ有効時のカメラ角度情報を取得(getRotateInfo)
     */
    GET_ROTATE_INFO("getRotateInfo"),

    /**
     * 加速度センサ情報取得 (getAccelerationSensorInfo)
     */
    GET_ACCELERATION_SENSOR_INFO("getAccelerationSensorInfo"),

    /**
     * ジャイロセンサ情報取得 (getGyroSensorInfo)
     */
    GET_GYRO_SENSOR_INFO("getGyroSensorInfo"),

    /**
     * 録音の有効/無効の設定 (setSoundRecording)
     */
    SET_SOUND_RECORDING("setSoundRecording"),

    /**
     * 録音の有効化 (setSoundRecordingOn)
     */
    SET_SOUND_RECORDING_ON("setSoundRecordingOn"),

    /**
     * 録音の無効化 (setSoundRecordingOff)
     */
    SET_SOUND_RECORDING_OFF("setSoundRecordingOff"),

    /**
     * 録音の有効/無効の取得 (getSoundRecording)
     */
    GET_SOUND_RECORDING("getSoundRecording"),

    /**
     * 音声の出力の有効/無効とボリュームの設定 (setSoundLevel)
     */
    SET_SOUND_LEVEL("setSoundLevel"),

    /**
     * 音声の出力を有効にしボリュームを大(100%)にする (setSoundLevelOn100)
     */
    SET_SOUND_LEVEL_ON_100("setSoundLevelOn100"),

    /**
     * 音声の出力を有効にしボリュームを中(50%)にする (setSoundLevelOn50)
     */
    SET_SOUND_LEVEL_ON_50("setSoundLevelOn50"),

    /**
     * 音声の出力を無効にする (setSoundLevelOff)
     */
    SET_SOUND_LEVEL_OFF("setSoundLevelOff"),

    /**
     * 音声の出力の有効/無効とボリュームの取得(getSoundLevel)
     */
    GET_SOUND_LEVEL("getSoundLevel"),

    /**
     * 表示する分割数を変更 (setPartitionPattern)
     */
    SET_PARTITION_PATTERN("setPartitionPattern"),

    /**
     * 表示する分割数を- デフォルトに変更 (setPartitionPatternDefault)
     */
    SET_PARTITION_PATTERN_DEFAULT("setPartitionPatternDefault"),

    /**
     * 表示する分割数を-ドライブ用に変更 (setPartitionPatternDrive)
     */
    SET_PARTITION_PATTERN_DRIVE("setPartitionPatternDrive"),

    /**
     * 表示する分割数を取得 (getPartitionPattern)
     */
    GET_PARTITION_PATTERN("getPartitionPattern"),

    /**
     * 露出補正の変更 (setExposure)
     */
    SET_EXPOSURE("setExposure"),

    /**
     * 露出補正を-2にする (setExposureMinus2)
     */
    SET_EXPOSURE_MINUS_2("setExposureMinus2"),

    /**
     * 露出補正を-1.7にする (setExposureMinus1_7)
     */
    SET_EXPOSURE_MINUS_1_7("setExposureMinus1_7"),

    /**
     * 露出補正を-1.3にする (setExposureMinus1_3)
     */
    SET_EXPOSURE_MINUS_1_3("setExposureMinus1_3"),

    /**
     * 露出補正を-1にする (setExposureMinus1)
     */
    SET_EXPOSURE_MINUS_1("setExposureMinus1"),

    /**
     * 露出補正を-0.7にする (setExposureMinus0_7)
     */
    SET_EXPOSURE_MINUS_0_7("setExposureMinus0_7"),

    /**
     * 露出補正を-0.3にする (setExposureMinus0_3)
     */
    SET_EXPOSURE_MINUS_0_3("setExposureMinus0_3"),

    /**
     * 露出補正を±0にする (setExposureZero)
     */
    SET_EXPOSURE_ZERO("setExposureZero"),

    /**
     * 露出補正を+0.3にする (setExposurePlus0_3)
     */
    SET_EXPOSURE_PLUS_0_3("setExposurePlus0_3"),

    /**
     * 露出補正を+0.7にする (setExposurePlus0_7)
     */
    SET_EXPOSURE_PLUS_0_7("setExposurePlus0_7"),

    /**
     * 露出補正を+1にする (setExposurePlus1)
     */
    SET_EXPOSURE_PLUS_1("setExposurePlus1"),

    /**
     * 露出補正を+1.3にする (setExposurePlus1_3)
     */
    SET_EXPOSURE_PLUS_1_3("setExposurePlus1_3"),

    /**
     * 露出補正を+1.7にする (setExposurePlus1_7)
     */
    SET_EXPOSURE_PLUS_1_7("setExposurePlus1_7"),

    /**
     * 露出補正を+2にする (setExposurePlus2)
     */
    SET_EXPOSURE_PLUS_2("setExposurePlus2"),

    /**
     * 露出補正の取得 (getExposure)
     */
    GET_EXPOSURE("getExposure"),

    /**
     * アクセスポイントモード時のSSID,パスワードを変更 (setNetworkInfo)
     */
    SET_NETWORK_INFO("setNetworkInfo"),

    /**
     * アクセスポイントモード時のSSID,パスワードを取得 (getNetworkInfo)
     */
    GET_NETWORK_INFO("getNetworkInfo"),

    /**
     * 日時を設定する (setDateTime)
     */
    SET_DATE_TIME("setDateTime"),

    /**
     * 日時を取得する (getDateTime)
     */
    GET_DATE_TIME("getDateTime"),

    /**
     * 言語を変更 (setLanguage)
     */
    SET_LANGUAGE("setLanguage"),

    /**
     * 言語を日本語に変更 (setLanguageJPN)
     */
    SET_LANGUAGE_JPN("setLanguageJPN"),

    /**
     * 言語を英語に変更 (setLanguageENG)
     */
    SET_LANGUAGE_ENG("setLanguageENG"),

    /**
     * 言語を取得 (getLanguage)
     */
    GET_LANGUAGE("getLanguage"),

    /**
     * SDカードのフォーマットを実行する (formatSdCard)
     */
    FORMAT_SDCARD("formatSdCard"),

    /**
     * 本体を再起動する (systemReset)
     */
    SYSTEM_RESET("systemReset"),

    /**
     * 手動録画状態の取得 (getManualRecordingState)
     */
    GET_MANUAL_RECORDING_STATE("getManualRecordingState"),

    /**
     * アクションモード時の画像サイズを変更 (setActionModeVideoResolution)
     */
    SET_ACTION_MODE_VIDEO_RESOLUTION("setActionModeVideoResolution"),

    /**
     * アクションモード時の画像サイズを2880x1440にする
     * (setActionModeVideoResolution_2880_1440)
     */
    SET_ACTION_MODE_VIDEO_RESOLUTION_2880_1440(
            "setActionModeVideoResolution_2880_1440"),

    /**
     * アクションモード時の画像サイズを3840x1920にする
     * (setActionModeVideoResolution_3840_1920)
     */
    SET_ACTION_MODE_VIDEO_RESOLUTION_3840_1920(
            "setActionModeVideoResolution_3840_1920"),

    /**
     * アクションモード時の画像サイズを取得 (getActionModeVideoResolution)
     */
    GET_ACTION_MODE_VIDEO_RESOLUTION("getActionModeVideoResolution"),

    /**
     * 手動録画の経過時間を取得 (getManualRecordingElapsedTime)
     */
    GET_MANUAL_RECORDING_ELAPSED_TIME("getManualRecordingElapsedTime"),

    /**
     * 手動録画開始(操作不可) (startManualRecording)
     */
    START_MANUAL_RECORDING("startManualRecording"),

    /**
     * 手動録画停止(操作不可) (stopManualRecording)
     */
    STOP_MANUAL_RECORDING("stopManualRecording"),

    /**
     * 自動録画動画の録画時のシチュエーションを変更
     * (setActionModeScene)
     */
    SET_ACTION_MODE_SCENE("setActionModeScene"),

    /**
     * 自動録画動画の録画時のシチュエーションをノーマルに変更
     * (setActionModeSceneNormal)
     */
    SET_ACTION_MODE_SCENE_NORMAL("setActionModeSceneNormal"),

    /**
     * 自動録画動画の録画時のシチュエーションを風景に変更
     * (setActionModeSceneLandscape)
     */
    SET_ACTION_MODE_SCENE_LANDSCAPE("setActionModeSceneLandscape"),

    /**
     * 自動録画動画の録画時のシチュエーションを雪景色に変更
     * (setActionModeSceneSnow)
     */
    SET_ACTION_MODE_SCENE_SNOW("setActionModeSceneSnow"),

    /**
     * 自動録画動画の録画時のシチュエーションを白黒に変更
     * (setActionModeSceneMonochrome)
     */
    SET_ACTION_MODE_SCENE_MONOCHROME("setActionModeSceneMonochrome"),

    /**
     * 自動録画動画の録画時のシチュエーションを取得
     * (getActionModeScene)
     */
    GET_ACTION_MODE_SCENE("getActionModeScene"),

    /**
     * 自動録画動画の録画時のワイドダイナミックレンジ設定を変更
     * (setActionModeWideDynamicRange)
     */
    SET_ACTION_MODE_WIDE_DYNAMIC_RANGE("setActionModeWideDynamicRange"),

    /**
     * 自動録画動画の録画時のワイドダイナミックレンジ設定を強に変更
     * (setActionModeWideDynamicRangeHigh)
     */
    SET_ACTION_MODE_WIDE_DYNAMIC_RANGE_HIGH(
            "setActionModeWideDynamicRangeHigh"),

    /**
     * 自動録画動画の録画時のワイドダイナミックレンジ設定を弱に変更
     * (setActionModeWideDynamicRangeLow)
     */
    SET_ACTION_MODE_WIDE_DYNAMIC_RANGE_LOW(
            "setActionModeWideDynamicRangeLow"),

    /**
     * 自動録画動画の録画時のワイドダイナミックレンジ設定を無効に変更
     * (setActionModeWideDynamicRangeOff)
     */
    SET_ACTION_MODE_WIDE_DYNAMIC_RANGE_OFF("setActionModeWideDynamicRangeOff"),

    /**
     * 自動録画動画の録画時のワイドダイナミックレンジ設定を取得
     * (getActionModeWideDynamicRange)
     */
    GET_ACTION_MODE_WIDE_DYNAMIC_RANGE("getActionModeWideDynamicRange"),

    /**
     * ノーマル録画の録画状態を取得 (getFullTimeRecordingState)
     */
    GET_FULL_TIME_RECORDING_STATE("getFullTimeRecordingState"),

    /**
     * 緊急録画の録画状態を取得  (getEventRecordingState)
     */
    GET_EVENT_RECORDING_STATE("getEventRecordingState"),

    /**
     * 緊急録画の衝撃検出感度を変更 (setDriveModeEventSensitivity)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY("setDriveModeEventSensitivity"),

    /**
     * 緊急録画の衝撃検出感度を0.1Gに変更 (setDriveModeEventSensitivity_0_1)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_1("setDriveModeEventSensitivity_0_1"),

    /**
     * 緊急録画の衝撃検出感度を0.2Gに変更 (setDriveModeEventSensitivity_0_2)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_2("setDriveModeEventSensitivity_0_2"),

    /**
     * 緊急録画の衝撃検出感度を0.3Gに変更 (setDriveModeEventSensitivity_0_3)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_3("setDriveModeEventSensitivity_0_3"),

    /**
     * 緊急録画の衝撃検出感度を0.4Gに変更 (setDriveModeEventSensitivity_0_4)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_4("setDriveModeEventSensitivity_0_4"),

    /**
     * 緊急録画の衝撃検出感度を0.5Gに変更 (setDriveModeEventSensitivity_0_5)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_5("setDriveModeEventSensitivity_0_5"),

    /**
     * 緊急録画の衝撃検出感度を0.7Gに変更 (setDriveModeEventSensitivity_0_7)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_7("setDriveModeEventSensitivity_0_7"),

    /**
     * 緊急録画の衝撃検出感度を0.9Gに変更 (setDriveModeEventSensitivity_0_9)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_0_9("setDriveModeEventSensitivity_0_9"),

    /**
     * 緊急録画の衝撃検出感度を1.2Gに変更 (setDriveModeEventSensitivity_1_2)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_1_2("setDriveModeEventSensitivity_1_2"),

    /**
     * 緊急録画の衝撃検出感度を1.5Gに変更 (setDriveModeEventSensitivity_1_5)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_1_5("setDriveModeEventSensitivity_1_5"),

    /**
     * 緊急録画の衝撃検出感度を2.0Gに変更 (setDriveModeEventSensitivity_2_0)
     */
    SET_DRIVE_MODE_EVENT_SENSITIVITY_2_0("setDriveModeEventSensitivity_2_0"),

    /**
     * 緊急録画の衝撃検出感度を取得 (getDriveModeEventSensitivity)
     */
    GET_DRIVE_MODE_EVENT_SENSITIVITY("getDriveModeEventSensitivity"),

    /**
     * ノーマル録画時のワイドダイナミックレンジ設定を変更
     * (setDriveModeWideDynamicRange)
     */
    SET_DRIVE_MODE_WIDE_DYNAMIC_RANGE("setDriveModeWideDynamicRange"),

    /**
     * ノーマル録画時のワイドダイナミックレンジ設定を強に変更
     * (setDriveModeWideDynamicRangeHigh)
     */
    SET_DRIVE_MODE_WIDE_DYNAMIC_RANGE_HIGH(
            "setDriveModeWideDynamicRangeHigh"),

    /**
     * ノーマル録画時のワイドダイナミックレンジ設定を弱に変更
     * (setDriveModeWideDynamicRangeLow)
     */
    SET_DRIVE_MODE_WIDE_DYNAMIC_RANGE_LOW(
            "setDriveModeWideDynamicRangeLow"),

    /**
     * ノーマル録画時のワイドダイナミックレンジ設定を無効に変更
     * (setDriveModeWideDynamicRangeOff)
     */
    SET_DRIVE_MODE_WIDE_DYNAMIC_RANGE_OFF(
            "setDriveModeWideDynamicRangeOff"),

    /**
     * ノーマル録画時のワイドダイナミックレンジ設定を取得
     * (getDriveModeWideDynamicRange)
     */
    GET_DRIVE_MODE_WIDE_DYNAMIC_RANGE("getDriveModeWideDynamicRange"),

    /**
     * ノーマル録画時の衝撃検出感度の取得有効/無効を設定
     * (setDriveModeShockDetectSwitchMode)
     */
    SET_DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE(
            "setDriveModeShockDetectSwitchMode"),

    /**
     * ノーマル録画時の衝撃検出感度の取得有効/無効を取得
     * (getDriveModeShockDetectSwitchMode)
     */
    GET_DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE(
            "getDriveModeShockDetectSwitchMode"),

    /**
     * 録画状態の取得 (getCircuitRecordingState)
     */
    GET_CIRCUIT_RECORDING_STATE("getCircuitRecordingState"),

    /**
     * 助手席モード録画時の画像サイズを変更
     * (setCircuitModeVideoResolution)
     */
    SET_CIRCUIT_MODE_VIDEO_RESOLUTION("setCircuitModeVideoResolution"),

    /**
     * 助手席モード録画時の画像サイズを2880x1440に変更
     * (setCircuitModeVideoResolution_2880_1440)
     */
    SET_CIRCUIT_MODE_VIDEO_RESOLUTION_2880_1440(
            "setCircuitModeVideoResolution_2880_1440"),

    /**
     * 助手席モード録画時の画像サイズを3840x1920に変更
     * (setCircuitModeVideoResolution_3840_1920)
     */
    SET_CIRCUIT_MODE_VIDEO_RESOLUTION_3840_1920(
            "setCircuitModeVideoResolution_3840_1920"),

    /**
     * 助手席モード録画時の画像サイズを取得
     * (getCircuitModeVideoResolution)
     */
    GET_CIRCUIT_MODE_VIDEO_RESOLUTION("getCircuitModeVideoResolution"),

    /**
     * 助手席モード撮影時のシチュエーションを変更 (setCircuitModeScene)
     */
    SET_CIRCUIT_MODE_SCENE("setCircuitModeScene"),

    /**
     * 助手席モード撮影時のシチュエーションをノーマルに変更
     * (setCircuitModeSceneNormal)
     */
    SET_CIRCUIT_MODE_SCENE_NORMAL("setCircuitModeSceneNormal"),

    /**
     * 助手席モード撮影時のシチュエーションを風景に変更
     * (setCircuitModeSceneLandscape)
     */
    SET_CIRCUIT_MODE_SCENE_LANDSCAPE("setCircuitModeSceneLandscape"),

    /**
     * 助手席モード撮影時のシチュエーションを雪景色に変更
     * (setCircuitModeSceneSnow)
     */
    SET_CIRCUIT_MODE_SCENE_SNOW("setCircuitModeSceneSnow"),

    /**
     * 助手席モード撮影時のシチュエーションを白黒に変更
     * (setCircuitModeSceneMonochrome)
     */
    SET_CIRCUIT_MODE_SCENE_MONOCHROME("setCircuitModeSceneMonochrome"),

    /**
     * 助手席モード撮影時のシチュエーションを取得 (getCircuitModeScene)
     */
    GET_CIRCUIT_MODE_SCENE("getCircuitModeScene"),

    /**
     * 助手席モード録画の経過時間を取得
     * (getCircuitRecordingElapsedTime)
     */
    GET_CIRCUIT_RECORDING_ELAPSED_TIME("getCircuitRecordingElapsedTime"),

    /**
     * 助手席モード録画開始(操作不可) (startCircuitRecording)
     */
    START_CIRCUIT_RECORDING("startCircuitRecording"),

    /**
     * 助手席モード録画停止(操作不可) (stopCircuitRecording)
     */
    STOP_CIRCUIT_RECORDING("stopCircuitRecording"),

    /**
     * 助手席モード撮影時のワイドダイナミックレンジ設定を変更
     * (setCircuitModeWideDynamicRange)
     */
    SET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE("setCircuitModeWideDynamicRange"),

    /**
     * 助手席モード撮影時のワイドダイナミックレンジ設定を強に変更
     * (setCircuitModeWideDynamicRangeHigh)
     */
    SET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE_HIGH(
            "setCircuitModeWideDynamicRangeHigh"),

    /**
     * 助手席モード撮影時のワイドダイナミックレンジ設定を弱に変更
     * (setCircuitModeWideDynamicRangeLow)
     */
    SET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE_LOW(
            "setCircuitModeWideDynamicRangeLow"),

    /**
     * 助手席モード撮影時のワイドダイナミックレンジ設定を無効に変更
     * (setCircuitModeWideDynamicRangeOff)
     */
    SET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE_OFF(
            "setCircuitModeWideDynamicRangeOff"),

    /**
     * 助手席モード撮影時のワイドダイナミックレンジ設定を取得
     * (getCircuitModeWideDynamicRange)
     */
    GET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE("getCircuitModeWideDynamicRange"),

    /**
     * 駐車録画の録画状態を取得 (getParkingRecordingState)
     */
    GET_PARKING_RECORDING_STATE("getParkingRecordingState"),

    /**
     * 駐車録画の衝撃検出感度を変更
     * (setParkingModeEventSensitivity)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY("setParkingModeEventSensitivity"),

    /**
     * 駐車録画の衝撃検出感度を0.01Gに変更
     * (setParkingModeEventSensitivity_0_01)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_01(
            "setParkingModeEventSensitivity_0_01"),

    /**
     * 駐車録画の衝撃検出感度を0.02Gに変更
     * (setParkingModeEventSensitivity_0_02)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_02(
            "setParkingModeEventSensitivity_0_02"),

    /**
     * 駐車録画の衝撃検出感度を0.05Gに変更
     * (setParkingModeEventSensitivity_0_05)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_05(
            "setParkingModeEventSensitivity_0_05"),

    /**
     * 駐車録画の衝撃検出感度を0.1Gに変更
     * (setParkingModeEventSensitivity_0_1)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_1(
            "setParkingModeEventSensitivity_0_1"),

    /**
     * 駐車録画の衝撃検出感度を0.15Gに変更
     * (setParkingModeEventSensitivity_0_15)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_15(
            "setParkingModeEventSensitivity_0_15"),

    /**
     * 駐車録画の衝撃検出感度を0.25Gに変更
     * (setParkingModeEventSensitivity_0_25)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_25(
            "setParkingModeEventSensitivity_0_25"),

    /**
     * 駐車録画の衝撃検出感度を0.35Gに変更
     * (setParkingModeEventSensitivity_0_35)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_35(
            "setParkingModeEventSensitivity_0_35"),

    /**
     * 駐車録画の衝撃検出感度を0.5Gに変更
     * (setParkingModeEventSensitivity_0_5)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_5(
            "setParkingModeEventSensitivity_0_5"),

    /**
     * 駐車録画の衝撃検出感度を0.7Gに変更
     * (setParkingModeEventSensitivity_0_7)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_0_7(
            "setParkingModeEventSensitivity_0_7"),

    /**
     * 駐車録画の衝撃検出感度を1.0Gに変更
     * (setParkingModeEventSensitivity_1_0)
     */
    SET_PARKING_MODE_EVENT_SENSITIVITY_1_0(
            "setParkingModeEventSensitivity_1_0"),

    /**
     * 駐車録画の衝撃検出感度を取得 (getParkingModeEventSensitivity)
     */
    GET_PARKING_MODE_EVENT_SENSITIVITY("getParkingModeEventSensitivity"),

    /** 録画時のLEDを設定 (setParkingModeLEDMode) */
    SET_PARKING_MODE_LED_MODE("setParkingModeLEDMode"),
    /** 録画時のLEDを点灯する (setParkingModeLEDModeOn) */
    SET_PARKING_MODE_LED_MODE_ON("setParkingModeLEDModeOn"),
    /** 録画時のLEDを消灯する (setParkingModeLEDModeOff) */
    SET_PARKING_MODE_LED_MODE_OFF("setParkingModeLEDModeOff"),
    /** 録画時のLEDを取得 (getParkingModeLEDMode) */
    GET_PARKING_MODE_LED_MODE("getParkingModeLEDMode"),

    /**
     * 一時駐車モード有効/ 無効を設定 (setParkingModeTemplateMode)
     */
    SET_PARKING_MODE_TEMPLATE_MODE("setParkingModeTemplateMode"),

    /**
     * 一時駐車モード無効にする (setParkingModeTemplateModeShortParkingOff)
     */
    SET_PARKING_MODE_TEMPLATE_MODE_OFF(
            "setParkingModeTemplateModeShortParkingOff"),

    /**
     * 一時駐車モード有効にする (setParkingModeTemplateModeShortParkingOn)
     */
    SET_PARKING_MODE_TEMPLATE_MODE_ON(
            "setParkingModeTemplateModeShortParkingOn"),

    /**
     * 一時駐車モード有効/ 無効を取得 (getParkingModeTemplateMode)
     */
    GET_PARKING_MODE_TEMPLATE_MODE("getParkingModeTemplateMode"),

    /** 撮影時のワイドダイナミックレンジを設定 (setParkingModeWideDynamicRange) */
    SET_PARKING_MODE_WIDE_DYNAMIC_RANGE("setParkingModeWideDynamicRange"),

    /**
     * 撮影時のワイドダイナミックレンジを強に変更 (setParkingModeWideDynamicRangeHigh)
     */
    SET_PARKING_MODE_WIDE_DYNAMIC_RANGE_HIGH(
            "setParkingModeWideDynamicRangeHigh"),

    /**
     * 撮影時のワイドダイナミックレンジを弱に変更 (setParkingModeWideDynamicRangeLow)
     */
    SET_PARKING_MODE_WIDE_DYNAMIC_RANGE_LOW(
            "setParkingModeWideDynamicRangeLow"),

    /**
     * 撮影時のワイドダイナミックレンジを無効に変更 (setParkingModeWideDynamicRangeOff)
     */
    SET_PARKING_MODE_WIDE_DYNAMIC_RANGE_OFF(
            "setParkingModeWideDynamicRangeOff"),

    /**
     * 撮影時のワイドダイナミックレンジを取得 (getParkingModeWideDynamicRange)
     */
    GET_PARKING_MODE_WIDE_DYNAMIC_RANGE(
            "getParkingModeWideDynamicRange"),

    /**
     * 駐車録画の衝撃検出感度の取得有効/無効を設定 (setParkingModeShockDetectSwitchMode)
     */
    SET_PARKING_MODE_SHOCK_DETECT_SWITCH_MODE(
            "setParkingModeShockDetectSwitchMode"),

    /**
     * 駐車録画の衝撃検出感度の取得有効/無効を取得 (getParkingModeShockDetectSwitchMode)
     */
    GET_PARKING_MODE_SHOCK_DETECT_SWITCH_MODE(
            "getParkingModeShockDetectSwitchMode"),

    /**
     * 駐車録画解除の待ち時間を変更 (setParkingModeWaitTime)
     */
    SET_PARKING_MODE_WAIT_TIME("setParkingModeWaitTime"),

    /**
     * 駐車録画解除の待ち時間を1分に変更 (setParkingModeWaitTime1)
     */
    SET_PARKING_MODE_WAIT_TIME_1("setParkingModeWaitTime1"),

    /**
     * 駐車録画解除の待ち時間を5分に変更 (setParkingModeWaitTime5)
     */
    SET_PARKING_MODE_WAIT_TIME_5("setParkingModeWaitTime5"),

    /**
     * 駐車録画解除の待ち時間を10分に変更 (setParkingModeWaitTime10)
     */
    SET_PARKING_MODE_WAIT_TIME_10("setParkingModeWaitTime10"),

    /**
     * 駐車録画解除の待ち時間を取得 (getParkingModeWaitTime)
     */
    GET_PARKING_MODE_WAIT_TIME("getParkingModeWaitTime"),

    /**
     * 静止画を撮影する (takePicture)
     */
    TAKE_PICTURE("takePicture"),

    /**
     * ファイルを格納するフォルダの容量を取得する (getFolderCapacity)
     */
    GET_FOLDER_CAPACITY("getFolderCapacity"),

    /**
     * ファイルを格納するVIDEOフォルダの容量を取得する (getVideoFolderCapacity)
     */
    GET_VIDEO_FOLDER_CAPACITY("getVideoFolderCapacity"),

    /**
     * ファイルを格納するEVENTフォルダの容量を取得する (getEventFolderCapacity)
     */
    GET_EVENT_FOLDER_CAPACITY("getEventFolderCapacity"),

    /**
     * ファイルを格納するPARKINGフォルダの容量を取得する (getParkingFolderCapacity)
     */
    GET_PARKING_FOLDER_CAPACITY("getParkingFolderCapacity"),

    /**
     * ファイルを格納するMANUALフォルダの容量を取得する (getManualFolderCapacity)
     */
    GET_MANUAL_FOLDER_CAPACITY("getManualFolderCapacity"),

    /**
     * ファイルを格納するPHOTOフォルダの容量を取得する (getPhotoFolderCapacity)
     */
    GET_PHOTO_FOLDER_CAPACITY("getPhotoFolderCapacity"),

    /**
     * ファイルを格納するLOGDATAフォルダの容量を取得する (getLogDataFolderCapacity)
     */
    GET_LOG_DATA_FOLDER_CAPACITY("getLogDataFolderCapacity"),

    /**
     * ファイルを格納するフォルダの残量を取得する (getFolderRemaining)
     */
    GET_FOLDER_REMAINING("getFolderRemaining"),

    /**
     * ファイルを格納するVIDEOフォルダの残量を取得する (getVideoFolderRemaining)
     */
    GET_VIDEO_FOLDER_REMAINING("getVideoFolderRemaining"),

    /**
     * ファイルを格納するEVENTフォルダの残量を取得する (getEventFolderRemaining)
     */
    GET_EVENT_FOLDER_REMAINING("getEventFolderRemaining"),

    /**
     * ファイルを格納するPARKINGフォルダの残量を取得する (getParkingFolderRemaining)
     */
    GET_PARKING_FOLDER_REMAINING("getParkingFolderRemaining"),

    /**
     * ファイルを格納するMANUALフォルダの残量を取得する (getManualFolderRemaining)
     */
    GET_MANUAL_FOLDER_REMAINING("getManualFolderRemaining"),

    /**
     * ファイルを格納するPHOTOフォルダの残量を取得する (getPhotoFolderRemaining)
     */
    GET_PHOTO_FOLDER_REMAINING("getPhotoFolderRemaining"),

    /**
     * ファイルを格納するLOGDATAフォルダの残量を取得する (getLogDataFolderRemaining)
     */
    GET_LOG_DATA_FOLDER_REMAINING("getLogDataFolderRemaining"),

    /**
     * ファイルを格納するフォルダにあるファイルの数を取得する (getFileNumber)
     */
    GET_FILE_NUMBER("getFileNumber"),

    /**
     * ファイルを格納するVIDEOフォルダにあるファイルの数を取得する (getVideoFileNumber)
     */
    GET_VIDEO_FILE_NUMBER("getVideoFileNumber"),

    /**
     * ファイルを格納するEVENTフォルダにあるファイルの数を取得する (getEventFileNumber)
     */
    GET_EVENT_FILE_NUMBER("getEventFileNumber"),

    /**
     * ファイルを格納するPARKINGフォルダにあるファイルの数を取得する (getParkingFileNumber)
     */
    GET_PARKING_FILE_NUMBER("getParkingFileNumber"),

    /**
     * ファイルを格納するMANUALフォルダにあるファイルの数を取得する (getManualFileNumber)
     */
    GET_MANUAL_FILE_NUMBER("getManualFileNumber"),

    /**
     * ファイルを格納するPHOTOフォルダにあるファイルの数を取得する (getPhotoFileNumber)
     */
    GET_PHOTO_FILE_NUMBER("getPhotoFileNumber"),

    /**
     * ファイルを格納するLOGDATAフォルダにあるファイルの数を取得する (getLogDataFileNumber)
     */
    GET_LOG_DATA_FILE_NUMBER("getLogDataFileNumber"),

    /**
     * 記録モードでのVIDEOフォルダ、EVENTフォルダ、PHOTOフォルダ、MANUALフォルダ、PARKINGフォルダ内のファイル一覧を取得する (getFileList)
     */
    GET_FILE_LIST("getFileList"),

    /**
     * VIDEOフォルダのファイル一覧を一括で取得する (getVideoFileListAll)
     */
    GET_VIDEO_FILE_LIST_ALL("getVideoFileListAll"),

    /**
     * ファイルを格納するVIDEOフォルダにあるファイル一覧を取得する (getVideoFileList)
     */
    GET_VIDEO_FILE_LIST("getVideoFileList"),

    /**
     * EVENTフォルダのファイル一覧を一括で取得する (getEventFileListAll)
     */
    GET_EVENT_FILE_LIST_ALL("getEventFileListAll"),

    /**
     * ファイルを格納するEVENTフォルダにあるファイル一覧を取得する (getEventFileList)
     */
    GET_EVENT_FILE_LIST("getEventFileList"),

    /**
     * PARKINGフォルダのファイル一覧を一括で取得する (getParkingFileListAll)
     */
    GET_PARKING_FILE_LIST_ALL("getParkingFileListAll"),

    /**
     * ファイルを格納するPARKINGフォルダにあるファイル一覧を取得する (getParkingFileList)
     */
    GET_PARKING_FILE_LIST("getParkingFileList"),

    /**
     * MANUALフォルダのファイル一覧を一括で取得する (getManualFileListAll)
     */
    GET_MANUAL_FILE_LIST_ALL("getManualFileListAll"),

    /**
     * ファイルを格納するMANUALフォルダにあるファイル一覧を取得する (getManualFileList)
     */
    GET_MANUAL_FILE_LIST("getManualFileList"),

    /**
     * PHOTOフォルダファイル一覧を一括で取得する (getPhotoFileListAll)
     */
    GET_PHOTO_FILE_LIST_ALL("getPhotoFileListAll"),

    /**
     * ファイルを格納するPHOTOフォルダにあるファイル一覧を取得する (getPhotoFileList)
     */
    GET_PHOTO_FILE_LIST("getPhotoFileList"),

    /**
     * LOGDATAフォルダファイル一覧を一括で取得する (getLogDataFileListAll)
     */
    GET_LOG_DATA_FILE_LIST_ALL("getLogDataFileListAll"),

    /**
     * ファイルを格納するLOGDATAフォルダにあるファイル一覧を取得する (getLogDataFileList)
     */
    GET_LOG_DATA_FILE_LIST("getLogDataFileList"),

    /**
     * 動画ファイルの情報を取得する (getFileInfo)
     */
    GET_FILE_INFO("getFileInfo"),

    /**
     * ファイルを取得する (getFile)
     */
    GET_FILE("getFile"),

    /**
     * オリジナルファイルを取得する (getOriginalFile)
     */
    GET_ORIGINAL_FILE("getOriginalFile"),

    /**
     * サムネイルファイルを取得する (getThumbnailFile)
     */
    GET_THUMBNAIL_FILE("getThumbnailFile"),

    /**
     * ファイルをオフセット位置から指定サイズだけ取得する (getOriginalFileRange)
     */
    GET_ORIGINAL_FILE_RANGE("getOriginalFileRange"),

    /**
     * 指定されたファイルを1ファイルずつ削除する (deleteFile)
     */
    DELETE_FILE("deleteFile"),

    /**
     * WebAPIファイル・ダウンロードの状態取得 (getDownloadState)
     */
    GET_DOWNLOAD_STATE("getDownloadState"),

    /**
     * ファイル・ダウンロード中断 (abortDownload)
     */
    ABORT_DOWNLOAD("abortDownload"),

    /**
     * 再生モード開始 (startPlayerMode)
     */
    START_PLAYER_MODE("startPlayerMode"),

    /**
     * 再生モード終了 (stopPlayerMode)
     */
    STOP_PLAYER_MODE("stopPlayerMode"),

    /**
     * パス設定 (setStreamingPath)
     */
    SET_STREAMING_PATH("setStreamingPath"),

    /**
     * ストリーミング再生開始 (startMovieStreaming)
     */
    START_MOVIE_STREAMING("startMovieStreaming"),

    /**
     * ストリーミング再生終了 (stopMovieStreaming)
     */
    STOP_MOVIE_STREAMING("stopMovieStreaming"),

    /**
     * ストリーミング再生およびURL画像ファイル取得 (controlMovieStreaming)
     */
    CONTROL_MOVIE_STREAMING("controlMovieStreaming"),

    /**
     * ストリーミング再生一時停止 (controlPauseMovieStreaming)
     */
    CONTROL_PAUSE_MOVIE_STREAMING("controlPauseMovieStreaming"),

    /**
     * ストリーミング再生再開 (controlResumeMovieStreaming)
     */
    CONTROL_RESUME_MOVIE_STREAMING("controlResumeMovieStreaming"),

    /**
     * ストリーミング再生位置変更 (seekMovieStreaming)
     */
    SEEK_MOVIE_STREAMING("seekMovieStreaming"),


    /**
     * ファーム更新ファイルの転送 (sendFirmwareFile)
     */
    SEND_FIRMWARE_FILE("sendFirmwareFile"),
    /**
     * This lone semicolon ends the constant list. Java accepts the trailing comma after
     * SEND_FIRMWARE_FILE, so a new command can be added as one more "NAME(\"apiName\")," line
     * above this one without touching its neighbours. Declaration order fixes ordinal() and the
     * order of values(): SESSION_OPEN has ordinal 0 and SESSION_CLOSE has ordinal 1. Inserting a
     * constant in the middle of the list shifts the ordinal of every constant after it, so
     * anything that keys on ordinals or on values() positions sees different numbers. Appending at
     * the end leaves existing ordinals unchanged.
     */
    ;


    /**
     * Holds the API command string for this constant. This field is separate from the final method
     * Enum.name(), which Java keeps in its own namespace. So for SESSION_OPEN, name() still
     * returns "SESSION_OPEN", while this field, read through signature(), holds "sessionOpen". The
     * field is only assigned in the constructor and is never changed afterwards. This enum has no
     * reverse lookup from the API string to a constant. Turning a string such as "getExposure"
     * back into GET_EXPOSURE would need a loop over values() that compares each signature().
     * Enum.valueOf would not match, because it expects "GET_EXPOSURE".
     */
    private String name;

    /**
     * コンストラクタ
     */
    private Command(String cmdName) {
        // Runs once for each constant while the enum class is initialized, in declaration order,
        // and stores the literal given in that constant's declaration. Every declaration in this
        // enum passes a string literal, so the field is never null for the constants shown. Code
        // outside the enum cannot call this constructor, because enum constructors are private in
        // Java whether or not the keyword is written. So the only way to add a command string is
        // to declare a new constant in the list above.
        this.name = cmdName;
    }

    /**
     * APIで使用するコマンド名を返します。
     * @return APIで使用するコマンド名
     */
    public String signature() {
        // Returns the string stored by the constructor unchanged, and callers use it as the
        // command name in API requests. In most cases it is the camelCase form of the constant
        // name, with underscores before digits kept. For example,
        // SET_EXPOSURE_MINUS_1_7.signature() gives "setExposureMinus1_7", and
        // SET_ACTION_MODE_VIDEO_RESOLUTION_2880_1440 gives
        // "setActionModeVideoResolution_2880_1440". The two short-parking constants differ:
        // SET_PARKING_MODE_TEMPLATE_MODE_ON returns "setParkingModeTemplateModeShortParkingOn". So
        // the API string cannot be derived mechanically from the constant name, and this method is
        // the only source for it.
        return this.name;
    }
}
