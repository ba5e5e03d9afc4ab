package jp.co.galrotra.daction360s.activity.liveview;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleCheckDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionStopRecDialog;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.BatteryLevelImageView;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.CameraRecTimer;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

public class LiveviewFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {

    final static String TAG = LiveviewFragment.class.getSimpleName();

    /**
     * モード種別
     */
    private static class ButtonRecordMode {
        // ループモード
        static int Loop = 1;
        // 撮影モード
        static int photoMode;
    }

    /*----------------------------------
        Components
    ----------------------------------*/
    private MainActivity mainActivity;
    private LiveviewPresenterImp presenter;
    private View rootView;
    private NotificationLayout notificationLayout;

    /*----------------------------------
        Views
    ----------------------------------*/
    // Root
    private FrameLayout layoutRoot;

    // Bars
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private LinearLayout recordControlLayout;
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();

    // Camera status information
    private BatteryLevelImageView batteryMark;
    private CMFrameLayout layoutBatteryMark;
    private ImageView gpsMark;
    private CMFrameLayout layoutGpsMark;
    private CameraRecTimer mCameraRecTimer;
    private TextView cameraDateTime;
    private ImageView memoryCardMark;
    private CMFrameLayout layoutMemoryCardMark;
    private LinearLayout layoutChangeRecordType;
    private LinearLayout cameraRecordingTitleLayout;
    private LinearLayout layoutMemoryCardInfo;
    private FrameLayout layoutRecordingInfo;
    private TextView enableRecordTime;
    private TextView enablePhotoCount;
    private TimelengthLabel timelengthLabel;
    private FrameLayout layoutMenuViewMode;
    private FrameLayout layoutMenuRecordMode;
    private FrameLayout layoutMenuExposure;
    private CMFrameLayout layoutCameraSettingButton;
    private CMFrameLayout layoutCameraReloadButton;
    private CMFrameLayout layoutHelpButton;

    // Media view
    private FrameLayout glSurfaceViewLayout;

    // 各種ボタンなど
    private ImageView buttonGallery;
    private ImageView recordButton;
    private ImageView changeViewModeButton;
    private ImageView changeRecordModeButton;
    private ImageView changeLiveviewButton;
    private ImageView changeExposureButton;
    private TextView textExposure;
    private ImageView cameraReloadButton;
    private CMLinearLayout layoutButtonGallery;
    private CMFrameLayout recordButtonLayout;
    private CMLinearLayout layoutButtonChangeViewMode;
    private CMLinearLayout layoutButtonChangeRecordMode;
    private CMFrameLayout layoutButtonChangeLiveview;
    private CMLinearLayout layoutButtonChangeExposure;
    private CMFrameLayout layoutButtonExposurePlus;
    private CMFrameLayout layoutButtonExposureMinus;

    private DactionCameraStatus mDactionCameraStatus;


    // Child controllers
    private AngleCutSeekBarLayout mAngleCutSeekBar;
    private SeekBar seekBarExposure;
    private DC5000GLSurfaceView glSurfaceView;

    // rotation
    private CMLinearLayout layoutButtonRotation;
    private FrameLayout layoutMainContents;

    // Dialog
    private DactionStopRecDialog dactionStopRecDialog;
    private DactionSingleAttentionDialog liveviewTimeoutDialog;

    // Progress
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow cameraProcessingAnimation;
    private ProcessingAnimationWindow settingAnimation;
    private ProcessingAnimationWindow loadingAnimation;

    private long startDate;

    // View controller settings
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> operationModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();

    /*----------------------------------
        View states
    ----------------------------------*/
    // 表示モード
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;
    // 回転回数
    private int rotationCount = 0;
    // 記録モード
    private int buttonRecordMode = ButtonRecordMode.Loop;
    // 露出設定
    private ExposureLevel exposureLevel = ExposureLevel.ZERO;
    // 録画状態
    private RecordingState manualRecordingState = RecordingState.UNKNOWN;
    // 動作中のカメラモード（ドラレコモード/サーキットモード）
    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    // 動作中のシーン
    private ShootingScene circuitModeShootingScene = ShootingScene.Normal;
    private ShootingScene actionModeShootingScene = ShootingScene.Normal;
    private long mRecCount = 0;

    /*------------------------
        Life cycle state
    ------------------------*/
    private Handler handler = new Handler();
    /**
     * Checked first by the connection and status callbacks to ignore events while the fragment is
     * not shown.
     */
    public boolean isVisible = false;

