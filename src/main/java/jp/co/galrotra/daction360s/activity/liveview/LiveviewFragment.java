package jp.co.galrotra.daction360s.activity.liveview;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.FirmwareFileDownloader;
import jp.co.galrotra.daction360s.activity.FirmwareUpdatePresenterImp;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceBroadcastReceiver;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraSettingFragment;
import jp.co.galrotra.daction360s.activity.dialog.DactionAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionFwDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleCheckDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleImageDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionStopRecDialog;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.help.HelpFragment;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.BatteryLevelImageView;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.CameraRecTimer;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationAttention2Layout;
import jp.co.galrotra.daction360s.view.NotificationAttentionLayout;
import jp.co.galrotra.daction360s.view.NotificationInfoLayout;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view screen. It forwards exposure changes to the presenter and reacts to camera loss and
 * timeouts. All UI work is posted to the activity's UI thread, so the listener callbacks may be
 * called from any thread.
 *
 * Live view screen. It handles taps on its controls and receives callbacks from the live view
 * presenter.
 *
 * Live-view screen. It handles its own clicks and seek bars, acts as the view for
 * LiveviewPresenterImp and also listens to that presenter's events.
 *
 * Live-view screen. It rebuilds the GL preview on each resume, sets record and view modes back to
 * their defaults, and shows notifications, dialogs and the camera setting and gallery screens on
 * the UI thread.
 *
 * Liveview screen overlays: loading and progress popups, dialogs and timed notifications. UI work
 * is posted to the activity's UI thread and is skipped when the activity is destroyed or
 * finishing.
 *
 * Live view screen for the camera. Frames and camera-state callbacks can arrive on any thread, so
 * most updates are posted to the UI thread with runOnUiThread and are dropped if the activity is
 * null or destroyed.
 *
 * ライブビュー画像の再生UIを含むFragment
 */
public class LiveviewFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {

    final static String TAG = LiveviewFragment.class.getSimpleName();

    /**
     * モード種別
     *
     * The values double as indices into recordModeButtons and as the value stored in
     * buttonRecordMode.
     *
     * These values are used as indexes into recordModeButtons, not only as flags, so changing them
     * changes which button is clicked.
     *
     * These values are also indexes into recordModeButtons, so the buttons must be added in this
     * order: photo first at 0, then loop at 1.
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
    /**
     * Presenter
     */
    private LiveviewPresenterImp presenter;
    /**
     * Assigned only at the end of onCreateView, after every child has been looked up and wired. It
     * is used for findViewById in onClick, disableLayout, changeViewMode and the delayed reload in
     * onResume, and stays null until the view exists, so those paths depend on onCreateView having
     * run.
     */
    private View rootView;
    /**
     * Parent of every info and attention notification. showAttentionNotification,
     * showInfoNotification and dismissAttentionNotification use it on the UI thread without
     * checking it for null, so they rely on onCreateView having run first.
     */
    private NotificationLayout notificationLayout;

    /*----------------------------------
        Views
    ----------------------------------*/
    // Root
    // View Parts
    private FrameLayout layoutRoot;

    // Bars
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private LinearLayout recordControlLayout;
    /**
     * Filled in onCreateView in the order twin cut, circle in, panorama cut, angle cut, little
     * planet, rabbit hole, and looked up with ViewMode.getInt(). That add order therefore has to
     * line up with the values getInt returns, or a tap would select the wrong button.
     */
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();

    // Camera status information
    private BatteryLevelImageView batteryMark;
    private CMFrameLayout layoutBatteryMark;
    private ImageView gpsMark;
    private CMFrameLayout layoutGpsMark;
    /**
     * Built in onCreate with a 1000 ms period and countUpCameraRecCount as its task.
     * updateManualButton starts it while circuit or action recording runs, and stopCameraRecTimer
     * cancels it and zeroes the count.
     */
    private CameraRecTimer mCameraRecTimer;
    private TextView cameraDateTime;
    private ImageView memoryCardMark;
    private CMFrameLayout layoutMemoryCardMark;
    private LinearLayout layoutChangeRecordType;
    private LinearLayout cameraRecordingTitleLayout;
    /**
     * Storage readout panel that the memory card mark toggles. updateBarLayout and cameraReload
     * set it INVISIBLE each time they run, so it is closed whenever the bars are shown or hidden.
     */
    private LinearLayout layoutMemoryCardInfo;
    // Bottom Bar Items
    private FrameLayout layoutRecordingInfo;
    private TextView enableRecordTime;
    private TextView enablePhotoCount;
    /**
     * Elapsed recording time label. countUpCameraRecCount writes mRecCount into it once a second,
     * updateTimelapseTask writes seconds since startDate, and disableLayout resets its text to
     * 00:00:00.
     */
    private TimelengthLabel timelengthLabel;
    private FrameLayout layoutMenuViewMode;
    private FrameLayout layoutMenuRecordMode;
    private FrameLayout layoutMenuExposure;
    // Top Bar Items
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

    /**
     * Gets each UDP status's camera status code. The callbacks registered in onCreate turn its
     * startRec and stopRec events into updateManualRecordingState calls; its play-mode and
     * setting-mode events are ignored.
     */
    private DactionCameraStatus mDactionCameraStatus;


    // Child controllers
    private AngleCutSeekBarLayout mAngleCutSeekBar;
    /**
     * Progress is an ExposureLevel ordinal: openMenuExposure and updateExposure write ordinal(),
     * and onStopTrackingTouch reads the progress back with ExposureLevel.valueOf, so the bar's
     * range has to match the enum.
     */
    private SeekBar seekBarExposure;
    /**
     * Recreated on each onResume that gets past the visibility check and detached from
     * glSurfaceViewLayout in onPause. Listeners that use it read this field when they fire, so
     * they act on whichever instance is current at that moment.
     */
    private DC5000GLSurfaceView glSurfaceView;

    // rotation
    private CMLinearLayout layoutButtonRotation;
    private FrameLayout layoutMainContents;

    // Dialog
    private DactionStopRecDialog dactionStopRecDialog;
    /**
     * Dialog for Liveview Timeout
     */
    private DactionSingleAttentionDialog liveviewTimeoutDialog;

    // Progress
    // animation lock view
    private ProcessingAnimationWindow connectingAnimation;
    /**
     * Each overlay window is created by its show method on the first call and reused after that.
     * The dismiss methods check isShowing first, so dismissing an overlay that is not up does
     * nothing.
     */
    private ProcessingAnimationWindow cameraProcessingAnimation;
    private ProcessingAnimationWindow settingAnimation;
    private ProcessingAnimationWindow loadingAnimation;

    /**
     * Wall-clock start in milliseconds, set when circuit or action recording is started from the
     * record button. updateTimelapseTask subtracts it from the current time to get whole elapsed
     * seconds.
     */
    private long startDate;

    // View controller settings
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> operationModeButtons = new ArrayList<>();
    /**
     * Filled in Normal, Landscape, Snow, Monochrome order and indexed with
     * ShootingScene.ordinal(), so the add order in onCreateView has to match the enum's
     * declaration order.
     */
    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();

    /*----------------------------------
        View states
    ----------------------------------*/
    // 表示モード
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;
    // 回転回数
    /**
     * Cycles 0, 1, 2, 3 and then back to 0 on each tap of the rotation button.
     *
     * Quarter turns applied in action mode. Only 0 to 3 are mapped.
     */
    private int rotationCount = 0;
    // 記録モード
    /**
     * Holds a ButtonRecordMode value. The same value is used as an index into recordModeButtons.
     *
     * Starts in loop mode. Holds one of the ButtonRecordMode values.
     */
    private int buttonRecordMode = ButtonRecordMode.Loop;
    // 露出設定
    private ExposureLevel exposureLevel = ExposureLevel.ZERO;
    // 録画状態
    private RecordingState manualRecordingState = RecordingState.UNKNOWN;
    // 動作中のカメラモード（ドラレコモード/サーキットモード）
    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    // 動作中のシーン
    private ShootingScene circuitModeShootingScene = ShootingScene.Normal;
    /**
     * Last scene reported for action mode. updateActionModeShootingScene stores it in every mode,
     * and openMenuRecordMode and updateOperationMode apply it again when the record-mode menu is
     * open in action mode.
     */
    private ShootingScene actionModeShootingScene = ShootingScene.Normal;
    /**
     * Value the next timer tick shows. countUpCameraRecCount displays it and then adds one,
     * updateManualRecordingTime overwrites it with the presenter's figure, and stopCameraRecTimer
     * sets it back to 0.
     */
    private long mRecCount = 0; /** 録画経過時間 */

    /*------------------------
        Life cycle state
    ------------------------*/
    /**
     * Created when the field is initialised, so it binds to the Looper of the thread that
     * constructs the fragment.
     *
     * Handler bound to the looper of the thread that constructs the fragment. It is used for the
     * 500 ms delayed reaction to camera loss.
     */
    private Handler handler = new Handler();
    /**
     * Checked first by the connection and status callbacks to ignore events while the fragment is
     * not shown.
     *
     * Read when the delayed callbacks run, not when they are posted. A fragment hidden within the
     * delay therefore gets no attention dialog.
     *
     * Set false first thing in onPause. Delayed error handling checks it, so an error that arrives
     * while the screen is paused only dismisses the overlays.
     *
     * Set true in onResume only when this fragment is on top. It gates all notification and dialog
     * methods.
     *
     * Most popups and dialogs are suppressed while this is false.
     */
    public boolean isVisible = false;

    /*------------------------
        条件分岐用 States
    ------------------------*/
    // UDP statusを聞くかどうかのフラグ
    private boolean enabledUdpStatus = false;

    // notifcation表示するかどうか
    private boolean notifyMemoryCardEmptyError = false;
    /**
     * This flag and the others in this group each latch one condition from the UDP status. A
     * notification is shown once, when its condition starts, and not on every message. A flag is
     * cleared when its condition goes away, and onReadySession clears all of them so that a new
     * session reports every condition that still holds.
     */
    private boolean notifyMemoryCardIncompatibleError = false;
    private boolean notifyMemoryCardFormatRequiredError = false;
    private boolean notifySmallCapacityManualError = false;
    private boolean notifySmallCapacityPhotoError = false;
    private boolean notifyEmptyCapacityManualError = false;
    private boolean notifyEmptyCapacityPhotoError = false;
    private boolean notifyLowBatteryError = false;
    private boolean notifyHighTemperature = false;

    /**
     * When true, onPause puts the presenter's live view mode back to its default before leaving.
     *
     * Set only by updateLiveviewMode. Selects which renderer input receives frames.
     */
    private boolean isCenterRecLiveView = false;
    /**
     * Follows isEnableWifiCommand from the most recent UDP status, including messages that arrive
     * while the fragment is hidden.
     */
    private boolean isEnableWifiCommand = true;
    /**
     * Set on the gallery path just before the TCP live view is stopped. stopLiveview reads it to
     * decide whether to call presenter.finishProcessForStorage, which leads through
     * didFinishFinishProcessForStorage to readyForGallery(true), and then clears it.
     */
    private boolean isFinishProcessingForStorage = false;

    /**
     * Latest orientation from the UDP status. updateLiveviewImage uses it to turn frames in every
     * operation mode except action mode, where rotationCount decides instead.
     */
    private CameraOrientation cameraOrientation = CameraOrientation.Up;

    private ProcessingAnimationWindow firmwareSendingWindow = null;
    /**
     * ファームウェア更新アニメーション
     */
    private ProcessingAnimationWindow firmwareUpdateWindow = null;

    /**
     * True while the status reports zero remaining recording time. updateManualButton then keeps
     * the record button disabled in drive idle and in both circuit and action states.
     */
    private boolean isManualFolderEmpty = false;
    /**
     * True while the status reports zero remaining photos; updatePhotoButton then keeps the record
     * button disabled in photo mode.
     */
    private boolean isPhotoFolderEmpty = false;

    /**
     * Records, for this fragment instance only, that the Bluetooth notice was confirmed. onCreate
     * resets it, and the stored ConfirmBluetoothOn value is checked next to it before the notice
     * is shown.
     */
    private boolean isConfirmBluetoothOn = false;

    /**
     * Set when the user leaves for camera settings, the gallery or help. While it is true,
     * updateLiveviewImage drops every frame and onPause leaves the ConnectionPresenter running;
     * onPause and onResume both set it back to false.
     */
    private boolean finishByUser = false;


