/*
 * Plays back a recording stored on the connected camera as a stream drawn by a
 * DC5000GLSurfaceView. The screen has controls for play and pause, seeking, stepping to
 * neighbouring recordings, gamma, view mode, switching to the center recording, download, delete
 * and a file-details popup. onResume builds a fresh GL surface and calls setUpStreamingFile, which
 * reads the Bundle arguments, creates a StreamingPresenterImp and starts it. The presenter then
 * drives the screen through the StreamingMvpView callbacks (readyForStreaming,
 * startMovieStreaming, updateStreamingImage, and the download and delete callbacks). UDP camera
 * status moves the seek bar and marks the last frame, and connection or camera failures close the
 * fragment through finishFragment. The shared flags isVisible, finishByUser, fragmentFinished and
 * stateSaved gate most callbacks, and view updates from callbacks are posted with runOnUiThread.
 */
package jp.co.galrotra.daction360s.activity.streaimng;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants.DC5000ImageType;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants.DC5000Orientation;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants.DC5000RecType;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants.DC5000ViewType;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants.StabilizationMode;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer.DC5000GLRendererImageListener;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView.TouchGestureListener;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Acts as its own click listener for every button registered with "this" in onCreateView, as the
 * change listener of the video seek bar, and as the StreamingMvpView that StreamingPresenterImp
 * calls back into.
 */
public class StreamingFragment extends Fragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        StreamingMvpView {
    private static final String TAG = "StreamingFragment";

    // extras
    public static final String KeyItem = "item";
    /**
     * Argument keys that setUpStreamingFile reads and changeStreamingFile writes. KeyItem carries
     * the RecordItem to play, and these carry its FileInfo, its center recording's FileInfo, the
     * ordered list used for prev and next, the gamma step, the ViewMode int and whether to start
     * on the center recording.
     */
    public static final String KeyFileInfo = "fileInfo";
    public static final String KeyCenterRecFileInfo = "centerRecFileInfo";
    public static final String KeyItemList = "itemList";
    public static final String KeyGammaProgress = "gammaProgress";
    public static final String KeyViewMode = "viewMode";
    public static final String KeyCenterRecStreaming = "centerRecStreaming";
    /**
     * Extra keys put into the Intent that finishDelete and finishDownload hand to the gallery's
     * onActivityResult, each carrying the RecordItem that was just deleted or downloaded.
     */
    public static final String RESULT_STREAMING_DATA_DELETED = "RESULT_STREAMING_DATA_DELETED";
    public static final String RESULT_STREAMING_DATA_DOWNLOADED = "RESULT_STREAMING_DATA_DOWNLOADED";

    // ui
    private ImageView titleImage;
    private TextView titleDate;
    private TextView titleTime;
    private LinearLayout layoutPlayback;
    private ImageView layoutLine;
    private SeekBar videoSeekBar;
    private LinearLayout timeBaseLayout;
    private TextView playTime;
    private TextView totalTime;
    private ImageView playButton;
    private CMFrameLayout prevButtonLayout;
    private CMFrameLayout nextButtonLayout;
    private CMLinearLayout layoutButtonPlay;
    private CMLinearLayout layoutButtonDownload;
    private CMLinearLayout layoutButtonRotation;
    private CMLinearLayout layoutButtonChangeGamma;
    private CMLinearLayout layoutButtonChangeViewMode;
    private CMFrameLayout layoutButtonChangeLiveview;
    private ImageView changeLiveviewButton;
    private RelativeLayout downloadLayout;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    private SeekBar gammaSeekBar;
    private CMFrameLayout gammaMinusButtonLayout;
    private CMFrameLayout gammaPlusButtonLayout;
    private FrameLayout layoutMenuGamma;
    private FrameLayout layoutMenuViewMode;
    private FrameLayout fileControlBackgroundLayout;
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private FrameLayout glSurfaceViewLayout;
    private DC5000GLSurfaceView glSurfaceView;
    /**
     * Indexed by ViewMode.getInt(). onCreateView adds the buttons in the order twin cut, circle
     * in, panorama, angle, little planet, rabbit hole, and every get(mode.getInt()) lookup relies
     * on that order agreeing with the getInt values.
     */
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    /**
     * Created in onCreate only when the activity has a connection presenter, and fed each status
     * from the UDP listener. Only its stopPlayMode callback acts, closing the fragment while it is
     * visible.
     */
    private DactionCameraStatus mDactionCameraStatus;

    /**
     * Shown only in ANGLE_CUT mode. Its changes set the renderer's diagonal angle, and the
     * renderer's updateAngle callback writes angle changes back onto it.
     */
    private AngleCutSeekBarLayout mAngleCutSeekBar;

    /**
     * Assigned at the end of onCreateView. Used to look up views that are not kept in fields, such
     * as the gamma plus and minus buttons, the menu and cancel buttons, and the view-mode icon.
     */
    View rootView;

    // dialog
    private ProcessingAnimationWindow settingAnimation;
    /**
     * Processing popups created lazily by the matching show methods and reused afterwards, so each
     * one is shown at most once at a time.
     */
    private ProcessingAnimationWindow downloadAbortingAnimation;
    private ProcessingAnimationWindow deletingAnimation;

    // object
    private MainActivity mainActivity;
    private GalleryFragment galleryFragment;
    /**
     * A new presenter is built for every file in setUpStreamingFile, and it is null until the
     * first setup. Most callers check it for null before use.
     */
    private StreamingPresenterImp presenter;
    /**
     * The RecordItem now playing. setUpStreamingFile replaces it, and it is the item reported back
     * to the gallery after a delete or download.
     */
    private RecordItem data;

    /**
     * Index into dc5000Orientations chosen by the rotation button. It wraps to 0 after the last
     * entry and is read for each decoded frame.
     */
    private int rotationCount = 0;
    /**
     * Ordered list of playable recordings. "Next" moves to the lower index and "prev" to the
     * higher index, so index 0 has no next and the last index has no prev.
     */
    private ArrayList<RecordItem> itemList = null;
    /**
     * True from the start of a seek-bar drag until the presenter calls finishSeekMovie. While it
     * is set, updateDisplayMovieTime leaves the seek bar and time label alone so camera status
     * does not fight the user's finger.
     */
    private boolean mIsSeekBarTouching = false;
    /**
     * Whether an older or newer recording exists in itemList. Set in setUpStreamingFile and
     * consulted when the bars are toggled and when playback reaches the last frame.
     */
    private boolean hasPrevData = false;
    private boolean hasNextData = false;
    /**
     * Gamma step shared by the seek bar and the plus and minus buttons. updateGammaButton keeps it
     * within 0..20, and the renderer receives (step + 10) / 10, so 0 gives 1.0 and 20 gives 3.0.
     */
    private int gammaProgress = 0;
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;

    /**
     * Schedules dismissTimeBaseLayout. Callers remove any pending post before adding a new one, so
     * only the latest hide is pending.
     */
    private Handler seekHandler = new Handler();

    // state
    private boolean isVisible = false;
    /**
     * Set before any intentional close. When it is true, onPause skips its own stop-streaming and
     * finishFragment branch because the close is already under way.
     */
    private boolean finishByUser = false;
    /**
     * Makes finishFragment commit the removal only once per resume. onResume resets it.
     */
    private boolean fragmentFinished = false;

    /**
     * Recomputed for every file from whether data.centerRecFileName is non-null. It decides
     * whether the live-view switch button is shown and whether the presenter is given a center
     * recording path.
     */
    private boolean hasCenterRec = false;
    /**
     * Set by readyForStreaming when the stream type contains "/S0". While it is true, the
     * view-mode button stays disabled and frames go to setCenterBitmap.
     */
    private boolean isCenterRecStreaming = false;

    /**
     * Seek position in milliseconds kept across a switch between the main and the center stream,
     * then passed to startMovieStreaming in readyForStreaming. changeStreamingFile resets it to 0
     * so a new file starts at the beginning.
     */
    int savedSeekProgress = 0;
    private FormatSpeed formatSpeed = null;
    private FormatDate formatDate = null;

    /**
     * Four orientations in rotation order, starting with the one that matches the recording's
     * mounting orientation. The rotation button steps through them, and the little planet and
     * rabbit hole modes always use entry 0.
     */
    private ArrayList<DC5000Orientation> dc5000Orientations = new ArrayList<>();