    /*------------------------
        条件分岐用 States
    ------------------------*/
    // UDP statusを聞くかどうかのフラグ
    private boolean enabledUdpStatus = false;

    // notifcation表示するかどうか
    private boolean notifyMemoryCardEmptyError = false;
    private boolean notifyMemoryCardIncompatibleError = false;
    private boolean notifyMemoryCardFormatRequiredError = false;
    private boolean notifySmallCapacityManualError = false;
    private boolean notifySmallCapacityPhotoError = false;
    private boolean notifyEmptyCapacityManualError = false;
    private boolean notifyEmptyCapacityPhotoError = false;
    private boolean notifyLowBatteryError = false;
    private boolean notifyHighTemperature = false;

    private boolean isCenterRecLiveView = false;
    private boolean isEnableWifiCommand = true;
    private boolean isFinishProcessingForStorage = false;

    private CameraOrientation cameraOrientation = CameraOrientation.Up;

    private ProcessingAnimationWindow firmwareSendingWindow = null;
    private ProcessingAnimationWindow firmwareUpdateWindow = null;

    private boolean isManualFolderEmpty = false;
    private boolean isPhotoFolderEmpty = false;

    private boolean isConfirmBluetoothOn = false;

    private boolean finishByUser = false;


    /**
     * Connection callbacks; each one does nothing while the fragment is not visible.
     */
    private ConnectionPresenterImp.ConnectionPresenterListener connectionPresenterListener = new ConnectionPresenterImp.ConnectionPresenterListener() {
        @Override
        public void onCheckConnection() {
            // Stops connection updates from changing animations or dialogs on a hidden fragment.
            if (!isVisible) {
                return;
            }
            showConnectingAnimation();
        }

        @Override
        public void onFinishOpenSession(boolean success) {
            if (!isVisible) {
                return;
            }
        }

        @Override
        public void onStartOpenSession() {
            if (!isVisible) {
                return;
            }
        }

        @Override
        public void onReadySession(boolean success, String value, String cameraModel) {
            if (!isVisible) {
                return;
            }

            showLoadingAnimation();
            dismissConnectingAnimation();
            // A null version leaves the previously saved firmware values in place.
            if (value != null) {
                CMLog.d(TAG, "ConnectedFirmwareVersion: " + value + " → " + FwVersionParser.parse(value));
                CMDataSaveUtil.saveLong(App.getContext(), "ConnectedFirmwareVersion", FwVersionParser.parse(value));
                CMDataSaveUtil.saveString(App.getContext(), "FirmwareVersion", value);
            }

            // All notify flags are reset on a new session so that card, capacity, battery and
            // temperature conditions still present are announced again.
            clearNotification();
            notifyMemoryCardEmptyError = false;
            notifyMemoryCardIncompatibleError = false;
            notifyMemoryCardFormatRequiredError = false;
            notifySmallCapacityManualError = false;
            notifySmallCapacityPhotoError = false;
            notifyEmptyCapacityManualError = false;
            notifyEmptyCapacityPhotoError = false;
            notifyLowBatteryError = false;
            notifyHighTemperature = false;
            // The firmware attention is shown after the notification reset, so clearing
            // notifications does not remove it.
            if (CMUtil.firmwareUpdateRequired()) {
                showAttentionNeedsFirmwareUpdate();
            }

            if (presenter != null) {
                presenter.startProcess();
            }

            // Two guards are needed: the saved "ConfirmBluetoothOn" value, and
            // isConfirmBluetoothOn, which the positive button sets so the dialog is not offered
            // again by this instance.
            if (!CMDataSaveUtil.loadBoolean(mainActivity, "ConfirmBluetoothOn") && !isConfirmBluetoothOn) {

                // getDefaultAdapter returns null on devices without Bluetooth, hence the null
                // check; the dialog appears only while Bluetooth is switched on.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        // The dialog is built and shown on the UI thread, whatever thread this
                        // callback arrives on.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DactionSingleCheckDialog dactionBluetoothOnCheckDialog = new DactionSingleCheckDialog(mainActivity, null, null);
                                dactionBluetoothOnCheckDialog.setMessage(R.string.string_error_bluetooth_on);
                                dactionBluetoothOnCheckDialog.setCheckKey("ConfirmBluetoothOn");
                                dactionBluetoothOnCheckDialog.setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isConfirmBluetoothOn = true;
                                    }
                                });
                                // The activity can begin finishing between posting and running
                                // this runnable, so this is checked again here.
                                if (!mainActivity.isFinishing()) {
                                    dactionBluetoothOnCheckDialog.show();
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onErrorOccur(Exception e) {
            if (!isVisible) {
                return;
            }
            LiveviewFragment.this.onErrorOccur(e);
        }

        @Override
        public void onCameraNotFound() {
            if (!isVisible) {
                return;
            }
            CMLog.e(TAG, "onCameraNotFound");
            LiveviewFragment.this.onCameraNotFound();
            // After the camera is not found, the DC5000 firmware check runs as well.
            checkDC5000Firmware();
        }

        @Override
        public void onCameraDisconnected() {
            if (!isVisible) {
                return;
            }
            CMLog.e(TAG, "onCameraDisconnected");
            LiveviewFragment.this.onCameraDisconnected();
            // Live view is stopped after the disconnect has been handled.
            stopLiveview();
        }

        @Override
        public void onCameraIncompatible() {
            if (!isVisible) {
                return;
            }
            // The connecting animation is dismissed first so that the incompatibility attention
            // does not sit under it.
            dismissConnectingAnimation();
            showAttentionCameraIncompatible();
        }
    };

