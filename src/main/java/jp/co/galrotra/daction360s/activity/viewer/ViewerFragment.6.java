package jp.co.galrotra.daction360s.activity.viewer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Viewer screen for a downloaded item; it handles its own clicks, seek bar changes and map
 * callbacks, and all dialogs and animations are posted to the activity's UI thread.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    static final String TAG;

    MainActivity mainActivity;

    DownloadItem data;

    // region View

    private FrameLayout topBar;
    private ImageView playButton;
    private FrameLayout bottomBar;
    private LinearLayout speedLayout;
    private CMFrameLayout prevButtonLayout;
    private CMFrameLayout nextButtonLayout;
    private LinearLayout timeBaseLayout;
    DC5000GLSurfaceView glSurfaceView;
    private TextView progressCurrentLabel;
    private ProgressBar progressBar;
    private TextView progressTotalLabel;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ProcessingAnimationWindow savingAnimation;
    private ProcessingAnimationWindow changingDirectoryAnimation;

    // endregion

    private RelativeLayout convertLayout;

    private DC5000VideoPlayer mPlayer;

    // region orientation

    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations;

    // endregion

    ViewMode selectedViewMode;

    boolean isFinishing;

    /**
     * Index into dc5000Orientations; values past the end of the list fall back to the normal
     * orientation.
     */
    private int rotationCount = 0;

    /**
     * When false, the speed layout stays hidden even when the bars are shown.
     */
    private boolean isShowSpeedLayout = true;
    /**
     * Controls whether the prev button comes back when the bars are shown.
     */
    private boolean hasPrevData = false;
    /**
     * Controls whether the next button comes back when the bars are shown.
     */
    private boolean hasNextData = false;
    private int gammaProgress;

    private ArrayList<DownloadItem> itemList;

    private boolean isCenterRecPlaying;

    // region MapView

    private MapFragment mapFragment;

    // endregion

    private FormatDate formatDate;

    private void showErrorDialog() {
        // Every dialog is built on the UI thread, and nothing is shown once the activity is gone.
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                // Only an exact 3840 x 1920 item gets the 3840 message; every other size,
                // including unknown ones, gets the 2880 x 1440 text.
                if (data.width == 3840 && data.height == 1920) {
                    str = str + mainActivity.getString(R.string.string_error_unsupported_3840_1920_video);
                } else {
                    str = str + mainActivity.getString(R.string.string_error_unsupported_2880_1440_video);
                }
                str += "\n\n";
                // The title depends on record mode and, for video and event, on whether it was
                // recorded in parking mode.
                switch (data.recordMode) {
                    case VIDEO:
                        if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                            str = str + getString(R.string.string_title_parking_video);
                        } else {
                            str = str + getString(R.string.string_title_video);
                        }
                        break;
                    case EVENT:
                        if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                            str = str + getString(R.string.string_title_parking_event);
                        } else {
                            str = str + getString(R.string.string_title_event);
                        }
                        break;
                    case MANUAL:
                        str = str + getString(R.string.string_title_manual);
                        break;
                    case PHOTO:
                        str = str + getString(R.string.string_title_photo);
                        break;
                }
                // A full-width space separates the title from the capture time.
                str = str + "　";

                // Defaults to year-month-day; a null or unmatched formatDate keeps this pattern,
                // and every branch appends the hour and minute.
                String df = getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
                if (formatDate != null) {
                    switch (formatDate) {
                        case YYYYMMDD:
                            df = getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
                            break;
                        case MMDDYYYY:
                            df = getString(R.string.string_app_display_format_date_month_day_year) + " HH:mm";
                            break;
                        case DDMMYYYY:
                            df = getString(R.string.string_app_display_format_date_day_month_year) + " HH:mm";
                            break;
                    }
                }
                str = str + CMUtil.convertToLocalTimezoneString(data.captureDateTime, df);

                DactionSingleAttentionDialog dialog = new DactionSingleAttentionDialog(mainActivity, null, null);
                dialog.setMessage(str);
                // The button does nothing beyond what the dialog does by itself; unlike the
                // file-not-found case, the viewer stays open.
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                dialog.show();
            }
        });
    }

    private void showFileNotFoundErrorDialog() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DactionSingleAttentionDialog dialog = new DactionSingleAttentionDialog(mainActivity, null, null);
                dialog.setMessage(mainActivity.getString(R.string.string_error_file_not_found));
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The timer is stopped and finishByUser set before removal, so no progress
                        // update runs against a fragment being removed.
                        stopTimer();
                        finishByUser = true;
                        finishFragment();
                    }
                });
                dialog.show();
            }
        });
    }

    private void showNotificationDialog(@StringRes int resourceId) {
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationDialog notificationDialog = new NotificationDialog(mainActivity, getString(resourceId), 3000);
                notificationDialog.show();
            }
        });
    }

    final void showPanoramaPictureSaveNotificationDialog() {
        Dialog dialog = new Dialog(mainActivity);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_photo_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        // 背景を半透明
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount((float) 0.7);

        // 端に余白を作って横幅を決定。位置を中央に設定。
        final int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        View viewMainLayout = (View) dialog.findViewById(R.id.layout_root);
        // Tapping anywhere on the root closes the dialog; there is no separate button.
        viewMainLayout.setOnClickListener(view -> dialog.dismiss());

        // Fonts are resized after the content is set and before show, so every child view in the
        // decor view is covered.
        List<View> listBase = CMUtil.getAllChildren(dialog.getWindow().getDecorView());
        for (View view : listBase) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    /**
     * Same layout rules as the panorama picture dialog; only the content layout differs.
     */
    final void showPanoramaVideoSaveNotificationDialog(){
        Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_video_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        // 背景を半透明
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount((float) 0.7);

        // 端に余白を作って横幅を決定。位置を中央に設定。
        final int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        View viewMainLayout = dialog.findViewById(R.id.layout_root);
        viewMainLayout.setOnClickListener(view -> dialog.dismiss());

        List<View> listBase = CMUtil.getAllChildren(dialog.getWindow().getDecorView());
        for (View view : listBase) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    /**
     * Same layout rules as the panorama picture dialog; only the content layout differs.
     */
    final void showPictureSaveNotificationDialog(){
        Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_original_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        // 背景を半透明
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount((float) 0.7);

        // 端に余白を作って横幅を決定。位置を中央に設定。
        final int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        View viewMainLayout = dialog.findViewById(R.id.layout_root);
        viewMainLayout.setOnClickListener(view -> dialog.dismiss());

        List<View> listBase = CMUtil.getAllChildren(dialog.getWindow().getDecorView());
        for (View view : listBase) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    private void showScrennshotErrorDialog() {
        mainActivity.runOnUiThread(() -> {
            DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
            dialog.setMessage(R.string.string_error_unsupported_screenshot);
            // A null listener is passed for the only button.
            dialog.setPositiveButton(null);
            dialog.show();
        });
    }

    //region Handler

    private Handler seekHandler;
    private Runnable updateTimeTask;
    private boolean finishByUser;
    private boolean isUpdatingBarLayout;

    //endregion

    private void startTimer() {
        // Clearing any pending task first keeps at most one updateTimeTask queued, so repeated
        // starts do not multiply the update rate.
        stopTimer();
        seekHandler.post(updateTimeTask);
    }

    /**
     * Does nothing when no player exists; otherwise the icon switches back to play and progress
     * updates stop before the player pauses.
     */
    private void stopMovie() {
        if (mPlayer != null) {
            playButton.setImageResource(R.drawable.btn_bottom_play);
            stopTimer();
            mPlayer.pause();
        }
    }

    private void stopTimer() {
        seekHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * isUpdatingBarLayout is raised before the activity check and cleared only by the animator's
     * end or cancel callbacks, so a toggle requested while one is still running is dropped rather
     * than queued.
     */
    private void updateBarLayout() {
        if (isUpdatingBarLayout) return;
        isUpdatingBarLayout = true;

        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet;
                // Alpha is the hidden/shown marker: bars with alpha above zero are treated as
                // visible and slid off, anything else is slid back to translation 0.
                if (topBar.getAlpha() > 0 && bottomBar.getAlpha() > 0) {
                    ObjectAnimator obj1 = ObjectAnimator.ofPropertyValuesHolder(topBar,
                            PropertyValuesHolder.ofFloat("translationY", -topBar.getHeight()));
                    ObjectAnimator obj2 = ObjectAnimator.ofPropertyValuesHolder(bottomBar,
                            PropertyValuesHolder.ofFloat("translationY", bottomBar.getHeight()));

                    List<Animator> list = new ArrayList<>();
                    list.add(obj1);
                    list.add(obj2);

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(list);
                    animatorSet.setDuration(200);

                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isUpdatingBarLayout = false;
                            // Alpha is set to zero only after the slide finishes, so a toggle
                            // arriving mid-slide still reads the bars as shown.
                            topBar.setAlpha(0);
                            bottomBar.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            isUpdatingBarLayout = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                } else {
                    ObjectAnimator obj1 = ObjectAnimator.ofPropertyValuesHolder(topBar,
                            PropertyValuesHolder.ofFloat("translationY", 0));
                    ObjectAnimator obj2 = ObjectAnimator.ofPropertyValuesHolder(bottomBar,
                            PropertyValuesHolder.ofFloat("translationY", 0));

                    List<Animator> list = new ArrayList<>();
                    list.add(obj1);
                    list.add(obj2);

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(list);
                    animatorSet.setDuration(200);

                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Alpha returns to 1 at the start of the slide-in so the bars are
                            // visible while they move into place.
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
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                animatorSet.start();

                // The side controls follow the bars; the speed layout only comes back when
                // isShowSpeedLayout allows it.
                if (speedLayout.getVisibility() == View.VISIBLE) {
                    speedLayout.setVisibility(View.INVISIBLE);
                } else if (isShowSpeedLayout && speedLayout.getVisibility() == View.INVISIBLE) {
                    speedLayout.setVisibility(View.VISIBLE);
                }

                // Prev and next buttons reappear only if there is an item in that direction.
                if (prevButtonLayout.getVisibility() == View.VISIBLE) {
                    prevButtonLayout.setVisibility(View.INVISIBLE);
                } else if (hasPrevData) {
                    prevButtonLayout.setVisibility(View.VISIBLE);
                }

                if (nextButtonLayout.getVisibility() == View.VISIBLE) {
                    nextButtonLayout.setVisibility(View.INVISIBLE);
                } else if (hasNextData) {
                    nextButtonLayout.setVisibility(View.VISIBLE);
                }

                // The time base layout is only ever hidden here, never shown again.
                if(timeBaseLayout.getVisibility() == View.VISIBLE) {
                    timeBaseLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    private void updateOrientation() {
        DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
        // Little planet and rabbit hole always use the first orientation and ignore rotationCount,
        // so the list needs at least one entry in those modes.
        if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
            orientation = dc5000Orientations.get(0);
        } else if (dc5000Orientations.size() > rotationCount) {
            orientation = dc5000Orientations.get(rotationCount);
        }

        glSurfaceView.setOrientation(orientation);
    }

    private boolean vrAppInstalled() {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mainActivity.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Matches on processName, which is the package name unless the app declares its own
            // process.
            if (packageInfo.processName.equals("jp.co.galrotra.dactionvr")) return true;
        }
        return false;
    }

    public void changeViewerFile(DownloadItem item) {
        // Passes the new item together with the current list, gamma, view mode and center-rec
        // state under these keys; selectedViewMode must be set or getInt fails.
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putParcelableArrayList("itemList", itemList);
        bundle.putInt("gammaProgress", gammaProgress);
        bundle.putInt("viewMode", selectedViewMode.getInt());
        bundle.putBoolean("centerRecPlaying", isCenterRecPlaying);
        setUpViewerFile(bundle);
    }

    public void dismissChangingDirectoryAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checking isShowing makes repeated dismiss calls harmless.
                    if (changingDirectoryAnimation != null && changingDirectoryAnimation.isShowing()) {
                        changingDirectoryAnimation.dismiss();
                    }
                }
            });
        }
    }

    public void dismissConvertAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress returns to 0 of 100 and labels and thumbnail are cleared, so the
                    // next conversion starts from a blank state.
                    convertLayout.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    progressCurrentLabel.setText("0");
                    progressTotalLabel.setText("0");
                    fileNameLabel.setText("");
                    thumbnailImageView.setImageBitmap(null);
                }
            });
        }
    }

    public void dismissSavingAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (savingAnimation != null && savingAnimation.isShowing()) {
                        savingAnimation.dismiss();
                    }
                }
            });
        }
    }

    public void finishFragment() {
        // Guards against a second removal while one is already under way.
        if (isFinishing) return;

        // The slide exit transition is only set on API 23 and above; older devices remove the
        // fragment without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.START);
            // Exit slides toward the start edge over 300 ms.
            slide.setDuration(300L);

            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slide);
            setExitTransition(transitionSet);
        }

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        // Removing this fragment does not move the target fragment through its lifecycle, so its
        // onResume is called directly once the removal has committed.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (getTargetFragment() != null) {
                    getTargetFragment().onResume();
                }
            }

        });
        transaction.commit();
    }

    //region OnMapReadyCallback
    public void loadMap() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        // Inside the Runnable, this is the Runnable, so the fragment is captured first to serve as
        // the OnMapReadyCallback.
        ViewerFragment _this = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //地図を作成
                if (mapFragment == null) {
                    CMLog.i(TAG, "createMap");
                    // MapFragment is a platform fragment, so it is looked up through the platform
                    // fragment manager, not the support one; the lookup is cached after the first
                    // success.
                    mapFragment = (MapFragment) mainActivity.getFragmentManager().findFragmentById(R.id.map);
                }

                if (mapFragment != null) {
                    // The map is requested asynchronously; onMapReady arrives on this fragment
                    // later, not before the transaction below.
                    mapFragment.getMapAsync(_this);
                    mainActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.map, mapFragment)
                            .commit();
                }
            }
        });
    }

    //endregion
}
