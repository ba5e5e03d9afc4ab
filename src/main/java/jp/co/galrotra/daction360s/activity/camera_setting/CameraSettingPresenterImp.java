/*
 * Presenter for the camera settings screen: it turns each user request into camera commands and
 * routes the camera's XML replies back into the settings fragment. Each request method adds one or
 * more (httpClient, command signature[, value]) pairs to the shared taskPromise queue and calls
 * doPromise. Replies arrive in xcCamMessageReceived, which either maps the first non-empty result
 * field to a CameraPreference for the fragment or shows a completion or error dialog. Every reply
 * ends with another doPromise call. A network-level error clears the queue and closes the
 * fragment. onDestroy nulls the queue and client, which turns every later request into a no-op.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.enums.CameraPreference;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;
import jp.co.galrotra.daction360s.view.NotificationDialog;

public class CameraSettingPresenterImp implements CameraSettingPresenter, CMPromise.PromiseInterface{

    private static final String TAG = "CameraSettingPresenterImp";
    /**
     * MVP view used only for the loading animations and for closing the fragment after a
     * connection failure.
     */
    private final CameraSettingMvpView mView;
    /**
     * Queue of pending command steps shared by all request methods and the response handler;
     * nulled in onDestroy, so every use is null-checked.
     */
    private CMPromise taskPromise;
    /**
     * Target of every UI update and dialog; null until setParentFragment is called, and while
     * null, replies still advance the queue but change nothing on screen.
     */
    private CameraSettingFragment cameraSettingFragment;
    private String connectedFirmwareVersion;
    /**
     * Client that every queued command pair targets, so all camera traffic in this presenter goes
     * through one instance.
     */
    private XcHttpClient httpClient;

    //region CONSTRUCTOR
    public CameraSettingPresenterImp( CameraSettingMvpView mvpView, String connectedFirmwareVersion ){
        // Field initializers run before this constructor body, so both listener fields below are
        // already non-null when they are passed to the client.
        mView = mvpView;
        this.connectedFirmwareVersion = connectedFirmwareVersion;
        httpClient = new XcHttpClient( App.getContext() , httpClientResponseListener );
        httpClient.setSendMessageListener( httpClientRequestListener );
        taskPromise = new CMPromise();
        // The presenter is also the queue's PromiseInterface, which the "displayPreferences" step
        // queued by loadPreferences targets; onDestroy detaches it again with setInterface(null).
        taskPromise.setInterface( this );
    }
    //endregion

    @Override
    public void onCreate() {

    }

    /**
     * onResume and onPause do nothing; all setup happens in the constructor and all teardown in
     * onDestroy.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Order matters: pending pairs are removed before the interface is detached, so no queued step
     * can call back into this presenter afterwards.
     */
    @Override
    public void onDestroy() {
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
            taskPromise.setInterface(null);
            taskPromise = null;
        }

        // Only the reference is dropped; after this, queued commands cannot be added because
        // taskPromise is already null.
        if ( httpClient != null ){
            httpClient = null;
        }
    }

    /**
     * Runs as the final queued step of loadPreferences, after the GET pairs queued before it; it
     * marks the UI as filled, then calls doPromise so any pairs queued later still run.
     */
    @Override
    public void displayPreferences() {
        if( cameraSettingFragment != null ){
            cameraSettingFragment.finishUpdateUI();
        }

        if (taskPromise != null) {
            taskPromise.doPromise();
        }
    }

    /**
     * Unlike a connection failure in errorOccurred, this clears the queue and hides the connecting
     * animation but leaves the fragment open.
     */
    @Override
    public void errorOccur(Exception e) {
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
        }

        if (cameraSettingFragment != null) {
            cameraSettingFragment.dismissConnectingAnimation();
        }
    }

    //region CAMERA REQUEST
    @Override
    public void finish() {
        if( cameraSettingFragment != null ){
            cameraSettingFragment.dismissConnectingAnimation();
        }
    }

    /**
     * The completion notice comes from the reply whose operation is "FormatMedia" in
     * xcCamMessageReceived.
     */
    @Override
    public void formatSdcard() {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.FORMAT_SDCARD.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * No branch of xcCamMessageReceived maps a date/time result to a preference, so this reply
     * only advances the queue.
     */
    @Override
    public void getDateTime() {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.GET_DATE_TIME.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Shows the loading animation, then queues one GET per setting and a final displayPreferences
     * step; each GET reply fills one preference through xcCamMessageReceived.
     */
    @Override
    public void loadPreferences() {
        // execute get operation as promise
        if( mView != null ){
            mView.showGetCameraSettingAnimation();
        }
        // The shock-detect switch modes are not in this list; their values reach the UI only after
        // one of their setters runs.
        if (taskPromise != null) {
            // get all data for camera at first
            taskPromise.addPromisePair( httpClient, Command.GET_CAMERA_INFO.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_DRIVE_MODE_EVENT_SENSITIVITY.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_DRIVE_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_SCENE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_EVENT_SENSITIVITY.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_LED_MODE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_TEMPLATE_MODE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_WIDE_DYNAMIC_RANGE.signature());
            // The parking wait-time GET is queued only when the firmware version saved under
            // "ConnectedFirmwareVersion" is at least the parsed value of "1.1.6"; with older
            // firmware that preference is never filled by this load.
            if( CMDataSaveUtil.loadLong( App.getContext(), "ConnectedFirmwareVersion")
                    >= FwVersionParser.parse("1.1.6") ){
                taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_WAIT_TIME.signature());
            }
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_SCENE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_SOUND_LEVEL.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_SOUND_RECORDING.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_NETWORK_INFO.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_LANGUAGE.signature());
            taskPromise.addPromisePair( httpClient, Command.GET_PARTITION_PATTERN.signature());
            // Queued after every GET so that finishUpdateUI runs only once the earlier pairs have
            // been processed.
            taskPromise.addPromisePair( this, "displayPreferences" );
            taskPromise.doPromise();
        }
    }

    /**
     * Every setter follows this pattern: the SET pair carries the value, and the matching GET pair
     * reads it back, so the UI shows what the camera reports rather than what was requested. A
     * successful SET reply shows the generic "finish set" notice; a failed one shows the "cannot
     * set" notice.
     */
    @Override
    public void setActionModeScene(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_ACTION_MODE_SCENE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_SCENE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Same SET-then-GET pattern as setActionModeScene, for the action-mode video resolution.
     */
    @Override
    public void setActionModeVideoResolution(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_ACTION_MODE_VIDEO_RESOLUTION.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setActionModeWideDynamicRange(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_ACTION_MODE_WIDE_DYNAMIC_RANGE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_ACTION_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Same SET-then-GET pattern, for circuit-mode scene; the GET reply lands in
     * CIRCUIT_MODE_SCENE.
     */
    @Override
    public void setCircuitModeScene(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_CIRCUIT_MODE_SCENE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_SCENE.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setCircuitModeVideoResolution(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_CIRCUIT_MODE_VIDEO_RESOLUTION.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setCircuitModeWideDynamicRange(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_CIRCUIT_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Same pattern for drive-mode event sensitivity; its read-back also matches a GET that
     * loadPreferences queues.
     */
    @Override
    public void setDriveModeEventSensitivity(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_DRIVE_MODE_EVENT_SENSITIVITY.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_DRIVE_MODE_EVENT_SENSITIVITY.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * The GET here is the only way DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE is filled, since
     * loadPreferences does not query it.
     */
    @Override
    public void setDriveModeShockDetectSwitchMode(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setDriveModeWideDynamicRange(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_DRIVE_MODE_WIDE_DYNAMIC_RANGE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_DRIVE_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Must be called before replies arrive, or updates and dialogs are skipped; replacing the
     * fragment redirects all later UI output.
     */
    public void setParentFragment( CameraSettingFragment fragment ){
        cameraSettingFragment = fragment;
    }

    @Override
    public void setParkingModeLEDMode(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_LED_MODE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_LED_MODE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * As with the drive-mode variant, this read-back is the only source of
     * PARKING_MODE_SHOCK_DETECT_SWITCH_MODE.
     */
    @Override
    public void setParkingModeShockDetectSwitchMode(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_SHOCK_DETECT_SWITCH_MODE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_SHOCK_DETECT_SWITCH_MODE.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setParkingModeTemplateMode(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_TEMPLATE_MODE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_TEMPLATE_MODE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Despite the method name, this sends the parking-mode event-sensitivity commands, so its
     * reply updates PARKING_MODE_EVENT_SENSITIVITY.
     */
    @Override
    public void setParkingModeVideoSensitivity(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_EVENT_SENSITIVITY.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_EVENT_SENSITIVITY.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Unlike loadPreferences, no firmware-version check is made here; the SET and GET are queued
     * whatever the saved version.
     */
    @Override
    public void setParkingModeWaitTime(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_WAIT_TIME.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_WAIT_TIME.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setParkingModeWideDynamicRange(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARKING_MODE_WIDE_DYNAMIC_RANGE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARKING_MODE_WIDE_DYNAMIC_RANGE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Partition pattern uses the same SET-then-GET pattern; its read-back matches the last GET in
     * loadPreferences.
     */
    @Override
    public void setPartitionPattern(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_PARTITION_PATTERN.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_PARTITION_PATTERN.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setSoundLevel(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_SOUND_LEVEL.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_SOUND_LEVEL.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void setSoundRecording(String value) {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_SOUND_RECORDING.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_SOUND_RECORDING.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Both parts travel in one comma-joined value, e.g. ssid "cam01" and password "pass1234" give
     * "cam01,pass1234". The SET reply ("SetNetworkInfo") opens the custom attention dialog, and
     * the GET reply is split back into SSID_NAME and SSID_PASSWORD.
     */
    @Override
    public void setSsidPassword(String ssid, String password) {
        if (taskPromise != null) {
            String value = ssid + "," + password;
            taskPromise.addPromisePair( httpClient, Command.SET_NETWORK_INFO.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_NETWORK_INFO.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * The language read-back is handled by the LANGUAGE branch, which sits after the network-info
     * checks in the reply dispatch.
     */
    @Override
    public void setLanguage( String value ){
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SET_LANGUAGE.signature(), value);
            taskPromise.addPromisePair( httpClient, Command.GET_LANGUAGE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Single funnel from the reply handler to the fragment; every preference value shown on screen
     * passes through here.
     */
    @Override
    public void setStringSetting( CameraPreference preference, String value) {
        if( cameraSettingFragment != null ){
            cameraSettingFragment.updateUI( preference, value );
        }
    }

    /**
     * No reply branch names the setting-mode operations, so their success or failure appears only
     * through the generic Set/error branches if their operation name starts with "Set".
     */
    @Override
    public void startSettingMode() {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.START_SETTING_MODE.signature());
            taskPromise.doPromise();
        }
    }

    @Override
    public void stopSettingMode() {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.STOP_SETTING_MODE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * The completion notice for this command comes from the reply whose operation is "SetDefault".
     */
    @Override
    public void systemReset() {
        if (taskPromise != null) {
            taskPromise.addPromisePair( httpClient, Command.SYSTEM_RESET.signature());
            taskPromise.doPromise();
        }
    }
    //endregion

    //region HTTPCLIENT CALLBACK
    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        @Override
        public void gyroDataReceived(byte[] gyroBuffer) {

        }

        @Override
        public void dataReceived(String message,String tag) {

        }

        // Branch order decides everything: the first non-empty result field wins, so one reply
        // updates at most one preference (network info updates two). Operation-name checks come
        // only after all result checks, so a SET reply that also carries a result value is treated
        // as a value, not a notification.
        @Override
        public void xcCamMessageReceived(XmlParser.Ccma response) {
            if( response.isOk() ){
                // A "Set" result for the camera-mode operation triggers a full loadPreferences, so
                // entering the mode refills the whole screen.
                if( response.setCameraModeResult().length() > 0 ){
                    if( response.setCameraModeResult().equals("Set") ){
                        loadPreferences();
                    }
                }else if( response.getFirmwareVersionResult().length() > 0 ){
                    setStringSetting( CameraPreference.FIRMWARE_VERSION, response.getFirmwareVersionResult() );
                }else if( response.getDriveModeEventSensitivityResult().length() > 0 ){
                    setStringSetting(CameraPreference.DRIVE_MODE_EVENT_SENSITIVITY,
                            response.getDriveModeEventSensitivityResult());
                }else if( response.getDriveModeWideDynamicRangeResult().length() > 0 ){
                    setStringSetting(CameraPreference.DRIVE_MODE_WIDE_DYNAMIC_RANGE,
                            response.getDriveModeWideDynamicRangeResult());
                }else if( response.getDriveModeShockDetectSwitchMode().length() > 0 ){
                    setStringSetting(CameraPreference.DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE,
                            response.getDriveModeShockDetectSwitchMode());
                }else if( response.getCircuitModeVideoResolutionResult().length() > 0 ){
                    setStringSetting(CameraPreference.CIRCUIT_MODE_VIDEO_RESOLUTION,
                            response.getCircuitModeVideoResolutionResult());
                }else if( response.getCircuitModeSceneResult().length()  > 0 ){
                    setStringSetting(CameraPreference.CIRCUIT_MODE_SCENE,
                            response.getCircuitModeSceneResult());
                }else if( response.getCircuitModeWideDynamicRangeResult().length() > 0 ){
                    setStringSetting(CameraPreference.CIRCUIT_MODE_WIDE_DYNAMIC_RANGE,
                            response.getCircuitModeWideDynamicRangeResult());
                }else if( response.getParkingModeEventSensitivityResult().length() > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_EVENT_SENSITIVITY,
                            response.getParkingModeEventSensitivityResult());
                }else if( response.getParkingModeLEDModeResult().length()  > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_LED_MODE,
                            response.getParkingModeLEDModeResult());
                }else if( response.getParkingModeTemplateModeResult().length() > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_TEMPLATE_MODE,
                            response.getParkingModeTemplateModeResult());
                }else if( response.getParkingModeWideDynamicRangeResult().length() > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_WIDE_DYNAMIC_RANGE,
                            response.getParkingModeWideDynamicRangeResult());
                }else if( response.getParkingModeShockDetectSwitchMode().length() > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_SHOCK_DETECT_SWITCH_MODE,
                            response.getParkingModeShockDetectSwitchMode());
                }else if( response.getParkingModeWaitTimeResult().length() > 0 ){
                    setStringSetting(CameraPreference.PARKING_MODE_WAIT_TIME,
                            response.getParkingModeWaitTimeResult());
                }else if( response.getActionModeVideoResolutionResult().length()  > 0 ){
                    setStringSetting(CameraPreference.ACTION_MODE_VIDEO_RESOLUTION,
                            response.getActionModeVideoResolutionResult());
                }else if( response.getActionModeSceneResult().length() > 0 ){
                    setStringSetting(CameraPreference.ACTION_MODE_SCENE,
                            response.getActionModeSceneResult());
                }else if( response.getActionModeWideDynamicRangeResult().length() > 0 ){
                    setStringSetting(CameraPreference.ACTION_MODE_WIDE_DYNAMIC_RANGE,
                            response.getActionModeWideDynamicRangeResult());
                }else if( response.getSoundLevelResult().length() > 0 ){
                    setStringSetting(CameraPreference.SOUND_LEVEL,
                            response.getSoundLevelResult());
                }else if( response.getSoundRecordingResult().length() > 0 ){
                    setStringSetting(CameraPreference.SOUND_RECORDING,
                            response.getSoundRecordingResult());
                }else if( response.getNetworkInfoResult() != null ){
                    setStringSetting(CameraPreference.SSID_NAME,
                            response.getNetworkInfoResult().first );
                    setStringSetting(CameraPreference.SSID_PASSWORD,
                            response.getNetworkInfoResult().second);
                }else if( response.getOperation().equals( "SetNetworkInfo" ) ){
                    if( cameraSettingFragment != null && cameraSettingFragment.getContext() != null ){
                        final Dialog dialog = new Dialog( cameraSettingFragment.getContext() );
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_single_dialog);
                        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN );
                        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
                        dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
                        dialog.getWindow().setDimAmount( 0.85F );
                        int displayWidth = cameraSettingFragment.getContext().getResources().getDisplayMetrics().widthPixels;
                        int padding = 20;
                        // Width is the screen width minus 20 pixels, e.g. a 1080-pixel-wide
                        // display gives a 1060-pixel dialog.
                        int width = displayWidth - padding;
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = width;
                        dialog.getWindow().setAttributes( params );
                        dialog.setCancelable(false);
                        TextView title = (TextView)dialog.findViewById(R.id.title);
                        title.setText(R.string.string_finish_set);
                        TextView message = (TextView)dialog.findViewById(R.id.message);
                        message.setText(R.string.string_message_attention_ssid_password);
                        // close button
                        View closeButton = dialog.findViewById(R.id.button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // Every descendant of the decor view has its font resized before the
                        // dialog is shown.
                        for ( View v : CMUtil.getAllChildren(dialog.getWindow().getDecorView()) ) {
                            CMUtil.resizeFont(App.getContext(), v);
                        }
                        dialog.show();
                    }
                }else if( response.getLanguageResult().length() > 0 ){
                    setStringSetting( CameraPreference.LANGUAGE,
                            response.getLanguageResult());
                }else if( response.getPartitionPatternResult().length() > 0 ){
                    setStringSetting( CameraPreference.PARTITION_PATTERN,
                            response.getPartitionPatternResult());
                }else if( response.getOperation().equals( "FormatMedia" ) ){
                    if( cameraSettingFragment != null && cameraSettingFragment.getContext() != null ){
                        NotificationDialog dialog = new NotificationDialog(cameraSettingFragment.getContext(),
                                cameraSettingFragment.getString(R.string.string_finish_format_sdcard),
                                3000 );
                        dialog.show();
                    }
                }else if( response.getOperation().equals( "SetDefault" ) ){
                    if( cameraSettingFragment != null && cameraSettingFragment.getContext() != null ){
                        NotificationDialog dialog = new NotificationDialog(cameraSettingFragment.getContext(),
                                cameraSettingFragment.getString(R.string.string_finish_system_reset),
                                3000 );
                        dialog.show();
                    }
                }else if( response.getOperation().startsWith( "Set" )){
                    if( !response.getOperation().equals( "SetCameraMode" )){
                        if( cameraSettingFragment != null && cameraSettingFragment.getContext() != null ){
                            // print finish message
                            NotificationDialog dialog = new NotificationDialog(cameraSettingFragment.getContext(),
                                    cameraSettingFragment.getString(R.string.string_finish_set),
                                    3000 );
                            dialog.show();
                        }
                    }
                }
            }else{
                if( response.getOperation().startsWith( "Set" )){
                    if( cameraSettingFragment != null && cameraSettingFragment.getContext() != null ){
                        NotificationDialog dialog = new NotificationDialog(cameraSettingFragment.getContext(),
                                cameraSettingFragment.getString(R.string.string_error_cannot_setting),
                                3000 );
                        dialog.show();
                    }
                }
            }
            // Runs for every reply, ok or not, so the queue moves on even after a failed command.
            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }

        // Only connection-type failures are acted on; for any other exception the queue is neither
        // cleared nor advanced here.
        @Override
        public void errorOccurred(Exception ex) {
            // Matching is by case-sensitive substring, which is why both "failed to connect" and
            // "Failed to connect" appear, the latter including the port; a null localized message
            // skips the whole check.
            if (ex.getLocalizedMessage() != null && (ex.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress()) ||
                    ex.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort()) ||
                    ex.getLocalizedMessage().contains("No route to host") ||
                    ex.getLocalizedMessage().contains("HTTP Status Code = 520") ||
                    ex.getLocalizedMessage().contains("Network is unreachable") ||
                    ex.getLocalizedMessage().contains("connect timed out") ||
                    ex.getLocalizedMessage().contains("timeout"))) {
                if( taskPromise != null ){
                    taskPromise.removeAllPromise();
                }

                // Both animations are dismissed before finishFragment so no spinner remains once
                // the settings screen closes.
                if( mView != null ) {
                    mView.dismissGetCameraSettingAnimation();
                    mView.dismissConnectingAnimation();
                    mView.finishFragment();
                }
            }
        }

        @Override
        public void onProgress(String tag, double progress) {

        }

        @Override
        public void onPostFailed(String tag) {

        }

        @Override
        public void onPostSucceed(String tag) {

        }

        @Override
        public void onStartGetData(String tag) {

        }

        @Override
        public void liveViewDataReceived(byte[] liveViewBuffer) {

        }

        @Override
        public void liveViewReceiveTimeout() {

        }

        @Override
        public void liveViewReceiveError(Exception e) {

        }
    };
    /**
     * Registered in the constructor as the client's send listener; its body is empty, so outgoing
     * messages trigger nothing here.
     */
    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String message) {

        }
    };
    //endregion
}