    /**
     * Handles each camera status message: processing state, mode changes, recording state,
     * storage, battery, card, temperature and GPS.
     */
    private ConnectionPresenterImp.UdpStatusListener udpStatusListener = new ConnectionPresenterImp.UdpStatusListener() {
        @Override
        public void onUpdateStatus(XCCamStatusMsg status) {
            short cameraStatus = status.getCameraStatus();
            // This block runs before the visibility and enabledUdpStatus checks, so the
            // command-enabled flag and the processing animation follow the camera even while the
            // fragment is hidden or status handling is paused.
            if (!status.isEnableWifiCommand()) {
                isEnableWifiCommand = false;
                showCameraProcessingAnimation();
                // A stop-recording dialog is dismissed and dropped while the camera is not
                // accepting Wi-Fi commands, since a confirmation then could not be carried out.
                if (dactionStopRecDialog != null) {
                    dactionStopRecDialog.dismiss();
                    dactionStopRecDialog = null;
                }
            } else {
                isEnableWifiCommand = true;
                dismissCameraProcessingAnimation();
            }

            // Nothing below runs while hidden, so notify flags keep their last values until the
            // fragment is visible again.
            if (!isVisible) {
                return;
            }
            if (!enabledUdpStatus) {
                return;
            }

            int mode = status.getOperationMode();

            // Only a change of the reported operation mode away from the running mode triggers a
            // fresh query; the mode values are compared as the camera reports them.
            if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
                if (mode == 3) {
                    // In DriveRecMode with centre-recording live view, live view is set back to
                    // default before the mode is read; otherwise the mode is only read.
                    if (isCenterRecLiveView) {
                        if (presenter != null) {
                            // The flag is cleared before the presenter call, so later status
                            // messages skip everything below the two checks until something sets
                            // it true again; this keeps repeated status messages from starting the
                            // same mode query twice.
                            enabledUdpStatus = false;
                            showCameraProcessingAnimation();
                            presenter.setLiveViewModeDefaultAndGetOperationMode();
                        }
                    } else {
                        if (presenter != null) {
                            enabledUdpStatus = false;
                            presenter.getOperationMode();
                        }
                    }
                }
            } else if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                if (mode == 0) {    // 停止
                    if (presenter != null) {
                        enabledUdpStatus = false;
                        presenter.getOperationMode();
                    }
                }
            }

            // ライブビューモードを録画に切り替え
            if (isCenterRecLiveView && cameraStatus != 14) {
                updateLiveviewMode(CameraMode.Rec);
            }

