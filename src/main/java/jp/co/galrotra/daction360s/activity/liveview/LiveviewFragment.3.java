package jp.co.galrotra.daction360s.activity.liveview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.CameraRecTimer;
import jp.co.galrotra.daction360s.view.NotificationAttention2Layout;
import jp.co.galrotra.daction360s.view.NotificationAttentionLayout;
import jp.co.galrotra.daction360s.view.NotificationInfoLayout;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {

    private LiveviewPresenterImp presenter;
    /**
     * Holds one button per ViewMode, at the index given by ViewMode.getInt().
     */
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    /**
     * TWIN_CUT is the mode selected on the first start.
     */
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;
    private ExposureLevel exposureLevel = ExposureLevel.ZERO;
    private DC5000GLSurfaceView glSurfaceView;
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private AngleCutSeekBarLayout mAngleCutSeekBar;
    private LinearLayout layoutMemoryCardInfo;
    private FrameLayout layoutRecordingInfo;
    private CameraRecTimer mCameraRecTimer;
    private long mRecCount = 0;
    private CMLinearLayout layoutButtonGallery;
    private CMLinearLayout layoutButtonChangeRecordMode;
    private CMLinearLayout layoutButtonChangeExposure;
    private ProcessingAnimationWindow cameraProcessingAnimation;
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow firmwareSendingWindow = null;
    private MainActivity mainActivity;
    private boolean isUpdatingBarLayout = false;
    private NotificationLayout notificationLayout;
    private View rootView;

    @Override
    public void didFinishFinishProcessForStorage() {
        // Once the finish step for storage completes, the gallery is opened. The plain finish
        // callback does nothing.
        readyForGallery(true);
    }

    @Override
    public void didFinishFinishProcessForCameraSetting() {
        readyForCameraSetting();
    }

    @Override
    public void didFinishFinishProcess() {
    }

    @Override
    public void didFinishStartProcess() {
        if (mainActivity.tcpStreamPresenter != null) mainActivity.tcpStreamPresenter.startLiveview();
        // viewModeButtons is indexed by ViewMode.getInt(), so the list order must match those
        // values. This replays a click on the current mode's button once start-up finishes.
        viewModeButtons.get(selectedViewMode.getInt()).performClick();
    }
    
    private void stopCameraRecTimer() {
        if (mCameraRecTimer != null) mCameraRecTimer.cancel();
        // The counter is reset on the calling thread. The view changes are posted to the UI
        // thread, and only while the activity is alive.
        mRecCount = 0;
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stopping hides the recording info and brings back the gallery, record-mode
                    // and exposure buttons.
                    if (layoutRecordingInfo != null) layoutRecordingInfo.setVisibility(View.GONE);
                    if (layoutButtonGallery != null) layoutButtonGallery.setVisibility(View.VISIBLE);
                    if (layoutButtonChangeRecordMode != null) layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
                    if (layoutButtonChangeExposure != null) layoutButtonChangeExposure.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void updateBarLayout() {
        // Only one slide runs at a time: the flag is cleared only in the animator's end or cancel
        // callback, so a toggle during the 200 ms slide is ignored.
        if (isUpdatingBarLayout) return;
        isUpdatingBarLayout = true;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet;
                    Animator.AnimatorListener animatorListener;

                    // Alpha is the shown or hidden state. Both bars must be above 0 to count as
                    // shown; if either is 0, both slide back in.
                    if (topBar.getAlpha() > 0 && bottomBar.getAlpha() > 0) {
                        // Hiding slides each bar off screen by its own height, e.g. a 120 px top
                        // bar goes to translationY -120 and a 120 px bottom bar to +120.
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
        // The memory card info is hidden on every toggle, whether the bars are shown or hidden,
        // and outside the posted task.
        if (layoutMemoryCardInfo != null) layoutMemoryCardInfo.setVisibility(View.INVISIBLE);
    }

    public void cameraReload() {
        // The connecting animation goes up before the connection presenter resumes.
        showConnectingAnimation();
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) connectionPresenter.onResume();
        }

        // This is the same slide-in as the show branch of updateBarLayout, run only when a bar was
        // left hidden. Its callbacks also clear isUpdatingBarLayout, so the toggle works again
        // afterwards.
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

    @Override
    public void changeViewMode(View v, ViewMode viewMode) {
        // Picking the mode that is already selected does nothing, so a repeated request does not
        // rebuild the view.
        if (viewModeButtons.get(viewMode.getInt()).isSelected()) return; // 変更なし

        // The field is written before the task is posted. The task reads it when it runs, so if
        // two changes are queued, both apply the latest mode.
        selectedViewMode = viewMode;
        // The angle seek bar shows only in ANGLE_CUT mode. Unlike the rest of this method, it is
        // set on the calling thread.
        mAngleCutSeekBar.setVisibility(viewMode == ViewMode.ANGLE_CUT ? View.VISIBLE : View.GONE);

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (glSurfaceView != null) {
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

                    // Every mode button is reset to enabled, then only the current one is marked
                    // selected. Exactly one stays selected.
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
        // This can be null while the fragment is not attached.
        return this.getContext();
    }

    public void decrementExposure() {
        // The new level is kept here, sent to the camera through the presenter, and then shown in
        // the UI, in that order.
        exposureLevel = exposureLevel.decrement();
        presenter.setExposure(exposureLevel);
        updateExposure(exposureLevel);
    }

    public void dismissAttentionCameraIncompatible() {
        // Each of these dismiss methods matches by the localized string, so the text must equal
        // the one used when the notification was shown.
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

    public void dismissAttentionNotification(final String message) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View remove = null;
                    // Notifications are matched by message text, and only the first match of an
                    // info or attention layout is removed. Other view types are skipped.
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
                    // Removal happens after the loop ends, not while the notification list is
                    // being iterated.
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
                    // Dismissing only a window that is showing makes repeated calls harmless.
                    if (cameraProcessingAnimation != null && cameraProcessingAnimation.isShowing())
                        cameraProcessingAnimation.dismiss();
                }
            });
        }
    }

    public void dismissConnectingAnimation() {
        // The no-argument Handler binds to the calling thread's Looper, so the caller needs one.
        // The connecting animation stays up at least 1000 ms longer before it is dismissed on the
        // UI thread.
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

}
