package jp.co.galrotra.daction360s.activity.liveview;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Live view screen. It forwards exposure changes to the presenter and reacts to camera loss and
 * timeouts. All UI work is posted to the activity's UI thread, so the listener callbacks may be
 * called from any thread.
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {
    static final String TAG;
    /** Presenter */
    private LiveviewPresenterImp presenter;

    private MainActivity mainActivity;
    private ExposureLevel exposureLevel = ExposureLevel.ZERO;

    private CMFrameLayout layoutCameraReloadButton;
    private ProcessingAnimationWindow loadingAnimation;
    private ProcessingAnimationWindow settingAnimation;
    private DC5000GLSurfaceView glSurfaceView;

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It is used for the
     * 500 ms delayed reaction to camera loss.
     */
    private Handler handler = new Handler();
    /**
     * Read when the delayed callbacks run, not when they are posted. A fragment hidden within the
     * delay therefore gets no attention dialog.
     */
    public boolean isVisible = false;

    /** ファームウェア更新アニメーション */
    private ProcessingAnimationWindow firmwareUpdateWindow = null;

    /** Dialog for Liveview Timeout */
    private DactionSingleAttentionDialog liveviewTimeoutDialog;

    //region アニメーションウィンドウの解除
    /**
     * dismiss firmware update animation
     */
    public void dismissFirmwareUpdateAnimation() {
        // A destroyed activity must not receive UI work. The check is repeated in each method, so
        // callers need no guard of their own.
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because the window may already have
                    // been dismissed by the time it runs. Calling this twice is harmless.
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
        // Local level is updated before it is sent, so the presenter and the on-screen value get
        // the same level.
        this.exposureLevel = this.exposureLevel.increment();
        presenter.setExposure(exposureLevel);
        updateExposure(this.exposureLevel);
    }
    //endregion

    //region LiveviewPresenterListener
    @Override
    public void onCameraNotFound() {
        if (handler != null) {
            // The reaction is delayed by 500 ms. The activity check below is repeated because the
            // activity may be destroyed during the delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Spinners are cleared even when hidden, so none stays up after
                                // the camera is lost.
                                dismissConnectingAnimation();
                                dismissLoadingAnimation();
                                dismissSettingAnimation();
                                dismissCameraProcessingAnimation();
                                // The attention dialog, hidden view, reload button and disabled
                                // controls only apply while the screen is visible.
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

    @Override
    public void failedCommand() {
        // Each dismiss posts to the UI thread, so this is callable from a worker thread.
        this.dismissConnectingAnimation();
        this.dismissLoadingAnimation();
        this.dismissSettingAnimation();
    }

    @Override
    public void liveviewReceiveTimeout() {
        CMLog.e(TAG, "liveviewReceiveTimeout");

        // The session is reopened and the dialog shown only while visible. Timeouts in the
        // background are just logged.
        if (isVisible) {
            ConnectionPresenterImp connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                connectionPresenter.sessionReopen();
            }

            if (mainActivity != null && !mainActivity.isDestroyed()) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null field means a timeout dialog is already open, so repeated
                        // timeouts show one dialog only.
                        if (liveviewTimeoutDialog == null) {
                            liveviewTimeoutDialog = new DactionSingleAttentionDialog(mainActivity, null, null);
                            liveviewTimeoutDialog.setMessage(R.string.string_error_liveview_timeout);
                            liveviewTimeoutDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    liveviewTimeoutDialog.dismiss();
                                    // Cleared so that the next timeout can create a new dialog.
                                    liveviewTimeoutDialog = null;
                                }
                            });
                            // Showing a dialog on a finishing activity fails, so it is skipped
                            // then.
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
}