            // 録画中を受け取った場合
            if (cameraStatus == 8) {
                if (manualRecordingState != RecordingState.RECORDING) {
                    updateManualRecordingState(RecordingState.RECORDING);
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        // Open record-mode and exposure menus are closed only on the change into
                        // RECORDING, not on every recording status.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (layoutMenuRecordMode != null && layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                                    closeMenuRecordMode();
                                }
                                if (layoutMenuExposure != null && layoutMenuExposure.getVisibility() == View.VISIBLE) {
                                    closeMenuExposure();
                                }
                            }
                        });
                    }
                }
            } else {
                // photoMode is never assigned, so it holds the default 0, and Loop is 1; any other
                // value updates neither the recording state nor the photo button.
                if (buttonRecordMode == ButtonRecordMode.Loop) {
                    if (manualRecordingState != RecordingState.UNRECORDING) {
                        updateManualRecordingState(RecordingState.UNRECORDING);
                    }
                } else if (buttonRecordMode == ButtonRecordMode.photoMode) {
                    updatePhotoButton();
                }
            }

            if (mDactionCameraStatus != null) {
                mDactionCameraStatus.checkCameraStatus(cameraStatus);
            }
            // The orientation is taken from every status message, so it always reflects the latest
            // one received.
            cameraOrientation = CameraOrientation.getValue(status.getOrientation());

            long remainTime = status.getRemainTime();
            updateVideoStorage(remainTime);

            // Each notify flag makes its notice appear once when the condition starts; clearing
            // the flag when the condition ends lets it appear again next time.
            if (status.getRemainTime() == 0) {

                isManualFolderEmpty = true;
                if (!notifyEmptyCapacityManualError) {
                    notifyEmptyCapacityManualError = true;
                    showAttentionEmptyCapacityManual();
                }

            } else {
                isManualFolderEmpty = false;
                notifyEmptyCapacityManualError = false;
                dismissAttentionEmptyCapacityManual();

                // The small-capacity flag is not reset when the value reaches 0, so a drop from 30
                // to 0 and back to 30 shows this info once, and it shows again only after the
                // value has gone above 60.
                if (status.getRemainTime() <= 60) {
                    if (!notifySmallCapacityManualError) {
                        notifySmallCapacityManualError = true;
                        showInfoSmallCapacityManual();
                    }
                } else {
                    notifySmallCapacityManualError = false;
                }
            }

            updatePhotoStorage(status.getRemainNumber());

            if (status.getRemainNumber() == 0) {

                isPhotoFolderEmpty = true;
                if (!notifyEmptyCapacityPhotoError) {
                    notifyEmptyCapacityPhotoError = true;
                    showAttentionEmptyCapacityPhoto();
                }

            } else {
                isPhotoFolderEmpty = false;
                notifyEmptyCapacityPhotoError = false;
                dismissAttentionEmptyCapacityPhoto();
                // This follows the same scheme as the recording time, with 5 as the threshold:
                // remaining 3, then 0, then 3 shows the small-capacity info only once.
                if (status.getRemainNumber() <= 5) {
                    if (!notifySmallCapacityPhotoError) {
                        notifySmallCapacityPhotoError = true;
                        showInfoSmallCapacityPhoto();
                    }
                } else {
                    notifySmallCapacityPhotoError = false;
                }
            }

            updateBatteryLevel(status.getBatteryLevel());
            // There is no dismiss call for low battery; only the flag is reset, so the info can be
            // shown again after the level rises above 5 and falls back.
            if (status.getBatteryLevel() <= 5) {
                if (!notifyLowBatteryError) {
                    notifyLowBatteryError = true;
                    showInfoLowBattery();
                }
            } else {
                notifyLowBatteryError = false;
            }

            if (status.isSDCardEmpty()) {
                if (!notifyMemoryCardEmptyError) {
                    notifyMemoryCardEmptyError = true;
                    showAttentionMemoryCardEmpty();
                }
            } else {
                // Dismiss is called on every status without the condition, not only when the
                // condition clears, so a notice always tracks the latest status.
                dismissAttentionMemoryCardEmpty();
                notifyMemoryCardEmptyError = false;
            }

            if (status.isSDCardSpecInfo()) {
                if (!notifyMemoryCardIncompatibleError) {
                    notifyMemoryCardIncompatibleError = true;
                    showAttentionMemoryCardIncompatible();
                }
            } else {
                dismissAttentionMemoryCardIncompatible();
                notifyMemoryCardIncompatibleError = false;
            }

            if (status.isSDCardFormatRequired()) {
                if (!notifyMemoryCardFormatRequiredError) {
                    notifyMemoryCardFormatRequiredError = true;
                    showAttentionMemoryCardFormatRequired();
                }
            } else {
                dismissAttentionMemoryCardFormatRequired();
                notifyMemoryCardFormatRequiredError = false;
            }

            if (status.isHighTemperature()) {
                if (!notifyHighTemperature) {
                    notifyHighTemperature = true;
                    showAttentionHighTemperature();
                }
            } else {
                dismissAttentionHighTemperature();
                notifyHighTemperature = false;
            }

            updateGpsStatus(status.isGpsPositioningStatusEnabled());
        }

        @Override
        public void onErrorOccur(Exception e) {
            if (!isVisible) {
                return;
            }
        }
    };



    private boolean isUpdatingBarLayout = false;
    private boolean isActionProcessing = false;

}