    /**
     * Registered in onCreate and removed in onDestroy. Every callback does nothing while the
     * fragment is not visible, a command error shows a notification, and a missing, incompatible
     * or disconnected camera closes the screen.
     */
    private ConnectionPresenterImp.ConnectionPresenterListener connectionPresenterListener =
            new ConnectionPresenterImp.ConnectionPresenterListener() {
                @Override
                public void onReadySession(boolean result, String macAddress, String pk) {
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
                public void onFinishOpenSession(boolean result) {
                    if (!isVisible) {
                        return;
                    }
                }

                @Override
                public void onErrorOccur(Exception ex) {
                    if (!isVisible) {
                        return;
                    }

                    new NotificationDialog(mainActivity,
                            mainActivity.getString(R.string.string_info_failed_command), 3000).show();
                }

                @Override
                public void onCameraNotFound() {
                    if (!isVisible) {
                        return;
                    }

                    // finishByUser is set before finishing so that onPause, which runs when the
                    // fragment is removed, does not try to stop and finish a second time.
                    finishByUser = true;
                    finishFragment();
                }

                @Override
                public void onCheckConnection() {
                    if (!isVisible) {
                        return;
                    }
                }

                @Override
                public void onCameraIncompatible() {
                    if (!isVisible) {
                        return;
                    }

                    finishByUser = true;
                    finishFragment();
                }

                @Override
                public void onCameraDisconnected() {
                    if (!isVisible) {
                        return;
                    }

                    finishByUser = true;
                    finishFragment();
                }
            };

    /**
     * Receives periodic camera status. It passes the camera state to mDactionCameraStatus, closes
     * the screen when the SD card is reported empty, and moves the playback position.
     */
    private ConnectionPresenterImp.UdpStatusListener udpStatusListener = new ConnectionPresenterImp.UdpStatusListener() {
        @Override
        public void onUpdateStatus(final XCCamStatusMsg status) {
            if (!isVisible) {
                return;
            }

            if (mDactionCameraStatus != null) {
                mDactionCameraStatus.checkCameraStatus(status.getCameraStatus());
            }

            if (status.isSDCardEmpty()) {
                finishByUser = true;
                finishFragment();
            }

            // The display time is in milliseconds, as the comparison below against recordTime *
            // 1000 shows.
            long currentTime = status.getDisplayMovieTime();
            CMLog.e(TAG, "displayMovieTime: " + currentTime);
            updateDisplayMovieTime(currentTime);

            // reached the end of the movie
            if (data != null) {
                // recordTime is in seconds, so a 60-second recording ends at 60000 ms. Reaching it
                // shows the play icon and sets isLastFrame, which onProgressChanged uses to
                // advance or pause.
                if (currentTime >= data.recordTime * 1000L) {
                    updateMovieState(false);
                    if (presenter != null) {
                        presenter.isLastFrame = true;
                    }
                } else {
                    if (presenter != null) {
                        presenter.isLastFrame = false;
                    }
                }
            }
        }

        @Override
        public void onErrorOccur(Exception ex) {
            if (!isVisible) {
                return;
            }

            finishByUser = true;
            finishFragment();
        }
    };

    public StreamingFragment() {
    }

    /**
     * Records the mode and shows the angle slider only for ANGLE_CUT, then on the UI thread passes
     * the matching DC5000ViewType to the surface, resets all six menu buttons and marks the chosen
     * one. It also swaps the bottom-bar icon and closes the menu. startMovieStreaming reaches this
     * method through performClick, which reapplies the mode to every new stream.
     */
    private void changeViewMode(View view, final ViewMode mode) {

        selectedViewMode = mode;
        if (mode == ViewMode.ANGLE_CUT) {
            mAngleCutSeekBar.setVisibility(View.VISIBLE);
        } else {
            mAngleCutSeekBar.setVisibility(View.GONE);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (glSurfaceView != null) {
                        switch (mode) {
                            case TWIN_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.TWIN_CUT);
                                break;
                            case CIRCLE_IN:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.CIRCLE_IN);
                                break;
                            case PANORAMA_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.PANORAMA_CUT);
                                break;
                            case ANGLE_CUT:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.ANGLE_CUT);
                                break;
                            case LITTLE_PLANET:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.LITTLE_PLANET);
                                break;
                            case RABBIT_HOLE:
                                glSurfaceView.setVisibility(View.VISIBLE);
                                glSurfaceView.setViewType(DC5000ViewType.RABBIT_HOLE);
                                break;
                            default:
                                break;
                        }
                    }
                    viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
                    viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
                    viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
                    viewModeButtons.get(mode.getInt()).selected();

                    if (rootView != null) {
                        switch (mode) {
                            case TWIN_CUT:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_original);
                                break;
                            case CIRCLE_IN:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_circle_in);
                                break;
                            case PANORAMA_CUT:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_panorama_cut);
                                break;
                            case ANGLE_CUT:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_angle_cut);
                                break;
                            case LITTLE_PLANET:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_little_planet);
                                break;
                            case RABBIT_HOLE:
                                ((ImageView) rootView.findViewById(R.id.button_change_view_mode)).setImageResource(R.drawable.btn_bottom_rabbit_hole);
                                break;
                            default:
                                break;
                        }
                    }

                    // While the center recording plays, the view-mode menu is left as it is,
                    // because readyForStreaming has disabled its button.
                    if (!isCenterRecStreaming) {
                        closeMenuViewMode();
                    }
                }
            });
        }
    }

    /**
     * The view-mode button is re-enabled only for the main stream, keeping it disabled while the
     * center recording plays. The live-view switch, hidden while a menu is open, comes back only
     * when the file has a center recording.
     */
    private void closeMenuGamma() {
        layoutMenuGamma.setVisibility(View.GONE);
        layoutButtonChangeGamma.enabled();
        if (!isCenterRecStreaming) {
            layoutButtonChangeViewMode.enabled();
        }
        if (hasCenterRec) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
    }

    private void closeMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeViewMode.enabled();
        if (hasCenterRec) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The slider progress is passed unchanged as the renderer's diagonal angle. setUpStreamingFile
     * starts it at 140.
     */
    private SeekBar.OnSeekBarChangeListener getAngleCutSeekBarListner() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // update value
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
     * Reads the saved "AppDataDirectory" setting, falling back to internal storage, and requires
     * free space of at least twice the file size. A 500 MB file needs 1000 MB free. With no
     * directory the free space counts as 0, so only a zero-size file passes.
     */
    private boolean isAvailableDownload(long filesize) {
        String defaultDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
        String dir = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", defaultDirectory);

        long freeByteSize = 0;
        if (dir != null) {
            File dataDirectory = new File(dir);
            freeByteSize = dataDirectory.getFreeSpace();
        }

        CMLog.e(TAG, "fileSize: " + String.valueOf(filesize) + ", freeByteSize: " + String.valueOf(freeByteSize));

        if (freeByteSize >= filesize * 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Centres the time bubble over the seek-bar thumb and clamps it to the track. Example: a 1000
     * px track, a 200 px bubble and progress 30000 of a 60 s recording give a centre of 500, so x
     * = 400. A centre of 950 (above 900) pins x to 800, and a centre of 50 (not above 100) pins x
     * to 0.
     */
    private void moveTimeBaseLayout() {
        if (videoSeekBar == null || timeBaseLayout== null) {
            return;
        }

        // The same 30 dp that onCreateView adds to the seek bar's width is removed here, so the
        // ratio is taken over the track the thumb actually travels.
        int dpPadding = 30;
        int totalSeekBarWidth = videoSeekBar.getWidth() - (int) CMUtil.convertDp2Px(dpPadding, mainActivity);

        int time_base_width = timeBaseLayout.getWidth();
        double playTimeSeconds = videoSeekBar.getProgress() / 1000.0;
        double playTimeSecondsRatio = playTimeSeconds/data.recordTime;
        double pointCenterTime = totalSeekBarWidth * playTimeSecondsRatio;

        int diff = 0;
        if (pointCenterTime > totalSeekBarWidth - time_base_width / 2) {
            diff = totalSeekBarWidth - time_base_width;
        } else if (pointCenterTime > time_base_width / 2) {
            diff = (int) pointCenterTime - time_base_width / 2;
        } else {
            diff = 0;
        }

        timeBaseLayout.setX(diff);
    }

    /**
     * Set by movieControlWithAnimation and cleared by updateMovieState. A second tap on play
     * before the presenter reports the new state is ignored.
     */
    boolean movieControlBusy = false;

    /**
     * Toggles pause or resume according to presenter.isPlaying. It also shows the time bubble for
     * 2000 ms, cancelling any earlier hide so the bubble does not vanish early.
     */
    private void movieControlWithAnimation() {
        if (movieControlBusy) {
            return;
        }

        movieControlBusy = true;

        if (presenter != null) {
            if (presenter.isPlaying) {
                presenter.controlPauseMovieStreaming();
            } else {
                presenter.controlResumeMovieStreaming();
            }
        }

        moveTimeBaseLayout();
        timeBaseLayout.setVisibility(View.VISIBLE);
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        seekHandler.postDelayed(dismissTimeBaseLayout, 2000);
    }

    /**
     * Syncs the gamma slider to gammaProgress and disables minus at 0 and plus at 20, the same
     * bounds updateGammaButton enforces. It hides the live-view switch while the menu is open and
     * closes the view-mode menu, since only one menu is open at a time.
     */
    private void openMenuGamma() {
        layoutMenuGamma.setVisibility(View.VISIBLE);
        layoutButtonChangeGamma.selected();
        gammaSeekBar.setProgress(gammaProgress);
        if (gammaProgress == 0) {
            ((CMFrameLayout) rootView.findViewById(R.id.layout_button_gamma_minus)).disabled();
        } else {
            ((CMFrameLayout) rootView.findViewById(R.id.layout_button_gamma_minus)).enabled();
        }
        if (gammaProgress == 20) {
            ((CMFrameLayout) rootView.findViewById(R.id.layout_button_gamma_plus)).disabled();
        } else {
            ((CMFrameLayout) rootView.findViewById(R.id.layout_button_gamma_plus)).enabled();
        }
        if (hasCenterRec) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);
            }
        }
        layoutMenuViewMode.setVisibility(View.GONE);
        if (!isCenterRecStreaming) {
            layoutButtonChangeViewMode.enabled();
        }
    }

    /**
     * Marks the current mode among the six buttons. Rotation is disabled for little planet and
     * rabbit hole because updateStreamingImage ignores rotationCount in those modes. The gamma
     * menu is closed so only one menu is open.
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
        if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
            if (layoutButtonRotation != null) {
                layoutButtonRotation.disabled();
            }
        } else {
            if (layoutButtonRotation != null) {
                layoutButtonRotation.enabled();
            }
        }
        if (hasCenterRec) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);
            }
        }
        layoutMenuGamma.setVisibility(View.GONE);
        layoutButtonChangeGamma.enabled();
    }

    /**
     * Loads one recording into the screen and starts a presenter for it. Called from onResume with
     * the fragment arguments and from changeStreamingFile with a freshly built bundle. With null
     * args, or args without an item, data keeps its previous value and no new presenter is
     * started.
     */
    private void setUpStreamingFile(Bundle args) {

        // The setting popup stays up until a presenter callback such as startMovieStreaming,
        // failedStreaming or a pause dismisses it.
        showSettingAnimation();

        FileInfo fileInfo = null;
        FileInfo centerFileInfo = null;
        boolean centerRecStreaming = false;

        // prepare streaming
        if (args != null) {
            data = args.getParcelable(KeyItem);
            fileInfo = args.getParcelable(KeyFileInfo);
            centerFileInfo = args.getParcelable(KeyCenterRecFileInfo);
            itemList = args.getParcelableArrayList(KeyItemList);
            gammaProgress = args.getInt(KeyGammaProgress, 0);
            selectedViewMode = ViewMode.getValue(args.getInt(KeyViewMode, ViewMode.TWIN_CUT.getInt()));
            centerRecStreaming = args.getBoolean(KeyCenterRecStreaming, false);
        }

        // 再生可能動画一覧の取得
        // 前後移動ボタン制御用
        if (galleryFragment != null && itemList == null)  {
            itemList = new ArrayList<>();
            if (galleryFragment.getPresenter(null) != null && galleryFragment.getPresenter(null).recordItemAdapter != null) {
                List<Object> items = galleryFragment.getPresenter(null).recordItemAdapter.getItems();
                if (items != null) {
                    for (int i=0; i<items.size(); i++) {
                        List records = (List) items.get(i);
                        for (int j=0; j<records.size(); j++) {
                            if (records.get(j) instanceof RecordItem) {
                                itemList.add((RecordItem) records.get(j));
                            }
                        }
                    }
                }
            }
        }

        if (itemList != null) {
            for (int i=0; i<itemList.size(); i++) {
                CMLog.e(TAG, "itemList: " + itemList.get(i).fileName);
            }
        }

        // センターレコーティングファイルの有無確認
        hasCenterRec = false;
        if (data != null) {
            if (data.centerRecFileName != null) {
                hasCenterRec = true;
                // With a center recording, the presenter also receives the center file path
                // derived from the main path and its FileInfo, which allows a later switch between
                // the two streams.
                presenter = new StreamingPresenterImp(this,
                        data, data.filePath, fileInfo,
                        CMUtil.convertCenterRecFilePath(data.filePath), centerFileInfo);
            } else {
                presenter = new StreamingPresenterImp(this, data, data.filePath, fileInfo, null, null);
            }
            presenter.setParentActivity(mainActivity);
            // Chooses the title icon from the record mode. Video and event recordings use separate
            // icons for parking mode.
            switch (data.recordMode) {
                case VIDEO:
                    if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                        titleImage.setImageResource(R.drawable.btn_top_parking_1);
                    } else {
                        titleImage.setImageResource(R.drawable.btn_top_normal);
                    }
                    break;
                case EVENT:
                    if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                        titleImage.setImageResource(R.drawable.btn_top_parking_2);
                    } else {
                        titleImage.setImageResource(R.drawable.btn_top_impact);
                    }
                    break;
                case MANUAL:
                    titleImage.setImageResource(R.drawable.btn_top_manual);
                    break;
                case PHOTO:
                    titleImage.setImageResource(R.drawable.btn_top_still);
                    break;
                default:
                    break;
            }
            // Rotates the same cycle of four so that entry 0 matches how the camera was mounted. A
            // Right recording starts at ROTATE_90 and continues through 180, 270 and NORMAL.
            dc5000Orientations.clear();
            switch (data.orientation) {
                case Up:
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_NORMAL);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_90);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_180);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_270);
                    break;
                case Down:
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_180);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_270);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_NORMAL);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_90);
                    break;
                case Right:
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_90);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_180);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_270);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_NORMAL);
                    break;
                case Left:
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_270);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_NORMAL);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_90);
                    dc5000Orientations.add(DC5000Orientation.ORIENTATION_ROTATE_180);
                    break;
                default:
                    break;
            }

            titleDate.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), "MM/dd"));
            titleTime.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), "HH:mm"));

            // Files without a center recording hide the live-view switch, reset its icon to the
            // front image and re-enable view modes, which a previous center-rec file may have
            // disabled.
            if (!hasCenterRec) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);
                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_front);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.enabled();
                }
            } else {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }

            // Finds the current file by path. Index 0 has no next and the last index has no prev.
            // In a list of 5, index 2 shows both arrows and index 4 hides prev. If the path is not
            // found, the arrows keep their earlier state.
            if (itemList != null && itemList.size() > 0) {
                for (int i=0; i<itemList.size(); i++) {
                    RecordItem item = itemList.get(i);
                    CMLog.e(TAG, "itemList: " + item.filePath);
                    if (item.filePath.equals(data.filePath)) {
                        if (i == 0) {
                            hasNextData = false;
                            nextButtonLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hasNextData = true;
                            nextButtonLayout.setVisibility(View.VISIBLE);
                        }
                        if (i == itemList.size()-1) {
                            hasPrevData = false;
                            prevButtonLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hasPrevData = true;
                            prevButtonLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            } else {
                hasNextData = false;
                hasPrevData = false;
                nextButtonLayout.setVisibility(View.INVISIBLE);
                prevButtonLayout.setVisibility(View.INVISIBLE);
            }

            // Formats total length as mm:ss, with hours dropped by the % 60. 125 s shows 02:05,
            // and 3725 s also shows 02:05.
            long seconds = data.recordTime % 60;
            long minutes = (data.recordTime / 60) % 60;
            totalTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));

            // Hides the time bubble one second after loading.
            seekHandler.postDelayed(dismissTimeBaseLayout, 1000);

            // The bar works in milliseconds. Setting progress to max and then to 0 makes sure
            // onProgressChanged fires with 0 even when the progress was already 0, so the bubble
            // and the play-time label reset.
            videoSeekBar.setMax((int)data.recordTime * 1000);
            videoSeekBar.setProgress(videoSeekBar.getMax());
            videoSeekBar.setProgress(0);

            mAngleCutSeekBar.setValue(140);

            // start presenter
            if (centerRecStreaming && hasCenterRec) {
                presenter.startPresenterFromCenterRec();
            } else {
                presenter.startPresenter();
            }
        }
    }

    /**
     * Hides the time bubble on the UI thread. It is skipped once the activity is destroyed.
     */
    private Runnable dismissTimeBaseLayout = new Runnable() {
        @Override
        public void run() {
            if (mainActivity == null || mainActivity.isDestroyed()) {
                return;
            }
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timeBaseLayout != null) {
                        timeBaseLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Offers to download again after the user cancelled a download. Confirming repeats the
     * download button's steps (keep the screen on, close menus, stop the stream, start the
     * download) without its free-space check. Declining leaves streaming as abortDownload
     * restarted it.
     */
    private void showAbortedDownloadAnimation() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                dialog.setMessage(R.string.string_message_cancel_download_streaming);
                dialog.setPositiveButtonWithBtnTitle(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // download a file
                        mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                            closeMenuGamma();
                        }
                        if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                            closeMenuViewMode();
                        }

                        if (mainActivity.tcpStreamPresenter != null) {
                            mainActivity.tcpStreamPresenter.stopMovieStreaming();
                        }

                        if (presenter != null) {
                            presenter.downloadStorageData();
                        }
                    }
                }, getResources().getString(R.string.string_ok_btn_failed_download));
                dialog.setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds a full-screen, dimmed file-details popup for the item, 40 px narrower than the
     * screen. Each row is filled from the item's fields, and rows that do not apply are hidden.
     */
    private void showRecordFileInfo(RecordItem item) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        dialog.setContentView(R.layout.popup_file_information_camera);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels - 40; // margin both sides
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);

        // set title
        String fileName = item.fileName;
        if (item.centerRecFileName != null) {
            fileName = item.fileName + " / " + item.centerRecFileName;
        }
        ((TextView) dialog.findViewById(R.id.info_file_name)).setText(fileName);

        // set capture date-time
        int formatDateId = R.string.string_app_display_format_date_year_month_day;
        // Falls back to year-month-day when no date format preference was loaded, and appends "
        // HH:mm" in every case.
        String formatString = getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
        if (formatDate != null) {
            switch (formatDate) {
                case YYYYMMDD:
                    formatDateId = R.string.string_app_display_format_date_year_month_day;
                    formatString = getString(formatDateId) + " HH:mm";
                    break;
                case MMDDYYYY:
                    formatDateId = R.string.string_app_display_format_date_month_day_year;
                    formatString = getString(formatDateId) + " HH:mm";
                    break;
                case DDMMYYYY:
                    formatDateId = R.string.string_app_display_format_date_day_month_year;
                    formatString = getString(formatDateId) + " HH:mm";
                    break;
            }
        }
        ((TextView) dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(item.captureDateTime, formatString));

        // set record mode
        switch (item.recordMode) {
            case VIDEO:
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_parking_video));
                } else {
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_video));
                }
                break;
            case EVENT:
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_parking_event));
                } else {
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_event));
                }
                break;
            case MANUAL:
                ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_photo));
                break;
        }

        // set operation mode
        switch (item.operationMode) {
            case DriveRecMode:
                ((TextView)dialog.findViewById(R.id.info_operation_mode)).setText(getString(R.string.string_drive_mode));
                break;
            case ActionRecMode:
                ((TextView)dialog.findViewById(R.id.info_operation_mode)).setText(getString(R.string.string_action_mode));
                break;
            case ParkingRecMode:
                ((TextView)dialog.findViewById(R.id.info_operation_mode)).setText(getString(R.string.string_parking_mode));
                break;
            case CircuitRecMode:
                ((TextView)dialog.findViewById(R.id.info_operation_mode)).setText(getString(R.string.string_circuit_mode));
                break;
        }

        // set resolution
        String resolution = String.format(Locale.getDefault(), "%d × %d", item.width, item.height);
        ((TextView)dialog.findViewById(R.id.info_resolution)).setText(resolution);

        // set shooting scene
        if (item.operationMode == CameraOperationMode.CircuitRecMode ||
                item.operationMode == CameraOperationMode.ActionRecMode) {
            switch (item.scene) {
                case Normal:
                    ((TextView)dialog.findViewById(R.id.info_shooting_scene)).setText(getString(R.string.string_scene_normal));
                    break;
                case Landscape:
                    ((TextView)dialog.findViewById(R.id.info_shooting_scene)).setText(getString(R.string.string_scene_landscape));
                    break;
                case Snow:
                    ((TextView)dialog.findViewById(R.id.info_shooting_scene)).setText(getString(R.string.string_scene_snow));
                    break;
                case Monochrome:
                    ((TextView)dialog.findViewById(R.id.info_shooting_scene)).setText(getString(R.string.string_scene_monochrome));
                    break;
            }
        } else {
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        }

        // set wide dynamic range
        if (item.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView)dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_off));
        } else if (item.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView)dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_low));
        } else if (item.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView)dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_high));
        }

        // set iso sensitivity
        ((TextView)dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(item.iso));

        // set frame rate
        dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
        // set shutter speed
        ((TextView)dialog.findViewById(R.id.info_shutter_speed)).setText(item.shutter);

        // set exposure
        dialog.findViewById(R.id.layout_exposure).setVisibility(View.GONE);
        // set location
        if (CMUtil.isEnabledLocation(item.latitude, item.longitude)) {
            ((TextView)dialog.findViewById(R.id.info_location)).setText(getString(R.string.info_location_enabled));
        } else {
            ((TextView)dialog.findViewById(R.id.info_location)).setText(getString(R.string.info_location_disabled));
        }

        // set trigger sensitivity
        if (CMUtil.isMovieFile(item.filePath)) {
            if (item.recordMode == RecordMode.EVENT) {
                switch (item.operationMode) {
                    case DriveRecMode: {
                        DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.US, "%.1f", item.triggerAcceleration));
                        if (sensitivity == null) {
                            ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_error_data_not_found));
                        } else {
                            switch (sensitivity) {
                                case S_0_2:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_max));
                                    break;
                                case S_0_3:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_high));
                                    break;
                                case S_0_4:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_middle));
                                    break;
                                case S_0_5:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_low));
                                    break;
                                case S_0_7:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_lower));
                                    break;
                                case S_1_5:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_lowest));
                                    break;
                                default:
                                    ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                    break;
                            }

                        }
                        break;
                    }
                    case ParkingRecMode: {
                        ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.US, "%.2f", item.triggerAcceleration));
                        if (sensitivity == null) {
                            ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_error_data_not_found));
                        } else {
                            switch (sensitivity) {
                                case S_0_05:
                                    ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_high));
                                    break;
                                case S_0_1:
                                    ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_middle));
                                    break;
                                case S_0_15:
                                    ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_low));
                                    break;
                                default:
                                    ((TextView)dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                    break;
                            }
                        }
                        break;
                    }
                    default:
                        dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                        break;
                }
            } else {
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            // Center-rec resolution visibility follows hasCenterRec of the file now loaded.
            if (hasCenterRec) {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }
        } else if (CMUtil.isImageFile(item.filePath)) {
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Applies the app's font scaling to every view in the popup before it is shown.
        List<View> views = CMUtil.getAllChildren(dialog.getWindow().getDecorView());
        for (View v : views) {
            CMUtil.resizeFont(App.getContext(), v);
        }

        dialog.show();
    }

    /**
     * Handles every button registered with "this". isActionProcessing drops taps for 200 ms after
     * each one, including the performClick calls made by onProgressChanged and
     * startMovieStreaming.
     */
    @Override
    public void onClick(View v) {
        if (isActionProcessing) {
            return;
        }
        isActionProcessing = true;
        switch (v.getId()) {
            // "Next" plays the item at curpos - 1. With curpos 3, item 2 plays. Both arrows are
            // disabled until startMovieStreaming or failedStreaming re-enables them. If there is
            // no lower index, or the file is missing from the list and curpos stays 0, they are
            // re-enabled at once.
            case R.id.next_button: {
                if (itemList != null) {
                    prevButtonLayout.disabled();
                    nextButtonLayout.disabled();

                    int curpos = 0;
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i).filePath.equals(data.filePath)) {
                            curpos = i;
                            break;
                        }
                    }
                    if (itemList.size() > curpos-1 && curpos > 0) {
                        if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                            closeMenuGamma();
                        }
                        if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                            closeMenuViewMode();
                            changeStreamingFile(itemList.get(curpos - 1));
                        } else {
                            changeStreamingFile(itemList.get(curpos - 1));
                        }
                    } else {
                        prevButtonLayout.enabled();
                        nextButtonLayout.enabled();
                    }
                }
                break;
            }

            // "Prev" plays the item at curpos + 1. In a list of 5 at curpos 4 there is nothing
            // older, so the arrows are simply re-enabled.
            case R.id.prev_button: {
                if (itemList != null) {
                    prevButtonLayout.disabled();
                    nextButtonLayout.disabled();

                    int curpos = 0;
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i).filePath.equals(data.filePath)) {
                            curpos = i;
                            break;
                        }
                    }

                    if (itemList.size() > curpos+1 && curpos >= 0) {
                        if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                            closeMenuGamma();
                        }
                        if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                            closeMenuViewMode();
                            changeStreamingFile(itemList.get(curpos + 1));
                        } else {
                            changeStreamingFile(itemList.get(curpos + 1));
                        }
                    } else {
                        prevButtonLayout.enabled();
                        nextButtonLayout.enabled();
                    }
                }
                break;
            }

            // Switches between the main and the center stream of the same recording. The current
            // position is saved so readyForStreaming can resume there. The button stays disabled
            // until the new stream starts or fails.
            case R.id.layout_button_change_liveview: { // start fetching streaming for center video
                layoutButtonChangeLiveview.disabled();
                showSettingAnimation();

                savedSeekProgress = videoSeekBar.getProgress();

                if (isCenterRecStreaming) {
                    if (presenter != null) {
                        presenter.setStreamingPath();
                    } else {
                        layoutButtonChangeLiveview.enabled();
                    }
                } else {
                    if (presenter != null) {
                        presenter.setCenterRecStreamingPath();
                    } else {
                        layoutButtonChangeLiveview.enabled();
                    }
                }
                break;
            }

            // Opens the file-control overlay with a 200 ms fade-in, made visible as the fade
            // starts. The cancel and menu buttons stay disabled while it is open. Its close,
            // detail and delete listeners are installed again on every open.
            case R.id.menu_button: {
                ((CMFrameLayout) rootView.findViewById(R.id.cancel_button)).disabled();
                ((CMFrameLayout) rootView.findViewById(R.id.menu_button)).disabled();

                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                fileControlBackgroundLayout.findViewById(R.id.file_control_close_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CMFrameLayout) rootView.findViewById(R.id.cancel_button)).enabled();
                        ((CMFrameLayout) rootView.findViewById(R.id.menu_button)).enabled();

                        // The fade-out ends by setting the overlay INVISIBLE so it stops covering
                        // the player.
                        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f);
                        ObjectAnimator objectAnimator0 = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, scaleHolderX);
                        objectAnimator0.setDuration(200);
                        objectAnimator0.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fileControlBackgroundLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        objectAnimator0.start();
                    }
                });

                fileControlBackgroundLayout.findViewById(R.id.file_control_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRecordFileInfo(data);
                    }
                });

                fileControlBackgroundLayout.findViewById(R.id.file_control_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show alert
                        final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                        dialog.setTitle(R.string.string_title_delete);
                        dialog.setMessage(R.string.string_message_delete);
                        dialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // deleteFile runs in the presenter, which reports back through
                                // showDeleteAnimation and finishDelete.
                                presenter.deleteFile();
                            }
                        });

                        dialog.setNegativeButton(null);
                        dialog.show();
                    }
                });

                PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
                ObjectAnimator objectAnimator0 = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, scaleHolderX);
                objectAnimator0.setDuration(200);
                objectAnimator0.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fileControlBackgroundLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator0.start();

                break;
            }

            case R.id.layout_button_play: {
                movieControlWithAnimation();
                break;
            }

            // Closes menus and stops the stream before checking free space. If space is short, the
            // dialog's button restarts streaming from the current seek position. If there is room,
            // the screen is kept on for the length of the download.
            case R.id.layout_button_download: {

                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                if (mainActivity.tcpStreamPresenter != null) {
                    mainActivity.tcpStreamPresenter.stopMovieStreaming();
                }

                if (isAvailableDownload(presenter.mItem.fileSize)) {
                    // download a file
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (presenter != null) {
                        presenter.downloadStorageData();
                    }
                } else {
                    final DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                    dialog.setMessage(R.string.string_error_file_download_free_space);
                    dialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mainActivity.tcpStreamPresenter != null) {
                                mainActivity.tcpStreamPresenter.startMovieStreaming(videoSeekBar.getProgress(), false);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            }

            case R.id.layout_button_change_gamma: {
                if (layoutMenuGamma != null) {
                    if (layoutMenuGamma.getVisibility() != View.VISIBLE) {
                        openMenuGamma();
                    } else {
                        closeMenuGamma();
                    }
                }
                break;
            }

            case R.id.layout_button_change_view_mode: {
                if (layoutMenuViewMode != null) {
                    if (layoutMenuViewMode.getVisibility() != View.VISIBLE) {
                        openMenuViewMode();
                    } else {
                        closeMenuViewMode();
                    }
                }
                break;
            }

            case R.id.layout_button_view_mode_twin_cut:
                changeViewMode(v, ViewMode.TWIN_CUT);
                break;
            case R.id.layout_button_view_mode_circle_in:
                changeViewMode(v, ViewMode.CIRCLE_IN);
                break;
            case R.id.layout_button_view_mode_panorama_cut:
                changeViewMode(v, ViewMode.PANORAMA_CUT);
                break;
            case R.id.layout_button_view_mode_angle_cut:
                changeViewMode(v, ViewMode.ANGLE_CUT);
                break;
            case R.id.layout_button_view_mode_little_planet:
                changeViewMode(v, ViewMode.LITTLE_PLANET);
                break;
            case R.id.layout_button_view_mode_rabbit_hole:
                changeViewMode(v, ViewMode.RABBIT_HOLE);
                break;

            // Cycles 0..size-1, so with four orientations 3 wraps to 0. The new index takes effect
            // on the next frame drawn by updateStreamingImage.
            case R.id.layout_button_rotation: {
                rotationCount++;
                if (rotationCount > dc5000Orientations.size()-1) {
                    rotationCount = 0;
                }
                break;
            }

            // setProgress fires the gamma listener, which applies the new gamma and updates and
            // clamps the plus and minus buttons.
            case R.id.layout_button_gamma_minus: {
                gammaProgress--;
                gammaSeekBar.setProgress(gammaProgress);
                break;
            }

            case R.id.layout_button_gamma_plus: {
                gammaProgress++;
                gammaSeekBar.setProgress(gammaProgress);
                break;
            }

            default:
                break;
        }

        // Releases the tap guard 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes the gallery from the target fragment, loads the saved speed and date formats, and
     * registers the connection and UDP listeners that onDestroy removes. Of the camera-status
     * callbacks, only stopPlayMode acts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "onCreate");

        setHasOptionsMenu(true);

        finishByUser = false;

        mainActivity = (MainActivity) getActivity();
        galleryFragment = (GalleryFragment) getTargetFragment();

        formatSpeed = FormatSpeed.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatSpeed"));
        formatDate = FormatDate.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate"));

        if (mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                connectionPresenter.addConnectionListener(connectionPresenterListener);
                connectionPresenter.addUdpStatusListener(udpStatusListener);
                mDactionCameraStatus = new DactionCameraStatus();
                mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {
                    @Override
                    public void startRec() {

                    }

                    @Override
                    public void startPlayMode() {

                    }

                    @Override
                    public void stopSettingMode() {

                    }

                    @Override
                    public void stopRec() {

                    }

                    @Override
                    public void startSettingMode() {

                    }

                    @Override
                    public void stopPlayMode() {
                        if (isVisible) {
                            finishByUser = true;
                            finishFragment();
                        }
                    }
                });
            }
        }
    }

    /**
     * Inflates the player and wires each control. The GL surface itself is created in onResume, so
     * glSurfaceView is still null while this method runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);

        // handle the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    finishByUser = true;
                    presenter.finishPlayer();
                    return true;
                }
                return false;
            }
        });


        ((CMFrameLayout) view.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                presenter.finishPlayer();
            }
        });
        view.findViewById(R.id.menu_button).setOnClickListener(this);

        topBar = (FrameLayout) view.findViewById(R.id.top_bar);
        bottomBar = (FrameLayout) view.findViewById(R.id.bottom_bar);

        titleImage = (ImageView) view.findViewById(R.id.title_image);
        titleDate = (TextView) view.findViewById(R.id.title_date);
        titleTime = (TextView) view.findViewById(R.id.title_time);

        // Blinks the title by fading it from 1.0 to 0.2 over one second and back, forever.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.findViewById(R.id.streaming_title_layout).startAnimation(alphaAnimation);

        layoutPlayback = (LinearLayout) view.findViewById(R.id.layout_playback);

        layoutLine = (ImageView) view.findViewById(R.id.layout_line);
        layoutLine.setVisibility(View.INVISIBLE);

        videoSeekBar = (SeekBar) view.findViewById(R.id.seekbar_video);
        videoSeekBar.setOnSeekBarChangeListener(this);

        // Widens the seek bar to the display width plus 30 dp. moveTimeBaseLayout subtracts the
        // same padding.
        int dpPadding = 30;
        int px = (int) CMUtil.convertDp2Px(dpPadding, mainActivity);
        int width = CMUtil.getDisplaySize(mainActivity).x;
        videoSeekBar.getLayoutParams().width = width + px;

        timeBaseLayout = (LinearLayout) view.findViewById(R.id.time_base_layout);

        playTime = (TextView) view.findViewById(R.id.play_time);
        playTime.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));
        totalTime = (TextView) view.findViewById(R.id.total_time);
        totalTime.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));

        layoutButtonPlay = (CMLinearLayout) view.findViewById(R.id.layout_button_play);
        layoutButtonPlay.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.button_play);

        prevButtonLayout = (CMFrameLayout) view.findViewById(R.id.prev_button);
        prevButtonLayout.setOnClickListener(this);

        nextButtonLayout = (CMFrameLayout) view.findViewById(R.id.next_button);
        nextButtonLayout.setOnClickListener(this);

        layoutButtonDownload = (CMLinearLayout) view.findViewById(R.id.layout_button_download);
        layoutButtonDownload.setOnClickListener(this);

        layoutButtonChangeGamma = (CMLinearLayout) view.findViewById(R.id.layout_button_change_gamma);
        layoutButtonChangeGamma.setOnClickListener(this);

        layoutButtonChangeViewMode = (CMLinearLayout) view.findViewById(R.id.layout_button_change_view_mode);
        layoutButtonChangeViewMode.setOnClickListener(this);

        // The add order must match ViewMode.getInt(), because buttons are later found by index.
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_twin_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_circle_in));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_panorama_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_angle_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_little_planet));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_rabbit_hole));
        for (CMLinearLayout button : viewModeButtons) {
            button.setOnClickListener(this);
        }

        layoutButtonRotation = (CMLinearLayout) view.findViewById(R.id.layout_button_rotation);
        layoutButtonRotation.setOnClickListener(this);

        layoutMenuGamma = (FrameLayout) view.findViewById(R.id.layout_change_gamma);
        layoutMenuViewMode = (FrameLayout) view.findViewById(R.id.layout_change_view_mode);

        layoutButtonChangeLiveview = (CMFrameLayout) view.findViewById(R.id.layout_button_change_liveview);
        layoutButtonChangeLiveview.setOnClickListener(this);
        changeLiveviewButton = (ImageView) view.findViewById(R.id.button_change_liveview);

        gammaSeekBar = (SeekBar) view.findViewById(R.id.gamma_seekbar);
        // Maps step to gamma as (step + 10) / 10, so 10 gives 2.0. It stores the step and
        // refreshes the plus and minus buttons, which also clamps the step to 0..20.
        SeekBar.OnSeekBarChangeListener gammaOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (glSurfaceView != null) {
                    glSurfaceView.setGamma((progress+10)/10.0f);
                }
                gammaProgress = progress;
                updateGammaButton();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        gammaSeekBar.setOnSeekBarChangeListener(gammaOnSeekBarChangeListener);
        // The target is copied first because setProgress(max) runs the listener, which overwrites
        // gammaProgress. Setting max and then the target forces a change event even when the
        // target equals the bar's current value.
        int setGammaProgress = gammaProgress;
        gammaSeekBar.setProgress(gammaSeekBar.getMax());
        gammaSeekBar.setProgress(setGammaProgress);

        gammaMinusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_minus);
        gammaMinusButtonLayout.setOnClickListener(this);
        gammaPlusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_plus);
        gammaPlusButtonLayout.setOnClickListener(this);

        downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        fileNameLabel = (TextView) view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView) view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView) view.findViewById(R.id.label_progress_total);

        // The overlay gets this fragment as its click listener, which falls to the default branch,
        // so taps on its background are absorbed instead of reaching the player below.
        fileControlBackgroundLayout = (FrameLayout) view.findViewById(R.id.file_control_background_layout);
        fileControlBackgroundLayout.setOnClickListener(this);

        glSurfaceViewLayout = (FrameLayout) view.findViewById(R.id.glSurfaceViewLayout);

        mAngleCutSeekBar = (AngleCutSeekBarLayout) view.findViewById(R.id.anglecut_seekbar);
        mAngleCutSeekBar.setOnSeekBarChangeListener(getAngleCutSeekBarListner());

        // Applies the app's font scaling to every child of the inflated layout.
        List<View> views = CMUtil.getAllChildren(view);
        for (View v : views) {
            CMUtil.resizeFont(App.getContext(), v);
        }

        view.requestFocus();
        rootView = view;
        return view;
    }

    /**
     * Stops the player and the presenter, clears both seek bars and unregisters the listeners
     * added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "onDestroy");

        if(presenter != null) {
            presenter.finishPlayer();
            presenter.finishPresenter();
        }

        CMUtil.cleanupView(videoSeekBar);
        CMUtil.cleanupView(gammaSeekBar);

        if (mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                connectionPresenter.removeConnectionListener(connectionPresenterListener);
                connectionPresenter.removeUdpStatusListener(udpStatusListener);
            }
        }
    }

    /**
     * Clears isVisible first so callbacks arriving during teardown do nothing. Unless a deliberate
     * close already set finishByUser, it stops the TCP stream and removes the fragment itself. It
     * then closes popups, detaches from the stream presenter and drops the GL view, which onResume
     * builds anew.
     */
    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "onPause");
        isVisible = false;
        if (presenter != null) {
            if (!finishByUser) {
                if (mainActivity != null && mainActivity.tcpStreamPresenter != null) {
                    mainActivity.tcpStreamPresenter.stopMovieStreaming();
                }
                finishFragment();
            }
            presenter.finishPresenter();
        }

        dismissSettingAnimation();
        dismissDownloadAnimation();
        dismissDownloadAbortingAnimation();
        dismissDeleteAnimation();

        if (mainActivity != null && mainActivity.tcpStreamPresenter != null) {
            mainActivity.tcpStreamPresenter.setStreamingFragment(null);
        }

        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        if (mainActivity != null) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Removes this fragment at most once per resume, using a start-edge slide exit on API 23 and
     * above. It returns without committing after onSaveInstanceState, because a plain commit at
     * that point throws. Once the removal commits, the target fragment's onResume is called
     * directly so the gallery refreshes.
     */
    public void finishFragment() {
        if (stateSaved) {
            return;
        }

        if (fragmentFinished) {
            return;
        }
        fragmentFinished = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(Gravity.START);
            slideTransition.setDuration(300);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slideTransition);
            setExitTransition(transitionSet);
        }

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);

        fragmentTransaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (getTargetFragment() != null) {
                    getTargetFragment().onResume();
                }
            }
        });

        fragmentTransaction.commit();
    }

    /**
     * Fires for user drags and for every animation step from updateDisplayMovieTime. Progress is
     * in milliseconds, so 83500 shows 01:23. When the presenter flags the last frame during
     * playback, the next recording starts through a simulated click if one exists; otherwise
     * playback pauses.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        moveTimeBaseLayout();

        long seconds = (progress/1000) % 60;
        long minutes = ((progress/1000) / 60)  % 60;
        playTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));

        // played to last frame
        if (presenter != null && presenter.isLastFrame && presenter.isPlaying) {
            if (hasNextData) {
                nextButtonLayout.performClick();
            } else {
                presenter.controlPauseMovieStreaming();
            }
        }
    }

    /**
     * Shows the bubble and cancels its pending hide for the whole drag. The touching flag stays
     * set until finishSeekMovie, not just until release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CMLog.e(TAG, "onStartTrackingTouch: " + String.valueOf(seekBar.getProgress()));
        timeBaseLayout.setVisibility(View.VISIBLE);
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        mIsSeekBarTouching = true;
    }

    /**
     * Seeks the stream to the released position and keeps the current play or pause state.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        CMLog.e(TAG, "onStopTrackingTouch: " + String.valueOf(progress));
        if (presenter != null) {
            presenter.seekMovieStreaming(progress, presenter.isPlaying);
        }
    }

    /**
     * Registers with the stream presenter and resets the per-visit flags. The screen is locked to
     * portrait. A new GL surface is built in place of any old one, and the file from the fragment
     * arguments is loaded again.
     */
    @Override
    public void onResume() {
        super.onResume();
        CMLog.d(TAG, "onResume");
        if (mainActivity != null && mainActivity.tcpStreamPresenter != null) {
            mainActivity.tcpStreamPresenter.setStreamingFragment(this);
        }

        stateSaved = false;
        finishByUser = false;
        isVisible = true;
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isCenterRecStreaming = false;
        fragmentFinished = false;
        isStreamingProcessing = false;

        if (rootView != null) {
            rootView.requestFocus();
        }

        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        final TextView fpsText = new TextView(mainActivity);

        glSurfaceView = new DC5000GLSurfaceView(mainActivity);
        glSurfaceView.setOnTouchListener(new TouchGestureListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent e) {
                updateBarLayout();
            }

            @Override
            public void onDoubleTap(MotionEvent e) {

            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        glSurfaceView.setImageRenderer(new DC5000GLRendererImageListener() {

            @Override
            public void rendererSetupComplete() {
                // New renderers start in dual-fisheye mode. readyForStreaming switches to CENTER
                // for a center stream.
                glSurfaceView.setDisplayRecType(DC5000RecType.DUAL_FISHEYE);
            }

            @Override
            public void update(final float fps) {
                mainActivity.runOnUiThread(() -> {
                    if (fpsText != null) {
                        fpsText.setText(String.format("%d FPS", (int) fps));
                    }
                });
            }
        }, DC5000ImageType.STREAMING);

        glSurfaceView.setStabilizationMode(StabilizationMode.ORIENTATION);
        if (glSurfaceViewLayout != null) {
            glSurfaceViewLayout.addView(glSurfaceView);
        }
        // Angle changes reported by the renderer are mirrored onto the angle-cut slider so both
        // stay in step.
        glSurfaceView.setListener(new DC5000AngleCutCamera.OnListener() {

            @Override
            public void updateAngle(float angle) {
                mAngleCutSeekBar.setValue(angle);
            }
        });

        setUpStreamingFile(getArguments());
    }

    /**
     * Set in onSaveInstanceState and cleared in onResume. finishFragment checks it before
     * committing a transaction.
     */
    boolean stateSaved = false;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Clamps gammaProgress to 0..20 and enables or disables the minus and plus buttons at those
     * bounds.
     */
    public void updateGammaButton() {
        if (gammaMinusButtonLayout != null) {
            if (gammaProgress <= 0) {
                gammaProgress = 0;
                gammaMinusButtonLayout.disabled();
            } else {
                gammaMinusButtonLayout.enabled();
            }
        }
        if (gammaPlusButtonLayout != null) {
            if (gammaProgress >= 20) {
                gammaProgress = 20;
                gammaPlusButtonLayout.disabled();
            } else {
                gammaPlusButtonLayout.enabled();
            }
        }
    }

    /**
     * Guards the bar animation until it ends or is cancelled, so repeated taps cannot start
     * overlapping slides.
     */
    private boolean isUpdatingBarLayout = false;
    /**
     * Drops incoming frames while one is still waiting on the UI thread. onResume clears it.
     */
    private boolean isStreamingProcessing = false;
    private boolean didPlaying = false;

    /**
     * A single tap on the surface toggles the chrome. When both bars are visible, they slide out
     * by their own heights and their alpha drops to 0 at the end. Otherwise their alpha returns to
     * 1 at the start and they slide back to 0. The prev and next arrows toggle too, appearing only
     * if hasPrevData or hasNextData, and the time bubble is hidden.
     */
    private void updateBarLayout() {
        if (isUpdatingBarLayout) {
            return;
        }

        isUpdatingBarLayout = true;

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AnimatorSet animatorSet;
                    if (topBar.getAlpha() > 0.0f && bottomBar.getAlpha() > 0.0f) {
                        PropertyValuesHolder topHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -topBar.getHeight());
                        ObjectAnimator topAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, topHolder);
                        PropertyValuesHolder bottomMoveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, bottomBar.getHeight());
                        ObjectAnimator bottomMoveAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomBar, bottomMoveY);

                        List<Animator> list = new ArrayList<>();
                        list.add(topAnimator);
                        list.add(bottomMoveAnimator);

                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(list);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isUpdatingBarLayout = false;
                                topBar.setAlpha(0.0f);
                                bottomBar.setAlpha(0.0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                isUpdatingBarLayout = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        PropertyValuesHolder topHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
                        ObjectAnimator topAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, topHolder);
                        PropertyValuesHolder bottomMoveY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
                        ObjectAnimator bottomMoveAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomBar, bottomMoveY);

                        List<Animator> list = new ArrayList<>();
                        list.add(topAnimator);
                        list.add(bottomMoveAnimator);

                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(list);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                topBar.setAlpha(1.0f);
                                bottomBar.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isUpdatingBarLayout = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                isUpdatingBarLayout = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                    animatorSet.start();
                }
            });
        }

        if (prevButtonLayout.getVisibility() == View.VISIBLE) {
            prevButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            if (hasPrevData) {
                prevButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        if (nextButtonLayout.getVisibility() == View.VISIBLE) {
            nextButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            if (hasNextData) {
                nextButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        if (timeBaseLayout.getVisibility() == View.VISIBLE) {
            timeBaseLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads another recording in this same fragment. It looks up the new item's FileInfo and
     * center-rec FileInfo by path in the gallery presenter's maps, and carries the current gamma,
     * view mode and center-rec choice over, so the next file opens with the same settings.
     */
    public void changeStreamingFile(RecordItem item) {
        savedSeekProgress = 0;

        Bundle bundle = new Bundle();
        bundle.putParcelable(StreamingFragment.KeyItem, item);
        bundle.putParcelableArrayList(StreamingFragment.KeyItemList, itemList);

        if (galleryFragment.getPresenter(null).getFileInfoList() != null) {
            bundle.putParcelable(StreamingFragment.KeyFileInfo, (Parcelable) galleryFragment.getPresenter(null).getFileInfoList().get(item.filePath));
        }

        if (galleryFragment.getPresenter(null).getCenterRecFileInfoList() != null) {
            bundle.putParcelable(KeyCenterRecFileInfo, (Parcelable) galleryFragment.getPresenter(null).getCenterRecFileInfoList().get(CMUtil.convertCenterRecFilePath(item.filePath)));
        }

        bundle.putInt(KeyGammaProgress, gammaProgress);
        bundle.putInt(KeyViewMode, selectedViewMode.getInt());
        bundle.putBoolean(KeyCenterRecStreaming, isCenterRecStreaming);

        setUpStreamingFile(bundle);
    }

    /**
     * Lazily creates the popup and shows it on the UI thread if it is not already showing. It does
     * nothing while the fragment is not visible.
     */
    @Override
    public void showSettingAnimation() {
        if (!isVisible) {
            return;
        }

        if (settingAnimation == null) {
            settingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_setting_animation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settingAnimation != null && !settingAnimation.isShowing()) {
                    settingAnimation.show();
                }
            }
        });
    }

    @Override
    public void showDownloadAbortingAnimation() {
        if (!isVisible) {
            return;
        }

        if (downloadAbortingAnimation == null) {
            downloadAbortingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_download_aborting_animation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadAbortingAnimation != null && !downloadAbortingAnimation.isShowing()) {
                    downloadAbortingAnimation.show();
                }
            }
        });
    }

    @Override
    public void showDeleteAnimation() {
        if (!isVisible) {
            return;
        }

        if (deletingAnimation == null) {
            deletingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_deleting_animation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deletingAnimation != null && !deletingAnimation.isShowing()) {
                    deletingAnimation.show();
                }
            }
        });
    }

    /**
     * Unlike the show methods, dismissals do not check isVisible, so onPause can still close
     * popups after clearing the flag.
     */
    @Override
    public void dismissSettingAnimation() {
        if(mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settingAnimation != null && settingAnimation.isShowing()) {
                    settingAnimation.dismiss();
                }
            }
        });
    }

    @Override
    public void dismissDownloadAbortingAnimation() {
        if(mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadAbortingAnimation != null && downloadAbortingAnimation.isShowing()) {
                    downloadAbortingAnimation.dismiss();
                }
            }
        });
    }

    @Override
    public void dismissDeleteAnimation() {
        if(mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deletingAnimation != null && deletingAnimation.isShowing()) {
                    deletingAnimation.dismiss();
                }
            }
        });
    }

    /**
     * Reveals the download panel with progress reset to 0 of 100. Its cancel icon asks for
     * confirmation before calling presenter.abortDownload.
     */
    @Override
    public void showDownloadAnimation() {
        if (!isVisible) {
            return;
        }
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadLayout != null) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setOnClickListener(null);
                    downloadLayout.findViewById(R.id.cancel_download_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                            dialog.setTitle(R.string.string_title_cancel_download);
                            dialog.setMessage(R.string.string_message_cancel_download);
                            dialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (presenter != null) {
                                        presenter.abortDownload();
                                    }
                                }
                            });
                            dialog.setNegativeButton(null);
                            dialog.show();
                        }
                    });
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                }
            }
        });
    }

    /**
     * Hides the download panel and clears its progress, labels and thumbnail, ready for the next
     * download.
     */
    @Override
    public void dismissDownloadAnimation() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadLayout.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressCurrentLabel.setText("0");
                progressTotalLabel.setText("0");
                fileNameLabel.setText("");
                thumbnailImageView.setImageBitmap(null);
            }
        });
    }

    @Override
    public void updateProgressDownloadInfo(final String fileName, final Bitmap thumbnail) {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileNameLabel != null) {
                    fileNameLabel.setText(fileName);
                }

                if (thumbnailImageView != null) {
                    thumbnailImageView.setImageBitmap(thumbnail);
                }
            }
        });
    }

    /**
     * The bar shows a percentage: 12.5 of 50 gives 25. With a total of 0 the double division
     * yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    @Override
    public void updateProgressDownloadAnimation(final double current, final double total) {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int p = (int) (current * 100 / total);
                progressBar.setProgress(p);
                progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.1f", current));
                progressTotalLabel.setText(String.format(Locale.getDefault(), "%.1f", total));
            }
        });
    }

    /**
     * Clears keep-screen-on, restarts streaming at the seek-bar position if still visible, and
     * offers to download again only when the user cancelled.
     */
    @Override
    public void abortDownload(boolean isByUser) {
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dismissDownloadAbortingAnimation();

        if (isVisible) {
            if (mainActivity != null && mainActivity.tcpStreamPresenter != null) {
                mainActivity.tcpStreamPresenter.startMovieStreaming(videoSeekBar.getProgress(), false);
            }
        }

        if (isByUser) {
            showAbortedDownloadAnimation();
        }
    }

    /**
     * Reports the deleted item to the gallery with the target request code, then closes.
     * finishByUser keeps onPause from finishing a second time.
     */
    @Override
    public void finishDelete() {
        finishByUser = true;

        if (galleryFragment != null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_STREAMING_DATA_DELETED, data);
            galleryFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }

        finishFragment();
    }

    /**
     * Clears keep-screen-on, reports the downloaded item to the gallery and resumes streaming from
     * the current position if the screen is still visible.
     */
    @Override
    public void finishDownload() {
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dismissDownloadAbortingAnimation();
        if (galleryFragment != null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_STREAMING_DATA_DOWNLOADED, data);
            galleryFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }

        if (isVisible) {
            if (mainActivity != null && mainActivity.tcpStreamPresenter != null) {
                mainActivity.tcpStreamPresenter.startMovieStreaming(videoSeekBar.getProgress(), false);
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds with floor, so 61999 ms shows 01:01. It then animates
     * the seek bar's "progress" to the new value over 100 ms, linearly, and each step passes
     * through onProgressChanged. Nothing changes while the user is dragging.
     */
    @Override
    public void updateDisplayMovieTime(final long currentMillSeconds) {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (presenter == null) {
                    return;
                }

                if (mIsSeekBarTouching) {
                    return;
                }

                long playSeconds = (long) Math.floor(currentMillSeconds / 1000.0);
                long seconds = playSeconds % 60;
                long minutes = (playSeconds / 60) % 60;
                playTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));

                ObjectAnimator animation = ObjectAnimator.ofInt(videoSeekBar, "progress", (int) currentMillSeconds);
                animation.setDuration(100);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
            }
        });
    }

    /**
     * Marks the presenter as not playing, shows the play icon and removes the setting popup.
     */
    @Override
    public void stopMovieStreaming() {
        if (presenter != null) {
            presenter.isPlaying = false;
        }
        updateMovieState(false);
        dismissSettingAnimation();
    }

    /**
     * Ends a seek: live position updates resume, and the time bubble hides one second later.
     */
    @Override
    public void finishSeekMovie() {
        mIsSeekBarTouching = false;
        seekHandler.postDelayed(dismissTimeBaseLayout, 1000);
    }

    @Override
    public void startPlayMode() {
    }

    @Override
    public void pauseMovieStreaming() {
        if (presenter != null) {
            presenter.isPlaying = false;
        }
        updateMovieState(false);
        dismissSettingAnimation();
    }

    /**
     * Closes the setting popup and finishes on the UI thread, because finishFragment commits a
     * transaction.
     */
    @Override
    public void finishPlayMode() {
        dismissSettingAnimation();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishFragment();
            }
        });
    }

    /**
     * Re-enables the arrow and live-view buttons that were disabled before the switch, stops the
     * player, and closes the screen 500 ms later.
     */
    @Override
    public void failedStreaming(String msg) {

        prevButtonLayout.enabled();
        nextButtonLayout.enabled();
        layoutButtonChangeLiveview.enabled();

        presenter.finishPlayer();
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishFragment();
                        }
                    }, 500);
                }
            });
        }
        dismissSettingAnimation();
    }

    /**
     * A stream type containing "/S0" is treated as the center recording: the renderer switches to
     * CENTER, the icon changes and view modes are disabled. Any other type restores dual fisheye.
     * Streaming then starts from savedSeekProgress.
     */
    @Override
    public void readyForStreaming(String type, boolean startSeek) {
        updateMovieState(startSeek);

        if (type.contains("/S0")) {
            isCenterRecStreaming = true;
            if (glSurfaceView != null) {
                glSurfaceView.setDisplayRecType(DC5000RecType.CENTER);
            }
            if (changeLiveviewButton != null) {
                changeLiveviewButton.setImageResource(R.drawable.btn_360);
            }
            if (layoutButtonChangeViewMode != null) {
                layoutButtonChangeViewMode.disabled();
            }
        } else {
            isCenterRecStreaming = false;
            if (glSurfaceView != null) {
                glSurfaceView.setDisplayRecType(DC5000RecType.DUAL_FISHEYE);
            }
            if (changeLiveviewButton != null) {
                changeLiveviewButton.setImageResource(R.drawable.btn_front);
            }
            if (layoutButtonChangeViewMode != null) {
                layoutButtonChangeViewMode.enabled();
            }
        }

        if (mainActivity.tcpStreamPresenter != null) {
            mainActivity.tcpStreamPresenter.startMovieStreaming(savedSeekProgress, startSeek);
        }
    }

    @Override
    public Context context() {
        return mainActivity;
    }

    private boolean isActionProcessing = false;

    /**
     * Sets the play or pause icon on the UI thread. movieControlBusy is released right away on the
     * calling thread, so play taps are accepted again.
     */
    @Override
    public void updateMovieState(final boolean isPlaying) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying) {
                        playButton.setImageResource(R.drawable.btn_bottom_pause);
                    } else {
                        playButton.setImageResource(R.drawable.btn_bottom_play);
                    }
                }
            });
        }
        movieControlBusy = false;
    }

    /**
     * Re-enables the navigation and live-view buttons and reapplies the chosen view mode through
     * its button's performClick. That call runs through onClick and its 200 ms tap guard.
     */
    @Override
    public void startMovieStreaming() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prevButtonLayout.enabled();
                    nextButtonLayout.enabled();
                    layoutButtonChangeLiveview.enabled();

                    viewModeButtons.get(selectedViewMode.getInt()).performClick();
                }
            });
        }
        if (presenter != null) {
            presenter.isPlaying = true;
        }
        updateMovieState(true);
        dismissSettingAnimation();
    }

    /**
     * Decodes each incoming frame on the UI thread and hands it to the surface with an
     * orientation. Little planet and rabbit hole always use entry 0, other modes use rotationCount
     * when it is in range, and NORMAL is the fallback. Frames that arrive while one is pending are
     * dropped. An early return after the flag is set leaves it set until onResume clears it.
     */
    @Override
    public void updateStreamingImage(final byte[] data) {
        if (isStreamingProcessing) {
            return;
        }
        isStreamingProcessing = true;

        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (glSurfaceView != null) {
                    Bitmap bitmap = CMBitmapFactory.decodeByteArray(data, 0, data.length);

                    DC5000Orientation orientation = DC5000Orientation.ORIENTATION_NORMAL;
                    if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
                        orientation = dc5000Orientations.get(0);
                    } else {
                        if (dc5000Orientations.size() > rotationCount) {
                            orientation = dc5000Orientations.get(rotationCount);
                        }
                    }

                    // Center-stream frames go to the center bitmap and main-stream frames to the
                    // dual-fisheye bitmap, matching the rec type that readyForStreaming set.
                    if (isCenterRecStreaming) {
                        glSurfaceView.setCenterBitmap(DC5000Bitmap.Create(bitmap, orientation));
                    } else {
                        glSurfaceView.setDualFisheyeBitmap(DC5000Bitmap.Create(bitmap, orientation));
                    }
                }
                isStreamingProcessing = false;
            }
        });
    }
}
