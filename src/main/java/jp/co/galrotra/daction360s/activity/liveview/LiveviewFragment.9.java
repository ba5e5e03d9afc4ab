package jp.co.galrotra.daction360s.activity.liveview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

/**
 * Live view screen for the camera. Frames and camera-state callbacks can arrive on any thread, so
 * most updates are posted to the UI thread with runOnUiThread and are dropped if the activity is
 * null or destroyed.
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {

    static final String TAG = LiveviewFragment.class.getSimpleName();

    private MainActivity mainActivity;

    private DC5000GLSurfaceView glSurfaceView;

    private CMFrameLayout layoutCameraSettingButton;
    private CMFrameLayout layoutHelpButton;
    private ImageView gpsMark;
    private LinearLayout recordControlLayout;


    private ImageView changeLiveviewButton;
    private CMFrameLayout layoutButtonChangeLiveview;

    private CMLinearLayout layoutButtonChangeExposure;
    private ImageView changeExposureButton;

    private CMLinearLayout layoutButtonChangeViewMode;

    private CMLinearLayout layoutButtonChangeRecordMode;
    private ImageView changeRecordModeButton;


    private CMFrameLayout layoutCameraReloadButton;

    private SeekBar seekBarExposure;
    private TextView textExposure;
    private CMLinearLayout layoutButtonGallery;


    private CMFrameLayout layoutButtonExposureMinus;
    private CMFrameLayout layoutButtonExposurePlus;

    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;

    /**
     * Quarter turns applied in action mode. Only 0 to 3 are mapped.
     */
    private int rotationCount = 0;

    /**
     * These values are also indexes into recordModeButtons, so the buttons must be added in this
     * order: photo first at 0, then loop at 1.
     */
    private static class ButtonRecordMode {
        static int photoMode = 0;
        static int Loop = 1;
    }

    /**
     * Starts in loop mode. Holds one of the ButtonRecordMode values.
     */
    private int buttonRecordMode = ButtonRecordMode.Loop;

    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();

    private ShootingScene circuitModeShootingScene = ShootingScene.Normal;

    private ArrayList<CMLinearLayout> sceneButtons = new ArrayList<>();

    private ExposureLevel exposureLevel = ExposureLevel.ZERO;

    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;

    /**
     * Set only by updateLiveviewMode. Selects which renderer input receives frames.
     */
    private boolean isCenterRecLiveView = false;

    @Override
    public void updateCircuitModeShootingScene(ShootingScene scene) {
        // Stored before posting, and the runnable reads the field when it runs. If several calls
        // arrive before it runs, each runnable shows the latest scene. The value is kept even when
        // the activity is gone.
        circuitModeShootingScene = scene;
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs on the UI thread, so a mode switch made after
                    // posting is respected.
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
                        // sceneButtons is indexed by ShootingScene ordinal, so the button order
                        // must follow the enum's declaration order. A scene with no matching
                        // button throws IndexOutOfBoundsException.
                        sceneButtons.get(circuitModeShootingScene.ordinal()).selected();
                    }
                }
            });
        }
    }

    /**
     * Has an effect only in drive mode, and the mode is checked on the UI thread.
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
                        // In drive mode only Normal is shown as selected, and it cannot be tapped.
                        sceneButtons.get(ShootingScene.Normal.ordinal()).selected();
                        sceneButtons.get(ShootingScene.Normal.ordinal()).setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void updateExposure(ExposureLevel csvExposureLevel) {

        if (csvExposureLevel != null) {
            // Both step buttons are enabled first. The switch then disables only the one that
            // would step past the end of the range, +2 or −2.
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
                    // A level not listed above leaves the label empty and disables both step
                    // buttons.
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
                // The animated setProgress(int, boolean) overload exists only from API 24.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Progress is the enum ordinal, so the seek bar range and ExposureLevel's
                    // declaration order must agree.
                    seekBarExposure.setProgress(csvExposureLevel.ordinal());
                } else {
                    seekBarExposure.setProgress(csvExposureLevel.ordinal(), true);
                }
            }
        }
        // Saved even when the level is null. A null level leaves the views unchanged.
        exposureLevel = csvExposureLevel;

    }

    @Override
    public void updateGpsStatus(final boolean on) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the GPS on or off icon. Skipped if the view is not yet bound.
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
        // Prompts only when the phone locale is not Japanese but the camera voice is set to
        // Japanese. Once the saved flag is true, the prompt is not shown again. language must be
        // non-null.
        if (!CMUtil.isJapaneseLocale() && language.equals(Language.JPN)) {
            boolean isConfirm = CMDataSaveUtil.loadBoolean(mainActivity, "ConfirmChangeVoiceLanguage");
            if (!isConfirm) {
                showChangeVoiceLanguageDialog();
            }
        }
    }

    private CameraOrientation cameraOrientation = CameraOrientation.Up;

    private boolean finishByUser = false;
    private boolean isLiveviewProcessing = false;

    @Override
    public void updateLiveviewImage(final byte[] imageData) {
        // After the user has finished live view, late frames are ignored.
        if (finishByUser) {
            return;
        }

        if (imageData != null) {

            // Skip frames while the previous one is still being drawn
            if (isLiveviewProcessing) {
                return;
            }
            // Cleared only at the end of the posted runnable below. Until then, every new frame is
            // dropped rather than queued, so at most one frame waits to be drawn.
            isLiveviewProcessing = true;

            if (mainActivity != null && !mainActivity.isDestroyed()) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;

                        // Action mode starts one quarter turn ahead. For example, rotationCount 0
                        // gives 90°, 1 gives 180°, 2 gives 270° and 3 gives no rotation. Little
                        // planet and rabbit hole always stay at 90°, and a count outside 0 to 3
                        // also keeps 90°.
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
                            // The other modes follow the reported camera orientation. With no
                            // orientation reported, the image is not rotated.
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
                            // Each frame is decoded here on the UI thread.
                            Bitmap bitmap = CMBitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            // The target is set by updateLiveviewMode: a single centre image in
                            // CenterRec, otherwise the dual fisheye image.
                            if (isCenterRecLiveView) {
                                glSurfaceView.setCenterBitmap(DC5000Bitmap.Create(bitmap, orientation));
                            } else {
                                glSurfaceView.setDualFisheyeBitmap(DC5000Bitmap.Create(bitmap, orientation));
                            }
                        }

                        if (glSurfaceView != null && glSurfaceView.getVisibility() != View.VISIBLE) {
                            glSurfaceView.setVisibility(View.VISIBLE);
                        }
                        dismissAttentionCameraNotFound();

                        // A visible reload button marks that the camera was lost. The first frame
                        // after that hides it, re-enables the controls and restores the
                        // selections. Because the button is now hidden, this block runs once per
                        // reconnection and not on every frame.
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
                            // Restores the record-mode highlight, with the current mode selected
                            // and the other mode enabled.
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
                                // Clicking the stored view-mode button applies that mode again
                                // after reconnection. getInt() must match the button's index in
                                // viewModeButtons.
                                viewModeButtons.get(selectedViewMode.getInt()).performClick();
                            }

                            dismissConnectingAnimation();
                        }
                        // Runs for every drawn frame, not only after reconnection.
                        dismissLoadingAnimation();
                        isLiveviewProcessing = false;
                    }
                });
            }
        } else {
            // A null frame is treated as losing the camera, and the connection presenter is
            // paused.
            onCameraDisconnected();
            ConnectionPresenter presenter = mainActivity.getConnectionPresenter();
            if (presenter != null) {
                presenter.onPause();
            }
        }
    }

    @Override
    public void updateLiveviewMode(final CameraMode mode) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // CenterRec hides recording, gallery, record-mode, exposure and view-mode
                    // controls and disables settings and help. Any other mode shows and enables
                    // them again.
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

                    // Created inside the UI-thread runnable, so the Handler is bound to the main
                    // looper. The setting animation is dismissed 1000 ms after the mode is
                    // applied.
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

}
