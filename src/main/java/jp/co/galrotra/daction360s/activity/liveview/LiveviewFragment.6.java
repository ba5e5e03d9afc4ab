package jp.co.galrotra.daction360s.activity.liveview;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.BatteryLevelImageView;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.CameraRecTimer;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationAttention2Layout;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

/**
 * Live-view screen. It handles its own clicks and seek bars, acts as the view for
 * LiveviewPresenterImp and also listens to that presenter's events.
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView,
        LiveviewPresenterImp.LiveviewPresenterListener {

    static final String TAG;

    // View Parts
    private FrameLayout layoutRoot;
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private FrameLayout layoutMainContents;
    private NotificationLayout notificationLayout;
    private View rootView;
    private LinearLayout layoutMemoryCardInfo;
    private TextView enableRecordTime;
    private TextView enablePhotoCount;
    private LinearLayout cameraRecordingTitleLayout;

    // Top Bar Items
    private CMFrameLayout layoutCameraSettingButton;
    private CMFrameLayout layoutHelpButton;
    private CMFrameLayout layoutCameraReloadButton;
    private ImageView cameraReloadButton;
    private CMFrameLayout layoutMemoryCardMark;
    private ImageView memoryCardMark;
    private CMFrameLayout layoutGpsMark;
    private ImageView gpsMark;
    private CMFrameLayout layoutBatteryMark;
    private BatteryLevelImageView batteryMark;

    // Bottom Bar Items
    private FrameLayout layoutRecordingInfo;
    private CMLinearLayout layoutButtonRotation;
    private ImageView recordButton;
    private TimelengthLabel timelengthLabel;
    private SeekBar seekBarExposure;
    private CMFrameLayout layoutButtonExposureMinus;
    private CMFrameLayout layoutButtonExposurePlus;
    private TextView textExposure;
    private CMLinearLayout layoutButtonGallery;
    private ImageView buttonGallery;
    private CMLinearLayout layoutButtonChangeRecordMode;
    private ImageView changeRecordModeButton;
    private CMLinearLayout layoutButtonChangeExposure;
    private ImageView changeExposureButton;
    private CMLinearLayout layoutButtonChangeViewMode;
    private ImageView changeViewModeButton;
    private CMFrameLayout layoutButtonChangeLiveview;
    private ImageView changeLiveviewButton;
    private LinearLayout layoutChangeRecordType;
    private FrameLayout layoutMenuRecordMode;
    private FrameLayout layoutMenuExposure;
    private FrameLayout layoutMenuViewMode;

    private LinearLayout recordControlLayout;
    private CMFrameLayout recordButtonLayout;

    private DC5000GLSurfaceView glSurfaceView;
    private FrameLayout glSurfaceViewLayout;

    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> operationModeButtons = new ArrayList<>();
    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();

    private MainActivity mainActivity;
    private LiveviewPresenterImp presenter;
    private Handler handler = new Handler();
    private CameraRecTimer mCameraRecTimer;


    private AngleCutSeekBarLayout mAngleCutSeekBar;
    private DactionCameraStatus mDactionCameraStatus;
    /**
     * Set false first thing in onPause. Delayed error handling checks it, so an error that arrives
     * while the screen is paused only dismisses the overlays.
     */
    public boolean isVisible = false;

    // ----------------------------------------------------------------------
    // Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");

        setHasOptionsMenu(true);
        // Reset on every creation, so a Bluetooth confirmation from an earlier instance does not
        // carry over.
        isConfirmBluetoothOn = false; // リセット

        // リスナーを追加する
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                // Removing before adding keeps a listener from being registered twice when
                // onCreate runs again with the same listener objects. A duplicate would deliver
                // every connection and UDP event twice.
                connectionPresenter.removeConnectionListener(connectionPresenterListener);
                connectionPresenter.removeUdpStatusListener(udpStatusListener);
                connectionPresenter.addConnectionListener(connectionPresenterListener);
                connectionPresenter.addUdpStatusListener(udpStatusListener);
            }
        }

        mDactionCameraStatus = new DactionCameraStatus();
        // Only startRec and stopRec do anything here. The play and setting mode transitions
        // reported by the camera status are ignored on this screen.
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
        presenter.addLiveviewPresenterListener(this);
        presenter.onCreate();

        // Each tick runs countUpCameraRecCount. The 1000 is passed to CameraRecTimer along with
        // the runnable.
        mCameraRecTimer = new CameraRecTimer(new Runnable() {
            @Override
            public void run() {
                countUpCameraRecCount();
            }
        }, 1000);
    }

    /**
     * When true, onPause puts the presenter's live view mode back to its default before leaving.
     */
    private boolean isCenterRecLiveView = false;
    private boolean isConfirmBluetoothOn = false;
    /**
     * Set when the user ends the screen on purpose. It skips pausing the shared
     * ConnectionPresenter for exactly one onPause, which then clears it.
     */
    private boolean finishByUser = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CMLog.d(TAG, "[FragmentLifecycle] onCreateView");

        View v = inflater.inflate(R.layout.fragment_liveview, container, false);

        // The root takes focus as soon as it is inflated. Focus is requested again after the
        // children are set up and their fonts resized.
        v.setFocusableInTouchMode(true);
        v.requestFocus();


        // 通知表示
        notificationLayout = (NotificationLayout) v.findViewById(R.id.notification_layout);

        notificationLayout.addListener(new NotificationLayout.NotificationListener() {

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onClickTextButton(View v) {
                // Only attention notifications with a text button are handled. Any other view does
                // nothing.
                if (v == null) {
                    return;
                }
                if (!(v instanceof NotificationAttention2Layout)) {
                    return;
                }

                NotificationAttention2Layout attentionLayout = (NotificationAttention2Layout) v;
                String buttonTitle = attentionLayout.getTextButtonTitle();

                // The notification is removed before its action runs, so the action never finds it
                // still showing.
                if(notificationLayout != null){
                    notificationLayout.removeNotification(v);
                }

                // The action is chosen by comparing the button's title with string resources. Each
                // of these titles must stay distinct, and a title that matches none of them only
                // removes the notification.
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
                    // The help page address is built by putting the homepage string into the
                    // url_cannot_connect format, then opened in whatever app handles ACTION_VIEW.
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
        // The GPS and battery marks get the click listener but start disabled, so they ignore taps
        // until something enables them.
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
            CMUtil.resizeFont(App.getContext(), targetView);
        }

        v.requestFocus();


        // Animate GPS Mark
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpsMark != null) {
                        // Blinks the GPS mark from full to 20% opacity. Seven 200 ms passes (one
                        // plus six reversed repeats) take 1.4 s. No fill-after is set, so the mark
                        // returns to full opacity when it ends.
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
                        animation.setDuration(200);
                        animation.setRepeatCount(6);
                        animation.setRepeatMode(Animation.REVERSE);
                        gpsMark.startAnimation(animation);
                    }
                }
            });
        }


        // Kept so code outside onCreateView can reach the inflated layout.
        rootView = v;
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");

        // The presenter lives from onCreate to onDestroy, not with the view, so it is torn down
        // here and not in onDestroyView.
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
        if (handler != null) {
            // Error handling is delayed by 500 ms and then moved to the UI thread. The handler may
            // be called from a background thread, and views may only be touched on the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // UIスレッドで実行
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // All four progress overlays are dismissed whatever the screen
                                // state, so none is left spinning after a failure.
                                dismissConnectingAnimation();
                                dismissLoadingAnimation();
                                dismissSettingAnimation();
                                dismissCameraProcessingAnimation();

                                // The GL view is hidden, the reload button shown and the controls
                                // disabled only while the screen is visible. The reload button is
                                // left as the way back to a working connection.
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
        // Cleared before anything else, so error runnables still pending see the screen as hidden.
        isVisible = false;

        if (isCenterRecLiveView) {
            if (presenter != null) {
                presenter.setLiveViewModeDefault();
            }
        }

        // The GL surface is hidden and then detached from its container. It has to be attached
        // again before the live view can show.
        if(glSurfaceView != null) {
            glSurfaceView.setVisibility(View.INVISIBLE);
        }
        if(glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        if(mainActivity != null) {
            // The stream presenter drops its reference to this fragment, so stream data stops
            // reaching a paused screen.
            mainActivity.tcpStreamPresenter.setLiveviewFragment(null);
        }

        if (presenter != null) {
            presenter.onPause();
        }
        // 親Activityのpresenterをpauseする
        if (!finishByUser) {
            if(mainActivity != null) {
                ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                if (connectionPresenter != null) {
                    connectionPresenter.onPause();
                }
            }
        }
        clearNotification();
        // Reset so the skip applies only to the pause it was set for.
        finishByUser = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

}
