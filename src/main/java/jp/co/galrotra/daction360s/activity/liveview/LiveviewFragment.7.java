package jp.co.galrotra.daction360s.activity.liveview;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceBroadcastReceiver;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraSettingFragment;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleImageDialog;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.NotificationAttention2Layout;
import jp.co.galrotra.daction360s.view.NotificationAttentionLayout;
import jp.co.galrotra.daction360s.view.NotificationLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Live-view screen. It rebuilds the GL preview on each resume, sets record and view modes back to
 * their defaults, and shows notifications, dialogs and the camera setting and gallery screens on
 * the UI thread.
 */
public class LiveviewFragment extends Fragment
    implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        LiveviewMvpView,
        LiveviewPresenterImp.LiveviewPresenterListener
{

    static final String TAG = LiveviewFragment.class.getSimpleName();

    private MainActivity mainActivity;

    private View rootView;
    private FrameLayout glSurfaceViewLayout;

    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;
    private NotificationLayout notificationLayout;

    private int buttonRecordMode = ButtonRecordMode.Loop;
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<>();
    private DC5000GLSurfaceView glSurfaceView;
    private ExposureLevel exposureLevel = ExposureLevel.ZERO;
    private LiveviewPresenterImp presenter;
    private ProcessingAnimationWindow cameraProcessingAnimation;

    /**
     * Set true in onResume only when this fragment is on top. It gates all notification and dialog
     * methods.
     */
    public boolean isVisible = false;
    private boolean isCenterRecLiveView = false;
    private boolean finishByUser = false;
    private boolean isLiveviewProcessing = false;
    // 言語を変更するボタン用のメソッド、変数
    private boolean isSelectedEnglish = true;
    private boolean isChecked = false;
    /**
     * These values are used as indexes into recordModeButtons, not only as flags, so changing them
     * changes which button is clicked.
     */
    private static class ButtonRecordMode {
        static int Loop = 1;
        static int photoMode = 0;
    }

    private AngleCutSeekBarLayout mAngleCutSeekBar;

    @Override
    public void onResume() {
        super.onResume();
        CMLog.d(TAG, "[FragmentLifecycle] onResume");
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // All per-visit flags are reset on every resume, before the top-fragment check, so they
        // are cleared even when this fragment stays hidden.
        finishByUser = false;
        if (mainActivity.tcpStreamPresenter != null) {
            mainActivity.tcpStreamPresenter.setLiveviewFragment(this);
        }
        isLiveviewProcessing = false;
        isCenterRecLiveView = false;
        CameraPreferenceBroadcastReceiver.sendBroadcast(mainActivity);
        List<Fragment> fragments = null;
        if (getFragmentManager() != null && getFragmentManager().getFragments() != null && getFragmentManager().getFragments().size() > 0) {
            fragments = getFragmentManager().getFragments();
        }
        // 最前面のFragmentがこのFragmentの場合のみ処理する
        Fragment topFragment = null;
        if (fragments != null) {
            topFragment = fragments.get(fragments.size()-1);
        }
        // getFragments() lists fragments in the order they were added, so the last one is the
        // topmost. When this fragment is covered, or the list is null or empty, the method stops
        // here. isVisible then stays false and every show method that checks it does nothing.
        if (topFragment == null || !topFragment.equals(this)) {
            return;
        }
        isVisible = true;

        if (presenter != null){
            presenter.onResume();
        }

        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            // A new surface view is built on every resume, so the old one is removed first.
            // Otherwise the layout would hold two renderers.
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
                updateBarLayout();
            }
        });
        glSurfaceView.setImageRenderer(new DC5000GLRenderer.DC5000GLRendererImageListener() {
            @Override
            public void rendererSetupComplete() {
                // The display type can only be set once the renderer reports that setup is
                // complete, so it is set in this callback.
                glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
            }

            @Override
            public void update(float fps) {
                // The renderer reports fps through this callback and the text is set through
                // runOnUiThread. The cast truncates, so 29.9 fps shows as "29 FPS".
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
                mAngleCutSeekBar.setValue(angle);
            }
        });

        buttonRecordMode = ButtonRecordMode.Loop;
        // The list index is the ButtonRecordMode value, so Loop (1) clicks the second record-mode
        // button and photoMode (0) the first. The button list must be filled in that order.
        // performClick also runs the buttons' own click handling, not just their look.
        recordModeButtons.get(buttonRecordMode).performClick();
        selectedViewMode = ViewMode.TWIN_CUT;
        // Like the record mode, the view mode is indexed by getInt(), so viewModeButtons must be
        // ordered to match the ViewMode ints.
        viewModeButtons.get(selectedViewMode.getInt()).performClick();

        disableLayout();

        clearNotification();

        ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
        if (connectionPresenter != null) {
            if (!connectionPresenter.isConnecting()) {
                // When the camera is not connecting, touches are blocked for 1000 ms and then the
                // camera is reloaded. The Handler is created in onResume, so it posts to the main
                // thread and rootView can be touched safely in run().
                rootView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setEnabled(true);
                        cameraReload();
                    }
                }, 1000);
            } else {
                // While a connection is in progress, the connection presenter resumes it instead
                // of starting a reload.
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
        // Exposure is sent to the camera only when the finger lifts, not on every progress change
        // during a drag. The progress value is mapped straight to an ExposureLevel.
        exposureLevel = ExposureLevel.valueOf(seekBar.getProgress());
        presenter.setExposure(exposureLevel);
        updateExposure(exposureLevel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onViewCreated");
    }

    public void readyForCameraSetting() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        LiveviewFragment targetFragment = this;
        // The fragment switch runs on the UI thread, so this method may be called from any thread.
        // It does nothing once the activity is null or destroyed.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (glSurfaceView != null) {
                    // The GL view is hidden before the new fragment is added over it.
                    glSurfaceView.setVisibility(View.INVISIBLE);
                }
                CameraSettingFragment cameraSettingFragment = new CameraSettingFragment();
                cameraSettingFragment.setTargetFragment(targetFragment, 0);
                Bundle argsCameraSettingFragment = new Bundle();
                argsCameraSettingFragment.putString("ConnectedFirmwareVersion", CMDataSaveUtil.loadString(mainActivity, "FirmwareVersion", ""));
                cameraSettingFragment.setArguments(argsCameraSettingFragment);
                // The slide-in transition is used only on API 23 and above. Older devices show the
                // fragment without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slideTransition = new Slide();
                    // Camera settings slide in from the end edge, while the gallery slides in from
                    // the start edge.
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
                        // The camera-setting fragment is added on top rather than replacing this
                        // one, so onPause is called here by hand after the commit. The two dismiss
                        // calls run first so no animation stays over the new screen.
                        onPause();
                    }
                });
                transaction.commit();
            }
        });
    }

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
                        // Same as the camera-setting path: the gallery is added on top, so this
                        // fragment pauses itself by hand once the transaction is committed.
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

    public void showAttentionNotification(String message, String buttonTitle) {
        // Notifications are dropped while this fragment is not the visible top fragment, and also
        // when the activity is gone.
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
                // A non-null buttonTitle selects the layout with an action button. null selects
                // the message-only layout.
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

                // Showing a dialog on a finishing activity fails, so the show call is skipped in
                // that case.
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

        // The processing window is created once and reused across calls.
        if (cameraProcessingAnimation == null) {
            cameraProcessingAnimation = new ProcessingAnimationWindow(
                    mainActivity,
                    R.layout.popup_camera_processing_animation);
        }

        // This check comes after the lazy creation, so the window may be built even when nothing
        // is shown.
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A window that is already showing is not shown again, so repeated calls have no
                // extra effect.
                if ((cameraProcessingAnimation != null) && !cameraProcessingAnimation.isShowing()) {
                    if(!mainActivity.isFinishing()) {
                        cameraProcessingAnimation.show();
                    }
                }
            }
        });
    }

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
                // requestFeature has to be called before setContentView, or the window throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_change_voice_language_dialog);

                // set flag
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

                // set the background partial transparent
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 指定色と透過率でColorDrawableを作成してセットする
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // フラグ android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND を加える
                dialog.getWindow().setDimAmount(0.5f); // 不透明度を設定する

                // set window size
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // The dialog width is the screen width minus 20 px, for example 1080 px becomes
                // 1060 px. The height is left as the layout defines it.
                int width = metrics.widthPixels - 20;
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = width;
                dialog.getWindow().setAttributes(layoutParams);

                // dialog elements
                isSelectedEnglish = true;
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
                        // The checkbox state is saved under "ConfirmChangeVoiceLanguage" whenever
                        // the button closes the dialog, whatever language is chosen.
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
}