    /**
     * Each callback first returns when the fragment is not visible, so connection events that
     * arrive while another screen is on top change nothing here.
     */
    private ConnectionPresenterImp.ConnectionPresenterListener connectionPresenterListener = new ConnectionPresenterImp.ConnectionPresenterListener() {
        @Override
        public void onCheckConnection() {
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

            // The loading overlay is put up before the connecting one is dismissed, and that
            // dismissal itself waits one second, so one overlay is already up when the other goes
            // away.
            showLoadingAnimation();
            dismissConnectingAnimation();
            if (value != null) {
                // Stores both the raw version string and its numeric form from FwVersionParser.
                // firmwareFileDownload compares the number before announcing a download; the
                // string goes into the drive-mode settings confirmation and into
                // CameraSettingFragment's arguments.
                CMLog.d(TAG, "ConnectedFirmwareVersion: " + value + " → " + FwVersionParser.parse(value));
                CMDataSaveUtil.saveLong(App.getContext(), "ConnectedFirmwareVersion", FwVersionParser.parse(value));
                CMDataSaveUtil.saveString(App.getContext(), "FirmwareVersion", value);
            }

            // Removes every notification on screen and resets every latch, so the next status
            // message announces again any condition that still holds in the new session.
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
            // Adds the firmware attention with a text button; tapping that button leads to
            // showFirmwareUpdateDialog through the notification listener set up in onCreateView.
            if (CMUtil.firmwareUpdateRequired()) {
                showAttentionNeedsFirmwareUpdate();
            }

            if (presenter != null) {
                // Starts the presenter's session work. The presenter answers through
                // didFinishStartProcess, which starts the TCP live view and applies the selected
                // view mode.
                presenter.startProcess();
            }

            // The Bluetooth notice is shown only if it has not been confirmed before, either in
            // storage or in this instance, and only when a Bluetooth adapter exists and is
            // switched on.
            if (!CMDataSaveUtil.loadBoolean(mainActivity, "ConfirmBluetoothOn") && !isConfirmBluetoothOn) {

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog gets the same ConfirmBluetoothOn key that is read
                                // above, while the positive button here only sets the in-memory
                                // flag.
                                DactionSingleCheckDialog dactionBluetoothOnCheckDialog = new DactionSingleCheckDialog(mainActivity, null, null);
                                dactionBluetoothOnCheckDialog.setMessage(R.string.string_error_bluetooth_on);
                                dactionBluetoothOnCheckDialog.setCheckKey("ConfirmBluetoothOn");
                                dactionBluetoothOnCheckDialog.setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isConfirmBluetoothOn = true;
                                    }
                                });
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
            // Forwards to the fragment's own onErrorOccur, which waits 500 ms and then puts the
            // screen into its reload state.
            LiveviewFragment.this.onErrorOccur(e);
        }

        @Override
        public void onCameraNotFound() {
            if (!isVisible) {
                return;
            }
            CMLog.e(TAG, "onCameraNotFound");
            LiveviewFragment.this.onCameraNotFound();
            // After the screen reset is scheduled, the firmware server is queried.
            // checkDC5000Firmware does its network work synchronously, on whatever thread
            // delivered this callback.
            checkDC5000Firmware();
        }

        @Override
        public void onCameraDisconnected() {
            if (!isVisible) {
                return;
            }
            CMLog.e(TAG, "onCameraDisconnected");
            LiveviewFragment.this.onCameraDisconnected();
            // Besides scheduling the screen reset, this stops UDP status handling and, if the
            // gallery path had asked for it, continues to the storage finish process.
            stopLiveview();
        }

        @Override
        public void onCameraIncompatible() {
            if (!isVisible) {
                return;
            }
            // The connecting overlay is closed, after its one-second delay, and the
            // incompatibility attention is added with its info button.
            dismissConnectingAnimation();
            showAttentionCameraIncompatible();
        }
    };

    /**
     * Handles every UDP status message. The Wi-Fi command flag and the processing overlay are
     * updated before the visibility and enabledUdpStatus checks, and the rest of the status is
     * applied only when both checks pass.
     */
    private ConnectionPresenterImp.UdpStatusListener udpStatusListener = new ConnectionPresenterImp.UdpStatusListener() {
        @Override
        public void onUpdateStatus(XCCamStatusMsg status) {
            short cameraStatus = status.getCameraStatus();
            // While the camera reports that it cannot take Wi-Fi commands, the processing overlay
            // covers the screen and any open stop-recording confirmation is dismissed and dropped,
            // so it cannot be confirmed meanwhile.
            if (!status.isEnableWifiCommand()) {
                isEnableWifiCommand = false;
                showCameraProcessingAnimation();
                if (dactionStopRecDialog != null) {
                    dactionStopRecDialog.dismiss();
                    dactionStopRecDialog = null;
                }
            } else {
                isEnableWifiCommand = true;
                dismissCameraProcessingAnimation();
            }

            if (!isVisible) {
                return;
            }
            // enabledUdpStatus is cleared below whenever an operation-mode query goes out, and set
            // again by updateOperationMode or startLiveview, so statuses that arrive while the
            // mode is being read again are skipped.
            if (!enabledUdpStatus) {
                return;
            }

            // A mismatch between the mode this screen holds and the code the camera reports starts
            // a fresh query: code 3 while in drive mode, or code 0 while in circuit mode. Other
            // combinations leave the mode alone.
            int mode = status.getOperationMode();

            if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
                if (mode == 3) {
                    // In the center-record view the live view mode is put back to default as part
                    // of the query, under the processing overlay.
                    if (isCenterRecLiveView) {
                        if (presenter != null) {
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
                // Any status code other than 14 while the center-record view is on calls
                // updateLiveviewMode with CameraMode.Rec. That is not CenterRec, so the
                // dual-fisheye layout comes back and isCenterRecLiveView is cleared.
                updateLiveviewMode(CameraMode.Rec);
            }

            // 録画中を受け取った場合
            if (cameraStatus == 8) {
                // The state changes only on the first status 8 after some other state, so an open
                // record-mode or exposure menu is closed once per switch into RECORDING.
                if (manualRecordingState != RecordingState.RECORDING) {
                    updateManualRecordingState(RecordingState.RECORDING);
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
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
                // For any other status code, loop mode drops back to UNRECORDING once. Photo mode
                // redraws the still button on every message, but isPhotoFolderEmpty is only
                // updated further down in this call, so the button follows the previous message's
                // photo count.
                if (buttonRecordMode == ButtonRecordMode.Loop) {
                    if (manualRecordingState != RecordingState.UNRECORDING) {
                        updateManualRecordingState(RecordingState.UNRECORDING);
                    }
                } else if (buttonRecordMode == ButtonRecordMode.photoMode) {
                    updatePhotoButton();
                }
            }

            // checkCameraStatus may raise the startRec or stopRec callbacks set in onCreate, which
            // update the record button.
            if (mDactionCameraStatus != null) {
                mDactionCameraStatus.checkCameraStatus(cameraStatus);
            }
            // The mapped orientation is only read when the next frame is drawn.
            cameraOrientation = CameraOrientation.getValue(status.getOrientation());

            long remainTime = status.getRemainTime();
            updateVideoStorage(remainTime);

            // Zero remaining time marks the manual folder empty and raises the attention once; any
            // other value clears the mark and removes that attention. The small-capacity info
            // latches separately at 60 or less: for 61, 60, 30, 0, 45 it shows at 60 only, because
            // the zero branch leaves that latch set.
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

                if (status.getRemainTime() <= 60) {
                    if (!notifySmallCapacityManualError) {
                        notifySmallCapacityManualError = true;
                        showInfoSmallCapacityManual();
                    }
                } else {
                    notifySmallCapacityManualError = false;
                }
            }

            // Photos follow the same scheme with a threshold of 5. Zero shows the attention once
            // and, through isPhotoFolderEmpty, disables photo capture; 1 to 5 shows the info once,
            // and it returns only after the count has gone above 5.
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
                if (status.getRemainNumber() <= 5) {
                    if (!notifySmallCapacityPhotoError) {
                        notifySmallCapacityPhotoError = true;
                        showInfoSmallCapacityPhoto();
                    }
                } else {
                    notifySmallCapacityPhotoError = false;
                }
            }

            // A battery level of 5 or less shows the low-battery info once; the latch clears only
            // when a later status reports more than 5.
            updateBatteryLevel(status.getBatteryLevel());
            if (status.getBatteryLevel() <= 5) {
                if (!notifyLowBatteryError) {
                    notifyLowBatteryError = true;
                    showInfoLowBattery();
                }
            } else {
                notifyLowBatteryError = false;
            }

            // The three memory-card conditions and high temperature share one pattern: the
            // attention is added once when the condition appears, and each status without it
            // removes the attention by its message text and clears the latch.
            if (status.isSDCardEmpty()) {
                if (!notifyMemoryCardEmptyError) {
                    notifyMemoryCardEmptyError = true;
                    showAttentionMemoryCardEmpty();
                }
            } else {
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



    /**
     * Guards updateBarLayout against starting a second bar animation while one is pending or
     * running. It is set before the animation is posted and cleared by the animation's end or
     * cancel callback.
     */
    private boolean isUpdatingBarLayout = false;
    /**
     * Debounce for onClick: set on entry and cleared 200 ms later. Any click inside that window is
     * ignored, including performClick calls made from code.
     */
    private boolean isActionProcessing = false;

    /**
     * Set when a frame is handed to the UI thread and cleared when it has been drawn; frames that
     * arrive in between are dropped. onResume sets it back to false.
     */
    private boolean isLiveviewProcessing = false;
    // 言語を変更するボタン用のメソッド、変数
    private boolean isSelectedEnglish = true;
    private boolean isChecked = false;
    /**
     * Shows whole seconds since startDate and schedules itself again 1000 ms later through
     * handler; 125,400 ms after the start, for example, it shows 125. A run that finds the
     * activity missing or destroyed returns without rescheduling, which ends the repetition.
     */
    private Runnable updateTimelapseTask = new Runnable() {
        @Override
        public void run() {
            if (mainActivity == null) {
                return;
            }
            if (mainActivity.isDestroyed()) {
                return;
            }

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lengthSecond = (new Date().getTime() - startDate) / 1000;

                    if (timelengthLabel != null) {
                        timelengthLabel.setSecond(lengthSecond);
                    }
                    if (handler != null) {
                        handler.postDelayed(updateTimelapseTask, 1000);
                    }
                }
            });
        }
    };


    /**
     * 接続したデバイスのFirmwareアップデートがあるかチェックします
     */
    private void checkDC5000Firmware() {
        // Asks the firmware server for its newest version and downloads the file when needed.
        // Everything here, connect and read included, runs synchronously on the caller's thread,
        // and any IO failure is logged and the connection closed.
        URL url = null;
        try {
            // Urlオブジェクトを作成
            url = new URL(mainActivity.getString(R.string.url_fw_update_check, mainActivity.getString(R.string.url_daction_homepage)));

            // ステージングビルドの場合はURLを変えます
            if ("release".contains("inhousest")) {
                // Urlオブジェクトを作成
                url = new URL(mainActivity.getString(R.string.url_fw_update_check, mainActivity.getString(R.string.url_daction_homepage_st)));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            CMLog.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
        }
        // A malformed URL leaves url null, and the check ends without a request.
        if (url == null) {
            return;
        }

        CMLog.d(TAG, "Try connect to " + url.toString());
        HttpURLConnection connection = null;
        try {
            // HttpURLConnectionオブジェクトを取得
            connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                return;
            }

            // ステージングビルドの場合は認証ヘッダをつけます
            if ("release".contains("inhousest")) {
                String basic = "STAGING_USER:STAGING_PASSWORD";
                String authorization = "Basic " + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", authorization);
            }

            // 接続開始
            connection.connect();

            // レスポンスコードが200以外のときは失敗とみなします
            int status = connection.getResponseCode();
            // Any response code other than 200 counts as failure: the connection is closed and
            // nothing is downloaded.
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return;
            }
            CMLog.d(TAG, "Success connect to " + url.toString());

            // 取得したJSONデータを読み込みます
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators; for JSON this only removes whitespace between
            // tokens.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // バッファを閉じます
            bufferedReader.close();
            // 読み取りを閉じます
            inputStreamReader.close();
            // 受信を閉じます
            inputStream.close();

            String jsonString = sb.toString();

            try {
                // Only a top-level JSON object is accepted. An array or invalid text throws
                // JSONException, which is printed and skipped, and the connection is still closed
                // below.
                JSONObject jsonObject = new JSONObject(jsonString);

                // getLong throws when version is missing or not numeric, so such a response ends
                // in the catch below without downloading. versionString carries the same value as
                // text.
                long version = jsonObject.getLong("version");
                String versionString = null;
                if (jsonObject.has("version")) {
                    versionString = jsonObject.getString("version");
                }
                String detailString = null;
                if (jsonObject.has("detail")) {
                    detailString = jsonObject.getString("detail");
                    // The detail text turns each <br> into a line break for display in the dialog.
                    detailString = detailString.replace("<br>", "\n");
                }
                String urlString = null;
                if (jsonObject.has("url")) {
                    urlString = jsonObject.getString("url");
                }

                // Firmwareファイルの存在を確認します
                String filePath = CMUtil.getFirmwareFilePath();
                File file = new File(filePath);

                // 最新バージョンファイルとして保存されているバージョョンを取得します
                long newFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "NewFirmwareVersion");

                // Firmwareファイルが保存されていない　または　バージョンをWEBから取得したバージョンが上回っていて
                // ファイルをダウンロードします
                if (!file.exists() || version > newFirmwareVersion) {

                    // A download starts when no firmware file exists yet or the server version is
                    // greater than the one stored under NewFirmwareVersion. An equal or older
                    // version, with a file present, does nothing.
                    firmwareFileDownload(version, versionString, detailString, urlString);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 通信切断します
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            CMLog.e(TAG, "IOException: " + e.getLocalizedMessage());
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Closing a menu gives back what opening it hid: the menu's button returns to enabled and the
     * record controls reappear. The live-view toggle comes back only in drive mode, because
     * updateOperationMode hides it in the other modes.
     */
    private void closeMenuExposure() {
        layoutMenuExposure.setVisibility(View.GONE);
        layoutButtonChangeExposure.enabled();

        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }


    private void closeMenuRecordMode() {
        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }


    private void closeMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeViewMode.enabled();

        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each CameraRecTimer tick. The label gets the count before it is incremented, so
     * after updateManualRecordingTime(42) the next tick shows 42 and leaves 43 for the tick after.
     */
    private void countUpCameraRecCount() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lengthSecond = mRecCount;
                    if (timelengthLabel != null) {
                        timelengthLabel.setSecond(lengthSecond);
                    }

                    mRecCount++;
                }
            });
        }
    }

    /**
     * Puts the screen in its no-camera state: the timer is stopped and the label zeroed, the
     * controls disabled, the GPS and battery icons reset, the recording banner hidden, the reload
     * button shown and the three menus closed. updateLiveviewImage undoes most of this when the
     * next frame arrives.
     */
    private void disableLayout() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timelengthLabel != null) {
                        timelengthLabel.setText("00:00:00");
                    }
                    stopCameraRecTimer();

                    if (layoutCameraSettingButton != null) {
                        layoutCameraSettingButton.disabled();
                    }
                    if (recordButtonLayout != null) {
                        recordButtonLayout.disabled();
                    }
                    if (layoutButtonChangeRecordMode != null) {
                        layoutButtonChangeRecordMode.disabled();
                    }
                    if (layoutButtonChangeExposure != null) {
                        layoutButtonChangeExposure.disabled();
                    }
                    if (layoutButtonChangeViewMode != null) {
                        layoutButtonChangeViewMode.disabled();
                    }

                    if (layoutButtonChangeLiveview != null) {
                        layoutButtonChangeLiveview.disabled();
                    }
                    if (recordModeButtons != null) {
                        for (CMLinearLayout l : recordModeButtons) {
                            l.disabled();
                        }
                    }
                    if (layoutMemoryCardMark != null) {
                        layoutMemoryCardMark.disabled();
                    }
                    if (gpsMark != null) {
                        gpsMark.setImageResource(R.drawable.btn_gps_off);
                    }
                    if (batteryMark != null) {
                        batteryMark.setImageResource(R.drawable.btn_battery_5);
                    }

                    if (cameraRecordingTitleLayout != null) {
                        cameraRecordingTitleLayout.clearAnimation();
                        cameraRecordingTitleLayout.setVisibility(View.GONE);
                    }

                    if (layoutCameraReloadButton != null) {
                        layoutCameraReloadButton.setVisibility(View.VISIBLE);
                    }

                    // The menus are hidden directly rather than through the closeMenu methods, so
                    // their buttons stay disabled as set above.
                    if (rootView != null) {
                        // レイアウトを非表示に
                        rootView.findViewById(R.id.layout_change_record_mode).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_change_exposure).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_change_view_mode).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Downloads the firmware archive to FIRMWARE/firmware.zip under the stored AppDataDirectory,
     * which falls back to the internal storage directory, and then decides whether to announce it.
     */
    private void firmwareFileDownload(final long version, final String versionName, final String detail, final String downloadUrl) {
        String dir = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));

        // ダウンロード先ディレクトリ
        String saveDestPath = String.format("%s/%s", dir, "FIRMWARE");
        File destDirectory = new File(saveDestPath);
        if (!destDirectory.exists()) {
            if (destDirectory.mkdirs()) {
                CMLog.d(TAG, "' " + destDirectory.getAbsolutePath() + " ' is created.");
            }
        }
        File saveDestFile = new File(destDirectory.getAbsolutePath(), "firmware.zip");

        String url = mainActivity.getString(R.string.url_fw_download, mainActivity.getString(R.string.url_daction_homepage));

        // ステージングビルドの場合はURLを変えます
        if ("release".contains("inhousest")) {
            url = mainActivity.getString(R.string.url_fw_download, mainActivity.getString(R.string.url_daction_homepage_st));
        }

        // execute starts the download. The listener has only a finish and a failure event, and a
        // failure leaves every stored version unchanged.
        new FirmwareFileDownloader(this.mainActivity, url, saveDestFile, new FirmwareFileDownloader.FirmwareFileDownloaderListener() {

            @Override
            public void onFinishDownload() {
                // バージョンを保存します
                CMDataSaveUtil.saveLong(App.getContext(), "NewFirmwareVersion", version);
                CMLog.d(TAG, "NewFirmwareVersion: " + String.valueOf(version));
                long connectedFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "ConnectedFirmwareVersion");
                long checkedFirmwareVersin = CMDataSaveUtil.loadLong(App.getContext(), "CheckedFirmwareVersion");

                // ダウンロードしたファームウェアのバージョンが接続しているカメラよりも大きい場合のみアラートを表示します
                if (version > FwVersionParser.parse("1.0.0") && version > connectedFirmwareVersion && version > checkedFirmwareVersin) {
                    CMLog.d(TAG, "ダウンロード完了: " + versionName + ", " + detail + ", " + downloadUrl);

                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareVersionString", versionName);
                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareDetailString", detail);
                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareUrlString", downloadUrl);

                    if (mainActivity != null) {
                        if (!mainActivity.isDestroyed()) {
                            // showNewFirmwareDialog checks isVisible itself, so a download that
                            // finishes while another screen is on top stores the version but shows
                            // nothing, and the version stays unacknowledged.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showNewFirmwareDialog(versionName, version, detail, downloadUrl);
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void onFailedDownload() {

            }
        }).execute();
    }

    /**
     * 画角変更SeekBarのリスナを返します
     */
    private SeekBar.OnSeekBarChangeListener getAngleCutSeekBarListner() {

        // Seek bar progress goes straight to the renderer as the angle-cut diagonal angle. The
        // listener reads glSurfaceView when it fires, so it keeps working after onResume swaps in
        // a new view.
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                glSurfaceView.setAngleCutDiagonalAngle(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }


    /**
     * Only one of the three menus is open at a time. Opening this one hides the other two, returns
     * their buttons to enabled, and hides the live-view toggle and the record controls until
     * closeMenuExposure brings them back.
     */
    private void openMenuExposure() {
        layoutMenuExposure.setVisibility(View.VISIBLE);
        layoutButtonChangeExposure.selected();
        // The seek bar is set from the stored level's ordinal, the same scale that
        // onStopTrackingTouch reads back.
        seekBarExposure.setProgress(exposureLevel.ordinal());

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }

        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        layoutButtonChangeViewMode.enabled();
    }


    private void openMenuRecordMode() {
        layoutMenuRecordMode.setVisibility(View.VISIBLE);
        layoutButtonChangeRecordMode.selected();

        // レイアウトを一旦すべて有効に
        operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(true);
        // Both operation buttons are made clickable first, because an earlier open may have left
        // one of them with setEnabled(false).
        operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(true);

        switch (cameraOperationMode) {
            case DriveRecMode:

                // The current mode's button is shown selected and made unclickable, so only the
                // other mode can be picked; either choice still goes through a confirmation in
                // onClick.
                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).selected();
                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(false);
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).enabled();
                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_auto);
                updateDriveModeShootingScene();
                break;

            case CircuitRecMode:

                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).enabled();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).selected();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(false);
                updateCircuitModeShootingScene(circuitModeShootingScene);
                break;

            case ActionRecMode:

                // In action mode neither operation mode can be picked from this menu.
                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).disabled();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).disabled();
                updateActionModeShootingScene(actionModeShootingScene);
                break;
        }

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }
        layoutMenuExposure.setVisibility(View.GONE);
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeExposure.enabled();
        layoutButtonChangeViewMode.enabled();
    }


    /**
     * All six view-mode buttons are reset and the current one marked selected, so a stale
     * selection from an earlier open does not survive.
     */
    private void openMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.VISIBLE);
        layoutButtonChangeViewMode.selected();
        viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
        viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
        viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
        viewModeButtons.get(selectedViewMode.getInt()).selected();

        // アクションモードの場合はサイドカメラのみ回転できます
        if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
            // Rotation is offered only in action mode, and not for little planet or rabbit hole;
            // updateLiveviewImage likewise ignores rotationCount for those two views.
            layoutButtonRotation.enabled();

            // 魚眼の場合はサイドカメラも回転できないようにします
            if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
                layoutButtonRotation.disabled();
            }

        } else {
            layoutButtonRotation.disabled();
        }

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }
        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutMenuExposure.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        layoutButtonChangeExposure.enabled();
    }

    private void startCameraRecTimer() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCameraRecTimer != null) {
                        mCameraRecTimer.start();
                    }
                }
            });
        }
    }

    /**
     * Positions of the drive and circuit buttons in operationModeButtons. They must match the
     * order in which the buttons were added.
     *
     * Indexes into operationModeButtons, so that list must hold the drive-mode button at 0 and the
     * circuit-mode button at 1.
     */
    private static class ButtonOperationMode {
        static int driveRecModeIndex = 0;
        static int circuitRecModeIndex = 1;
    }

    /**
     * Reached after presenter.finishProcessForStorage, which stopLiveview calls on the gallery
     * path; it opens the gallery in connected mode.
     */
    @Override
    public void didFinishFinishProcessForStorage() {
        readyForGallery(true);
    }

    /**
     * Reached after presenter.finishProcessForCameraSetting, which the camera-setting tap starts
     * after its 300 ms delay.
     */
    @Override
    public void didFinishFinishProcessForCameraSetting() {
        readyForCameraSetting();
    }

    @Override
    public void didFinishFinishProcess() {
    }

    /**
     * Answer to presenter.startProcess from onReadySession. The view-mode click goes through
     * onClick, so inside the 200 ms debounce it is dropped, and changeViewMode does nothing if
     * that button is already selected.
     */
    @Override
    public void didFinishStartProcess() {
        if (mainActivity.tcpStreamPresenter != null) mainActivity.tcpStreamPresenter.startLiveview();
        viewModeButtons.get(selectedViewMode.getInt()).performClick();
    }
    
    /**
     * Cancels the tick timer, zeroes the counter, hides the recording info and shows the gallery,
     * record-mode and exposure buttons again. The view changes are posted to the UI thread; the
     * timer and counter change at once.
     */
    private void stopCameraRecTimer() {
        if (mCameraRecTimer != null) mCameraRecTimer.cancel();
        mRecCount = 0;
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layoutRecordingInfo != null) layoutRecordingInfo.setVisibility(View.GONE);
                    if (layoutButtonGallery != null) layoutButtonGallery.setVisibility(View.VISIBLE);
                    if (layoutButtonChangeRecordMode != null) layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
                    if (layoutButtonChangeExposure != null) layoutButtonChangeExposure.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void updateBarLayout() {
        // A call while an animation is pending or running is dropped, so quick taps on the preview
        // cannot stack animations.
        if (isUpdatingBarLayout) return;
        isUpdatingBarLayout = true;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet;
                    Animator.AnimatorListener animatorListener;

                    // Both bars counting as visible means hide: each slides off its own edge by
                    // its height over 200 ms, and its alpha is set to 0 at the end. Any other case
                    // slides both back to zero offset, with alpha set to 1 as the animation
                    // starts.
                    if (topBar.getAlpha() > 0 && bottomBar.getAlpha() > 0) {
                        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(topBar, PropertyValuesHolder.ofFloat("translationY", -topBar.getHeight()));
                        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(bottomBar, PropertyValuesHolder.ofFloat("translationY", bottomBar.getHeight()));
                        List<Animator> animatorList = new ArrayList<>();
                        animatorList.add(animator1);
                        animatorList.add(animator2);
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorList);
                        animatorSet.setDuration(200);
                        animatorListener = new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                isUpdatingBarLayout = false;
                                topBar.setAlpha(0);
                                bottomBar.setAlpha(0);
                            }
                            @Override
                            public void onAnimationCancel(Animator animator) {
                                isUpdatingBarLayout = false;
                            }
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        };
                    } else {
                        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(topBar, PropertyValuesHolder.ofFloat("translationY", 0));
                        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(bottomBar, PropertyValuesHolder.ofFloat("translationY", 0));
                        List<Animator> animatorList = new ArrayList<>();
                        animatorList.add(animator1);
                        animatorList.add(animator2);
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorList);
                        animatorSet.setDuration(200);
                        animatorListener = new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                topBar.setAlpha(1);
                                bottomBar.setAlpha(1);
                            }
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                isUpdatingBarLayout = false;
                            }
                            @Override
                            public void onAnimationCancel(Animator animator) {
                                isUpdatingBarLayout = false;
                            }
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        };
                    }

                    animatorSet.addListener(animatorListener);
                    animatorSet.start();
                }
            });
        }
        // Runs at once on the calling thread, not inside the posted animation.
        if (layoutMemoryCardInfo != null) layoutMemoryCardInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the connecting overlay, asks the ConnectionPresenter to resume and, if either bar is
     * hidden, slides both back in. It is reached from the reload button and from onResume's
     * delayed path when no connection is open.
     */
    public void cameraReload() {
        showConnectingAnimation();
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) connectionPresenter.onResume();
        }

        // A bar counts as hidden when its alpha is exactly 0, which updateBarLayout sets only at
        // the end of a hide animation.
        if ((topBar != null && topBar.getAlpha() == 0) || (bottomBar != null && bottomBar.getAlpha() == 0)) {
            ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(topBar, PropertyValuesHolder.ofFloat("translationY", 0));
            ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(bottomBar, PropertyValuesHolder.ofFloat("translationY", 0));
            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(animator1);
            animatorList.add(animator2);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setDuration(200);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    topBar.setAlpha(1);
                    bottomBar.setAlpha(1);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    isUpdatingBarLayout = false;
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                    isUpdatingBarLayout = false;
                }
                @Override
                public void onAnimationRepeat(Animator animator) {}
            });

            animatorSet.start();
        }
        if (layoutMemoryCardInfo != null) layoutMemoryCardInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the renderer to a view mode and updates the buttons. A click on the mode that is
     * already selected returns at once. selectedViewMode and the angle-cut seek bar change on the
     * calling thread, the rest on the UI thread, which ends by closing the menu.
     */
    @Override
    public void changeViewMode(View v, ViewMode viewMode) {
        if (viewModeButtons.get(viewMode.getInt()).isSelected()) return; // 変更なし

        selectedViewMode = viewMode;
        mAngleCutSeekBar.setVisibility(viewMode == ViewMode.ANGLE_CUT ? View.VISIBLE : View.GONE);

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (glSurfaceView != null) {
                        // Each mode also makes the view visible again, which undoes the INVISIBLE
                        // set by the error paths and when leaving for another screen.
                        switch (selectedViewMode) {
                            case TWIN_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.TWIN_CUT);
                                break;
                            case CIRCLE_IN:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.CIRCLE_IN);
                                break;
                            case PANORAMA_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.PANORAMA_CUT);
                                break;
                            case ANGLE_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.ANGLE_CUT);
                                break;
                            case LITTLE_PLANET:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.LITTLE_PLANET);
                                break;
                            case RABBIT_HOLE:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000Constants.DC5000ViewType.RABBIT_HOLE);
                                break;
                        }
                    }

                    viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
                    viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
                    viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
                    viewModeButtons.get(selectedViewMode.getInt()).selected();

                    if (rootView != null) {
                        switch (selectedViewMode) {
                            case TWIN_CUT:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_original);
                                break;
                            case CIRCLE_IN:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_circle_in);
                                break;
                            case PANORAMA_CUT:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_panorama_cut);
                                break;
                            case ANGLE_CUT:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_angle_cut);
                                break;
                            case LITTLE_PLANET:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_little_planet);
                                break;
                            case RABBIT_HOLE:
                                ((ImageView)rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_rabbit_hole);
                                break;
                        }
                    }

                    closeMenuViewMode();
                }
            });
        }
    }

    public void clearNotification() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (notificationLayout != null) notificationLayout.clearNotification();
                }
            });
        }
    }

    @Override
    public Context context() {
        return this.getContext();
    }

    /**
     * Steps the level down through ExposureLevel.decrement, sends it to the camera and then
     * refreshes the label, the seek bar and the end-stop buttons through updateExposure.
     */
    public void decrementExposure() {
        exposureLevel = exposureLevel.decrement();
        presenter.setExposure(exposureLevel);
        updateExposure(exposureLevel);
    }

    /**
     * Each dismiss helper finds its notification by exact message text, so the string has to be
     * the one its show method used.
     */
    public void dismissAttentionCameraIncompatible() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_camera_incompatible));
    }

    public void dismissAttentionCameraNotFound() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_camera_not_found));
    }

    public void dismissAttentionEmptyCapacityManual() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_manual_storage_empty));
    }

    public void dismissAttentionEmptyCapacityPhoto() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_photo_storage_empty));
    }

    public void dismissAttentionHighTemperature() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_high_temperature));
    }

    public void dismissAttentionMemoryCardEmpty() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_empty));
    }

    public void dismissAttentionMemoryCardFormatRequired() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_format_required));
    }

    public void dismissAttentionMemoryCardIncompatible() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_incompatible));
    }

    public void dismissAttentionNeedsFirmwareUpdate() {
        dismissAttentionNotification(mainActivity.getString(R.string.string_attention_found_last_firmware_file));
    }

    /**
     * Removes the first notification whose message equals the text; if the same message was added
     * twice, each call removes only one. Notification views of other types have no message and
     * never match.
     */
    public void dismissAttentionNotification(final String message) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View remove = null;
                    for (View v : notificationLayout.getNotifications()) {
                        String msg = null;
                        if (v instanceof NotificationInfoLayout) {
                            msg = ((NotificationInfoLayout) v).getMessage();
                        } else if (v instanceof NotificationAttentionLayout) {
                            msg = ((NotificationAttentionLayout) v).getMessage();
                        } else if (v instanceof NotificationAttention2Layout) {
                            msg = ((NotificationAttention2Layout) v).getMessage();
                        }
                        if (msg != null && msg.equals(message)) {
                            remove = v;
                            break;
                        }
                    }
                    if (remove != null) notificationLayout.removeNotification(remove);
                }
            });
        }
    }

    public void dismissCameraProcessingAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraProcessingAnimation != null && cameraProcessingAnimation.isShowing())
                        cameraProcessingAnimation.dismiss();
                }
            });
        }
    }

    /**
     * Closes the connecting overlay one second later. new Handler() binds to the calling thread's
     * Looper, so this has to be called from a thread that has one. A show inside that second is
     * undone when the dismissal runs.
     */
    public void dismissConnectingAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainActivity != null && !mainActivity.isDestroyed()) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (connectingAnimation != null && connectingAnimation.isShowing())
                                connectingAnimation.dismiss();
                        }
                    });
                }
            }
        }, 1000);
    }

    public void dismissFirmwareSendingAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firmwareSendingWindow != null && firmwareSendingWindow.isShowing())
                        firmwareSendingWindow.dismiss();
                }
            });
        }
    }

    //region アニメーションウィンドウの解除
    /**
     * dismiss firmware update animation
     */
    public void dismissFirmwareUpdateAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firmwareUpdateWindow != null && firmwareUpdateWindow.isShowing()) {
                        firmwareUpdateWindow.dismiss();
                    }
                }
            });
        }
    }

    /** dismiss loading animation */
    @Override
    public void dismissLoadingAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnimation != null && loadingAnimation.isShowing()) {
                        loadingAnimation.dismiss();
                    }
                }
            });
        }
    }

    /** dismiss setting animation */
    @Override
    public void dismissSettingAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (settingAnimation != null && settingAnimation.isShowing()) {
                        settingAnimation.dismiss();
                    }
                }
            });
        }
    }
    //endregion

    //region 露出
    /** 露出を上げる */
    public void incrementExposure() {
        // Mirror of decrementExposure, stepping up through ExposureLevel.increment.
        this.exposureLevel = this.exposureLevel.increment();
        presenter.setExposure(exposureLevel);
        updateExposure(this.exposureLevel);
    }
    //endregion

    //region LiveviewPresenterListener
    @Override
    public void onCameraNotFound() {
        // Waits 500 ms on handler, then on the UI thread closes all four overlays whether or not
        // the screen is visible. Only a visible screen also gets the not-found attention, a hidden
        // preview, the reload button and disableLayout.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissConnectingAnimation();
                                dismissLoadingAnimation();
                                dismissSettingAnimation();
                                dismissCameraProcessingAnimation();
                                if (isVisible) {
                                    showAttentionCameraNotFound();
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setVisibility(View.INVISIBLE);
                                    }
                                    if (layoutCameraReloadButton != null) {
                                        layoutCameraReloadButton.setVisibility(View.VISIBLE);
                                    }
                                    disableLayout();
                                }
                            }
                        });
                    }
                }
            }, 500L);
        }
    }

    /**
     * Handled the same way as onCameraNotFound, with the same attention text.
     */
    @Override
    public void onCameraDisconnected() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissConnectingAnimation();
                                dismissLoadingAnimation();
                                dismissSettingAnimation();
                                dismissCameraProcessingAnimation();
                                if (isVisible) {
                                    showAttentionCameraNotFound();
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setVisibility(View.INVISIBLE);
                                    }
                                    if (layoutCameraReloadButton != null) {
                                        layoutCameraReloadButton.setVisibility(View.VISIBLE);
                                    }
                                    disableLayout();
                                }
                            }
                        });
                    }
                }
            }, 500L);
        }
    }

    /**
     * Clears the connecting, loading and setting overlays; the camera-processing overlay is left
     * to the UDP status, which shows and hides it.
     */
    @Override
    public void failedCommand() {
        this.dismissConnectingAnimation();
        this.dismissLoadingAnimation();
        this.dismissSettingAnimation();
    }

    @Override
    public void liveviewReceiveTimeout() {
        CMLog.e(TAG, "liveviewReceiveTimeout");

        // Only a visible screen reacts: the session is reopened and the timeout dialog shown.
        // liveviewTimeoutDialog also serves as a guard, so repeated timeouts while it is open add
        // no second dialog; only its OK button clears it.
        if (isVisible) {
            ConnectionPresenterImp connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                connectionPresenter.sessionReopen();
            }

            if (mainActivity != null && !mainActivity.isDestroyed()) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (liveviewTimeoutDialog == null) {
                            liveviewTimeoutDialog = new DactionSingleAttentionDialog(mainActivity, null, null);
                            liveviewTimeoutDialog.setMessage(R.string.string_error_liveview_timeout);
                            liveviewTimeoutDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    liveviewTimeoutDialog.dismiss();
                                    liveviewTimeoutDialog = null;
                                }
                            });
                            if (!mainActivity.isFinishing()) {
                                liveviewTimeoutDialog.show();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void liveviewReceivedError(Exception e) {

    }

    //endregion

    @Override
    public void onClick(View v) {
        // Single entry for every tap on this screen, including performClick from code. The flag
        // set below is cleared by the delayed task at the end, so a second click within 200 ms
        // does nothing.
        if (isActionProcessing) {
            return;
        }

        isActionProcessing = true;

        switch (v.getId()) {
            // The settings button is disabled at once and enabled again after the 300 ms task, or
            // when the confirmation closes. All open menus are closed before leaving.
            case R.id.layout_button_camera_setting: {
                rootView.findViewById(R.id.layout_button_camera_setting).setEnabled(false);
                if (layoutMenuRecordMode != null && layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                    closeMenuRecordMode();
                }
                if (layoutMenuExposure != null && layoutMenuExposure.getVisibility() == View.VISIBLE) {
                    closeMenuExposure();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                switch (cameraOperationMode) {
                    case ActionRecMode:
                    case CircuitRecMode: {
                        // In action and circuit mode there is no confirmation. finishByUser keeps
                        // onPause from pausing the connection, the loading overlay goes up, and
                        // 300 ms later presenter.finishProcessForCameraSetting runs, which leads
                        // to readyForCameraSetting.
                        finishByUser = true;
                        showLoadingAnimation();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter != null) {
                                    presenter.finishProcessForCameraSetting();
                                }
                                rootView.findViewById(R.id.layout_button_camera_setting).setEnabled(true);
                            }
                        }, 300);
                        break;
                    }
                    // Drive mode asks first, with the connected firmware version in the message.
                    // Only the positive button starts the 300 ms sequence, and the settings button
                    // is enabled again when the dialog is dismissed either way.
                    case DriveRecMode: {
                        dactionStopRecDialog = new DactionStopRecDialog(mainActivity, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                rootView.findViewById(R.id.layout_button_camera_setting).setEnabled(true);
                            }
                        });
                        String message = mainActivity.getString(R.string.string_message_stop_recording_for_camera_setting,
                                CMDataSaveUtil.loadString(mainActivity, "FirmwareVersion", ""));
                        dactionStopRecDialog.setMessage(message);
                        dactionStopRecDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishByUser = true;
                                showLoadingAnimation();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (presenter != null) {
                                            presenter.finishProcessForCameraSetting();
                                        }
                                    }
                                }, 300);
                            }
                        });
                        if (!mainActivity.isFinishing()) {
                            dactionStopRecDialog.show();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            // Changing the operation mode needs confirmation. The positive button shows the
            // setting overlay, which updateOperationMode removes one second after the presenter
            // reports the new mode.
            case R.id.layout_button_drive_mode: {
                DactionAttentionDialog dactionAttentionDialog = new DactionAttentionDialog(mainActivity, null, null);
                dactionAttentionDialog.setMessage(R.string.string_message_set_operation_mode_drive);
                dactionAttentionDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettingAnimation();
                        if (presenter != null) {
                            presenter.setOperationModeDrive();
                        }
                    }
                });

                if (!mainActivity.isFinishing()) {
                    dactionAttentionDialog.show();
                }
                break;
            }

            case R.id.layout_button_circuit_mode: {
                DactionAttentionDialog dactionAttentionDialog = new DactionAttentionDialog(mainActivity, null, null);
                dactionAttentionDialog.setMessage(R.string.string_message_set_operation_mode_circuit);
                dactionAttentionDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettingAnimation();
                        if (presenter != null) {
                            presenter.setOperationModeCircuit();
                        }
                    }
                });

                if (!mainActivity.isFinishing()) {
                    dactionAttentionDialog.show();
                }
                break;
            }

            case R.id.layout_button_exposure_plus:
                incrementExposure();
                break;
            case R.id.layout_button_exposure_minus:
                decrementExposure();
                break;

            case R.id.layout_camera_reload_button:
                cameraReload();
                break;

            // Toggles the storage readout between visible and gone.
            case R.id.layout_memory_card_mark:
                if (layoutMemoryCardInfo != null) {
                    if (layoutMemoryCardInfo.getVisibility() == View.VISIBLE) {
                        layoutMemoryCardInfo.setVisibility(View.GONE);
                    } else {
                        layoutMemoryCardInfo.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Each scene button first clears the selection on all four. The new selection is drawn
            // when the presenter answers through updateCircuitModeShootingScene or
            // updateActionModeShootingScene, and any mode other than circuit sends the action-mode
            // scene.
            case R.id.layout_button_shooting_scene_normal:
                sceneButtons.get(ShootingScene.Normal.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Landscape.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Snow.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Monochrome.ordinal()).enabled();
                if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                    presenter.setCircuitModeShootingScene(ShootingScene.Normal);
                } else {
                    presenter.setActionModeShootingScene(ShootingScene.Normal);
                }
                break;

            case R.id.layout_button_shooting_scene_landscape:
                sceneButtons.get(ShootingScene.Normal.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Landscape.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Snow.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Monochrome.ordinal()).enabled();
                if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                    presenter.setCircuitModeShootingScene(ShootingScene.Landscape);
                } else {
                    presenter.setActionModeShootingScene(ShootingScene.Landscape);
                }
                break;

            case R.id.layout_button_shooting_scene_snow:
                sceneButtons.get(ShootingScene.Normal.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Landscape.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Snow.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Monochrome.ordinal()).enabled();
                if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                    presenter.setCircuitModeShootingScene(ShootingScene.Snow);
                } else {
                    presenter.setActionModeShootingScene(ShootingScene.Snow);
                }
                break;

            case R.id.layout_button_shooting_scene_monochrome:
                sceneButtons.get(ShootingScene.Normal.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Landscape.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Snow.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Monochrome.ordinal()).enabled();
                if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                    presenter.setCircuitModeShootingScene(ShootingScene.Monochrome);
                } else {
                    presenter.setActionModeShootingScene(ShootingScene.Monochrome);
                }
                break;

            case R.id.layout_button_change_exposure: {
                if (layoutMenuExposure != null) {
                    if (layoutMenuExposure.getVisibility() == View.VISIBLE) {
                        closeMenuExposure();
                    } else {
                        openMenuExposure();
                    }
                }
                break;
            }

            case R.id.layout_button_change_record_mode: {
                if (layoutMenuRecordMode != null) {
                    if (layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                        closeMenuRecordMode();
                    } else {
                        openMenuRecordMode();
                    }
                }
                break;
            }

            // Leaving for the gallery also closes any open menu first. When connected, action and
            // circuit mode stop the TCP live view after 300 ms and drive mode asks first; without
            // a connection the gallery opens at once in disconnected mode.
            case R.id.layout_button_gallery: {
                rootView.findViewById(R.id.layout_button_gallery).setEnabled(false);
                if (layoutMenuRecordMode != null && layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                    closeMenuRecordMode();
                }
                if (layoutMenuExposure != null && layoutMenuExposure.getVisibility() == View.VISIBLE) {
                    closeMenuExposure();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                if (mainActivity.getConnectionPresenter().isConnecting()) {
                    switch (cameraOperationMode) {
                        case CircuitRecMode:
                        case ActionRecMode: {
                            finishByUser = true;
                            showLoadingAnimation();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is set before the stop is requested, so the
                                    // stopLiveview callback sees it and runs the storage finish
                                    // process, which in turn opens the gallery.
                                    isFinishProcessingForStorage = true;
                                    if (mainActivity.tcpStreamPresenter != null) {
                                        mainActivity.tcpStreamPresenter.stopLiveview();
                                    }
                                    rootView.findViewById(R.id.layout_button_gallery).setEnabled(true);
                                }
                            }, 300);
                            break;
                        }
                        case DriveRecMode: {
                            dactionStopRecDialog = new DactionStopRecDialog(mainActivity, null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    rootView.findViewById(R.id.layout_button_gallery).setEnabled(true);
                                }
                            });
                            dactionStopRecDialog.setMessage(R.string.string_message_stop_recording_for_download);
                            dactionStopRecDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishByUser = true;
                                    showLoadingAnimation();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isFinishProcessingForStorage = true;
                                            if (mainActivity.tcpStreamPresenter != null) {
                                                mainActivity.tcpStreamPresenter.stopLiveview();
                                            }
                                        }
                                    }, 300);
                                }
                            });
                            if (!mainActivity.isFinishing()) {
                                dactionStopRecDialog.show();
                            }
                            break;
                        }
                    }
                } else {
                    readyForGallery(false);
                    rootView.findViewById(R.id.layout_button_gallery).setEnabled(true);
                }
                break;
            }

            // Help is added over this fragment, not in place of it; the preview is hidden and
            // finishByUser set so the connection keeps running.
            case R.id.layout_button_help: {
                rootView.findViewById(R.id.layout_button_help).setEnabled(false);
                if (layoutMenuRecordMode != null && layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                    closeMenuRecordMode();
                }
                if (layoutMenuExposure != null && layoutMenuExposure.getVisibility() == View.VISIBLE) {
                    closeMenuExposure();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                if (glSurfaceView != null) {
                    glSurfaceView.setVisibility(View.INVISIBLE);
                }

                finishByUser = true;

                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setTargetFragment(this, 0);

                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, helpFragment);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slideTransition = new Slide();
                    slideTransition.setSlideEdge(Gravity.START);
                    slideTransition.setDuration(300);

                    TransitionSet exitTransitionSet = new TransitionSet();
                    exitTransitionSet.addTransition(slideTransition);

                    helpFragment.setEnterTransition(exitTransitionSet);
                }

                // Because add leaves this fragment resumed underneath, onPause is called by hand
                // after the commit, and the help button is enabled again there.
                transaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.layout_button_help).setEnabled(true);
                        onPause();
                    }
                });
                transaction.commit();
                break;
            }

            case R.id.layout_button_change_view_mode: {
                if (layoutMenuViewMode != null) {
                    if (layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                        closeMenuViewMode();
                    } else {
                        openMenuViewMode();
                    }
                }
                break;
            }

            // Toggles between the center-record view and the default one. Leaving center record
            // needs no confirmation; entering it asks first and disables the toggle's image view
            // until the dialog closes.
            case R.id.layout_button_change_liveview: {
                if (layoutMenuRecordMode != null && layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
                    closeMenuRecordMode();
                }
                if (layoutMenuExposure != null && layoutMenuExposure.getVisibility() == View.VISIBLE) {
                    closeMenuExposure();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                if (isCenterRecLiveView) {
                    showSettingAnimation();

                    if (presenter != null) {
                        presenter.setLiveViewModeDefault();
                    }
                } else {
                    rootView.findViewById(R.id.button_change_liveview).setEnabled(false);
                    dactionStopRecDialog = new DactionStopRecDialog(mainActivity, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            rootView.findViewById(R.id.button_change_liveview).setEnabled(true);
                        }
                    });
                    dactionStopRecDialog.setMessage(R.string.string_message_stop_recording_for_center_liveview);
                    dactionStopRecDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSettingAnimation();

                            if (presenter != null) {
                                presenter.setLiveViewModeCenterRecord();
                            }
                        }
                    });
                    if (!mainActivity.isFinishing()) {
                        dactionStopRecDialog.show();
                    }
                }
                break;
            }

            case R.id.layout_button_view_mode_angle_cut:
                changeViewMode(v, ViewMode.ANGLE_CUT);
                break;

            case R.id.layout_button_view_mode_panorama_cut:
                changeViewMode(v, ViewMode.PANORAMA_CUT);
                break;

            case R.id.layout_button_view_mode_twin_cut:
                changeViewMode(v, ViewMode.TWIN_CUT);
                break;

            case R.id.layout_button_view_mode_circle_in:
                changeViewMode(v, ViewMode.CIRCLE_IN);
                break;

            case R.id.layout_button_view_mode_little_planet:
                changeViewMode(v, ViewMode.LITTLE_PLANET);
                break;

            case R.id.layout_button_view_mode_rabbit_hole:
                changeViewMode(v, ViewMode.RABBIT_HOLE);
                break;

            // The record mode changes only locally: buttonRecordMode decides which branch the
            // record button takes and which update method draws it, and nothing is sent to the
            // camera.
            case R.id.layout_button_photo_mode:
                buttonRecordMode = ButtonRecordMode.photoMode;
                recordModeButtons.get(ButtonRecordMode.photoMode).selected();
                recordModeButtons.get(ButtonRecordMode.Loop).enabled();
                updatePhotoButton();
                break;

            case R.id.layout_button_video_mode:
                buttonRecordMode = ButtonRecordMode.Loop;
                recordModeButtons.get(ButtonRecordMode.photoMode).enabled();
                recordModeButtons.get(ButtonRecordMode.Loop).selected();
                updateManualButton();
                break;

            // While recording, only circuit and action mode can stop from here; in drive mode
            // updateManualButton disables the button during recording. Otherwise photo mode takes
            // a picture and loop mode starts recording.
            case R.id.layout_button_record:
                if (manualRecordingState == RecordingState.RECORDING) {
                    if (cameraOperationMode == CameraOperationMode.CircuitRecMode ||
                            cameraOperationMode == CameraOperationMode.ActionRecMode) {
                        presenter.stopRecording();
                    }
                } else if (buttonRecordMode == ButtonRecordMode.photoMode) {
                    if (presenter != null) {
                        presenter.takePicture();
                    }
                } else {
                    switch (cameraOperationMode) {
                        case DriveRecMode: {
                            presenter.startRecording();
                            break;
                        }

                        case CircuitRecMode:
                        case ActionRecMode: {
                            // Circuit and action recording reset the elapsed label and record the
                            // start time before the command is sent.
                            startDate = (new Date()).getTime();
                            timelengthLabel.setText("00:00:00");
                            presenter.startRecording();
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;

            // Cycles through four quarter turns; updateLiveviewImage maps each count to an
            // orientation in action mode.
            case R.id.layout_button_rotation: {
                rotationCount++;
                if (rotationCount > 3) {
                    rotationCount = 0;
                }
                break;
            }

            default:
                break;
        }

        // Releases the debounce 200 ms after any click, whichever branch ran.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

    // ----------------------------------------------------------------------
    // Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");

        setHasOptionsMenu(true);
        isConfirmBluetoothOn = false; // リセット

        // リスナーを追加する
        mainActivity = (MainActivity) getActivity();
        // getActivity() is cast to MainActivity here, and every later use of mainActivity depends
        // on this assignment.
        if (mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                // Both listeners are removed before they are added, so this instance is not
                // registered twice if onCreate runs again for it.
                connectionPresenter.removeConnectionListener(connectionPresenterListener);
                connectionPresenter.removeUdpStatusListener(udpStatusListener);
                connectionPresenter.addConnectionListener(connectionPresenterListener);
                connectionPresenter.addUdpStatusListener(udpStatusListener);
            }
        }

        // Only recording start and stop from the status object are acted on; its play-mode and
        // setting-mode events are ignored.
        mDactionCameraStatus = new DactionCameraStatus();
        mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {
            @Override
            public void startPlayMode() {

            }

            @Override
            public void stopPlayMode() {

            }

            @Override
            public void startSettingMode() {

            }

            @Override
            public void stopSettingMode() {

            }

            @Override
            public void startRec() {
                startRecordProcess();
            }

            @Override
            public void stopRec() {
                stopRecordProcess();
            }
        });

        // presenterの生成
        presenter = new LiveviewPresenterImp(this);
        // The fragment is both the presenter's view, passed to the constructor, and one of its
        // listeners.
        presenter.addLiveviewPresenterListener(this);
        presenter.onCreate();

        mCameraRecTimer = new CameraRecTimer(new Runnable() {
            @Override
            public void run() {
                countUpCameraRecCount();
            }
        }, 1000);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CMLog.d(TAG, "[FragmentLifecycle] onCreateView");

        View v = inflater.inflate(R.layout.fragment_liveview, container, false);

        // Focusable in touch mode so the root view can take focus; focus is requested again after
        // all children are set up.
        v.setFocusableInTouchMode(true);
        v.requestFocus();


        // 通知表示
        notificationLayout = (NotificationLayout) v.findViewById(R.id.notification_layout);

        // Only text-button taps on NotificationAttention2Layout views are handled; plain taps and
        // other layouts do nothing.
        notificationLayout.addListener(new NotificationLayout.NotificationListener() {

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onClickTextButton(View v) {
                if (v == null) {
                    return;
                }
                if (!(v instanceof NotificationAttention2Layout)) {
                    return;
                }

                NotificationAttention2Layout attentionLayout = (NotificationAttention2Layout) v;
                String buttonTitle = attentionLayout.getTextButtonTitle();

                if(notificationLayout != null){
                    // The notification is removed before the action runs, so one tap runs the
                    // action once.
                    notificationLayout.removeNotification(v);
                }

                // The action is chosen by comparing the button title with string resources, so
                // each show method has to use one of these exact titles for its button to do
                // anything.
                if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_camera_not_found))) {
                    cameraReload();
                } else if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_found_last_firmware_file))) {
                    showFirmwareUpdateDialog();
                } else if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_memory_card_incompatible))) {
                    showMemoryCardIncompatibleDialog();
                } else if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_memory_card_format_required))) {
                    showMemoryCardFormatDialog();
                } else if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_camera_incompatible))) {
                    showCameraIncompatibleDialog();
                } else if (buttonTitle.equals(mainActivity.getString(R.string.string_attention_button_title_cannot_connect_camera))) {
                    // The cannot-connect title, which showAttentionCameraNotFound uses, opens the
                    // support page built from two URL resources in an external viewer.
                    Uri uri = Uri.parse(mainActivity.getString(R.string.url_cannot_connect, mainActivity.getString(R.string.url_daction_homepage)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            }
        });

        layoutRoot = (FrameLayout) v.findViewById(R.id.layout_root);
        topBar = (FrameLayout) v.findViewById(R.id.top_bar);
        bottomBar = (FrameLayout) v.findViewById(R.id.bottom_bar);
        layoutMainContents = (FrameLayout) v.findViewById(R.id.layout_main_contents);


        // ----------------------------------------------------------------------
        // Top Bar Items

        //カメラ設定
        layoutCameraSettingButton = (CMFrameLayout) v.findViewById(R.id.layout_button_camera_setting);
        layoutCameraSettingButton.setOnClickListener(this);

        //ヘルプ
        layoutHelpButton = (CMFrameLayout) v.findViewById(R.id.layout_button_help);
        layoutHelpButton.setOnClickListener(this);

        //カメラ接続エラー
        layoutCameraReloadButton = (CMFrameLayout) v.findViewById(R.id.layout_camera_reload_button);
        layoutCameraReloadButton.setOnClickListener(this);

        cameraReloadButton = (ImageView) v.findViewById(R.id.camera_reload_button);


        // メモリカードマーク
        layoutMemoryCardMark = (CMFrameLayout) v.findViewById(R.id.layout_memory_card_mark);
        layoutMemoryCardMark.setOnClickListener(this);

        memoryCardMark = (ImageView) v.findViewById(R.id.memory_card_mark);

        // GPSマーク
        layoutGpsMark = (CMFrameLayout) v.findViewById(R.id.layout_gps_mark);
        layoutGpsMark.setOnClickListener(this);
        // The GPS and battery marks get the click listener but are disabled, so they only show
        // state.
        layoutGpsMark.setEnabled(false);
        gpsMark = (ImageView) v.findViewById(R.id.gps_mark);

        // バッテリーマーク
        layoutBatteryMark = (CMFrameLayout) v.findViewById(R.id.layout_battery_mark);
        layoutBatteryMark.setOnClickListener(this);
        layoutBatteryMark.setEnabled(false);
        batteryMark = (BatteryLevelImageView) v.findViewById(R.id.battery_mark);



        // ----------------------------------------------------------------------
        // Bottom Bar Items

        // メモリカードの情報
        layoutMemoryCardInfo = (LinearLayout) v.findViewById(R.id.layout_memory_card_info);
        enableRecordTime = (TextView) v.findViewById(R.id.enable_record_time);
        enablePhotoCount = (TextView) v.findViewById(R.id.enable_photo_count);

        // カメラ作業中のタイトル
        cameraRecordingTitleLayout = (LinearLayout) v.findViewById(R.id.camera_recording_title_layout);

        // 画像/動画モード
        recordModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_photo_mode));
        // Photo first, then video: indexes 0 and 1 are what ButtonRecordMode relies on.
        recordModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_video_mode));
        for (CMLinearLayout layout : recordModeButtons) {
            layout.setOnClickListener(this);
        }
        operationModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_drive_mode));
        operationModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_circuit_mode));
        for (CMLinearLayout layout : operationModeButtons) {
            layout.setOnClickListener(this);
        }
        sceneButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_shooting_scene_normal));
        sceneButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_shooting_scene_landscape));
        sceneButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_shooting_scene_snow));
        sceneButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_shooting_scene_monochrome));
        for (CMLinearLayout layout : sceneButtons) {
            layout.setOnClickListener(this);
        }
        // 表示モード
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_twin_cut));
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_circle_in));
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_panorama_cut));
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_angle_cut));
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_little_planet));
        viewModeButtons.add((CMLinearLayout) v.findViewById(R.id.layout_button_view_mode_rabbit_hole));
        for (CMLinearLayout layout : viewModeButtons) {
            layout.setOnClickListener(this);
        }
        // 回転
        layoutButtonRotation = (CMLinearLayout) v.findViewById(R.id.layout_button_rotation);
        layoutButtonRotation.setOnClickListener(this);

        recordButton = (ImageView) v.findViewById(R.id.button_record);

        timelengthLabel = (TimelengthLabel) v.findViewById(R.id.text_time_length);

        // 露出
        seekBarExposure = (SeekBar) v.findViewById(R.id.exposure_seekbar);
        // Only onStopTrackingTouch acts, so a drag sends one exposure value, on release.
        seekBarExposure.setOnSeekBarChangeListener(this);
        layoutButtonExposureMinus = (CMFrameLayout) v.findViewById(R.id.layout_button_exposure_minus);
        layoutButtonExposureMinus.setOnClickListener(this);
        layoutButtonExposurePlus = (CMFrameLayout) v.findViewById(R.id.layout_button_exposure_plus);
        layoutButtonExposurePlus.setOnClickListener(this);
        textExposure = (TextView) v.findViewById(R.id.text_exposure);


        // Main Content
        layoutRecordingInfo = (FrameLayout) v.findViewById(R.id.layout_recording_info);

        // Main Bar
        layoutButtonGallery = (CMLinearLayout) v.findViewById(R.id.layout_button_gallery);
        layoutButtonGallery.setOnClickListener(this);
        buttonGallery = (ImageView) v.findViewById(R.id.button_gallery);

        layoutButtonChangeRecordMode = (CMLinearLayout) v.findViewById(R.id.layout_button_change_record_mode);
        layoutButtonChangeRecordMode.setOnClickListener(this);
        changeRecordModeButton = (ImageView) v.findViewById(R.id.button_change_record_mode);


        layoutButtonChangeExposure = (CMLinearLayout) v.findViewById(R.id.layout_button_change_exposure);
        layoutButtonChangeExposure.setOnClickListener(this);
        changeExposureButton = (ImageView) v.findViewById(R.id.button_change_exposure);

        layoutButtonChangeViewMode = (CMLinearLayout) v.findViewById(R.id.layout_button_change_view_mode);
        layoutButtonChangeViewMode.setOnClickListener(this);
        changeViewModeButton = (ImageView) v.findViewById(R.id.button_change_view_mode);

        //　リアライブ切り替えボタン
        layoutButtonChangeLiveview = (CMFrameLayout) v.findViewById(R.id.layout_button_change_liveview);
        layoutButtonChangeLiveview.setOnClickListener(this);
        changeLiveviewButton = (ImageView) v.findViewById(R.id.button_change_liveview);

        layoutChangeRecordType = (LinearLayout) v.findViewById(R.id.layout_change_record_type);

        layoutMenuRecordMode = (FrameLayout) v.findViewById(R.id.layout_change_record_mode);
        layoutMenuExposure = (FrameLayout) v.findViewById(R.id.layout_change_exposure);
        layoutMenuViewMode = (FrameLayout) v.findViewById(R.id.layout_change_view_mode);

        //　レコーディングボタン
        recordButtonLayout = (CMFrameLayout) v.findViewById(R.id.layout_button_record);
        recordButtonLayout.setOnClickListener(this);
        recordControlLayout = (LinearLayout) v.findViewById(R.id.layout_record_control);

        glSurfaceViewLayout = (FrameLayout) v.findViewById(R.id.glSurfaceViewLayout);

        mAngleCutSeekBar = (AngleCutSeekBarLayout) v.findViewById(R.id.anglecut_seekbar);
        mAngleCutSeekBar.setOnSeekBarChangeListener(getAngleCutSeekBarListner());

        // フォントサイズ調整
        for (View targetView : CMUtil.getAllChildren(v)) {
            // Every descendant of the layout gets its font size adjusted by CMUtil.resizeFont.
            CMUtil.resizeFont(App.getContext(), targetView);
        }

        v.requestFocus();


        // Animate GPS Mark
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpsMark != null) {
                        // Blinks the GPS mark for seven 200 ms passes between full and 0.2 alpha,
                        // about 1.4 s; afterwards the view returns to its normal alpha.
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
                        animation.setDuration(200);
                        animation.setRepeatCount(6);
                        animation.setRepeatMode(Animation.REVERSE);
                        gpsMark.startAnimation(animation);
                    }
                }
            });
        }


        // Stored only after every lookup and listener, so code that checks rootView finds a fully
        // wired view.
        rootView = v;
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroyView");
    }

    @Override
    public void onErrorOccur(Exception e) {
        // Like onCameraNotFound but without the attention: after 500 ms the overlays close, and a
        // visible screen is switched to the reload state.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // UIスレッドで実行
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissConnectingAnimation();
                                dismissLoadingAnimation();
                                dismissSettingAnimation();
                                dismissCameraProcessingAnimation();

                                if (isVisible) {
                                    if(glSurfaceView != null) {
                                        glSurfaceView.setVisibility(View.INVISIBLE);
                                    }
                                    if(layoutCameraReloadButton != null) {
                                        layoutCameraReloadButton.setVisibility(View.VISIBLE);
                                    }
                                    disableLayout();
                                }
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "[FragmentLifecycle] onPause");
        isVisible = false;

        // Leaving while the center-record view is on restores the camera's default live view mode.
        if (isCenterRecLiveView) {
            if (presenter != null) {
                presenter.setLiveViewModeDefault();
            }
        }

        if(glSurfaceView != null) {
            glSurfaceView.setVisibility(View.INVISIBLE);
        }
        if(glSurfaceViewLayout != null && glSurfaceView != null) {
            // The GL view is detached here so onResume can attach a fresh one.
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        if(mainActivity != null) {
            // The TCP stream stops delivering frames to this fragment until onResume registers it
            // again.
            mainActivity.tcpStreamPresenter.setLiveviewFragment(null);
        }

        if (presenter != null) {
            presenter.onPause();
        }
        // 親Activityのpresenterをpauseする
        if (!finishByUser) {
            // The connection is paused only when leaving was not the user's own move; settings,
            // gallery and help set finishByUser to keep it open.
            if(mainActivity != null) {
                ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                if (connectionPresenter != null) {
                    connectionPresenter.onPause();
                }
            }
        }
        clearNotification();
        // Reset after use, so a later pause from the system does pause the connection.
        finishByUser = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onResume() {
        super.onResume();
        CMLog.d(TAG, "[FragmentLifecycle] onResume");
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finishByUser = false;
        if (mainActivity.tcpStreamPresenter != null) {
            // Frames are routed to this fragment even when it turns out not to be on top, because
            // the visibility check comes after this.
            mainActivity.tcpStreamPresenter.setLiveviewFragment(this);
        }
        // Both start false on each resume: new frames are accepted, and they go to the
        // dual-fisheye input.
        isLiveviewProcessing = false;
        isCenterRecLiveView = false;
        CameraPreferenceBroadcastReceiver.sendBroadcast(mainActivity);
        List<Fragment> fragments = null;
        // The last entry in the fragment manager's list is taken as the one on top. If help,
        // settings or the gallery is still that entry, isVisible stays false and the rebuild below
        // is skipped.
        if (getFragmentManager() != null && getFragmentManager().getFragments() != null && getFragmentManager().getFragments().size() > 0) {
            fragments = getFragmentManager().getFragments();
        }
        // 最前面のFragmentがこのFragmentの場合のみ処理する
        Fragment topFragment = null;
        if (fragments != null) {
            topFragment = fragments.get(fragments.size()-1);
        }
        if (topFragment == null || !topFragment.equals(this)) {
            return;
        }
        isVisible = true;

        if (presenter != null){
            presenter.onResume();
        }

        // Any GL view left from before is detached, and a new one is created and attached each
        // time.
        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        TextView fpsView = new TextView(mainActivity);

        glSurfaceView = new DC5000GLSurfaceView(mainActivity);
        glSurfaceView.setOnTouchListener(new DC5000GLSurfaceView.TouchGestureListener() {
            @Override
            public void onDoubleTap(MotionEvent e) {}

            @Override
            public void onLongPress(MotionEvent e) {}

            @Override
            public void onSingleTapConfirmed(MotionEvent e) {
                // A single tap on the preview shows or hides the bars.
                updateBarLayout();
            }
        });
        glSurfaceView.setImageRenderer(new DC5000GLRenderer.DC5000GLRendererImageListener() {
            @Override
            public void rendererSetupComplete() {
                // The dual-fisheye input is chosen once the renderer reports that setup is
                // complete.
                glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
            }

            @Override
            public void update(float fps) {
                mainActivity.runOnUiThread(() -> {
                    if (fpsView != null) {
                        fpsView.setText(String.format("%d FPS", (int) fps));
                    }
                });
            }
        }, DC5000Constants.DC5000ImageType.LIVEVIEW);

        glSurfaceView.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);

        if (glSurfaceViewLayout != null) {
            glSurfaceViewLayout.addView(glSurfaceView);
        }

        glSurfaceView.setListener(new DC5000AngleCutCamera.OnListener() {
            @Override
            public void updateAngle(float angle) {
                // Angle changes reported by the renderer move the angle-cut seek bar to match.
                mAngleCutSeekBar.setValue(angle);
            }
        });

        buttonRecordMode = ButtonRecordMode.Loop;
        // Clicking the loop button runs the video-mode branch of onClick, which selects it and
        // redraws the record button.
        recordModeButtons.get(buttonRecordMode).performClick();
        selectedViewMode = ViewMode.TWIN_CUT;
        // The click above set the debounce flag; clearing it here lets the view-mode click
        // through.
        isActionProcessing = false;
        // changeViewMode returns early for a button that reports isSelected(), so the button is
        // put back to enabled before the click, which then applies TWIN_CUT to the new GL view.
        viewModeButtons.get(selectedViewMode.getInt()).enabled();
        viewModeButtons.get(selectedViewMode.getInt()).performClick();

        // The screen stays in its disabled state until the first frame arrives.
        disableLayout();

        clearNotification();

        ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
        if (connectionPresenter != null) {
            // Without a live connection the root view is disabled for one second and then
            // cameraReload runs; with one, the ConnectionPresenter is simply resumed.
            if (!connectionPresenter.isConnecting()) {
                rootView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setEnabled(true);
                        cameraReload();
                    }
                }, 1000);
            } else {
                connectionPresenter.onResume();
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CMLog.d(TAG, "[FragmentLifecycle] onStart");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        CMLog.d(TAG, "[FragmentLifecycle] onStop");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar position maps back to a level through ExposureLevel.valueOf and is sent to
        // the camera only when the drag ends.
        exposureLevel = ExposureLevel.valueOf(seekBar.getProgress());
        presenter.setExposure(exposureLevel);
        updateExposure(exposureLevel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onViewCreated");
    }

    /**
     * Opens the camera-setting screen over this one on the UI thread. It passes the saved firmware
     * string as ConnectedFirmwareVersion, slides in from the end edge on API 23 and later, and on
     * commit closes the overlays and calls onPause by hand, as help does.
     */
    public void readyForCameraSetting() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        LiveviewFragment targetFragment = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (glSurfaceView != null) {
                    glSurfaceView.setVisibility(View.INVISIBLE);
                }
                CameraSettingFragment cameraSettingFragment = new CameraSettingFragment();
                cameraSettingFragment.setTargetFragment(targetFragment, 0);
                Bundle argsCameraSettingFragment = new Bundle();
                argsCameraSettingFragment.putString("ConnectedFirmwareVersion", CMDataSaveUtil.loadString(mainActivity, "FirmwareVersion", ""));
                cameraSettingFragment.setArguments(argsCameraSettingFragment);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slideTransition = new Slide();
                    slideTransition.setSlideEdge(Gravity.END);
                    slideTransition.setDuration(300);
                    TransitionSet transition = new TransitionSet();
                    transition.addTransition(slideTransition);
                    cameraSettingFragment.setEnterTransition(transition);
                }
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, cameraSettingFragment);
                transaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        dismissConnectingAnimation();
                        dismissLoadingAnimation();
                        onPause();
                    }
                });
                transaction.commit();
            }
        });
    }

    /**
     * Same flow as readyForCameraSetting for the gallery, which slides in from the start edge and
     * is told whether a camera is connected.
     */
    public void readyForGallery(boolean isConnectedToCamera) {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        LiveviewFragment targetFragment = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (glSurfaceView != null) {
                    glSurfaceView.setVisibility(View.INVISIBLE);
                }
                GalleryFragment galleryFragment = new GalleryFragment();
                galleryFragment.setTargetFragment(targetFragment, 0);
                galleryFragment.isConnectedToCamera = isConnectedToCamera;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slideTransition = new Slide();
                    slideTransition.setSlideEdge(Gravity.START);
                    slideTransition.setDuration(300);
                    TransitionSet transition = new TransitionSet();
                    transition.addTransition(slideTransition);
                    galleryFragment.setEnterTransition(transition);
                }
                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, galleryFragment);
                transaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        dismissConnectingAnimation();
                        dismissLoadingAnimation();
                        onPause();
                    }
                });
                transaction.commit();
            }
        });
    }

    /**
     * カメラが非対応というお知らせを表示する。
     */
    public void showAttentionCameraIncompatible() {
        // Attention with a text button; the title passed here is how the notification listener in
        // onCreateView decides what a tap does.
        showAttentionNotification(mainActivity.getString(R.string.string_attention_camera_incompatible), mainActivity.getString(R.string.string_attention_button_title_camera_incompatible));
    }

    /**
     * カメラが見つからないというお知らせを表示する。
     */
    public void showAttentionCameraNotFound() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_camera_not_found), mainActivity.getString(R.string.string_attention_button_title_cannot_connect_camera));
    }

    /**
     * マニュアル撮影用記憶領域が不足を表示する。
     */
    public void showAttentionEmptyCapacityManual() {
        // With no button title the plain attention layout is used, so this notice has no action.
        showAttentionNotification(mainActivity.getString(R.string.string_attention_manual_storage_empty), null);
    }

    /**
     * 写真保存用記憶領域不足を表示する。
     */
    public void showAttentionEmptyCapacityPhoto() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_photo_storage_empty), null);
    }

    /**
     * 高温(Hight temperature)を表示する。
     */
    public void showAttentionHighTemperature() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_high_temperature), null);
    }

    /**
     * メモリカードが挿入されていないを表示する。
     */
    public void showAttentionMemoryCardEmpty() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_empty), null);
    }

    public void showAttentionMemoryCardFormatRequired() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_format_required), mainActivity.getString(R.string.string_attention_button_title_memory_card_format_required));
    }

    public void showAttentionMemoryCardIncompatible() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_memory_card_incompatible), mainActivity.getString(R.string.string_attention_button_title_memory_card_incompatible));
    }

    public void showAttentionNeedsFirmwareUpdate() {
        showAttentionNotification(mainActivity.getString(R.string.string_attention_found_last_firmware_file), mainActivity.getString(R.string.string_attention_button_title_found_last_firmware_file));
    }

    /**
     * Adds an attention notification on the UI thread, but only while visible. A non-null button
     * title picks the layout with a text button; a null one picks the plain layout.
     */
    public void showAttentionNotification(String message, String buttonTitle) {
        if (!isVisible) {
            return;
        }
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout notification;
                if (buttonTitle != null) {
                    notification = new NotificationAttention2Layout(App.getContext());
                    ((NotificationAttention2Layout)notification).setMessage(message);
                    ((NotificationAttention2Layout)notification).setTextButtonTitle(buttonTitle);
                } else {
                    notification = new NotificationAttentionLayout(App.getContext());
                    ((NotificationAttentionLayout)notification).setMessage(message);
                }
                notificationLayout.addNotification(notification);
            }
        });
    }

    /**
     * カメラが非対応というダイアログを表示する。
     */
    public void showCameraIncompatibleDialog() {
        // Info dialog with an image and a single button, shown only while visible.
        if (!isVisible) {
            return;
        }
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DactionSingleImageDialog singleImageDialog = new DactionSingleImageDialog(mainActivity, null, null);
                singleImageDialog.setTitle(R.string.string_attention_button_title_camera_incompatible);
                singleImageDialog.setMessage(R.string.string_attention_button_message_camera_incompatible);
                singleImageDialog.setImage(R.drawable.info_daction360s);
                singleImageDialog.setPositiveButton(null);

                if(!mainActivity.isFinishing()) {
                    singleImageDialog.show();
                }
            }
        });
    }

    /**
     * カメラを処理中のアニメーションを表示する。
     */
    public void showCameraProcessingAnimation() {
        if (!isVisible) {
            return;
        }

        // Created on the calling thread before the activity check, then shown on the UI thread if
        // it is not already showing.
        if (cameraProcessingAnimation == null) {
            cameraProcessingAnimation = new ProcessingAnimationWindow(
                    mainActivity,
                    R.layout.popup_camera_processing_animation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((cameraProcessingAnimation != null) && !cameraProcessingAnimation.isShowing()) {
                    if(!mainActivity.isFinishing()) {
                        cameraProcessingAnimation.show();
                    }
                }
            }
        });
    }

    /**
     * Offers to switch the camera's voice to English. updateLanguage calls it when the camera
     * reports Japanese, the device locale is not Japanese and ConfirmChangeVoiceLanguage is not
     * stored as true.
     */
    public void showChangeVoiceLanguageDialog() {
        if (!isVisible) {
            return;
        }
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(mainActivity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_change_voice_language_dialog);

                // set flag
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // set the background partial transparent
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 指定色と透過率でColorDrawableを作成してセットする
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // フラグ android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND を加える
                dialog.getWindow().setDimAmount(0.5f); // 不透明度を設定する

                // set window size
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // The dialog is made 20 pixels narrower than the display.
                int width = metrics.widthPixels - 20;
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = width;
                dialog.getWindow().setAttributes(layoutParams);

                // dialog elements
                isSelectedEnglish = true;
                // The two language buttons swap highlight, text colour and weight and set
                // isSelectedEnglish; English starts selected.
                dialog.findViewById(R.id.layout_button_change_language_english).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.findViewById(R.id.layout_button_change_language_english).setBackgroundResource(R.drawable.btn_background_1);
                        dialog.findViewById(R.id.layout_button_change_language_english).setSelected(true);
                        ((TextView)dialog.findViewById(R.id.text_change_language_english)).setTextColor(getResources().getColor(R.color.white, null));
                        ((TextView)dialog.findViewById(R.id.text_change_language_english)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        dialog.findViewById(R.id.layout_button_change_language_japanese).setBackgroundResource(R.drawable.btn_background_2);
                        dialog.findViewById(R.id.layout_button_change_language_japanese).setSelected(false);
                        ((TextView)dialog.findViewById(R.id.text_change_language_japanese)).setTextColor(getResources().getColor(R.color.darkGray, null));
                        ((TextView)dialog.findViewById(R.id.text_change_language_japanese)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        isSelectedEnglish = true;
                    }
                });

                dialog.findViewById(R.id.layout_button_change_language_japanese).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.findViewById(R.id.layout_button_change_language_english).setBackgroundResource(R.drawable.btn_background_2);
                        dialog.findViewById(R.id.layout_button_change_language_english).setSelected(false);
                        ((TextView)dialog.findViewById(R.id.text_change_language_english)).setTextColor(getResources().getColor(R.color.darkGray, null));
                        ((TextView)dialog.findViewById(R.id.text_change_language_english)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        dialog.findViewById(R.id.layout_button_change_language_japanese).setBackgroundResource(R.drawable.btn_background_1);
                        dialog.findViewById(R.id.layout_button_change_language_japanese).setSelected(true);
                        ((TextView)dialog.findViewById(R.id.text_change_language_japanese)).setTextColor(getResources().getColor(R.color.white, null));
                        ((TextView)dialog.findViewById(R.id.text_change_language_japanese)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        isSelectedEnglish = false;
                    }
                });

                dialog.findViewById(R.id.check_mark).setVisibility(View.INVISIBLE);
                // The check box row toggles isChecked and the mark's visibility.
                dialog.findViewById(R.id.check_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isChecked){
                            isChecked = false;
                            dialog.findViewById(R.id.check_mark).setVisibility(View.INVISIBLE);
                        } else {
                            isChecked = true;
                            dialog.findViewById(R.id.check_mark).setVisibility(View.VISIBLE);
                        }
                    }
                });

                dialog.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is closed, then the check box state is stored under
                        // ConfirmChangeVoiceLanguage. A language command is sent only for English,
                        // so picking Japanese leaves the camera as it is.
                        CMDataSaveUtil.saveBoolean(dialog.getContext(), "ConfirmChangeVoiceLanguage", isChecked);
                        if (isSelectedEnglish && presenter != null) {
                            presenter.setLanguage(Language.ENG.getString());
                        }
                    }
                });

                // resize font
                for (View view :  CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
                    CMUtil.resizeFont(App.getContext(), view);
                }

                dialog.show();
            }
        });
    }

    /**
     * Shows the connecting overlay while visible; its cancel button pauses the ConnectionPresenter
     * and closes the overlay.
     */
    public void showConnectingAnimation() {
        if (isVisible == false) return;

        if (connectingAnimation == null) {
            connectingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_connecting_animation);
            connectingAnimation.setProcessingAnimationWindowListener(
                    new ProcessingAnimationWindow.ProcessingAnimationWindowListener() {
                        @Override
                        public void onCancelButtonClick() {
                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();

                                        if (connectionPresenter != null) {
                                            connectionPresenter.onPause();
                                        }

                                        if (connectingAnimation != null && connectingAnimation.isShowing()) {
                                            connectingAnimation.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null && !connectingAnimation.isShowing() && !mainActivity.isFinishing() ) {
                        connectingAnimation.show();
                    }
                }
            });
        }
    }

    public void showFirmwareSendingAnimation() {
        if (isVisible == false) return;

        if (firmwareSendingWindow == null) {
            firmwareSendingWindow = new ProcessingAnimationWindow(mainActivity, R.layout.popup_firmware_sending_animation);
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firmwareSendingWindow != null && !firmwareSendingWindow.isShowing() && !mainActivity.isFinishing()) {
                        firmwareSendingWindow.show();
                    }
                }
            });
        }
    }

    /**
     * The update overlay closes on any touch, or through the task posted 20 seconds after each
     * call that gets past the visibility check, whichever comes first.
     */
    public void showFirmwareUpdateAnimation() {
        if (isVisible == false) return;

        if (firmwareUpdateWindow == null) {
            firmwareUpdateWindow = new ProcessingAnimationWindow(mainActivity, R.layout.popup_firmware_update_animation);
            firmwareUpdateWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissFirmwareUpdateAnimation();
                    return false;
                }
            });
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (firmwareUpdateWindow != null && !firmwareUpdateWindow.isShowing() && !mainActivity.isFinishing()) {
                        firmwareUpdateWindow.show();
                    }
                }
            });
        }

        // 20秒後、自動的にアニメーションを消す
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissFirmwareUpdateAnimation();
            }
        }, 1000 * 20);
    }

    /**
     * Non-cancelable confirmation for sending the stored firmware file to the camera, sized to the
     * display width minus 20 pixels.
     */
    public void showFirmwareUpdateDialog() {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog confirmDialog = new Dialog(mainActivity);
                    confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    confirmDialog.setContentView(R.layout.custom_alert_confirm_firmware_update_dialog);
                    confirmDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    confirmDialog.getWindow().setDimAmount(0.85f);

                    int width = getResources().getDisplayMetrics().widthPixels - 20;
                    WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                    params.width = width;
                    confirmDialog.getWindow().setAttributes(params);
                    confirmDialog.setCancelable(false);

                    // はい
                    confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();

                            showFirmwareSendingAnimation();

                            // A separate FirmwareUpdatePresenterImp, local despite sharing the
                            // field's name, sends the file at CMUtil.getFirmwareFilePath. The
                            // sending overlay closes on either outcome; success then shows the
                            // update overlay and failure an error dialog, each only while visible.
                            FirmwareUpdatePresenterImp presenter = new FirmwareUpdatePresenterImp(
                                    mainActivity,
                                    new FirmwareUpdatePresenterImp.FirmwareUpdateListener() {
                                        @Override
                                        public void onFinishSendFirmware() {
                                            dismissFirmwareSendingAnimation();
                                            if (isVisible == false) return;

                                            showFirmwareUpdateAnimation();
                                        }

                                        @Override
                                        public void onFailedSendFirmware() {
                                            dismissFirmwareSendingAnimation();
                                            if (isVisible == false) return;

                                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                        dialog.setMessage(R.string.string_error_firmware_send);
                                                        dialog.setPositiveButton(null);
                                                        if (!mainActivity.isFinishing()) {
                                                            dialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });

                            presenter.sendFirmwareFile(CMUtil.getFirmwareFilePath());
                        }
                    });

                    // いいえ
                    confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    if (!mainActivity.isFinishing()) {
                        confirmDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void showInfoFailedRecording() {
        // Shows the recording-failed info for 3 seconds and puts the record button back in its
        // idle state.
        String infoText = mainActivity.getString(R.string.string_info_failed_record);
        int displayTime = 3000; // 3s
        showInfoNotification(infoText, displayTime);

        // 録画ボタン更新
        updateManualRecordingState(RecordingState.UNRECORDING);
    }

    @Override
    public void showInfoFailedTakePicture() {
        String infoText = mainActivity.getString(R.string.string_info_failed_record);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    @Override
    public void showInfoFinishRecording() {
        String infoText = mainActivity.getString(R.string.string_info_finish_record);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    @Override
    public void showInfoFinishTakePicture() {
        String infoText = mainActivity.getString(R.string.string_info_finish_record);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    public void showInfoLowBattery() {
        String infoText = mainActivity.getString(R.string.string_info_low_battery);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    /**
     * Adds an info notification on the UI thread and, for a positive duration, removes it that
     * many milliseconds later; 0 or less leaves it until cleared. The Handler for removal is
     * created on the UI thread, so the removal runs there too.
     */
    public void showInfoNotification(final String message, final int durationMillis) {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final NotificationInfoLayout layout = new NotificationInfoLayout(App.getContext());
                    layout.setMessage(message);
                    notificationLayout.addNotification(layout);

                    if (durationMillis > 0) {
                        // 一定期間経ったら通知を消す
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (notificationLayout != null) {
                                            notificationLayout.removeNotification(layout);
                                        }
                                    }
                                },
                                durationMillis
                        );
                    }
                }
            });
        }
    }

    public void showInfoSmallCapacityManual() {
        String infoText = mainActivity.getString(R.string.string_info_manual_storage_small_capacity);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    public void showInfoSmallCapacityPhoto() {
        String infoText = mainActivity.getString(R.string.string_info_photo_storage_small_capacity);
        int displayTime = 3000;
        showInfoNotification(infoText, displayTime);
    }

    @Override
    public void showLoadingAnimation() {
        if (isVisible == false) return;

        if (loadingAnimation == null) {
            loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_camera_control);
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnimation != null && !loadingAnimation.isShowing() && !mainActivity.isFinishing()) {
                        loadingAnimation.show();
                    }
                }
            });
        }
    }

    /**
     * Confirmation for formatting the memory card; only the positive button sends formatSdcard,
     * after the dialog has been closed.
     */
    public void showMemoryCardFormatDialog() {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog confirmDialog = new Dialog(mainActivity);
                    confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    confirmDialog.setContentView(R.layout.custom_alert_dialog);
                    confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    confirmDialog.getWindow().setDimAmount(0.85f);

                    int width = getResources().getDisplayMetrics().widthPixels - 20;
                    WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                    params.width = width;
                    confirmDialog.getWindow().setAttributes(params);
                    confirmDialog.setCancelable(false);

                    ((TextView) confirmDialog.findViewById(R.id.title)).setText(R.string.string_format_sdcard);
                    ((TextView) confirmDialog.findViewById(R.id.message)).setText(R.string.string_message_format_sdcard);

                    // はい
                    confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            if (presenter != null) {
                                presenter.formatSdcard();
                            }
                        }
                    });

                    // いいえ
                    confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    // 手動フォント調整
                    for (View v : CMUtil.getAllChildren(confirmDialog.getWindow().getDecorView())) {
                        CMUtil.resizeFont(App.getContext(), v);
                    }

                    if (!mainActivity.isFinishing()) {
                        confirmDialog.show();
                    }
                }
            });
        }
    }

    public void showMemoryCardIncompatibleDialog() {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DactionSingleImageDialog dialog = new DactionSingleImageDialog(mainActivity, null, null);
                    dialog.setTitle(R.string.string_attention_button_title_memory_card_incompatible);
                    dialog.setMessage(R.string.string_attention_button_message_memory_card_incompatible);
                    dialog.setImage(R.drawable.info_memorycard);
                    dialog.setPositiveButton(null);
                    if (!mainActivity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Announces downloaded firmware. Details closes the dialog and opens the URL if the fragment
     * is still added; OK stores the version as acknowledged, which firmwareFileDownload compares
     * against next time.
     */
    public void showNewFirmwareDialog(final String title, final long firmwareVersion, final String message, final String detailUrl) {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ファームウェアバージョンが更新されました
                    final DactionFwDialog dialog = new DactionFwDialog(mainActivity);
                    dialog.setMessage(message);
                    dialog.setDetailButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (isAdded()) {
                                Uri uri = Uri.parse(detailUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    });

                    dialog.setOkButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // ダイアログ表示済みの記録
                            CMDataSaveUtil.saveLong(App.getContext(), "CheckedFirmwareVersion", firmwareVersion);
                        }
                    });
                    if (!mainActivity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void showSettingAnimation() {
        if (isVisible == false) return;
        if (settingAnimation == null) {
            settingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_setting_animation);
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (settingAnimation != null && !settingAnimation.isShowing() && !mainActivity.isFinishing()) {
                        settingAnimation.show();
                    }
                }
            });
        }
    }

    /**
     * Turns UDP status handling back on when the presenter reports live view started.
     */
    @Override
    public void startLiveview() {
        enabledUdpStatus = true;
    }

    @Override
    public void startRecordProcess() {
        updateManualRecordingState(RecordingState.RECORDING);
    }

    /**
     * Turns off UDP status handling and, only when the gallery path asked for it, continues to
     * finishProcessForStorage; the request flag is cleared either way.
     */
    @Override
    public void stopLiveview() {
        enabledUdpStatus = false;
        if (isFinishProcessingForStorage) {
            if (presenter != null) {
                presenter.finishProcessForStorage();
            }
        }
        isFinishProcessingForStorage = false;
    }

    @Override
    public void stopRecordProcess() {
        updateManualRecordingState(RecordingState.UNRECORDING);
    }

    @Override
    public void updateAcceleration(float x, float y, float z) {
    }

    /**
     * The scene is stored in every mode but drawn only in action mode: the record-mode button icon
     * and the selected scene button follow it.
     */
    @Override
    public void updateActionModeShootingScene(ShootingScene scene) {
        actionModeShootingScene = scene;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
                        switch (actionModeShootingScene) {
                            case Normal:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_auto);
                                break;

                            case Snow:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_snow);
                                break;

                            case Landscape:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_scene);
                                break;

                            case Monochrome:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_wt_bk);
                                break;
                        }

                        for (CMLinearLayout l : sceneButtons) {
                            l.enabled();
                        }

                        CMLinearLayout layout = sceneButtons.get(actionModeShootingScene.ordinal());
                        layout.selected();
                    }
                }
            });
        }
    }

    /**
     * In action mode the level is clamped to 0 to 100 before display, so 120 shows as 100 and -3
     * as 0; other modes show the car battery icon whatever the level.
     */
    @Override
    public void updateBatteryLevel(final short level) {
        // バッテリー表示を更新
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (batteryMark != null) {
                        if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
                            batteryMark.update((short) Math.max(0, Math.min(100, level)));
                        } else {
                            batteryMark.setImageResource(R.drawable.btn_battery_car);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updateCameraDateTime(final String dateText) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // カメラの日時を表示
                    if (cameraDateTime != null) {
                        // Each space in the text becomes a line break before it is shown.
                        String s = dateText.replace(" ", "\n");
                        cameraDateTime.setText(s);
                    }
                }
            });
        }
    }

    /**
     * Same as the action-mode version, for circuit mode and its own set of icons.
     */
    @Override
    public void updateCircuitModeShootingScene(ShootingScene scene) {
        circuitModeShootingScene = scene;
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
                        switch (circuitModeShootingScene) {
                            case Normal:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_drive_action_auto);
                                break;
                            case Landscape:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_drive_action_scene);
                                break;
                            case Monochrome:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_drive_action_wt_bk);
                                break;
                            case Snow:
                                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_drive_action_snow);
                                break;
                            default:
                                break;
                        }

                        for (CMLinearLayout layout : sceneButtons) {
                            layout.enabled();
                        }
                        sceneButtons.get(circuitModeShootingScene.ordinal()).selected();
                    }
                }
            });
        }
    }

    /**
     * Drive mode has only the Normal scene: every scene button is disabled, and Normal is shown
     * selected but unclickable.
     */
    public void updateDriveModeShootingScene() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraOperationMode == CameraOperationMode.DriveRecMode) {

                        for (CMLinearLayout layout : sceneButtons) {
                            layout.disabled();
                        }
                        sceneButtons.get(ShootingScene.Normal.ordinal()).selected();
                        sceneButtons.get(ShootingScene.Normal.ordinal()).setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Shows the level as signed text, disables plus at PLUS_2 and minus at MINUS_2, and moves the
     * seek bar, animated on API 24 and later. A null level skips all UI work but is still stored.
     */
    @Override
    public void updateExposure(ExposureLevel csvExposureLevel) {

        if (csvExposureLevel != null) {
            if (changeExposureButton != null) {
                changeExposureButton.setVisibility(View.VISIBLE);
            }
            if (layoutButtonExposureMinus != null) {
                layoutButtonExposureMinus.enabled();
            }
            if (layoutButtonExposurePlus != null) {
                layoutButtonExposurePlus.enabled();
            }
            if (textExposure != null) {
                String title = "";
                switch (csvExposureLevel) {
                    case PLUS_2:
                        title = "＋ 2";
                        if (layoutButtonExposurePlus != null) {
                            layoutButtonExposurePlus.disabled();
                        }
                        break;
                    case PLUS_1_7:
                        title = "＋ 1.7";
                        break;
                    case PLUS_1_3:
                        title = "＋ 1.3";
                        break;
                    case PLUS_1:
                        title = "＋ 1";
                        break;
                    case PLUS_0_7:
                        title = "＋ 0.7";
                        break;
                    case PLUS_0_3:
                        title = "＋ 0.3";
                        break;
                    case ZERO:
                        title = "0";
                        break;
                    case MINUS_0_3:
                        title = "− 0.3";
                        break;
                    case MINUS_0_7:
                        title = "− 0.7";
                        break;
                    case MINUS_1:
                        title = "− 1";
                        break;
                    case MINUS_1_3:
                        title = "− 1.3";
                        break;
                    case MINUS_1_7:
                        title = "− 1.7";
                        break;
                    case MINUS_2:
                        title = "− 2";
                        if (layoutButtonExposureMinus != null) {
                            layoutButtonExposureMinus.disabled();
                        }
                        break;
                    // Any other level leaves the label empty and disables both step buttons.
                    default:
                        if (layoutButtonExposureMinus != null) {
                            layoutButtonExposureMinus.disabled();
                        }
                        if (layoutButtonExposurePlus != null) {
                            layoutButtonExposurePlus.disabled();
                        }
                        break;
                }
                textExposure.setText(title);
            }

            if (seekBarExposure != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    seekBarExposure.setProgress(csvExposureLevel.ordinal());
                } else {
                    seekBarExposure.setProgress(csvExposureLevel.ordinal(), true);
                }
            }
        }
        exposureLevel = csvExposureLevel;

    }

    @Override
    public void updateGpsStatus(final boolean on) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpsMark != null) {
                        if (on) {
                            gpsMark.setImageResource(R.drawable.btn_gps_on);
                        } else {
                            gpsMark.setImageResource(R.drawable.btn_gps_off);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updateLanguage(Language language) {
        if (!CMUtil.isJapaneseLocale() && language.equals(Language.JPN)) {
            boolean isConfirm = CMDataSaveUtil.loadBoolean(mainActivity, "ConfirmChangeVoiceLanguage");
            if (!isConfirm) {
                showChangeVoiceLanguageDialog();
            }
        }
    }

    /**
     * Entry point for each live-view frame. Frames are ignored while the user is leaving for
     * another screen, a null frame is treated as a lost camera, and while one frame is being drawn
     * the next ones are dropped.
     */
    @Override
    public void updateLiveviewImage(final byte[] imageData) {
        if (finishByUser) {
            return;
        }

        if (imageData != null) {

            // Skip frames while the previous one is still being drawn
            if (isLiveviewProcessing) {
                return;
            }
            isLiveviewProcessing = true;

            if (mainActivity != null && !mainActivity.isDestroyed()) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;

                        // Action mode starts from a 90 degree turn and applies rotationCount: 0
                        // gives 90, 1 gives 180, 2 gives 270, 3 gives none. Little planet and
                        // rabbit hole stay at 90. The other modes follow the orientation the
                        // camera reported.
                        if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
                            orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90;
                            if (selectedViewMode != ViewMode.LITTLE_PLANET && selectedViewMode != ViewMode.RABBIT_HOLE) {
                                switch (rotationCount) {
                                    case 0:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90;
                                        break;
                                    case 1:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180;
                                        break;
                                    case 2:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270;
                                        break;
                                    case 3:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            if (cameraOrientation != null) {
                                switch (cameraOrientation) {
                                    case Up:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
                                        break;
                                    case Down:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180;
                                        break;
                                    case Right:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90;
                                        break;
                                    case Left:
                                        orientation = DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        if (glSurfaceView != null) {
                            // The decoded bitmap goes to the center input in the center-record
                            // view and to the dual-fisheye input otherwise.
                            Bitmap bitmap = CMBitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            if (isCenterRecLiveView) {
                                glSurfaceView.setCenterBitmap(DC5000Bitmap.Create(bitmap, orientation));
                            } else {
                                glSurfaceView.setDualFisheyeBitmap(DC5000Bitmap.Create(bitmap, orientation));
                            }
                        }

                        // A frame makes the preview visible again and removes the not-found
                        // attention.
                        if (glSurfaceView != null && glSurfaceView.getVisibility() != View.VISIBLE) {
                            glSurfaceView.setVisibility(View.VISIBLE);
                        }
                        dismissAttentionCameraNotFound();

                        // A reload button that is not INVISIBLE marks the first frame since
                        // disableLayout. This block enables the controls, restores the record-mode
                        // selection, redraws the record button and applies the view mode again,
                        // then hides the button so it runs once per recovery.
                        if (layoutCameraReloadButton != null && layoutCameraReloadButton.getVisibility() != View.INVISIBLE) {
                            if (layoutCameraReloadButton != null) {
                                layoutCameraReloadButton.setVisibility(View.INVISIBLE);
                            }
                            if (layoutCameraSettingButton != null) {
                                layoutCameraSettingButton.enabled();
                            }
                            if (layoutButtonChangeRecordMode != null) {
                                layoutButtonChangeRecordMode.enabled();
                            }
                            if (layoutButtonChangeExposure != null) {
                                layoutButtonChangeExposure.enabled();
                            }
                            if (layoutButtonChangeViewMode != null) {
                                layoutButtonChangeViewMode.enabled();
                            }
                            if (layoutButtonChangeLiveview != null) {
                                layoutButtonChangeLiveview.enabled();
                            }
                            if (buttonRecordMode == ButtonRecordMode.Loop) {
                                if (recordModeButtons != null) {
                                    recordModeButtons.get(ButtonRecordMode.photoMode).enabled();
                                    recordModeButtons.get(ButtonRecordMode.Loop).selected();
                                }
                            } else if (buttonRecordMode == ButtonRecordMode.photoMode) {
                                if (recordModeButtons != null) {
                                    recordModeButtons.get(ButtonRecordMode.photoMode).selected();
                                    recordModeButtons.get(ButtonRecordMode.Loop).enabled();
                                }
                            }

                            updateManualButton();

                            if (viewModeButtons != null) {
                                // Applies the view mode through a click; changeViewMode does
                                // nothing if that button is still selected, and onClick drops it
                                // inside the debounce window.
                                viewModeButtons.get(selectedViewMode.getInt()).performClick();
                            }

                            dismissConnectingAnimation();
                        }
                        dismissLoadingAnimation();
                        // Cleared last, so the next frame is accepted only once this one has been
                        // drawn.
                        isLiveviewProcessing = false;
                    }
                });
            }
        } else {
            // No data: the screen goes to the disconnected state and the ConnectionPresenter is
            // paused.
            onCameraDisconnected();
            ConnectionPresenter presenter = mainActivity.getConnectionPresenter();
            if (presenter != null) {
                presenter.onPause();
            }
        }
    }

    /**
     * CenterRec switches the renderer to the center input, swaps the toggle icon, disables
     * settings, help and view mode and hides the bottom controls; any other mode undoes all of it.
     * The setting overlay closes one second later.
     */
    @Override
    public void updateLiveviewMode(final CameraMode mode) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mode == CameraMode.CenterRec) {
                        if (glSurfaceView != null) {
                            glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.CENTER);
                        }
                        if (changeLiveviewButton != null) {
                            changeLiveviewButton.setImageResource(R.drawable.btn_360);
                        }
                        if (layoutCameraSettingButton != null) {
                            layoutCameraSettingButton.disabled();
                        }
                        if (layoutHelpButton != null) {
                            layoutHelpButton.disabled();
                        }
                        if (layoutButtonChangeViewMode != null) {
                            layoutButtonChangeViewMode.disabled();
                        }
                        if (recordControlLayout != null) {
                            recordControlLayout.setVisibility(View.INVISIBLE);
                        }
                        if (layoutButtonGallery != null) {
                            layoutButtonGallery.setVisibility(View.INVISIBLE);
                        }
                        if (layoutButtonChangeRecordMode != null) {
                            layoutButtonChangeRecordMode.setVisibility(View.INVISIBLE);
                        }
                        if (layoutButtonChangeExposure != null) {
                            layoutButtonChangeExposure.setVisibility(View.INVISIBLE);
                        }
                        if (layoutButtonChangeViewMode != null) {
                            layoutButtonChangeViewMode.setVisibility(View.INVISIBLE);
                        }
                        isCenterRecLiveView = true;
                    } else {
                        if (glSurfaceView != null) {
                            glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
                        }
                        if (changeLiveviewButton != null) {
                            changeLiveviewButton.setImageResource(R.drawable.btn_front);
                        }
                        if (layoutCameraSettingButton != null) {
                            layoutCameraSettingButton.enabled();
                        }
                        if (layoutHelpButton != null) {
                            layoutHelpButton.enabled();
                        }
                        if (layoutButtonChangeViewMode != null) {
                            layoutButtonChangeViewMode.enabled();
                        }
                        if (recordControlLayout != null) {
                            recordControlLayout.setVisibility(View.VISIBLE);
                        }
                        if (layoutButtonGallery != null) {
                            layoutButtonGallery.setVisibility(View.VISIBLE);
                        }
                        if (layoutButtonChangeRecordMode != null) {
                            layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
                        }
                        if (layoutButtonChangeExposure != null) {
                            layoutButtonChangeExposure.setVisibility(View.VISIBLE);
                        }
                        if (layoutButtonChangeViewMode != null) {
                            layoutButtonChangeViewMode.setVisibility(View.VISIBLE);
                        }
                        isCenterRecLiveView = false;
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissSettingAnimation();
                        }
                    }, 1000);
                }
            });
        }
    }

	/**
	 * Redraws the record button and the controls around it for the current operation mode,
	 * connection and recording state, on the UI thread.
	 */
	@Override
	public void updateManualButton() {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Drive mode: while recording, the button shows stop but is disabled, and a
					// blinking banner replaces the elapsed time; when idle it is enabled unless
					// the manual folder is empty.
					if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
						ConnectionPresenter cp = mainActivity.getConnectionPresenter();
						if (cp != null && cp.isConnecting()) {

							if (manualRecordingState == RecordingState.RECORDING) {
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_drive_mood_stop);
								}
								if (recordButtonLayout != null) {
									recordButtonLayout.disabled();
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.setVisibility(View.VISIBLE);
									final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
									alpha.setDuration(1000); //Animation Time
									alpha.setRepeatCount(AlphaAnimation.INFINITE);
									alpha.setRepeatMode(AlphaAnimation.REVERSE);
									cameraRecordingTitleLayout.startAnimation(alpha);
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.VISIBLE);
								}
								if (timelengthLabel != null) {
									timelengthLabel.setVisibility(View.INVISIBLE);
								}
								//Hide Button
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.INVISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeLiveview != null) {
									layoutButtonChangeLiveview.disabled();
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.disabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.disabled();
								}
							} else {
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_drive_mood_rec);
								}
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.VISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeLiveview != null) {
									layoutButtonChangeLiveview.enabled();
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.enabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.enabled();
								}

							}
						} else {
							// With no connection the button shows the record icon but is disabled.
							if (recordButton != null) {
								recordButton.setImageResource(R.drawable.btn_drive_mood_rec);
							}
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						}

					} else {
						// Circuit and action mode: recording starts the elapsed timer, keeps the
						// stop button usable unless the folder is empty, and hides the gallery,
						// record-mode, exposure and record-type controls; idle stops the timer and
						// brings them back.
						ConnectionPresenter cp = mainActivity.getConnectionPresenter();
						if (cp != null && cp.isConnecting()) {
							if (manualRecordingState == RecordingState.RECORDING) {
								startCameraRecTimer();
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_stop);
								}
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.VISIBLE);
								}
								if (timelengthLabel != null) {
									timelengthLabel.setVisibility(View.VISIBLE);
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.GONE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.GONE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.GONE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.GONE);
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.disabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.disabled();
								}
							} else {
								stopCameraRecTimer();
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_rec_1);
								}
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.GONE);
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.VISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.VISIBLE);
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.enabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.enabled();
								}
							}
						} else {
							if (recordButton != null) {
								recordButton.setImageResource(R.drawable.btn_rec_1);
							}
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						}
					}

				}
			});
		}
	}

	@Override
	public void updateManualRecordingState(RecordingState recordingStatus) {
		this.manualRecordingState = recordingStatus;
		updateManualButton();
	}

	@Override
	public void updateManualRecordingTime(long recordingTime) {
		// Sets the value the next timer tick shows, without touching the label directly.
		this.mRecCount = recordingTime;
	}

	/**
	 * Applies an operation mode reported by the presenter, on the UI thread. It stores the mode,
	 * announces circuit mode, shows the live-view toggle only in drive mode, refreshes the
	 * record-mode menu if open, redraws the record button and resumes UDP handling.
	 */
	@Override
	public void updateOperationMode(final CameraOperationMode operationMode) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cameraOperationMode = operationMode;
					if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
						showInfoNotification(mainActivity.getString(R.string.string_info_circuit_mode), 3000);
					}

					if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
						changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_auto);
						if (layoutButtonChangeLiveview != null) {
							layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
						}
					} else {
						if (layoutButtonChangeLiveview != null) {
							layoutButtonChangeLiveview.setVisibility(View.INVISIBLE);
						}
					}

					// メニューモード設定
					if (layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
						// Same per-mode button setup as openMenuRecordMode, applied only while
						// that menu is open.
						operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(true);
						operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(true);
						switch (cameraOperationMode) {
							case ActionRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).disabled();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).disabled();
								updateActionModeShootingScene(actionModeShootingScene);
								break;
							case CircuitRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).enabled();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).selected();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(false);
								updateCircuitModeShootingScene(circuitModeShootingScene);
								break;
							case DriveRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).selected();
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(false);
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).enabled();
								updateDriveModeShootingScene();
								break;
							default:
								break;
						}
					}

					updateManualRecordingState(manualRecordingState);
					// Pairs with the UDP listener clearing enabledUdpStatus when it sends an
					// operation-mode query.
					enabledUdpStatus = true;
					(new android.os.Handler()).postDelayed(
							new Runnable() {
								@Override
								public void run() {
									dismissSettingAnimation();
								}
							},
							1000);

				}
			});
		}
	}

	/**
	 * Photo mode always shows the still icon; the button is usable only while connected and while
	 * the photo folder is not empty.
	 */
	@Override
	public void updatePhotoButton() {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (recordButton != null) {
						recordButton.setImageResource(R.drawable.btn_still);
					}
					ConnectionPresenter cp = mainActivity.getConnectionPresenter();
					if (cp != null && cp.isConnecting()) {
						if (isPhotoFolderEmpty) {
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						} else {
							if (recordButtonLayout != null) {
								recordButtonLayout.enabled();
							}
						}
					} else {
						if (recordButtonLayout != null) {
							recordButtonLayout.disabled();
						}
					}
				}
			});
		}
	}


	@Override
	public void updatePhotoStorage(final long photoLeft) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Counts above 9999 are shown as 9999, so 12345 remaining photos reads 9999
					// followed by the unit string.
					long count = Math.min(photoLeft, 9999);
					String enablePhotoCountString = count + mainActivity.getString(R.string.photo_count);
					if (enablePhotoCount != null) {
						enablePhotoCount.setText(enablePhotoCountString);
					}
					if (layoutMemoryCardMark != null) {
						layoutMemoryCardMark.enabled();
					}
				}
			});
		}
	}

	/**
	 * Called from the UDP listener with the remaining recording time, which it treats as seconds.
	 */
	@Override
	public void updateVideoStorage(final long recordedSeconds) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {

			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long second = Math.min(recordedSeconds, Long.MAX_VALUE);
					//割り算で時、分に分ける
					long hour = second / 3600;
					// Hours and minutes are split out and seconds dropped: 3725 gives 1 h 2 min,
					// shown as 01:02, and 360000 gives 100 h, shown as 100:00 because the tens
					// digit is printed as a whole number.
					long min = second / 60 % 60;

					//00:00形式に合わせる
					String enableRecordTimeString = String
							.format(Locale.getDefault(), "%01d%01d:%01d%01d", (int) Math.floor(hour / 10), hour % 10,
									(int) Math.floor(min / 10), min % 10);

					if (enableRecordTime != null) {
						enableRecordTime.setText(enableRecordTimeString);
					}
					if (layoutMemoryCardMark != null) {
						layoutMemoryCardMark.enabled();
					}
				}
			});
		}
	}

}
