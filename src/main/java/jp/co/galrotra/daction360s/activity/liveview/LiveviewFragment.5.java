package jp.co.galrotra.daction360s.activity.liveview;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.Date;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionStopRecDialog;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.help.HelpFragment;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

/**
 * Live view screen. It handles taps on its controls and receives callbacks from the live view
 * presenter.
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {
    static final String TAG = LiveviewFragment.class.getSimpleName();

    private View rootView;
    private MainActivity mainActivity;
    private LiveviewPresenterImp presenter;
    private TimelengthLabel timelengthLabel;
    private DC5000GLSurfaceView glSurfaceView;
    private LinearLayout layoutMemoryCardInfo;
    private FrameLayout layoutMenuExposure;
    private FrameLayout layoutMenuRecordMode;
    private FrameLayout layoutMenuViewMode;

    /**
     * Cycles 0, 1, 2, 3 and then back to 0 on each tap of the rotation button.
     */
    private int rotationCount = 0;

    /**
     * Epoch milliseconds at which a manual recording was started in Circuit or Action mode. It is
     * set together with resetting the label to 00:00:00.
     */
    private long startDate;

    /**
     * Holds a ButtonRecordMode value. The same value is used as an index into recordModeButtons.
     */
    private int buttonRecordMode = ButtonRecordMode.Loop;

    /**
     * Indexed by ButtonRecordMode values: photoMode is 0 (int default) and Loop is 1. The list
     * order must match these values.
     */
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();
    /**
     * Indexed by ShootingScene ordinal, so reordering that enum changes which button each scene
     * reaches.
     */
    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();

    private Handler handler = new Handler();

    private RecordingState manualRecordingState = RecordingState.UNKNOWN;

    /**
     * The values double as indices into recordModeButtons and as the value stored in
     * buttonRecordMode.
     */
    private static class ButtonRecordMode {
        static int photoMode;
        static int Loop = 1;
    }

    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    private boolean isCenterRecLiveView = false;

    private DactionStopRecDialog dactionStopRecDialog;

    private boolean isFinishProcessingForStorage = false;
    private boolean finishByUser = false;
    /**
     * Set on every accepted tap and cleared 200 ms later. This makes onClick ignore taps that
     * arrive within that window.
     */
    private boolean isActionProcessing = false;

    /**
     * Dispatches every tap on the live view controls. Each branch runs at most once per 200 ms
     * window, whether or not it opens a dialog.
     */
    @Override
    public void onClick(View v) {
        // Drops repeated taps, such as a double tap that would otherwise open two dialogs or start
        // two transactions.
        if (isActionProcessing) {
            return;
        }

        isActionProcessing = true;

        switch (v.getId()) {
            case R.id.layout_button_camera_setting: {
                // The button stays disabled until the delayed finish runs (Action/Circuit) or the
                // stop-recording dialog is dismissed (Drive).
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

                // Action and Circuit modes leave at once. Drive mode first asks for confirmation,
                // because leaving stops recording.
                switch (cameraOperationMode) {
                    case ActionRecMode:
                    case CircuitRecMode: {
                        finishByUser = true;
                        showLoadingAnimation();
                        // Runs 300 ms later on the looper of the thread handling the click, after
                        // the loading animation has been started.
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
                    case DriveRecMode: {
                        // The dismiss listener is the only path in Drive mode that re-enables the
                        // settings button.
                        dactionStopRecDialog = new DactionStopRecDialog(mainActivity, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                rootView.findViewById(R.id.layout_button_camera_setting).setEnabled(true);
                            }
                        });
                        // Uses the saved "FirmwareVersion" text, or an empty string if none was
                        // saved.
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
                        // Showing a dialog on an activity that is finishing can fail with a window
                        // token error, so it is skipped then.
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

            case R.id.layout_memory_card_mark:
                if (layoutMemoryCardInfo != null) {
                    if (layoutMemoryCardInfo.getVisibility() == View.VISIBLE) {
                        layoutMemoryCardInfo.setVisibility(View.GONE);
                    } else {
                        layoutMemoryCardInfo.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.layout_button_shooting_scene_normal:
                // All four scene buttons are reset to enabled. The chosen scene is then sent for
                // the current mode.
                sceneButtons.get(ShootingScene.Normal.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Landscape.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Snow.ordinal()).enabled();
                sceneButtons.get(ShootingScene.Monochrome.ordinal()).enabled();
                // Every mode other than CircuitRecMode, Drive included, goes to the action-mode
                // scene setter.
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

                // While connected, live view must be stopped before the gallery opens. When not
                // connected, the gallery opens directly.
                if (mainActivity.getConnectionPresenter().isConnecting()) {
                    switch (cameraOperationMode) {
                        case CircuitRecMode:
                        case ActionRecMode: {
                            finishByUser = true;
                            showLoadingAnimation();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Set before stopLiveview so the flag is already true when the
                                    // stop takes effect.
                                    isFinishProcessingForStorage = true;
                                    if (mainActivity.tcpStreamPresenter != null) {
                                        mainActivity.tcpStreamPresenter.stopLiveview();
                                    }
                                    rootView.findViewById(R.id.layout_button_gallery).setEnabled(true);
                                }
                            }, 300);
                            break;
                        }
                        // Drive mode asks first, because opening the gallery stops recording. The
                        // gallery button comes back only when the dialog is dismissed.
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
                    // Opens the gallery right away with false and re-enables the button in the
                    // same tap.
                    readyForGallery(false);
                    rootView.findViewById(R.id.layout_button_gallery).setEnabled(true);
                }
                break;
            }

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

                // Hidden before HelpFragment is added on top in R.id.container. This fragment
                // stays attached underneath.
                if (glSurfaceView != null) {
                    glSurfaceView.setVisibility(View.INVISIBLE);
                }

                finishByUser = true;

                HelpFragment helpFragment = new HelpFragment();
                // Lets HelpFragment reach this fragment as its target.
                helpFragment.setTargetFragment(this, 0);

                FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, helpFragment);

                // The slide-in from the start edge is applied only on API 23 and up. Older
                // versions add the fragment without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slideTransition = new Slide();
                    slideTransition.setSlideEdge(Gravity.START);
                    slideTransition.setDuration(300);

                    TransitionSet exitTransitionSet = new TransitionSet();
                    exitTransitionSet.addTransition(slideTransition);

                    helpFragment.setEnterTransition(exitTransitionSet);
                }

                // Runs after the add is committed. Because add() keeps this fragment resumed,
                // onPause() is called directly here. runOnCommit throws if the transaction uses
                // addToBackStack, so this block must not add one.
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

                // Going back to the default live view needs no confirmation. Switching to
                // center-record live view asks first, because it stops recording.
                if (isCenterRecLiveView) {
                    showSettingAnimation();

                    if (presenter != null) {
                        presenter.setLiveViewModeDefault();
                    }
                } else {
                    // Disabled until the confirmation dialog is dismissed.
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

            // Each view mode button passes itself and its ViewMode to changeViewMode.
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

            case R.id.layout_button_photo_mode:
                // Marks photo as selected and video as merely enabled. Only one of the two is ever
                // shown as selected.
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

            case R.id.layout_button_record:
                // A tap during a manual recording stops it only in Circuit or Action mode. In
                // Drive mode such a tap does nothing.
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
                            // Only Circuit and Action modes restart the elapsed-time display.
                            // Drive mode starts recording without touching startDate or the label.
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

            case R.id.layout_button_rotation: {
                // For example, 3 becomes 4 and wraps to 0, so the value stays in 0 to 3.
                rotationCount++;
                if (rotationCount > 3) {
                    rotationCount = 0;
                }
                break;
            }

            default:
                break;
        }

        // Releases the tap guard 200 ms after every tap, whatever branch ran. Dialogs and
        // transactions keep their own buttons disabled beyond this window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

}
