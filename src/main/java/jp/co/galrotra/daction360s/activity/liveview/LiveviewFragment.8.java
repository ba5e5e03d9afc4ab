package jp.co.galrotra.daction360s.activity.liveview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.FirmwareUpdatePresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionFwDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleImageDialog;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.BatteryLevelImageView;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.NotificationInfoLayout;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Liveview screen overlays: loading and progress popups, dialogs and timed notifications. UI work
 * is posted to the activity's UI thread and is skipped when the activity is destroyed or
 * finishing.
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {
    static final String TAG = LiveviewFragment.class.getSimpleName();

    private BatteryLevelImageView batteryMark;
    private TextView cameraDateTime;
    private ImageView changeRecordModeButton;
    private MainActivity mainActivity;
    private NotificationLayout notificationLayout;

    // animation lock view
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow settingAnimation;
    private ProcessingAnimationWindow loadingAnimation;
    private ProcessingAnimationWindow firmwareSendingWindow;
    private ProcessingAnimationWindow firmwareUpdateWindow;

    private LiveviewPresenterImp presenter;
    private ShootingScene actionModeShootingScene = ShootingScene.Normal;
    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();
    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    /**
     * Most popups and dialogs are suppressed while this is false.
     */
    public boolean isVisible = false;
    private boolean enabledUdpStatus = false;
    private boolean isFinishProcessingForStorage = false;


    /**
     * The window is built once and reused; later calls only show it if it is not already showing.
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
                                        // Cancelling pauses the connection presenter before
                                        // closing the window.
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
                    // isFinishing is checked again inside the runnable because the activity may
                    // start finishing after the post.
                    if (connectingAnimation != null && !connectingAnimation.isShowing() && !mainActivity.isFinishing() ) {
                        connectingAnimation.show();
                    }
                }
            });
        }
    }

    /**
     * Same reuse pattern as the connecting window, without a cancel handler.
     */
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
     * Shows the update progress window, closing it on any touch or after 20 seconds.
     */
    public void showFirmwareUpdateAnimation() {
        if (isVisible == false) return;

        if (firmwareUpdateWindow == null) {
            firmwareUpdateWindow = new ProcessingAnimationWindow(mainActivity, R.layout.popup_firmware_update_animation);
            firmwareUpdateWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch dismisses the window; returning false lets the touch continue to
                    // its normal handling.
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
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The timer is 1000 * 20 = 20000 ms and fires even if a touch already closed
        // the window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissFirmwareUpdateAnimation();
            }
        }, 1000 * 20);
    }

    /**
     * Asks for confirmation before sending the firmware file to the camera.
     */
    public void showFirmwareUpdateDialog() {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog confirmDialog = new Dialog(mainActivity);
                    // requestFeature must come before setContentView, or the window throws.
                    confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    confirmDialog.setContentView(R.layout.custom_alert_confirm_firmware_update_dialog);
                    confirmDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    confirmDialog.getWindow().setDimAmount(0.85f);

                    // The dialog is 20 px narrower than the screen, e.g. 1080 px wide becomes 1060
                    // px; this overrides the MATCH_PARENT width set just above.
                    int width = (int) getResources().getDisplayMetrics().widthPixels - (int) 20;
                    WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                    params.width = width;
                    confirmDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
                    // Not cancelable, so only the two buttons close the dialog.
                    confirmDialog.setCancelable(false);

                    // はい
                    confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is closed before the sending animation opens, so
                            // the two never overlap.
                            confirmDialog.dismiss();

                            showFirmwareSendingAnimation();

                            // This local presenter shadows the fragment's presenter field and
                            // exists only for the firmware send.
                            FirmwareUpdatePresenterImp presenter = new FirmwareUpdatePresenterImp(
                                    mainActivity,
                                    new FirmwareUpdatePresenterImp.FirmwareUpdateListener() {
                                        @Override
                                        public void onFinishSendFirmware() {
                                            // The sending window is dismissed before the
                                            // visibility check, so it is closed even when the
                                            // fragment is no longer visible.
                                            dismissFirmwareSendingAnimation();
                                            if (isVisible == false) return;

                                            showFirmwareUpdateAnimation();
                                        }

                                        @Override
                                        public void onFailedSendFirmware() {
                                            // As on success, the sending window is closed first
                                            // and the error dialog is shown only while the
                                            // fragment is visible.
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

                            // Sending starts after the callbacks are set up; the result arrives
                            // through those callbacks.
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
     * Shows a message in the notification area on the UI thread; does nothing while the fragment
     * is not visible or the activity is destroyed.
     */
    public void showInfoNotification(final String message, final int durationMillis) {
        if (isVisible == false) return;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new notification view is created per call and added to the shared
                    // notification layout.
                    final NotificationInfoLayout layout = new NotificationInfoLayout(App.getContext());
                    layout.setMessage(message);
                    notificationLayout.addNotification(layout);

                    // A zero or negative duration leaves the notification on screen until
                    // something else removes it.
                    if (durationMillis > 0) {
                        // 一定期間経ったら通知を消す
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes only the layout created by this call, so other
                                        // notifications stay.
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
     * Asks for confirmation before formatting the memory card.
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
                    confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    confirmDialog.getWindow().setDimAmount(0.85f);

                    // Same sizing as the firmware dialog: screen width minus 20 px.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels) - (int) 20;
                    WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                    params.width = width;
                    confirmDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
                    confirmDialog.setCancelable(false);

                    ((TextView) confirmDialog.findViewById(R.id.title)).setText(R.string.string_format_sdcard);
                    ((TextView) confirmDialog.findViewById(R.id.message)).setText(R.string.string_message_format_sdcard);

                    // はい
                    confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // Formatting is skipped when no presenter is attached; the dialog
                            // still closes.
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
                        // Fonts are resized on every view under the decor view after the content
                        // is set, before the dialog is shown.
                        CMUtil.resizeFont(App.getContext(), v);
                    }

                    if (!mainActivity.isFinishing()) {
                        confirmDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Informs that the memory card cannot be used; one button only.
     */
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
     * detailUrl is opened in an external viewer; firmwareVersion is what gets stored as seen.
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
                            // startActivity needs the fragment attached to an activity, so the
                            // link opens only while it is added.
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
                            // Only the OK button stores the version as already seen; closing
                            // through the detail button leaves it unstored, so the notice can
                            // appear again.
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

    @Override
    public void startLiveview() {
        // Liveview status is enabled while liveview runs and disabled when it stops.
        enabledUdpStatus = true;
    }

    @Override
    public void startRecordProcess() {
        updateManualRecordingState(RecordingState.RECORDING);
    }

    @Override
    public void stopLiveview() {
        enabledUdpStatus = false;
        // finishProcessForStorage runs at most once per time the flag is set, because the flag is
        // cleared on every stop, whether or not the presenter exists.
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

    /**
     * Acceleration updates are ignored on this screen.
     */
    @Override
    public void updateAcceleration(float x, float y, float z) {
    }

    @Override
    public void updateActionModeShootingScene(ShootingScene scene) {
        // The field is written before posting, so the runnable reads whatever scene was set last
        // when it finally runs, not necessarily this call's argument.
        actionModeShootingScene = scene;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The icon and scene buttons change only in ActionRecMode; in other modes the
                    // stored scene is kept and shown once this method runs again in ActionRecMode.
                    if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
                        // A scene with no case here leaves the current icon unchanged.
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

                        // Every scene button is reset to enabled before the current one is marked
                        // selected, so only one button shows as selected afterwards.
                        for (CMLinearLayout l : sceneButtons) {
                            l.enabled();
                        }

                        // The scene is looked up by enum ordinal, so sceneButtons must hold one
                        // button per ShootingScene in declaration order; a shorter or empty list
                        // throws IndexOutOfBoundsException here.
                        CMLinearLayout layout = sceneButtons.get(actionModeShootingScene.ordinal());
                        layout.selected();
                    }
                }
            });
        }
    }

    @Override
    public void updateBatteryLevel(final short level) {
        // バッテリー表示を更新
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (batteryMark != null) {
                        if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
                            // The level is clamped to 0..100 before display, e.g. 130 shows as 100
                            // and -5 as 0.
                            batteryMark.update((short) Math.max(0, Math.min(100, level)));
                        } else {
                            // Outside ActionRecMode the car icon is shown regardless of the
                            // reported level.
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
                        // Every space becomes a line break, e.g. "date time" is shown as "date"
                        // over "time".
                        String s = dateText.replace(" ", "\n");
                        cameraDateTime.setText(s);
                    }
                }
            });
        }
    }
}
