/*
 * Displays one downloaded camera file, a video or a dual-fisheye photo, on a DC5000GLSurfaceView.
 * The user can step through itemList, change view mode, gamma and rotation, switch to the
 * center-rec video, follow GPS data on a map, and delete, move or export the file. onCreate reads
 * the saved display preferences, and onCreateView binds the layout and registers this fragment as
 * the click and seek bar listener. Each onResume passes the fragment arguments to setUpViewerFile,
 * which rebuilds the state for data and hands off to setupVideo or setupImage; these replace the
 * GL surface, and once its renderer is ready the player gets a texture and the view mode, gamma
 * and orientation are applied again. Fields such as data, selectedViewMode, gammaProgress,
 * rotationCount, dc5000Orientations and locations are shared by all these paths, and onPause
 * releases the surface, player and map so the next onResume starts fresh.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import com.coremedia.iso.IsoFile;
import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.composer.DactionComposer;
import com.daasuu.mp4compose.filter.GlDC5000StitchingFilter;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.enums.FrameRateForData;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryAFile;
import jp.co.galrotra.daction360s.activity.mediaSaver.DcMediaSaver;
import jp.co.galrotra.daction360s.activity.mediaSaver.MediaSaver;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUnsupportedException;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.Stabilization.StabilizationData;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000CustomExoPlayer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000PlayerListener;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;
import jp.co.galrotra.daction360s.renderer.share.EquirectangularImageConverter;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMNetworkUtil;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxer;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxerCallback;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

import wseemann.media.FFmpegMediaMetadataRetriever;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Full-screen viewer for a downloaded item. It is also the click, seek bar and map callback target
 * for its own views, so one instance serves all of them.
 *
 * Viewer screen for one downloaded item. It handles playback, seek and the time label, gamma and
 * view mode menus, deletion, and moving the file between internal and external storage.
 *
 * Viewer screen that plays one downloaded file on a GL surface. It also exports that file for
 * sharing as a still image, an equirectangular video or a square video.
 *
 * Viewer screen for a downloaded camera item. It handles clicks, seek bar changes and map
 * callbacks, and can show the item's file information and copy a video to public storage.
 *
 * Viewer screen for a downloaded item; it handles its own clicks, seek bar changes and map
 * callbacks, and all dialogs and animations are posted to the activity's UI thread.
 *
 * Full-screen viewer for one downloaded item. It handles playback, view modes, gamma, rotation,
 * sharing, and stepping through itemList. All clicks go through one debounced onClick.
 *
 * Movieの再生リモコン
 * Movie再生時のコントロールを行う
 * イメージビューワーとしても使う
 *
 * Viewer screen; its public show and update methods post their UI work through runOnUiThread, so
 * they may be called from any thread.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener, SeekBar
        .OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    static final String TAG = "ViewerFragment";

    /**
     * Bundle keys for the viewer state. setUpViewerFile, changeViewerFile and onResume write and
     * read the same values as string literals ("item", "itemList", "viewMode", "gammaProgress",
     * "centerRecPlaying"), so a changed constant must be changed at those places too or the state
     * is lost between files and resumes.
     */
    public static final String KeyItem = "item";
    public static final String KeyItemList = "itemList";
    public static final String KeyViewMode = "viewMode";
    public static final String KeyGammaProgress = "gammaProgress";
    public static final String KeyCenterRecPlaying = "centerRecPlaying";

    private static final int imageTypeOriginal = 0;
    private static final int imageTypeEquirectangular = 1;

    private static final int SHARE_CODE = 360;

    /**
     * Extra key for the deleted or moved item. deleteFile and movingFile put the DownloadItem
     * under the same literal string when they report back to the target fragment through
     * onActivityResult.
     */
    public static final String RESULT_VIEWER_DATA_DELETED = "RESULT_VIEWER_DATA_DELETED";

    /**
     * Inflated root, assigned as the last step of onCreateView. Several methods test it for null
     * because lookups by id (gamma buttons, view mode icon, map messages) need it.
     */
    View rootView;

    /**
     * 親Activity
     */
    MainActivity mainActivity;

    /**
     * View mode buttons in ViewMode.getInt() order. onCreateView adds them as twin cut, circle in,
     * panorama cut, angle cut, little planet, rabbit hole, and every lookup is get(mode.getInt()),
     * so that add order must match the enum's integers.
     */
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<CMLinearLayout>();

    /**
     * Previous and next item buttons. Their visibility follows hasPrevData and hasNextData, and
     * they are disabled while a file change is in progress and enabled again when the renderer
     * finishes setup.
     */
    private CMFrameLayout prevButtonLayout;
    private CMFrameLayout nextButtonLayout;

    private TextView fileNameLabel;
    private TextView totalTime;
    private TextView playTime;
    private TextView speedText;
    private TextView titleDate;
    private TextView titleTime;
    private FrameLayout topBar;

    private LinearLayout speedLayout;

    /**
     * Viewer設定
     */
    private Space speedTopSpace;

    /**
     * Play or pause icon inside layoutButtonPlay. playMovie sets the pause image and stopMovie the
     * play image, so the icon shows the action a tap will take.
     */
    private ImageView playButton;

    private FrameLayout bottomBar;

    /**
     * Container for the GL surface. setupVideo and setupImage remove the previous
     * DC5000GLSurfaceView from it before adding a new one, and onPause removes the current one.
     */
    private FrameLayout glSurfaceViewLayout;

    /**
     * Labels of the export progress overlay. updateProgressConvertAnimation writes the rounded
     * current and total values, and dismissConvertAnimation resets both to "0".
     */
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;

    private ProgressBar progressBar;

    private CMLinearLayout layoutButtonDirectory;
    private CMLinearLayout layoutButtonChangeViewMode;
    private CMLinearLayout layoutButtonChangeGamma;
    private CMLinearLayout layoutButtonShare;
    private CMLinearLayout layoutButtonPlay;

    private CMFrameLayout layoutButtonDactionVr;
    private CMFrameLayout layoutButtonChangeLiveview;

    private CMLinearLayout layoutButtonRotation;
    private LinearLayout layoutPlayback;
    private FrameLayout layoutMenuViewMode;
    private FrameLayout layoutMenuGamma;

    /**
     * Overlay opened by the menu button with the speed, map, detail and delete entries. It fades
     * in and out through alpha animations and ends INVISIBLE when closed.
     */
    private FrameLayout fileControlBackgroundLayout;

    private ImageView titleImage;
    private ImageView layoutLine;
    private ImageView thumbnailImageView;
    private ImageView thumbnailSquareImageView;

    private ImageView changeLiveviewButton;

    private CMFrameLayout gammaMinusButtonLayout;
    private CMFrameLayout gammaPlusButtonLayout;

    private SeekBar gammaSeekBar;

    /**
     * 描画用のGLSurfaceViewとVideo再生機
     */
    DC5000GLSurfaceView glSurfaceView;
    /**
     * Player for the current video. setupVideo creates it once and reuses it for later files by
     * changing the data source; onPause stops it, clears its source and nulls it, so the next
     * setupVideo builds a new one with a fresh listener.
     */
    private DC5000VideoPlayer mPlayer;
    /**
     * Playback position in milliseconds. Its max is recordTime times 1000, or the player duration
     * when that is 0, and updateTimeTask animates it toward the player position.
     */
    private SeekBar videoSeekBar;
    /**
     * Index into dc5000Orientations; values past the end of the list fall back to the normal
     * orientation.
     *
     * Index into dc5000Orientations and always kept within 0 .. size - 1.
     */
    private int rotationCount = 0;
    /**
     * Set true in onResume. It decides whether the directory change animation is shown and whether
     * the success notification appears after a move.
     */
    public boolean isVisible = false;
    private GalleryFragment galleryFragment;

    /**
     * Holds the dialog shown when the destination of a move has less free space than the file.
     */
    private DactionSingleDialog dactionSingleDialog;

    /**
     * Export progress overlay; showConvertAnimation makes it visible and dismissConvertAnimation
     * hides it and clears its labels, bar and thumbnail.
     */
    private RelativeLayout convertLayout;

    /**
     * Item now on screen. setUpViewerFile replaces it from the bundle, and delete, move, share,
     * info and map code all read its paths and metadata.
     */
    DownloadItem data;
    /**
     * Items the user can step through. Index 0 is the last "next" item and the last index the last
     * "prev" item: next moves to a lower index, prev to a higher one.
     */
    private ArrayList<DownloadItem> itemList;

    private LinearLayout locationLayout;

    /**
     * GPS points for the map and the speed label. readVideoFileInformation fills it from the GPS
     * log sorted by reception time, readImageFileInformation adds at most the item's own position,
     * and onMapReady draws a marker for one point or a line for more.
     */
    private  ArrayList<Location> locations = null;
    private LinearLayout timeBaseLayout;

    /**
     * AngleCutのシークバーのレイアウト
     */
    private AngleCutSeekBarLayout mAngleCutSeekBar;
    //Ontouch
    private boolean mIsSeekBarTouching = false;
    /**
     * Recording time in UTC milliseconds from GpsLogManagementData. onProgressChanged uses it with
     * the player duration to map a seek position to a GPS timestamp; it stays 0 if no UTC value
     * has been read.
     */
    private long recordUtcTime = 0;
    /**
     * Whether the map panel is shown. onCreate loads it from "ShowLocation" and the overlay's map
     * entry flips and saves it.
     */
    private boolean isShowLocationLayout = false;
    /**
     * When false, the speed layout stays hidden even when the bars are shown.
     *
     * Defaults to shown. The overlay's speed toggle flips it and saves it under "ShowSpeed".
     */
    private boolean isShowSpeedLayout = true;
    /**
     * Set by setUpViewerFile from the position of data in itemList. updateBarLayout shows the prev
     * and next buttons again only when these are true, and STATE_ENDED moves to the next item only
     * when hasNextData is set.
     */
    private boolean hasPrevData = false;
    private boolean hasNextData = false;
    /**
     * True while switching between the 360 video and the center-rec video. STATE_READY then seeks
     * the new file to the current seek bar progress, and changeViewMode leaves the menu untouched
     * and clears the flag.
     */
    private boolean isChangeLiveview = false;
    // save file directory.
    final String saveDirectoryName = "/" + App.getContext().getResources().getString(R.string.app_name) + "/";
    /**
     * The same package name is written as a literal in vrAppInstalled and in the VR button handler
     * of onClick.
     */
    private final String vrAppPackageName = "jp.co.galrotra.dactionvr";

    /**
     * Popup windows created on first use and reused. They are shown and dismissed through
     * runOnUiThread so the show and dismiss methods can be called from background code.
     */
    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow savingAnimation;
    /**
     * Gamma step between 0 and 20. The renderer gets (gammaProgress + 10) / 10, so 0 gives 1.0, 5
     * gives 1.5 and 20 gives 3.0; it is carried across file changes through the bundle.
     */
    private int gammaProgress = 0;
    /**
     * Current view mode; it picks the button in viewModeButtons and the view type of the surface,
     * and it survives file changes through the bundle.
     */
    ViewMode selectedViewMode = ViewMode.TWIN_CUT;

    /**
     * Handler on the thread that constructs the fragment. It runs updateTimeTask every 200 ms and
     * the delayed dismissTimeBaseLayout, so removeCallbacks on it cancels either.
     */
    private Handler seekHandler = new Handler();

    /**
     * Set before each finish the user asks for (back key, cancel, delete, move, missing file).
     * onPause keeps the thumbnails of itemList only in that case and drops them otherwise.
     */
    private boolean finishByUser = false;

    private boolean isSetupComplete = false;
    private boolean isStabilizing = false;

    /**
     * True when the center-rec companion of the current video exists. It controls the liveview
     * switch button and the center-rec line of the info dialog.
     */
    private boolean hasCenterRec = false;
    /**
     * True while the center-rec video plays instead of the 360 video. The view mode button stays
     * disabled, and the share dialog offers only the front video options.
     */
    private boolean isCenterRecPlaying = false;

    // 地図表示用
    private GoogleMap googleMap = null;
    /**
     * Options and marker for the moving position pin. onProgressChanged removes the marker and
     * adds a new one with the same options at the matching GPS point; z-index 1 keeps it above the
     * route line.
     */
    private MarkerOptions mOptionsMyLocation = null;
    private Marker mMarkerMyLocation        = null;

    /**
     * Map fragment looked up by R.id.map in the activity's framework fragment manager. removeMap
     * removes it and nulls the field, so loadMap looks it up again the next time.
     */
    private MapFragment mapFragment = null;

    /**
     * True during setUpViewerFile until setupVideo or setupImage ends. setupVideo seeks to 0 only
     * while it is set, so a liveview switch, which calls setupVideo directly, keeps its position.
     */
    private boolean isChangeViewerFile = false;

    /**
     * Asks STATE_READY to start playback once. It is set before auto-advancing to the next item
     * and when the play button is pressed at the end of the video, and cleared after the next
     * READY state.
     */
    private boolean needsStartMovie = false;

    /**
     * View設定
     */
    private FormatSpeed formatSpeed = null;
    /**
     * Date order chosen in settings; null leaves the defaults (month/day for the title, the
     * year-month-day resource elsewhere).
     */
    private FormatDate formatDate = null;

    /**
     * Rotation cycle for the current file, four orientations starting from the file's own one. The
     * rotation button walks it with rotationCount, the planet modes always use entry 0, and an
     * empty list (no orientation on the item) leaves ORIENTATION_NORMAL.
     */
    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations = new ArrayList<>();

    /**
     * Created in onCreate with the activity; the share paths use it to copy exported or original
     * files into the public media folders.
     */
    DcMediaSaver mDcMediaSaver = null;

    /**
     * Set in onSaveInstanceState and cleared in onResume. finishFragment returns early while it is
     * set, because committing a fragment transaction after state has been saved throws.
     */
    boolean isFinishing = false;

    /**
     * Reentry guards. isUpdatingBarLayout is cleared when the bar animation ends or is cancelled,
     * movieStateUpdating spans one play or pause toggle.
     */
    private boolean isUpdatingBarLayout = false;
    private boolean movieStateUpdating = false;
    /**
     * Debounce flag for onClick. It is set on entry and cleared 200 ms later, so any click in
     * between, including performClick calls made by the player and renderer callbacks, is ignored.
     */
    private boolean isActionProcessing = false;

    // Replaces the audio track of the given video and writes the result to outDestPath.
    final void addAudio4PanoramaVideo(String videoPath, String gpsResult, String outDestPath, CMAVideoMuxerCallback callback) {
        // A new muxer for each call, so each export gets its own instance; the result is reported
        // only through callback.
        CMAVideoMuxer videoMuxer = new CMAVideoMuxer();
        videoMuxer.replaceAudioTrack(videoPath, gpsResult, outDestPath, callback);
    }

    /**
     * Registers an existing mp4 file in the MediaStore video table under its name and absolute
     * path; it only inserts a row and leaves the file where it is.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mainActivity.getContentResolver();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put("_data", file.getAbsolutePath());

        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Stores the mode at once, so the updateOrientation that onClick calls right after sees it,
     * and shows the angle cut seek bar only for ANGLE_CUT. The surface view type, button states
     * and the bottom icon are changed inside a runnable posted to the UI thread.
     */
    private void changeViewMode(View view, final ViewMode viewMode) {
        selectedViewMode = viewMode;
        mAngleCutSeekBar.setVisibility(viewMode == ViewMode.ANGLE_CUT ? View.VISIBLE : View.GONE);

        // Skips all UI work when the activity is gone, for example when a delayed performClick
        // arrives after the screen closed.
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every mode makes the surface visible and sets the matching DC5000ViewType; a
                    // null surface skips only this part, and the buttons below are still updated.
                    if(glSurfaceView != null){
                        switch (viewMode) {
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

                    // All six buttons are reset to enabled first so that only the chosen mode ends
                    // up marked selected.
                    viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
                    viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
                    viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
                    viewModeButtons.get(viewMode.getInt()).selected();
                    // The bottom view mode button shows the icon of the current mode.
                    if (rootView != null) {
                        switch (viewMode) {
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
                        }
                    }

                    // During a liveview switch the setup-time click must not close the menu,
                    // because closeMenuViewMode would also show the liveview and VR buttons again;
                    // the flag is cleared afterwards so later clicks behave normally.
                    if (!isChangeLiveview) {
                        closeMenuViewMode();
                    }

                    isChangeLiveview = false;
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the layout's space, so surrounding views do not shift when it hides. Running
     * it needs mainActivity to be set.
     *
     * 時間表示を非表示にするためのRunnable
     */
    private Runnable dismissTimeBaseLayout = new Runnable() {
        @Override
        public void run() {
            // seekHandler runs this after a delay; the visibility change itself is posted again to
            // the UI thread through the activity.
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

    // Animates the video seek bar to the current playback position and reschedules itself.
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops while the user drags the seek bar or when no player exists;
            // onStopTrackingTouch and playMovie start it again through startTimer.
            if (!mIsSeekBarTouching && mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    CMLog.e(TAG, "mPlayer.getCurrentPosition(): " + mPlayer.getCurrentPosition());
                    // The animator calls setProgress on the seek bar over 100 ms, so
                    // onProgressChanged runs with fromUser false: labels, map pin and speed follow
                    // playback without seeking the player.
                    ObjectAnimator animator = ObjectAnimator.ofInt(videoSeekBar, "progress", (int) mPlayer.getCurrentPosition());
                    animator.setDuration(100);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                }
                // Runs every 200 ms while the player exists, even when paused, until stopTimer
                // removes it; only a playing player moves the bar.
                seekHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Hides the gamma menu and restores the bottom buttons. The view mode button is enabled only
     * for the 360 video, and the liveview button appears only when a center-rec file exists.
     */
    private void closeMenuGamma() {
        layoutMenuGamma.setVisibility(View.GONE);
        layoutButtonChangeGamma.enabled();

        if (!isCenterRecPlaying) {
            layoutButtonChangeViewMode.enabled();
        }

        if (hasCenterRec && layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
        }

        if (layoutButtonDactionVr != null) {
            layoutButtonDactionVr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view mode menu and shows the liveview button (when a center-rec file exists) and
     * the VR button that openMenuViewMode hid.
     */
    private void closeMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeViewMode.enabled();

        if (hasCenterRec && layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
        }

        if (layoutButtonDactionVr != null) {
            layoutButtonDactionVr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Composer of the export in progress; each composeVideo call, including the retries at lower
     * resolution, replaces it.
     */
    DactionComposer dactionComposer;

    // Stitches the source video into destFilePath without audio.
    private void composeVideo(final String sourceFilePath, final String destFilePath, final String copySrcFilePath, final String copyDstFilePath, final Bitmap watermark, final Resolution resolution, final Handler.Callback completionCallback) {
        // The composer reads sourceFilePath and writes the stitched video to destFilePath; the
        // retries reuse the same paths, so a failed attempt's output is overwritten.
        dactionComposer = new DactionComposer(sourceFilePath, destFilePath);

        // The filter uses the stitching vertex shader and the OES fragment shader from
        // NDKShaderLoader, so each decoded frame is stitched on the GPU at the requested
        // resolution.
        dactionComposer.filter(new GlDC5000StitchingFilter(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getStitchFragmentOESShader()));
        dactionComposer.setOutputVideoResolution(resolution);
        dactionComposer.mute(true);

        // The callback gets arg1 1 on completion and 0 on failure; on completion the audio, the
        // 360 metadata and the save to Movies follow.
        dactionComposer.listener(new PanoramaVideoComposeListener(this, copyDstFilePath, watermark, destFilePath, sourceFilePath, copySrcFilePath, completionCallback));

        // The composition runs asynchronously; the result reaches completionCallback through the
        // listener and not through this call.
        dactionComposer.start();

    }

    // Copies the image into the picture directory under a timestamped name; returns the new file or null.
    final File copyShareImageFile2PictureDir(final File sourceImageFile) {
        // Logged for diagnosis only; the save below does not test the storage state.
        CMLog.e(TAG, "Environment.getExternalStorageState(): " + Environment.getExternalStorageState());
        // Public Pictures folder plus saveDirectoryName; the shown getPictureSaveDirectory returns
        // the folder even when mkdir fails, so the save below decides success.
        final File pictureSaveDir = getPictureSaveDirectory();

        File ret = null;
        if (pictureSaveDir != null) {
            Date date = new Date();
            // Name is the local time as yyyyMMdd_HHmmss plus ".JPG", so two saves in the same
            // second get the same name.
            String displayName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date) + ".JPG";
            String currentPictureFile = pictureSaveDir.getAbsolutePath() + "/" + displayName;

            if (sourceImageFile != null) {
                File toFile = new File(currentPictureFile);
                MediaSaver.MediaProperties mediaProperties = new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_PICTURES, "image/jpeg");
                // saveToPhotoApp copies the image to that path with Pictures as media directory
                // and image/jpeg as type; the new File is returned only when it reports success,
                // otherwise null.
                boolean result = mDcMediaSaver.saveToPhotoApp(sourceImageFile, new File(currentPictureFile), mediaProperties);
                if (result) {
                    ret = toFile;
                }
            }
        }

        return ret;
    }

    // Grabs the frame of the video nearest to the given time.
    private Bitmap createImageFromVideo(String videoPath, long atTimeUs){
        // The retriever is released in the finally block even when setDataSource throws, and the
        // caller gets a bitmap or null.
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        try {
            // atTimeUs is in microseconds; callers pass the player position in milliseconds times
            // 1000L, or 0 for the first frame.
            mmr.setDataSource(videoPath);
            // closest sync frame
            return mmr.getFrameAtTime(atTimeUs, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            mmr.release();
        }
    }

    /**
     * Asks for confirmation and then deletes the item's file, its center-rec file and its database
     * rows; on success the item is reported to the target fragment and the viewer closes.
     */
    private void deleteFile() {
        final Dialog dialog = new Dialog(mainActivity);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.85f);
        // The dialog width is the screen width minus 20 pixels.
        int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);

        TextView titleTextView = dialog.findViewById(R.id.title);
        titleTextView.setText(R.string.string_title_delete);
        TextView messageTextView = dialog.findViewById(R.id.message);
        messageTextView.setText(R.string.string_message_delete_file);

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The Realm transaction opens before the files are deleted and is committed
                // whether or not any row is deleted, so the instance is always closed.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // The GPS tables are keyed by the log file name that convertLogFilePath derives
                // from the media file name; the video table uses the media file name itself.
                String folderName = data.folderName.getString();
                String fileName = data.fileName;
                String gpsFileName = CMUtil.convertLogFilePath(fileName);

                // isSuccessFile guards the database cleanup and becomes false when any existing
                // file fails to delete. isSuccessFile2 decides whether the screen closes: it is
                // true when the last existing file was deleted. Example: main file deleted and no
                // center-rec file gives true, true, so rows go and the viewer closes.
                boolean isSuccessFile = true;
                boolean isSuccessFile2 = false;

                // File paths are the storage folder from getFolderStorageDir plus the item's
                // relative filePath.
                File file = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);
                if (file.exists()) {
                    if (file.delete()) {
                        CMLog.e(TAG, "delete: " + file.getAbsolutePath());
                        isSuccessFile = true;
                    } else {
                        CMLog.e(TAG, "Failed delete: " + file.getAbsolutePath());
                        isSuccessFile = false;
                    }
                    isSuccessFile2 = isSuccessFile;
                }

                // The center-rec companion path comes from convertCenterRecFilePath on the same
                // relative path and lies in the same storage folder.
                file = new File(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.convertCenterRecFilePath(data.filePath));
                if (file.exists()) {
                    if (file.delete()) {
                        CMLog.e(TAG, "delete: " + file.getAbsolutePath());
                        isSuccessFile2 = true;
                    } else {
                        CMLog.e(TAG, "Failed delete: " + file.getAbsolutePath());
                        isSuccessFile = false;
                        isSuccessFile2 = false;
                    }
                }

                //remove the database records only if no deletion failed
                if (isSuccessFile) {
                    // Folder names are matched with contains and file names with equalTo, so rows
                    // whose folderName includes the item's folder name are matched.
                    RealmResults<tVideoManagement> videoManagementData = realm.where(tVideoManagement.class)
                            .contains("folderName", folderName)
                            .equalTo("fileName", fileName)
                            .findAll();
                    for (tVideoManagement data : videoManagementData) {
                        if (data != null) {
                            data.deleteFromRealm();
                            CMLog.e(TAG, "delete: videoManagementData");
                        }
                    }

                    RealmResults<GpsLogData> gpsData = realm.where(GpsLogData.class)
                            .contains("folderName", folderName)
                            .equalTo("fileName", gpsFileName)
                            .findAll();
                    for (GpsLogData data : gpsData) {
                        if (data != null) {
                            data.deleteFromRealm();
                            CMLog.e(TAG, "delete: gpsData");
                        }
                    }

                    RealmResults<GpsLogManagementData> gpsManagementData = realm.where(GpsLogManagementData.class)
                            .contains("gpsLogfolderName", folderName)
                            .equalTo("gpsLogfileName", gpsFileName)
                            .findAll();
                    for (GpsLogManagementData data : gpsManagementData) {
                        if (data != null) {
                            data.deleteFromRealm();
                            CMLog.e(TAG, "delete: gpsManagementData");
                        }
                    }
                }
                // The deletes made in the loops take effect only here.
                realm.commitTransaction();
                realm.close();

                // The deleted item goes back through the target fragment's onActivityResult with
                // the target request code and RESULT_OK, then the viewer finishes itself.
                if (isSuccessFile2) {
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        Intent data1 = new Intent();
                        data1.putExtra("RESULT_VIEWER_DATA_DELETED", data);
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                data1);
                    }
                    finishByUser = true;
                    finishFragment();
                }
            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each view of the dialog passes through resizeFont, as every dialog and the main layout
        // here do.
        for (View view : CMUtil.getAllChildren(window.getDecorView())) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    /**
     * Called from the player error callback, which may run off the UI thread, so the changes are
     * posted to the activity; the seek bar, play, prev, next, gamma, view mode and VR controls
     * stay disabled for this file.
     */
    private void disableControls() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoSeekBar.setEnabled(false);
                    layoutButtonPlay.disabled();
                    prevButtonLayout.disabled();
                    nextButtonLayout.disabled();
                    layoutButtonChangeGamma.disabled();
                    layoutButtonChangeViewMode.disabled();
                    layoutButtonDactionVr.disabled();
                }
            });
        }
    }

    /**
     * Sends each angle cut seek bar value to the surface as the diagonal angle. glSurfaceView is
     * read at each change, so the listener keeps working after setupVideo or setupImage replace
     * the surface; setUpAnglecutListner covers the opposite direction.
     */
    private SeekBar.OnSeekBarChangeListener getAngleCutSeekBarListner() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                glSurfaceView.setAngleCutDiagonalAngle(progress);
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
     * Maps the movie header timescale to a frame rate label. frameRate is timescale / 1000, so a
     * timescale of 30000 gives 30.0, which is past every FrameRateForData bound plus 0.1 and
     * returns the 29.97 string. With no movie box frameRate stays 0 and takes the first bucket; an
     * IOException returns "0".
     */
    private String getFrameRate(String filePath) {
        String result = "0";
        double frameRate = 0;
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(filePath);
            if (isoFile.getMovieBox() != null) {
                frameRate = (double) isoFile.getMovieBox().getMovieHeaderBox().getTimescale() / 1000;
            }
            isoFile.close();

            if (frameRate <= FrameRateForData.F_5_2.getFloat() + 0.1f) {
                result = mainActivity.getString(R.string.string_frame_rate_5_2);
            } else if (frameRate <= FrameRateForData.F_13_75.getFloat() + 0.1f) {
                result = mainActivity.getString(R.string.string_frame_rate_13_75);
            } else if (frameRate <= FrameRateForData.F_27_5.getFloat() + 0.1f) {
                result = mainActivity.getString(R.string.string_frame_rate_27_5);
            } else {
                result = mainActivity.getString(R.string.string_frame_rate_29_97);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the app folder inside the public Pictures directory. mkdir creates one level only and
     * its result is not checked, so the returned folder may not exist; a SecurityException is only
     * printed.
     */
    private File getPictureSaveDirectory() {
        File pictures = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(pictures.getPath() + saveDirectoryName);
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return dir;
    }

    private void moveTimeBaseLayout() {
        /**
         * Move time base display layout corresponding for current playing position
         */

        if (videoSeekBar != null && timeBaseLayout != null) {
            // Usable width is the seek bar width minus 30 dp, the same 30 dp that onCreateView
            // adds to the bar's width.
            int width = videoSeekBar.getWidth() - (int) CMUtil.convertDp2Px(30, mainActivity);
            int baseWidth = timeBaseLayout.getWidth();
            // Progress in milliseconds divided by 1000 and by recordTime in seconds gives the
            // played fraction. Example: width 1000 px, label width 200 px, progress 30000 ms,
            // recordTime 60 s gives moveable 500; it lies between 100 and 900, so the label is
            // placed at x 400, centered on the thumb.
            double moveable = width * ((double) videoSeekBar.getProgress() / 1000 / data.recordTime);
            // Near the end the label is pinned to the right edge (x = width - baseWidth), near the
            // start to x 0, so it never leaves the bar.
            if (moveable > width - (baseWidth / 2)) {
                timeBaseLayout.setX(width - baseWidth);
            } else if (moveable > (baseWidth / 2)) {
                timeBaseLayout.setX((int) moveable - (baseWidth / 2));
            } else {
                timeBaseLayout.setX(0);
            }
        }
    }

    /**
     * Toggles play and pause, then shows the time label at the current position and restarts its
     * three second hide timer.
     */
    private void movieControlWithAnimation() {
        if (movieStateUpdating) {
            return;
        } else {
            movieStateUpdating = true;
        }

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                stopMovie();
            } else {
                playMovie();
            }
        }

        // The time label is placed and shown after every toggle; removing the pending dismiss
        // first keeps an earlier timer from hiding it early.
        moveTimeBaseLayout();
        timeBaseLayout.setVisibility(View.VISIBLE);
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

        movieStateUpdating = false;
    }

    /**
     * Asks for confirmation, then moves the current file between internal storage and the first
     * external storage. Which way it goes depends on whether the saved "AppDataDirectory" equals
     * the internal directory.
     */
    private void movingFile() {
        final Dialog dialog = new Dialog(mainActivity);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.85f);
        int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);

        // The saved app data directory defaults to the internal directory, so with no saved value
        // the move goes to external storage.
        final String internalStorageDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
        final String appDataDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalStorageDirectory);

        TextView titleTextView = dialog.findViewById(R.id.title);
        titleTextView.setText(R.string.string_title_movingStorage);
        TextView messageTextView = dialog.findViewById(R.id.message);
        if (appDataDirectory.equals(internalStorageDirectory)) {
            messageTextView.setText(R.string.string_message_moving_file_to_external);
        } else {
            messageTextView.setText(R.string.string_message_moving_file_to_internal);
        }

        // The click handler runs on the UI thread; the move itself runs one second later through a
        // Handler created here, so it also runs on the UI thread.
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The changing directory animation is shown only when isVisible is set, and every
                // exit path below dismisses it.
                showChangingFileDirectoryAnimation();
                //Saved in case the move does not finish; cleared again once it is done
                CMDataSaveUtil.saveString(mainActivity, "StartMessage", getString(R.string.string_result_app_data_moving_failed));

                // The one second delay lets the animation appear before the move blocks the thread
                // that runs it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // fileSize is compared with the free space of the destination before
                        // anything is moved.
                        String fileName = data.fileName;
                        long fileSize = data.fileSize;
                        data.folderName.getString();
                        CMUtil.convertLogFilePath(fileName);

                        // The destination list holds at most one entry: the first external
                        // directory when moving out of internal storage, or the internal directory
                        // otherwise.
                        if (appDataDirectory != null) {
                            ArrayList<String> dstDirectoryList = new ArrayList<>();

                            if (appDataDirectory.equals(internalStorageDirectory)) {
                                //InternalStorage -> ExternalStorage (If there are some)
                                List<String> dst = CMDataSaveUtil.getExternalStorageDirectories(mainActivity);
                                // With no external storage the list stays empty; the user gets the
                                // failure notification and the saved StartMessage is cleared.
                                if (dst.size() > 0) {
                                    dstDirectoryList.add(dst.get(0));
                                }
                            } else {
                                //ExternalStorage -> InternalStorage
                                dstDirectoryList.add(internalStorageDirectory);
                            }

                            //Confirming availability of moving file to the target directory
                            if (dstDirectoryList.size() == 0) {
                                dismissChangingDirectoryAnimation();
                                showNotificationDialog(R.string.string_title_movingStorage_failed_alert);
                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                return;
                            }

                            String dstDir = dstDirectoryList.get(0);
                            File storage = new File(dstDir);
                            // Free bytes on the destination; a file larger than this stops the
                            // move with a dialog and the StartMessage is cleared first.
                            long remainAvailable = storage.getFreeSpace();
                            if (remainAvailable < fileSize) {
                                dismissChangingDirectoryAnimation();
                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                                dactionSingleDialog.setMessage(R.string.string_error_free_size);
                                dactionSingleDialog.setPositiveButton(null);
                                dactionSingleDialog.show();
                                return;
                            }

                            // changeDirectory moves the file by name from the current app data
                            // root to dstDir; an exception shows the failure notification but
                            // still falls through to the existence check below.
                            try {
                                //Changing directory
                                CMChangeDirectoryAFile.changeDirectory(fileName, appDataDirectory, dstDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNotificationDialog(R.string.string_title_movingStorage_failed_alert);
                            }
                        }

                        // Success is judged only by whether the old path under the storage folder
                        // from getFolderStorageDir still exists; the log texts here are reversed
                        // relative to a deletion.
                        boolean isSuccessFile = false;
                        File file = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);
                        if (file.exists()) {
                            CMLog.e(TAG, "Failed delete: " + file.getAbsolutePath());
                            isSuccessFile = false;
                        } else {
                            CMLog.e(TAG, "delete: " + file.getAbsolutePath());
                            isSuccessFile = true;
                        }

                        // On success the item is reported to the target fragment under the
                        // deleted-data key, as deleteFile does, and the viewer finishes.
                        if (isSuccessFile) {
                            Fragment fragment = getTargetFragment();
                            if (fragment != null) {
                                Intent data1 = new Intent();
                                data1.putExtra("RESULT_VIEWER_DATA_DELETED", data);
                                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                        data1);
                            }
                            finishByUser = true;
                            dismissChangingDirectoryAnimation();
                            CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                            // The success notification appears only while the viewer is visible;
                            // the StartMessage is cleared on both branches.
                            if (isVisible) {
                                showNotificationDialog(R.string.string_result_app_data_moving_successful);
                            }
                            finishFragment();
                        } else {
                            dismissChangingDirectoryAnimation();
                            CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                        }
                    }
                }, 1000);
            }
        });
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        for (View view : CMUtil.getAllChildren(window.getDecorView())) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    /**
     * Opens the gamma menu and syncs it with gammaProgress: minus is disabled at 0 and plus at 20.
     * The liveview and VR buttons are hidden and the view mode menu closes, so only one menu is
     * shown at a time.
     */
    private void openMenuGamma() {
        layoutMenuGamma.setVisibility(View.VISIBLE);
        layoutButtonChangeGamma.selected();

        // Setting the seek bar calls its listener when the value changes, which applies the gamma
        // and runs updateGammaButton.
        gammaSeekBar.setProgress(gammaProgress);
        if (gammaProgress == 0) {
            ((CMFrameLayout)rootView.findViewById(R.id.layout_button_gamma_minus)).disabled();
        } else {
            ((CMFrameLayout)rootView.findViewById(R.id.layout_button_gamma_minus)).enabled();
        }
        if (gammaProgress == 20) {
            ((CMFrameLayout)rootView.findViewById(R.id.layout_button_gamma_plus)).disabled();
        } else {
            ((CMFrameLayout)rootView.findViewById(R.id.layout_button_gamma_plus)).enabled();
        }
        if (hasCenterRec) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);
            }
        }
        if (layoutButtonDactionVr != null) {
            layoutButtonDactionVr.setVisibility(View.GONE);
        }
        // The view mode menu is hidden directly, not through closeMenuViewMode, so the liveview
        // and VR buttons stay hidden while the gamma menu is open.
        layoutMenuViewMode.setVisibility(View.GONE);

        if (!isCenterRecPlaying) {
            layoutButtonChangeViewMode.enabled();
        }
    }

    /**
     * Opens the view mode menu with the current mode selected and hides the liveview and VR
     * buttons and the gamma menu.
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
        // Rotation is disabled in the planet modes because updateOrientation always uses the
        // file's own orientation there and ignores rotationCount.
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
        if (layoutButtonDactionVr != null) {
            layoutButtonDactionVr.setVisibility(View.GONE);
        }
        layoutMenuGamma.setVisibility(View.GONE);

        layoutButtonChangeGamma.enabled();
    }

    /**
     * The timer starts before playback so the seek bar follows the first ticks; without a player
     * nothing happens, not even the icon change.
     */
    private void playMovie() {
        if (mPlayer != null) {
            playButton.setImageResource(R.drawable.btn_bottom_pause);
            startTimer();
            mPlayer.start();
        }
    }

    /**
     * For photos the map uses only the item's own latitude and longitude; a position that fails
     * isEnabledLocation leaves locations empty, and the map then shows no marker.
     */
    private void readImageFileInformation(String filePath) {
        locations = new ArrayList<>();
        if (CMUtil.isEnabledLocation(data.latitude, data.longitude)) {
            Location location = new Location("gps");
            location.setLatitude(data.latitude);
            location.setLongitude(data.longitude);
            locations.add(location);
        }
        // loadMap asks for the map asynchronously; onMapReady draws from the locations list filled
        // just above.
        loadMap();

    }

    private void readVideoFileInformation(String filePath) {
        // Each read opens its own Realm instance and closes it before returning; the values are
        // copied into Location objects first because Realm objects cannot be read after close.
        Realm realm = Realm.getDefaultInstance();

        String _filepath = CMUtil.getFolderName(filePath);
        // The GPS log is looked up by the media file's folder and by the log file name that
        // convertLogFilePath derives from the file name.
        String _filename = CMUtil.convertLogFilePath(CMUtil.getFileName(filePath));

        // GPSログの取得
        locations = new ArrayList<>();
        // Ascending reception time makes the route line follow the drive and lets
        // onProgressChanged take the first point in a one second window.
        RealmResults<GpsLogData> gpsLogDatas = realm.where(GpsLogData.class).
                contains("folderName", _filepath).
                equalTo("fileName", _filename).
                findAll().
                sort("gpsReceptionTime", Sort.ASCENDING);
        for (GpsLogData gpsLogData : gpsLogDatas) {
            // Points that fail isEnabledLocation are dropped here, so setVideoLocation and
            // onProgressChanged see only usable points.
            if (!CMUtil.isEnabledLocation(gpsLogData.realmGet$latitude(), gpsLogData.realmGet$longitude())) {
                continue;
            }
            Location location = new Location("gps");
            // Accuracy marks the GPS state: 0 when state is true, 1000 otherwise;
            // onProgressChanged shows a speed only for accuracy 0 or less.
            location.setAccuracy(gpsLogData.realmGet$state() ? 0 : 1000);
            location.setLatitude(gpsLogData.realmGet$latitude());
            location.setLongitude(gpsLogData.realmGet$longitude());
            // Speed and course come from the log's number fields as floats, and Location time is
            // the reception time in milliseconds.
            location.setSpeed(gpsLogData.realmGet$speed().floatValue());
            location.setBearing(gpsLogData.realmGet$course().floatValue());
            location.setTime(gpsLogData.realmGet$gpsReceptionTime().getTime());
            locations.add(location);
            CMLog.e(TAG, "[" + gpsLogData.realmGet$gpsReceptionTime().getTime() + "] speed: " + gpsLogData.realmGet$speed());
        }

        // 録画UTC時間の取得
        GpsLogManagementData gpsLogManagementData = realm.where(GpsLogManagementData.class).
                contains("gpsLogfolderName", _filepath).
                equalTo("gpsLogfileName", _filename).
                findFirst();
        CMLog.d(TAG, "managementData: " + gpsLogManagementData);

        // The UTC text is parsed with "yyyy.MM.dd HH:mm:ss" in the UTC time zone; with no record
        // recordUtcTime keeps its previous value.
        if (gpsLogManagementData != null && gpsLogManagementData.realmGet$UTC() != null) {
            recordUtcTime = CMUtil.stringToDateWithUtcTimezone(gpsLogManagementData.realmGet$UTC(), "yyyy.MM.dd HH:mm:ss").getTime();
            CMLog.d(TAG, "Time: " + gpsLogManagementData.realmGet$UTC() + " → " + recordUtcTime);
        }

        // Closed before loadMap, which only posts work and reads the copied locations.
        realm.close();

        loadMap();
    }

    /**
     * Writes the bitmap as a quality 100 JPEG to "temp.JPG" in the external cache and returns its
     * path. Every call uses the same name, so a later capture overwrites the previous one; a null
     * bitmap or a write error is caught and returns null, which the callers turn into the save
     * error dialog.
     */
    private String saveImageToTemp(Bitmap bitmap) {
        File tempFile = new File(mainActivity.getExternalCacheDir(), "temp.JPG");

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Used when there is exactly one location. It adds a fixed marker and the movable marker at
     * the same point, then centers the camera there at zoom level 14.
     */
    private void setImageLocation(GoogleMap googleMap) {

        LatLng neMarker = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());

        googleMap.addMarker(new MarkerOptions().position(neMarker));

        // The movable marker's options are kept so onProgressChanged can place it again; for
        // photos it stays at this single point.
        mOptionsMyLocation = new MarkerOptions();
        mOptionsMyLocation.position(new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude()));

        mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
        mMarkerMyLocation.setZIndex(1);

        // set Zoom
        int zoom = 14;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(neMarker, zoom));
    }

    /**
     * Sends angle changes made on the surface (for example by touch) to the angle cut seek bar.
     * The listener belongs to the surface, so both setup methods call this after they create a new
     * one.
     */
    private void setUpAnglecutListner(){
        glSurfaceView.setListener(new DC5000AngleCutCamera.OnListener() {
            @Override
            public void updateAngle(float cutAngle) {
                mAngleCutSeekBar.setValue(cutAngle);
            }
        });
    }

    /**
     * Rebuilds the viewer for the item in the bundle: it restores gamma, view mode and center-rec
     * playback, checks the file, sets title, rotation cycle, prev/next buttons and the seek bar
     * range, then starts setupVideo or setupImage and the map panel.
     */
    private void setUpViewerFile(Bundle savedInstanceState) {
        // Marks a file change so setupVideo seeks to 0; setupVideo or setupImage clear it when
        // they finish.
        isChangeViewerFile = true;
        boolean centerRecOn = false;
        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelable("item");
            itemList = savedInstanceState.getParcelableArrayList("itemList");
            gammaProgress = savedInstanceState.getInt("gammaProgress", 0);
            // An unknown stored integer goes through ViewMode.getValue; the default is the current
            // mode's integer.
            selectedViewMode = ViewMode.getValue(savedInstanceState.getInt("viewMode", selectedViewMode.getInt()));
            // Whether the center-rec video was playing; it is used further down only together with
            // hasCenterRec.
            centerRecOn = savedInstanceState.getBoolean("centerRecPlaying", false);
        }

        // Without an item or path there is nothing to show, so the viewer closes as if the user
        // had asked.
        if (data == null || data.filePath == null) {
            // ベースファイルが存在しない場合、この画面は閉じる
            finishByUser = true;
            finishFragment();
            return;
        }

        // The file path is the storage folder plus the item's relative filePath; setupVideo and
        // setupImage build the same path again.
        String directoryPath = CMUtil.getFolderStorageDir(mainActivity).getPath();
        String baseFilePath = directoryPath + data.filePath;
        File baseFile = new File(baseFilePath);

        // A missing file shows the not-found dialog, whose button closes the viewer; nothing below
        // runs, so hasCenterRec, the orientations and the seek bar keep their earlier values.
        if (!baseFile.exists()) {
            // ベースファイルが存在しない場合、ファイルが存在しないエラーダイアログを表示
            showFileNotFoundErrorDialog();
            return;
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                CMLog.e(TAG, "itemList: " + itemList.get(i).fileName);
            }
        }

        // The center-rec file is looked up under the saved "AppDataDirectory" (internal storage by
        // default) and the path from convertCenterRecFilePath; it counts only if it exists.
        hasCenterRec = false;
        if (data != null && data.centerRecFileName != null) {
            String centerRecDirectoryPath = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory",
                    CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));
            String convertedCenterRecFilePath = CMUtil.convertCenterRecFilePath(data.filePath);
            String centerRecFilePath = convertedCenterRecFilePath;
            File centerRecFile = new File(centerRecDirectoryPath, centerRecFilePath
            );
            if (centerRecFile.exists()) {
                hasCenterRec = true;
            }
        }

        // Opening a file removes its name from the saved "DownloadFiles" set; the set is written
        // back only when the removal happened.
        if (data != null) {
            String saveKey = "DownloadFiles";
            Set<String> savedData = CMDataSaveUtil.loadStrings(App.getContext(), saveKey, null);
            if (savedData != null) {
                if (savedData.contains(data.fileName)) {
                    boolean isRemoved = savedData.remove(data.fileName);
                    if (isRemoved) {
                        CMDataSaveUtil.saveStrings(App.getContext(), saveKey, savedData);
                    }
                }
            }
            // The title icon comes from the record mode, with separate parking icons for VIDEO and
            // EVENT when the operation mode is ParkingRecMode.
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

            // The list always holds the four orientations in 90 degree steps starting from the
            // item's own orientation. Example: Right gives 90, 180, 270, normal, so rotationCount
            // 0 shows the file as recorded and each press turns it a further 90 degrees.
            dc5000Orientations.clear();
            if (data.orientation != null) {
                switch (data.orientation) {
                    case Up:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        break;
                    case Down:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        break;
                    case Right:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        break;
                    case Left:
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_270);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90);
                        dc5000Orientations.add(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180);
                        break;
                }
            }

            // 日付表示
            String dateFormat = "MM/dd";
            // DDMMYYYY shows day/month; every other format, and no format, shows month/day.
            if (formatDate != null) {
                dateFormat = formatDate == FormatDate.DDMMYYYY ? "dd/MM" : "MM/dd";
            }
            // The title date and time are captureDateTime shown in the device's local time zone.
            titleDate.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), dateFormat));

            // 時間表示
            titleTime.setText(CMUtil.dateToStringWithLocalTimezone(new Date(data.captureDateTime), "HH:mm"));

            // Without a center-rec file the viewer is forced back to the 360 state: the liveview
            // button is hidden, its icon reset and the view mode button enabled.
            if (!hasCenterRec) {
                layoutButtonChangeLiveview.setVisibility(View.GONE);

                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_front);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.enabled();
                }
                isCenterRecPlaying = false;
            } else {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }

            // The current item's index decides the buttons: index 0 has no next item and the last
            // index has no previous one. Example: three items with the current one at index 1 show
            // both buttons; prev opens index 2 and next index 0.
            if (itemList != null && itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    DownloadItem item = itemList.get(i);
                    CMLog.e(TAG, "itemList: " + item.filePath);
                    if (item.filePath != null && item.filePath.equals(data.filePath)) {
                        if (i == 0) {
                            hasNextData = false;
                            nextButtonLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hasNextData = true;
                            nextButtonLayout.setVisibility(View.VISIBLE);
                        }

                        if (i == itemList.size() - 1) {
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
                // With no list both buttons are hidden and STATE_ENDED just stops.
                hasNextData = false;
                hasPrevData = false;
                nextButtonLayout.setVisibility(View.INVISIBLE);
                prevButtonLayout.setVisibility(View.INVISIBLE);
            }

            // 総再生時間設定
            // 再生時間(second)
            long second = data.recordTime % 60;
            // 再生時間(minute)
            long minute = (data.recordTime / 60) % 60;
            // 動画再生時間
            totalTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));

            // 3秒後に非表示
            seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

            // 終端時間設定
            videoSeekBar.setMax((int) data.recordTime * 1000);

            // 初期表示
            videoSeekBar.setProgress(videoSeekBar.getMax());
            // The seek bar max is recordTime times 1000. Setting the max and then 0 makes sure the
            // progress changes and onProgressChanged runs even when it was already 0, so the play
            // time, time label, map pin and speed are reset for the new file.
            videoSeekBar.setProgress(0);

            // Every new file starts the angle cut seek bar at 140.
            mAngleCutSeekBar.setValue(140);

            if (CMUtil.isMovieFile(data.filePath)) {
                // 動画ファイルのセットアップ
                readVideoFileInformation(data.filePath);
                // The center-rec file is loaded only when it was playing before and still exists;
                // otherwise the 360 file plays.
                setupVideo(centerRecOn && hasCenterRec ?
                        CMUtil.convertCenterRecFilePath(data.filePath) : data.filePath);
            } else if (CMUtil.isImageFile(data.filePath)) {
                // 画像ファイルのセットアップ
                readImageFileInformation(data.filePath);
                // Files that are neither movie nor image reach neither setup method, and the
                // previous surface stays in place.
                setupImage(data.filePath);
            }

            if (isShowLocationLayout) {
                // The speed top space is hidden while the map panel shows, and the panel shows a
                // no-connection or no-location message instead of a map when either applies.
                locationLayout.setVisibility(View.VISIBLE);
                // スピード表示分下にずらす
                speedTopSpace.setVisibility(View.GONE);
                if (!CMNetworkUtil.isInternetConnection(getContext())) {
                    rootView.findViewById(R.id.no_internet_connection).setVisibility(View.VISIBLE);
                } else if (locations.size() == 0) {
                    rootView.findViewById(R.id.location_not_found).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.no_internet_connection).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.location_not_found).setVisibility(View.INVISIBLE);
                    loadMap();
                }
            }
        }
    }

    /**
     * Used for two or more locations. All points go into a blue polyline 5 px wide and into bounds
     * that the camera fits with no extra padding beyond the map padding set in onMapReady.
     */
    private void setVideoLocation(GoogleMap googleMap) {
        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.color(Color.BLUE);
        rectOptions.width(5);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Location location : locations) {
            // readVideoFileInformation already drops unusable points, so this check only matters
            // for lists filled elsewhere.
            if (!CMUtil.isEnabledLocation(location.getLatitude(), location.getLongitude())) {
                continue;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            rectOptions.add(latLng);
            builder.include(latLng);
        }

        googleMap.addPolyline(rectOptions);
        // build() needs at least one included point; the caller reaches this method only when
        // locations holds two or more.
        LatLngBounds bounds = builder.build();

        // The movable marker starts at the first, earliest point; onProgressChanged moves it
        // during playback.
        mOptionsMyLocation = new MarkerOptions();
        mOptionsMyLocation.position(new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude()));

        mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
        mMarkerMyLocation.setZIndex(1);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    /**
     * Switches the screen to photo display: playback controls, play button, time label and speed
     * are hidden, a new surface replaces the old one, and the image renderer loads the file when
     * its GL setup completes.
     */
    private void setupImage(final String imagePath) {
        layoutPlayback.setVisibility(View.GONE);
        layoutLine.setVisibility(View.VISIBLE);
        layoutButtonPlay.setVisibility(View.GONE);
        timeBaseLayout.setVisibility(View.INVISIBLE);

        if (speedLayout != null) {
            speedLayout.setVisibility(View.GONE);
        }
        // The previous surface is removed before a new one is added, so the layout holds one
        // surface at a time.
        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }

        TextView fpsView = new TextView(mainActivity);

        glSurfaceView = new DC5000GLSurfaceView(mainActivity);
        // A single tap shows or hides the top and bottom bars; double tap and long press do
        // nothing.
        glSurfaceView.setOnTouchListener(new DC5000GLSurfaceView.TouchGestureListener() {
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

        if (glSurfaceViewLayout != null) {
            glSurfaceViewLayout.addView(glSurfaceView);
        }

        if (glSurfaceView != null) {
            // 画像設定
            glSurfaceView.setImageRenderer(new DC5000GLRenderer.DC5000GLRendererImageListener() {
                @Override
                public void rendererSetupComplete() {
                    // rendererSetupComplete may run off the UI thread, so the bitmap load and
                    // button changes are posted; an empty path or a destroyed activity skips it.
                    if (imagePath.length() > 0 && mainActivity != null && !mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (glSurfaceView != null) {
                                    glSurfaceView.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);
                                    glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
                                    // The photo is read from the storage folder plus the relative
                                    // path; the renderer is set to the dual fisheye rec type with
                                    // orientation stabilization before it gets the bitmap.
                                    final DC5000Bitmap bitmap = DC5000Bitmap.Create(CMUtil.getFolderStorageDir(mainActivity) + imagePath);
                                    prevButtonLayout.enabled();
                                    nextButtonLayout.enabled();
                                    // After 100 ms the selected mode's button is clicked, the
                                    // bitmap set and gamma and orientation applied. The click goes
                                    // through onClick, so it is ignored if isActionProcessing is
                                    // still set from a click in the last 200 ms.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewModeButtons.get(selectedViewMode.getInt()).performClick();
                                            glSurfaceView.setDualFisheyeBitmap(bitmap);
                                            // Same gamma formula as the gamma seek bar: step 5
                                            // gives (5 + 10) / 10 = 1.5.
                                            glSurfaceView.setGamma((gammaProgress + 10) / 10f);
                                            updateOrientation();
                                        }
                                    }, 100);
                                }
                            }
                        });
                    }
                }

                @Override
                public void update(float fps) {
                    mainActivity.runOnUiThread(() -> {
                        if (fpsView != null) {
                            fpsView.setText(String.format("%d FPS", (int) fps));
                        }
                    });
                }
            }, DC5000Constants.DC5000ImageType.PHOTO);
        }
        // Cleared right away, while the bitmap load above is still pending on the renderer.
        isChangeViewerFile = false;

        setUpAnglecutListner();
    }

    boolean stateFlag;

    /**
     * Switches the screen to video playback and loads filename (relative to the storage folder). A
     * new surface is created; when its renderer is ready the player gets the texture and is
     * prepared, and STATE_READY applies view mode, gamma and orientation.
     */
    private void setupVideo(String filename) {
        layoutPlayback.setVisibility(View.VISIBLE);
        layoutLine.setVisibility(View.INVISIBLE);
        layoutButtonPlay.setVisibility(View.VISIBLE);
        // The speed label follows the saved "ShowSpeed" choice.
        if (isShowSpeedLayout) {
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }

        // An empty file name does nothing except the resets at the end.
        if (0 < filename.length()) {
            // The player and its listener are created once; later calls, such as file changes and
            // liveview switches, only change the data source.
            if (null == mPlayer) {
                mPlayer = new DC5000CustomExoPlayer(mainActivity, new DC5000PlayerListener() {
                    @Override
                    public void onPlayerStateChanged(final boolean playWhenReady, final PlayerState state) {
                        CMLog.e(TAG, "onPlayerStateChanged: " + playWhenReady + ", " + state);
                        switch (state) {
                            // READY runs after every prepare and seek. When the seek bar max is 0
                            // (recordTime 0) the player duration becomes the max, and the current
                            // progress is set again after jumping to the max so the listener runs.
                            case STATE_READY: {
                                int progress = videoSeekBar.getProgress();
                                if (videoSeekBar.getMax() == 0) {
                                    if (mPlayer != null) {
                                        videoSeekBar.setMax((int) mPlayer.getDuration());
                                    }
                                    videoSeekBar.setProgress(videoSeekBar.getMax());
                                    videoSeekBar.setProgress(progress);
                                }
                                // A liveview switch keeps the seek bar where it was, so the new
                                // file is moved to that position.
                                if (isChangeLiveview) {
                                    if (mPlayer != null) {
                                        mPlayer.seekTo(progress);
                                    }
                                }
                                // After 100 ms the view mode is applied by clicking its button,
                                // then gamma and orientation, and the surface alpha goes from 0 to
                                // 1, so the picture appears only after those settings.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewModeButtons.get(selectedViewMode.getInt()).performClick();
                                        glSurfaceView.setGamma((float) (gammaProgress + 10) / (float) 10);
                                        updateOrientation();
                                        glSurfaceView.setAlpha(1.0f);
                                    }
                                }, 100);

                                // Starts playback once when an auto-advance or a replay from the
                                // end asked for it.
                                if (needsStartMovie)
                                    playMovie();
                                needsStartMovie = false;
                                break;
                            }
                            case STATE_ENDED:
                            {
                                // At the end of a video the next item opens when there is one, and
                                // needsStartMovie makes it start playing when ready; the click is
                                // still subject to the onClick debounce.
                                if (hasNextData) {
                                    needsStartMovie = true;
                                    nextButtonLayout.performClick();
                                } else {
                                    stopMovie();
                                }
                                break;
                            }
                            default:
                                // Any other state makes the seek bar timer follow playWhenReady.
                                if (playWhenReady) {
                                    startTimer();
                                } else {
                                    stopTimer();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onPlayerError(Exception e) {
                        // A player error disables the controls and shows a dialog naming the
                        // resolution, mode and capture time of the file.
                        CMLog.e(TAG, "onPlayerError: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        disableControls();
                        showErrorDialog();
                    }

                    @Override
                    public void onStabilizationDataChanged(long eventTime, StabilizationData stabilizationData) {
                        // Posts an empty runnable; the stabilization data is not used here.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });
            }
            // The data source is the storage folder plus filename.
            mPlayer.setDataSource(CMUtil.getFolderStorageDir(mainActivity) + filename);

            // A new file from setUpViewerFile starts at 0; a liveview switch does not seek here
            // but in STATE_READY.
            if (isChangeViewerFile) {
                mPlayer.seekTo(0);
            }

            if (glSurfaceViewLayout != null) {
                if (glSurfaceView != null) {
                    glSurfaceViewLayout.removeView(glSurfaceView);
                }
            }

            TextView fpsView = new TextView(mainActivity);

            glSurfaceView = new DC5000GLSurfaceView(mainActivity);
            // The surface starts transparent; STATE_READY sets alpha 1 after view mode, gamma and
            // orientation are applied.
            glSurfaceView.setAlpha(0);

            // Single tap toggles the bars, as for photos.
            glSurfaceView.setOnTouchListener(new DC5000GLSurfaceView.TouchGestureListener() {
                @Override
                public void onDoubleTap(MotionEvent e) {
                }

                @Override
                public void onSingleTapConfirmed(MotionEvent e) {
                    updateBarLayout();
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }
            });

            if (glSurfaceViewLayout != null) {
                glSurfaceViewLayout.addView(glSurfaceView);
            }

            try {
                // Paths containing "/S0" are rendered with the CENTER rec type and the second
                // (stabilization) texture; all others use DUAL_FISHEYE and the first texture.
                if (filename.contains("/S0")) {
                    if (glSurfaceView != null) {
                        glSurfaceView.setVideoRenderer(new DC5000GLRenderer.DC5000GLRendererVideoListener() {
                            @Override
                            public void rendererSetupComplete(StabilizationSurfaceTexture surfaceTexture, StabilizationSurfaceTexture stabilizationSurfaceTexture) {
                                // The renderer may report after the screen closed; a missing or
                                // destroyed activity ends the callback.
                                if (mainActivity == null || mainActivity.isDestroyed()) {
                                    return;
                                }

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (glSurfaceView != null) {
                                            glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.CENTER);
                                            glSurfaceView.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);
                                            if (null != mPlayer) {
                                                // The player gets its output texture and only then
                                                // is prepared, so READY and the first frames come
                                                // after the GL side exists.
                                                mPlayer.setTexture(stabilizationSurfaceTexture);
                                                mPlayer.prepare();
                                            }

                                            // The prev, next and liveview buttons, disabled when
                                            // the change started, are enabled again once a
                                            // renderer exists.
                                            prevButtonLayout.enabled();
                                            nextButtonLayout.enabled();
                                            layoutButtonChangeLiveview.enabled();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void update(float fps) {
                                mainActivity.runOnUiThread(() -> {
                                    if (null != fpsView) fpsView.setText(String.format("%d FPS", (int)fps));
                                });
                            }
                        }, CMUtil.getFolderStorageDir(mainActivity) + filename);
                    }
                } else {
                    if (glSurfaceView != null) {
                        glSurfaceView.setVideoRenderer(new DC5000GLRenderer.DC5000GLRendererVideoListener() {
                            @Override
                            public void rendererSetupComplete(StabilizationSurfaceTexture surfaceTexture, StabilizationSurfaceTexture stabilizationSurfaceTexture) {
                                if (mainActivity == null || mainActivity.isDestroyed()) {
                                    return;
                                }

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (glSurfaceView != null) {
                                            glSurfaceView.setDisplayRecType(DC5000Constants.DC5000RecType.DUAL_FISHEYE);
                                            glSurfaceView.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);

                                            if (null != mPlayer) {
                                                mPlayer.setTexture(surfaceTexture);
                                                mPlayer.prepare();
                                            }

                                            prevButtonLayout.enabled();
                                            nextButtonLayout.enabled();
                                            layoutButtonChangeLiveview.enabled();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void update(float fps) {
                                mainActivity.runOnUiThread(() -> {
                                    if (null != fpsView) fpsView.setText(String.format("%d FPS", (int)fps));
                                });
                            }
                        }, CMUtil.getFolderStorageDir(mainActivity) + filename);
                    }
                }
            } catch (IOException e) {
                // setVideoRenderer may throw IOException; it is only printed, and the surface
                // stays transparent because STATE_READY is not reached.
                e.printStackTrace();
            }
        }

        // The angle cut listener is attached to the new surface here, after the renderer has been
        // set.
        isChangeViewerFile = false;

        setUpAnglecutListner();
    }

    private void shareOriginalImage(String mOutputFileName) {
        // May be reached after a delay, so a destroyed activity ends the save silently.
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        // The image is saved to Pictures.
        mainActivity.runOnUiThread(new OriginalImageSave(this, mOutputFileName));
    }
    /**
     * Shows the saving animation right away; the conversion itself runs later on the thread of
     * this Handler.
     */
    private void sharePanoramaImage(String path) {
        showSavingAnimation();
        // Gives the saving animation 1 second before the conversion and the save to Pictures.
        new Handler().postDelayed(new PanoramaImageSave(this, path), 1000);
    }
    /**
     * Exports the video as an equirectangular 360 video: the first frame is converted for the
     * progress thumbnail, then composeVideo stitches the whole file, retrying at lower resolutions
     * when it fails.
     */
    private void sharePanoramaVideo(String path) {
        showConvertAnimation();


        // 変換後のファイルを生成
        File mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // Work files go to "movie" in the external cache. If that folder cannot be created, the
        // app folder in the public DCIM directory is used; a SecurityException ends the export.
        File moviePath = new File(mainActivity.getExternalCacheDir() + "/movie/");

        try {
            if (!moviePath.exists()) {
                if (!moviePath.mkdir()) {
                    CMLog.e(TAG, moviePath.getPath() + " を作成できません。");
                    mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    moviePath = new File(mp4Dir.getPath() + saveDirectoryName);

                    if (!moviePath.exists()) {
                        if (!moviePath.mkdir()) {
                            CMLog.e(TAG, moviePath.getPath() + " を作成できません。");
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            dismissConvertAnimation();
            return;
        }

        // ファイル名設定
        Date date = new Date();
        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // Three names share one timestamp: the stitched file ("_temp"), the file with audio
        // ("_add_audio") and the final file; composeVideo receives all three for the later steps.
        String tempMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_temp.mp4";
        String tempAudioMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_add_audio.mp4";
        String outputFileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + ".mp4";

        // 進捗ダイアログ用の情報を表示しておく
        updateProgressConvertInfo(outputFileName.substring(outputFileName.lastIndexOf("/") + 1), null);
        // The progress overlay starts at 0 of 100 and shows the final file name without its
        // folder.
        updateProgressConvertAnimation(0, 100);

        // Frame grab, conversion and composition run on a new thread at maximum priority; only UI
        // updates are posted back.
        Thread convertThread = new Thread(() -> {
            // Time 0 takes the sync frame nearest the start; a null frame ends the thread with the
            // convert overlay still visible.
            Bitmap bitmap = createImageFromVideo(path, (long)0);

            if (bitmap != null){

                EquirectangularImageConverter converter = new EquirectangularImageConverter(mainActivity);
                // The converter uses the file's own orientation (first entry of the rotation
                // cycle) or normal when the item had no orientation.
                converter.setBitmap(DC5000Bitmap.Create(bitmap,
                        (dc5000Orientations != null && dc5000Orientations.size() > 0) ? dc5000Orientations.get(0): DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL));
                converter.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);
                // The converted bitmap goes to composeVideo as its watermark argument; the rest of
                // the export runs inside this callback.
                converter.convert(bitmap1 -> {

                    if ((data != null)) {

                        Resolution resolution;
                        Handler.Callback callback;

                        // 全天球映像の解像度を確認して正距円筒映像の大きさを指定する
                        if (data.width == 3840 && data.height == 1920) {

                            // A 3840 x 1920 source tries 3840 x 1920, then 2560 x 1280, then 1920
                            // x 960; any other source starts at 2560 x 1280 and then tries 1920 x
                            // 960.
                            resolution = new Resolution(3840, 1920);
                            // A message with arg1 of 0 or less is a failure and starts the next
                            // attempt with the same paths at the next smaller resolution; a
                            // non-failure returns true and ends the chain.
                            callback = msg -> {
                                // 合成に失敗したら解像度を下げて再合成
                                if (msg != null && msg.arg1 <= 0) {
                                    composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, new Resolution(2560, 1280), msg1 -> {

                                        if (msg1 != null && msg1.arg1 <= 0) {
                                            composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, new Resolution(1920, 960), msg2 -> {
                                                // After the last size fails the overlay closes and
                                                // the unsupported panorama video dialog is shown on
                                                // the UI thread.
                                                if (msg2 != null && msg2.arg1 <= 0) {
                                                    dismissConvertAnimation();
                                                    mainActivity.runOnUiThread(() -> {
                                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                        dialog.setMessage(R.string.string_error_unsupported_panorama_video);
                                                        dialog.setPositiveButton(null);
                                                        dialog.show();
                                                    });
                                                    return false;
                                                }
                                                return true;
                                            });
                                            return false;
                                        }
                                        return true;
                                    });
                                    return false;
                                }
                                return true;
                            };
                        } else {
                            // Non-4K sources have one retry step left, 1920 x 960, before the
                            // error dialog.
                            resolution = new Resolution(2560, 1280);
                            callback = msg -> {
                                // 合成に失敗したら解像度を下げて再合成
                                if (msg != null && msg.arg1 <= 0) {
                                    composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, new Resolution(1920, 960), msg1 -> {

                                        if (msg1 != null && msg1.arg1 <= 0) {
                                            dismissConvertAnimation();
                                            mainActivity.runOnUiThread(() -> {
                                                DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                dialog.setMessage(R.string.string_error_unsupported_panorama_video);
                                                dialog.setPositiveButton(null);
                                                dialog.show();
                                            });
                                            return false;
                                        }
                                        return true;
                                    });
                                    return false;
                                }
                                return true;
                            };
                        }
                        // The first attempt; every later one is started from inside the callbacks
                        // above.
                        composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, resolution, callback);
                    }
                });
            }
        });
        convertThread.setPriority(Thread.MAX_PRIORITY);
        convertThread.start();
    }

    /**
     * Composes the little planet or rabbit hole view of the video into a square video (the fusion
     * image is its progress thumbnail), then saves it to Movies. There is no lower-resolution retry.
     */
    private void shareSquareVideo(String path, Bitmap fusionImage) {
        // Shows the convert overlay right away, before the work folder is prepared.
        showConvertAnimation();
        // 変換後のファイルを生成
        File mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Same work folder and DCIM fallback as sharePanoramaVideo.
        File moviePath = new File(mainActivity.getExternalCacheDir() + "/movie/");

        try {
            if (!moviePath.exists()) {
                if (!moviePath.mkdir()) {
                    CMLog.e(TAG, moviePath.getPath() + " を作成できません。");
                    mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    moviePath = new File(mp4Dir.getPath() + saveDirectoryName);

                    if (!moviePath.exists()) {
                        if (!moviePath.mkdir()) {
                            CMLog.e(TAG, moviePath.getPath() + " を作成できません。");
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            dismissConvertAnimation();
            return;
        }

        // ファイル名設定
        Date date = new Date();
        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String tempMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_temp.mp4";
        String tempAudioMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_add_audio.mp4";
        // Three names with one timestamp, as in sharePanoramaVideo; the square thumbnail from the
        // screenshot is shown in the overlay.
        String outputFileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + ".mp4";

        // 進捗ダイアログ用の情報を表示しておく
        updateProgressConvertInfo(outputFileName.substring(outputFileName.lastIndexOf("/") + 1), fusionImage);
        updateProgressConvertAnimation(0, 100);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null fusion image closes the overlay and ends the thread without exporting.
                if (fusionImage == null) {
                    dismissConvertAnimation();
                    return;
                }
                // SquareVideoExport runs on this worker thread, not on its own.
                new SquareVideoExport(ViewerFragment.this, path, tempMp4FileName, outputFileName, fusionImage, tempAudioMp4FileName).run();
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Copies the given video into the app folder of the public Movies directory
     * (or of the DCIM directory if that folder cannot be created) and shows a
     * confirmation popup when the copy succeeds.
     *
     * @param videoSharedPath path of the video to copy
     *
     */
    private void shareVideo(final String videoSharedPath) {
        // The saving animation shows at once; the copy runs a second later on this Handler's
        // thread.
        showSavingAnimation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File file;

                // try to save to the public movies directory
                File dirMovie = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // The app folder in public Movies comes first. If mkdir fails the DCIM app folder
                // is tried; a failure there is only logged, and the copy below then decides the
                // result.
                file = new File(dirMovie.getPath() + saveDirectoryName);
                try{
                    // If the directory does not exist, create the directory.
                    if (!file.exists()) {
                        if (!file.mkdir()) {
                            CMLog.e(TAG, file.getPath() + " を作成できません。");

                            // try to save to the public DCIM directory
                            File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            file = new File(dirDCIM.getPath() + saveDirectoryName);
                            // If the directory does not exist, create the directory.
                            if (!file.exists()) {
                                if (!file.mkdir()) {
                                    CMLog.e(TAG, file.getPath() + " を作成できません。");
                                }
                            }
                        }
                    }
                }catch(SecurityException e){
                    e.printStackTrace();
                    dismissSavingAnimation();
                    return;
                }

                // Timestamp for filename
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                // The copy is named by local time as yyyyMMdd_HHmmss plus ".MOV" and saved as
                // video/quicktime.
                String timestamp = formatter.format(date) + ".MOV";
                String VIDEOSAVEPATH = file.getAbsolutePath() + "/" + timestamp;
                if (mDcMediaSaver.saveToPhotoApp(
                        new File(videoSharedPath), // movieSrcFile
                        new File(VIDEOSAVEPATH),
                        new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_MOVIES, "video/quicktime"))) {
                    // On success a popup confirms the save; tapping its root closes it. On failure
                    // no message is shown, only the animation closes.
                    final Dialog dialog = new Dialog(mainActivity);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_save_original_file);

                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setDimAmount(0.7f);

                    DisplayMetrics display = getResources().getDisplayMetrics();
                    int width = display.widthPixels - 20;
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = width;
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);

                    // dismiss dialog when touching dialog layout (to emulate toast)
                    View layOut = dialog.findViewById(R.id.layout_root);
                    layOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    for (View vDialog : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
                        CMUtil.resizeFont(App.getContext(), vDialog);
                    }
                    dialog.show();
                }
                // Runs on both branches, so the animation always closes after the attempt.
                dismissSavingAnimation();
            }
        }, 1000);
    }

    /**
     * Fills the camera information popup from the given item (it shadows the field data). Video
     * and image rows differ: videos add trigger sensitivity, exposure from the GPS record, frame
     * rate and center-rec resolution, and images read exposure from EXIF.
     */
    private void showDownloadFileInfo(final DownloadItem data) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        dialog.setContentView(R.layout.popup_file_information_camera);
        // set popup width
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The popup is the screen width minus 40 pixels.
        int width = display.widthPixels - 40;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);

        // hide file name sheet
        dialog.findViewById(R.id.layout_file_name).setVisibility(View.GONE);

        // CaptureDate
        int usingFormatDate = R.string.string_app_display_format_date_year_month_day;
        // The date pattern is the app's date format resource plus " HH:mm"; the year-month-day
        // resource is the default.
        String dateTimeFormat = getString(usingFormatDate) + " HH:mm";
        if (formatDate != null) {
            switch (formatDate) {
                case YYYYMMDD:
                    usingFormatDate = R.string.string_app_display_format_date_year_month_day;
                    dateTimeFormat = getString(usingFormatDate) + " HH:mm";
                    break;
                case MMDDYYYY:
                    usingFormatDate = R.string.string_app_display_format_date_month_day_year;
                    dateTimeFormat = getString(usingFormatDate) + " HH:mm";
                    break;
                case DDMMYYYY:
                    usingFormatDate = R.string.string_app_display_format_date_day_month_year;
                    dateTimeFormat = getString(usingFormatDate) + " HH:mm";
                    break;
            }
        }
        ((TextView)dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(data.captureDateTime, dateTimeFormat));

        // RecordMode
        switch (data.recordMode) {
            case VIDEO:
                // Operation mode
                if (data.operationMode == CameraOperationMode.ParkingRecMode)
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_parking_video));
                else
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_video));
                break;
            case EVENT:
                // Operation mode
                if (data.operationMode == CameraOperationMode.ParkingRecMode)
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_parking_event));
                else
                    ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_event));
                break;
            case MANUAL:
                ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView)dialog.findViewById(R.id.info_record_mode)).setText(getString(R.string.string_title_photo));
                break;
        }

        // OperationMode
        switch(data.operationMode) {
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

        // Resolution
        String resolution = String.format(Locale.getDefault(),"%d × %d", data.width, data.height);
        ((TextView)dialog.findViewById(R.id.info_resolution)).setText(resolution);

        // Scene
        if (data.operationMode != CameraOperationMode.CircuitRecMode && data.operationMode != CameraOperationMode.ActionRecMode) {
            // The scene row exists only in circuit and action modes.
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        } else {
            switch(data.scene) {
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
        }

        // WDR
        if (data.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_off));
        } else if (data.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_low));
        } else if (data.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(getString(R.string.string_wide_dynamic_range_high));
        }

        // ISO
        ((TextView)dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(data.iso));

        // Shutter Speed
        ((TextView)dialog.findViewById(R.id.info_shutter_speed)).setText(data.shutter);

        // Location
        TextView locationTv;
        // The location row says only whether the item's position passes isEnabledLocation, not the
        // position itself.
        if (CMUtil.isEnabledLocation(data.latitude, data.longitude)) {
            locationTv = (TextView) dialog.findViewById(R.id.info_location);
            locationTv.setText(getString(R.string.info_location_enabled));
        } else {
            locationTv = (TextView) dialog.findViewById(R.id.info_location);
            locationTv.setText(getString(R.string.info_location_disabled));
        }

        // parse path
        String targetFolderPath = data.folderName.getString();
        String targetFilePath = data.fileName;

        // The same log file name as deleteFile uses, for the GpsLogManagementData lookup below.
        String LogFilePath = CMUtil.convertLogFilePath(targetFilePath);

        if (CMUtil.isMovieFile(data.filePath)) {
            // Only EVENT recordings in drive or parking mode show a trigger sensitivity;
            // everything else hides the row.
            if(data.recordMode == RecordMode.EVENT){
                if (data.operationMode == CameraOperationMode.DriveRecMode) {
                    // The acceleration is formatted with one decimal in Locale.US so the decimal
                    // mark is always a point, then looked up by that text. Example: 0.3 gives
                    // "0.3"; a value with no matching sensitivity shows the not-found text.
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.US, "%.1f", data.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_2: // max
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_max));
                                break;
                            case S_0_3: // high
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_high));
                                break;
                            case S_0_4: // middle
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_middle));
                                break;
                            case S_0_5: // low
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_low));
                                break;
                            case S_0_7: // lower
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_lower));
                                break;
                            case S_1_5: // lowest
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_drive_mode_event_sensitivity_lowest));
                                break;
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else if (data.operationMode == CameraOperationMode.ParkingRecMode) {
                    // Parking mode formats with two decimals, so 0.1 becomes "0.10" before the
                    // lookup.
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.US, "%.2f", data.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_05: // high
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_high));
                                break;
                            case S_0_1: // middle
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_middle));
                                break;
                            case S_0_15: // low
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(getString(R.string.string_parking_mode_event_sensitivity_low));
                                break;
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else {
                    dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                }
            } else {
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            // Exposure
            Realm realmGps;
            double dataExp = 0.0;
            // A separate Realm instance, closed as soon as the value is read.
            realmGps = Realm.getDefaultInstance();
            GpsLogManagementData gpsData = realmGps.where(GpsLogManagementData.class).contains("gpsLogfolderName", targetFolderPath)
                    .equalTo("gpsLogfileName", LogFilePath)
                    .findFirst();
            CMLog.d(TAG, "managementData: " + gpsData);
            if (gpsData != null && gpsData.realmGet$EXP() != null) {
                // EXP is stored as text in tenths: "15" becomes 1.5. With no record the shown
                // value is 0.0.
                dataExp = Double.parseDouble(gpsData.realmGet$EXP()) / 10;
            }
            realmGps.close();
            ((TextView)dialog.findViewById(R.id.info_exposure)).setText(dataExp + " " + getString(R.string.string_exposure_unit));

            // Frame rate
            String frameRate = getFrameRate(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.createFilePath(targetFolderPath, targetFilePath));
            ((TextView)dialog.findViewById(R.id.info_frame_rate)).setText(frameRate + " " + getString(R.string.string_frame_rate_unit));

            if (hasCenterRec) {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }
        } else if (CMUtil.isImageFile(data.filePath)) { // image
            // Exposure
            double dataExpImage = 0.0;
            try {
                // Image exposure comes from the first metadata directory that has tag 0x9204, read
                // as an int; any read error leaves 0.0.
                Metadata metadata = JpegMetadataReader.readMetadata(new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath));
                for (Directory directory : metadata.getDirectories()) {
                    if (directory.containsTag(0x9204)) { // exposure bias
                        dataExpImage = directory.getInt(0x9204);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView)dialog.findViewById(R.id.info_exposure)).setText(dataExpImage + " " + getString(R.string.string_exposure_unit));

            // Photos hide the trigger, frame rate and center-rec rows.
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        for (View vDialog : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
            CMUtil.resizeFont(App.getContext(), vDialog);
        }
        dialog.show();
    }

    // region View
    // endregion

    // region orientation
    // endregion

    // region MapView
    // endregion

    private void showErrorDialog() {
        // Builds a message from the resolution-specific unsupported text, a blank line, the record
        // mode label, a spacer and the capture time in the chosen date format, then shows it in an
        // attention dialog whose button only closes it.
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                // 3840 x 1920 files get the 3840 text; all others the 2880 text.
                if (data.width == 3840 && data.height == 1920) {
                    str = str + mainActivity.getString(R.string.string_error_unsupported_3840_1920_video);
                } else {
                    str = str + mainActivity.getString(R.string.string_error_unsupported_2880_1440_video);
                }
                str += "\n\n";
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
                str = str + "　";

                // Same date pattern choice as showDownloadFileInfo.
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
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * The button stops the seek timer and closes the viewer, which is the only way out when the
     * file is missing.
     */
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
                        stopTimer();
                        finishByUser = true;
                        finishFragment();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posts a notification with the given text for 3000 ms; a missing or destroyed activity skips
     * it.
     */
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

    /**
     * Confirms a saved panorama picture. Unlike the show methods that post their work, it builds
     * the dialog on the calling thread; tapping the root closes it.
     */
    final void showPanoramaPictureSaveNotificationDialog() {
        Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_photo_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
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
     * Same dialog as the panorama picture one, with the video layout.
     */
    final void showPanoramaVideoSaveNotificationDialog(){
        Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_video_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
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
     * Same dialog with the original file layout.
     */
    final void showPictureSaveNotificationDialog(){
        Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_save_original_file);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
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
     * Posts the screenshot failure dialog; called from screenshot callbacks that may run off the
     * UI thread.
     */
    private void showScrennshotErrorDialog() {
        mainActivity.runOnUiThread(() -> {
            DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
            dialog.setMessage(R.string.string_error_unsupported_screenshot);
            dialog.setPositiveButton(null);
            dialog.show();
        });
    }

    //region Handler
    //endregion

    private void startTimer() {
        // Removing first keeps only one updateTimeTask chain alive, however often this is called.
        stopTimer();
        seekHandler.post(updateTimeTask);
    }

    /**
     * Pauses without releasing the player and stops the seek bar timer; the icon changes only when
     * a player exists.
     */
    private void stopMovie() {
        if (mPlayer != null) {
            playButton.setImageResource(R.drawable.btn_bottom_play);
            stopTimer();
            mPlayer.pause();
        }
    }

    /**
     * Removes only updateTimeTask; a pending dismissTimeBaseLayout still runs.
     */
    private void stopTimer() {
        seekHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * Toggles the top and bottom bars with a 200 ms slide. Bar alpha keeps the state: hiding
     * slides them out by their height and sets alpha 0 at the end, showing sets alpha 1 at the
     * start and slides them back to 0.
     */
    private void updateBarLayout() {
        // A second tap during the animation is ignored until the animation ends or is cancelled.
        if (isUpdatingBarLayout) return;
        isUpdatingBarLayout = true;

        if (mainActivity == null || mainActivity.isDestroyed()) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet;
                // The bars count as shown only when both alphas are above 0.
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

                // The speed label hides with the bars and comes back only when isShowSpeedLayout
                // allows it.
                if (speedLayout.getVisibility() == View.VISIBLE) {
                    speedLayout.setVisibility(View.INVISIBLE);
                } else if (isShowSpeedLayout && speedLayout.getVisibility() == View.INVISIBLE) {
                    speedLayout.setVisibility(View.VISIBLE);
                }

                // Prev and next return only when the item has a neighbour on that side.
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

                // The time label is only hidden here; seek and play actions show it again.
                if(timeBaseLayout.getVisibility() == View.VISIBLE) {
                    timeBaseLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Planet modes use the file's own orientation; the other modes use rotationCount when it
     * indexes the list, otherwise normal.
     */
    private void updateOrientation() {
        DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
        if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
            orientation = dc5000Orientations.get(0);
        } else if (dc5000Orientations.size() > rotationCount) {
            orientation = dc5000Orientations.get(rotationCount);
        }

        // glSurfaceView must exist when this runs; callers reach it after a setup has created a
        // surface.
        glSurfaceView.setOrientation(orientation);
    }

    /**
     * Scans all installed applications for one whose process name equals the VR app package.
     */
    private boolean vrAppInstalled() {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mainActivity.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.processName.equals("jp.co.galrotra.dactionvr")) return true;
        }
        return false;
    }

    /**
     * Loads another item while keeping the list, gamma, view mode and center-rec state, by packing
     * them under the same keys onResume uses and running setUpViewerFile.
     */
    public void changeViewerFile(DownloadItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putParcelableArrayList("itemList", itemList);
        bundle.putInt("gammaProgress", gammaProgress);
        bundle.putInt("viewMode", selectedViewMode.getInt());
        bundle.putBoolean("centerRecPlaying", isCenterRecPlaying);
        setUpViewerFile(bundle);
    }

    /**
     * Posts the dismiss so it can be called from any thread, and does nothing when the window was
     * never shown.
     */
    public void dismissChangingDirectoryAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (changingDirectoryAnimation != null && changingDirectoryAnimation.isShowing()) {
                        changingDirectoryAnimation.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Hides the convert overlay and resets its bar, labels, file name and thumbnail for the next
     * export.
     */
    public void dismissConvertAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

    /**
     * Posts the dismiss; a window that is not showing is left alone.
     */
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

    /**
     * Removes this fragment, with a 300 ms slide out toward the start edge on API 23 and later;
     * after the commit the target fragment's onResume is called directly.
     */
    public void finishFragment() {
        // Once onSaveInstanceState has run no transaction may be committed, so the finish is
        // skipped until the next onResume.
        if (isFinishing) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.START);
            slide.setDuration(300L);

            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slide);
            setExitTransition(transitionSet);
        }

        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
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
        // Posts the lookup and attach to the UI thread; a missing or destroyed activity skips
        // them.
        if (mainActivity == null || mainActivity.isDestroyed()) return;

        ViewerFragment _this = this;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //地図を作成
                if (mapFragment == null) {
                    CMLog.i(TAG, "createMap");
                    // The map fragment is found again after removeMap has nulled the field.
                    mapFragment = (MapFragment) mainActivity.getFragmentManager().findFragmentById(R.id.map);
                }

                if (mapFragment != null) {
                    // getMapAsync calls onMapReady on this fragment, which draws from locations;
                    // the fragment is then replaced into R.id.map.
                    mapFragment.getMapAsync(_this);
                    mainActivity.getFragmentManager().beginTransaction()
                            .replace(R.id.map, mapFragment)
                            .commit();
                }
            }
        });
    }

    //endregion

    @Override
    public void onClick(View v) {
        // Runs one click at a time: the flag stays set for 200 ms after each click, so repeated
        // taps and programmatic clicks in that window are dropped.
        if (isActionProcessing) {
            return;
        }
        isActionProcessing = true;
        switch (v.getId()) {
        // Opens the file menu overlay. Cancel and menu are disabled until its close button runs,
        // open menus are closed, and the listeners of the overlay entries are set again on each
        // open.
        case R.id.menu_button:
            CMFrameLayout cancelButton = rootView.findViewById(R.id.cancel_button);
            cancelButton.disabled();
            CMFrameLayout menuButton = rootView.findViewById(R.id.menu_button);
            menuButton.disabled();
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }
            fileControlBackgroundLayout.findViewById(R.id.file_control_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CMFrameLayout cancelButton = rootView.findViewById(R.id.cancel_button);
                    cancelButton.enabled();
                    CMFrameLayout menuButton = rootView.findViewById(R.id.menu_button);
                    menuButton.enabled();
                    PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, propertyValuesHolder);
                    animator.setDuration(200);
                    animator.addListener(new Animator.AnimatorListener() {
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
                    animator.start();
                }
            });
            // The speed entry exists only for videos; it flips isShowSpeedLayout, saves it under
            // "ShowSpeed" and updates the label and its check mark.
            if (CMUtil.isMovieFile(data.filePath)) {
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setVisibility(View.VISIBLE);
                fileControlBackgroundLayout.findViewById(R.id.line_file_control_speed).setVisibility(View.VISIBLE);
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowSpeedLayout = !isShowSpeedLayout;
                        CMDataSaveUtil.saveBoolean(mainActivity, "ShowSpeed", isShowSpeedLayout);
                        if (isShowSpeedLayout) {
                            speedLayout.setVisibility(View.VISIBLE);
                            fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.VISIBLE);
                        } else {
                            speedLayout.setVisibility(View.GONE);
                            fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else if (CMUtil.isImageFile(data.filePath)) {
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setVisibility(View.GONE);
                fileControlBackgroundLayout.findViewById(R.id.line_file_control_speed).setVisibility(View.GONE);
            }
            fileControlBackgroundLayout.findViewById(R.id.file_control_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map entry flips and saves "ShowLocation"; turning it on shows a
                    // no-connection or no-location message or loads the map, turning it off
                    // removes the map fragment.
                    isShowLocationLayout = !isShowLocationLayout;
                    CMDataSaveUtil.saveBoolean(mainActivity, "ShowLocation", isShowLocationLayout);
                    if (isShowLocationLayout) {
                        locationLayout.setVisibility(View.VISIBLE);
                        speedTopSpace.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.VISIBLE);
                        if (!CMNetworkUtil.isInternetConnection(getContext())) {
                            rootView.findViewById(R.id.no_internet_connection).setVisibility(View.VISIBLE);
                        } else if (locations.size() == 0) {
                            rootView.findViewById(R.id.location_not_found).setVisibility(View.VISIBLE);
                        } else {
                            loadMap();
                        }
                    } else {
                        locationLayout.setVisibility(View.GONE);
                        speedTopSpace.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.INVISIBLE);
                        removeMap();
                    }
                }
            });
            fileControlBackgroundLayout.findViewById(R.id.file_control_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadFileInfo(data);
                }
            });
            fileControlBackgroundLayout.findViewById(R.id.file_control_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFile();
                }
            });
            // Fades the overlay in over 200 ms; when the fade ends the speed and map check marks
            // and panels are matched to the saved choices.
            PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, propertyValuesHolder);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    fileControlBackgroundLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isShowSpeedLayout && CMUtil.isMovieFile(data.filePath)) {
                        speedLayout.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.VISIBLE);
                    } else {
                        speedLayout.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.INVISIBLE);
                    }
                    if (isShowLocationLayout) {
                        locationLayout.setVisibility(View.VISIBLE);
                        speedTopSpace.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                        speedTopSpace.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            break;
        // Previous item is the next higher index. The loop finds the current index by filePath; a
        // path not in the list leaves the index at 0.
        case R.id.prev_button:
            if (itemList == null) {
                break;
            }

            // Both buttons stay disabled until the new renderer finishes setup, or until the else
            // branch finds no item to go to.
            prevButtonLayout.disabled();
            nextButtonLayout.disabled();

            int currentFileIndex = 0;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).filePath.equals(data.filePath)) {
                    currentFileIndex = i;
                    break;
                }
            }
            // An index past the end enables the buttons again without changing files.
            if (itemList.size() > currentFileIndex + 1 && currentFileIndex >= 0) {
                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                DownloadItem item = itemList.get(currentFileIndex + 1);
                // The current video is paused before its state is packed into the bundle for the
                // new item.
                stopMovie();
                changeViewerFile(item);
            } else {
                prevButtonLayout.enabled();
                nextButtonLayout.enabled();
            }

            break;
        // Next item is the next lower index, so it needs a current index above 0; index 0 only
        // enables the buttons again.
        case R.id.next_button:
            if (itemList == null) {
                break;
            }

            prevButtonLayout.disabled();
            nextButtonLayout.disabled();

            int currentFileIndex2 = 0;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).filePath.equals(data.filePath)) {
                    currentFileIndex2 = i;
                    break;
                }
            }
            if (itemList.size() > currentFileIndex2 - 1 && currentFileIndex2 > 0) {
                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                DownloadItem item = itemList.get(currentFileIndex2 - 1);
                stopMovie();
                changeViewerFile(item);
            } else {
                prevButtonLayout.enabled();
                nextButtonLayout.enabled();
            }

            break;
        case R.id.layout_button_change_view_mode:
            if (layoutMenuViewMode != null) {
                if (layoutMenuViewMode.getVisibility() != View.VISIBLE) {
                    openMenuViewMode();
                } else {
                    closeMenuViewMode();
                }
            }
            break;
        case R.id.layout_button_change_gamma:
            if (layoutMenuGamma != null) {
                if (layoutMenuGamma.getVisibility() != View.VISIBLE) {
                    openMenuGamma();
                } else {
                    closeMenuGamma();
                }
            }
            break;
        // The seek bar listener applies the gamma and updates the buttons; the minus button is
        // disabled at 0 and plus at 20.
        case R.id.layout_button_gamma_minus:
            gammaProgress--;
            gammaSeekBar.setProgress(gammaProgress);
            break;
        case R.id.layout_button_gamma_plus:
            gammaProgress++;
            gammaSeekBar.setProgress(gammaProgress);
            break;
        // Cycles through the orientations. Example with four entries: 3 becomes 4, which is past
        // size - 1, so it wraps to 0. With an empty list it wraps to 0 and updateOrientation uses
        // normal.
        case R.id.layout_button_rotation:
            rotationCount++;
            if (rotationCount > dc5000Orientations.size() - 1) {
                rotationCount = 0;
            }
            updateOrientation();
            break;
        // Builds the share menu for the file type. A 360 video offers 360 video, 360 photo,
        // screenshot, square video in planet modes and the original; the center-rec video offers
        // screenshot and original; a photo offers 360 photo, screenshot and the original.
        case R.id.layout_button_share:
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            final Dialog shareDialog = new Dialog(mainActivity);
            shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.popup_viewer_menu);
            shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            shareDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            shareDialog.getWindow().setDimAmount(0.6f);
            // screenWidth is read but only the gravity is set; the dialog keeps its layout width.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final WindowManager.LayoutParams attrs = shareDialog.getWindow().getAttributes();
            attrs.gravity = Gravity.CENTER;
            shareDialog.getWindow().setAttributes(attrs);
            if (CMUtil.isMovieFile(data.filePath)) {
                if (!isCenterRecPlaying) {
                    // Shares the 360 file; the center-rec branch below uses the converted path.
                    File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);
                    ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_360_video);

                    shareDialog.findViewById(R.id.share_360_video_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            sharePanoramaVideo(shareFile.getAbsolutePath());
                        }
                    });
                    shareDialog.findViewById(R.id.share_360_photo_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            // The frame is taken from the file at the player position converted
                            // from milliseconds to microseconds (nearest sync frame), on the UI
                            // thread, and saved to the temp JPEG.
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                sharePanoramaImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    // Square video is offered only in the planet modes, whose picture is cropped
                    // to a square below.
                    if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
                        shareDialog.findViewById(R.id.share_square_video_button).setVisibility(View.VISIBLE);
                        shareDialog.findViewById(R.id.line_share_square_video_button).setVisibility(View.VISIBLE);
                        shareDialog.findViewById(R.id.share_square_video_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareDialog.dismiss();
                                if (glSurfaceView != null) {
                                    glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                        @Override
                                        public void onScreenShot(Bitmap bitmap, Exception e) {
                                            if (e != null) {
                                                showScrennshotErrorDialog();
                                                return;
                                            }
                                            // The screenshot is cropped to a centered square of
                                            // its shorter side. Example: 1920 x 1080 takes x from
                                            // 420, giving 1080 x 1080.
                                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                                int width = bitmap.getHeight();
                                                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, width, null, true);
                                            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                                                int width = bitmap.getWidth();
                                                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - width) / 2, width, width, null, true);
                                            }
                                            shareSquareVideo(shareFile.getAbsolutePath(), bitmap);
                                        }
                                    });
                                    // capture triggers the listener set just above, which receives
                                    // the bitmap or an exception.
                                    glSurfaceView.capture();
                                }
                            }
                        });
                    }
                    shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            if (glSurfaceView != null) {
                                glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                    @Override
                                    public void onScreenShot(Bitmap bitmap, Exception e) {
                                        if (e != null) {
                                            showScrennshotErrorDialog();
                                            return;
                                        }
                                        String filePath = saveImageToTemp(bitmap);
                                        if (filePath != null) {
                                            shareOriginalImage(filePath);
                                        } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                    dialog.setMessage(R.string.string_error_save_file);
                                                    dialog.setPositiveButton(null);
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    }
                                });
                                glSurfaceView.capture();
                            }
                        }
                    });
                    // The capture image entry is hidden here; its listener is set but cannot be
                    // reached while the entry is gone.
                    shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_capture_image_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                shareOriginalImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            shareVideo(shareFile.getAbsolutePath());
                        }
                    });
                } else {
                    // The front video path is the center-rec companion; the 360 entries are hidden
                    // because they apply only to the 360 file.
                    File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.convertCenterRecFilePath(data.filePath));

                    ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_front_video);
                    shareDialog.findViewById(R.id.share_360_video_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_360_video_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_360_photo_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_360_photo_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            if (glSurfaceView != null) {
                                glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                    @Override
                                    public void onScreenShot(Bitmap bitmap, Exception e) {
                                        if (e != null) {
                                            showScrennshotErrorDialog();
                                            return;
                                        }
                                        String filePath = saveImageToTemp(bitmap);
                                        if (filePath != null) {
                                            shareOriginalImage(filePath);
                                        } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                    dialog.setMessage(R.string.string_error_save_file);
                                                    dialog.setPositiveButton(null);
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    }
                                });
                                glSurfaceView.capture();
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_capture_image_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                shareOriginalImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            shareVideo(shareFile.getAbsolutePath());
                        }
                    });
                }
            } else if (CMUtil.isImageFile(data.filePath)) {
                // Photos share the file itself; the screenshot runs on the UI thread through
                // runOnUiThread.
                final File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);

                ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_360_photo);
                shareDialog.findViewById(R.id.share_360_video_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.line_share_360_video_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.share_360_photo_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // 360°画像共有
                        sharePanoramaImage(shareFile.getAbsolutePath());
                    }
                });
                shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // スクリーンショット
                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                            @Override
                                            public void onScreenShot(Bitmap bitmap, Exception e) {
                                                if (e != null) {
                                                    showScrennshotErrorDialog();
                                                    return;
                                                }
                                                String filePath = saveImageToTemp(bitmap);
                                                if (filePath != null) {
                                                    shareOriginalImage(filePath);
                                                } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                                    mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                            dialog.setMessage(R.string.string_error_save_file);
                                                            dialog.setPositiveButton(null);
                                                            dialog.show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        glSurfaceView.capture();
                                    }
                                }
                            });
                        }
                    }
                });
                shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // 元画像共有
                        shareOriginalImage(shareFile.getAbsolutePath());
                    }
                });
            }
            for (View child : CMUtil.getAllChildren(shareDialog.getWindow().getDecorView())) {
                CMUtil.resizeFont(App.getContext(), child);
            }
            shareDialog.show();
            break;
        // Opens the VR app with this file. When it is not installed the store page opens; a
        // version code of 5 or more gets a launch intent with the file URI, a lower one a dialog
        // pointing to the store page.
        case R.id.layout_button_daction_vr:
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            try {
                if (!vrAppInstalled()) {
                    Uri uri = Uri.parse(this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    // A missing package info leaves version 0, which leads to the update dialog.
                    int appVersionCode = 0;
                    try {
                        appVersionCode = mainActivity.getPackageManager().getPackageInfo("jp.co.galrotra.dactionvr", 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (appVersionCode >= 5) {
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setClassName("jp.co.galrotra.dactionvr", "jp.co.galrotra.dactionvr.activity.MainActivity");
                        i.setPackage(mainActivity.getPackageName());
                        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + CMUtil.getFolderStorageDir(mainActivity) + data.filePath));
                        startActivity(i);
                    } else {
                        final DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                        dialog.setMessage(R.string.string_notification_update_daction_vr);
                        dialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Uri uri = Uri.parse(ViewerFragment.this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                // Any failure while checking or launching, such as no activity for the intent,
                // falls back to the store page.
                e.getStackTrace();

                Uri uri = Uri.parse(this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            break;
        // Switches between the 360 video and its center-rec video at the same position: playback
        // pauses, isChangeLiveview makes STATE_READY seek to the current progress, and the view
        // mode button is disabled while the center-rec video plays.
        case R.id.layout_button_change_liveview:
            // Disabled until the new renderer is ready; setupVideo enables it again there.
            layoutButtonChangeLiveview.disabled();

            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            stopMovie();
            isChangeLiveview = true;

            if (!isCenterRecPlaying) {
                setupVideo(CMUtil.convertCenterRecFilePath(data.filePath));
                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_360);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.disabled();
                }
                isCenterRecPlaying = true;
            } else {
                setupVideo(data.filePath);
                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_front);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.enabled();
                }
                isCenterRecPlaying = false;
            }
            break;
        case R.id.layout_button_directory:
            movingFile();
            break;
        // At or past the end the video is rewound to 0 and needsStartMovie starts it at the next
        // READY state; otherwise play and pause are toggled.
        case R.id.layout_button_play:
            if (mPlayer != null) {
                if (mPlayer.getCurrentPosition() >= mPlayer.getDuration()) {
                    needsStartMovie = true;
                    mPlayer.seekTo(0L);
                    if (videoSeekBar != null) {
                        videoSeekBar.setProgress(0);
                    }
                } else {
                    movieControlWithAnimation();
                }
            }
            break;
        // changeViewMode stores the mode before posting its UI work, so updateOrientation here
        // already applies the planet or normal rule for the new mode.
        case R.id.layout_button_view_mode_rabbit_hole:
            changeViewMode(v, ViewMode.RABBIT_HOLE);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_little_planet:
            changeViewMode(v, ViewMode.LITTLE_PLANET);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_panorama_cut:
            changeViewMode(v, ViewMode.PANORAMA_CUT);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_angle_cut:
            changeViewMode(v, ViewMode.ANGLE_CUT);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_circle_in:
            changeViewMode(v, ViewMode.CIRCLE_IN);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_twin_cut:
            changeViewMode(v, ViewMode.TWIN_CUT);
            updateOrientation();
            break;
        default:
            break;
        }

        // Clears the debounce flag 200 ms after the click, even for clicks that did nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the thumb is dragged the timer stops so updateTimeTask does not move the bar, and
        // the time label stays visible until onStopTrackingTouch schedules its hide.
        CMLog.e(TAG, "onStartTrackingTouch: " + String.valueOf(seekBar.getProgress()));

        if (mPlayer != null && mPlayer.isPlaying()) {
            stopTimer();
        }
        // 時間表示を見えるようにする
        timeBaseLayout.setVisibility(View.VISIBLE);
        // 時間表示非表示のHandlerを削除
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        // トラッキングON
        mIsSeekBarTouching = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes from the timer and setup; only user
        // changes seek the player.
        CMLog.e(TAG, "onProgressChanged: " + String.valueOf(progress) + ", " + String.valueOf(fromUser));

        if (fromUser) {
            if (mPlayer != null) {
                // Seek bar progress is in milliseconds, the unit seekTo takes here.
                mPlayer.seekTo(progress);
            }
        }

        // 時間表示の位置を移動
        moveTimeBaseLayout();

        // 経過時間をplayTimeに表示
        long _totalSecond = (long) Math.floor(progress / 1000.0);
        // Minutes and seconds of the position: 125400 ms gives 125 s, shown as "02:05".
        long _second = _totalSecond % 60;
        long _minute = (_totalSecond / 60) % 60;
        if (playTime != null) {
            playTime.setText(String.format(Locale.getDefault(), "%02d:%02d", _minute, _second));
        }

        // 位置情報があれば位置情報を取得
        Location location = null;
        // The player duration is 0 without a player, and the GPS window is then computed against
        // recordUtcTime alone.
        long dur = 0;
        if (mPlayer != null) {
            dur = mPlayer.getDuration();
        }
        // Position 0 maps to recordUtcTime minus the duration, and one more second is added. The
        // first point whose time is at most one second before that value is used. Example:
        // duration 60000, progress 10000 gives recordUtcTime - 49000, and a point at recordUtcTime
        // - 49500 matches with diff 500.
        if (locations != null) {
            // 1秒ずらした時刻で位置情報を探す
            long _diffUtcTime = progress + (recordUtcTime - dur) + 1000;
            for (int i = 0; i < locations.size(); i++) {
                Location _location = locations.get(i);
                long diff = _diffUtcTime - _location.getTime();
                if (diff >= 0 && diff <= 1000) {
                    location = _location;
                    break;
                }
            }
        }

        // 地図にピンを立てる
        if (googleMap != null) {
            // The old pin is removed on every change; a new one is added only when a matching
            // point and the saved options exist, so the pin vanishes where no GPS point matches.
            if (mMarkerMyLocation != null) {
                mMarkerMyLocation.remove();
            }

            if (location != null && mOptionsMyLocation != null) {
                mOptionsMyLocation.position(new LatLng(location.getLatitude(), location.getLongitude()));
                mMarkerMyLocation = googleMap.addMarker(mOptionsMyLocation);
                mMarkerMyLocation.setZIndex(1);
            }
        }

        // 速度をspeedTextに表示
        if (speedText != null) {
            // A speed appears only for points with accuracy 0 (GPS state true); everything else
            // shows "---".
            if (location != null && location.getAccuracy() <= 0) {
                float speed = location.getSpeed();
                if (formatSpeed != null) {
                    switch (formatSpeed) {
                        case MPH: {
                            // MPH divides the stored speed by 1.6; KMH and no format show it as
                            // stored.
                            speed = location.getSpeed() / 1.6f;
                            break;
                        }
                        case KMH: {
                            speed = location.getSpeed();
                            break;
                        }
                    }
                }
                // Rounded speed is padded to three characters: 5 gives "  5", 42 gives " 42", and
                // 100 or more is shown as is.
                int speedTextInt = Math.round(speed);
                if (speedTextInt >= 0 && speedTextInt < 10) {
                    speedText.setText(String.format(Locale.getDefault(), "  %d", speedTextInt));
                } else if (speedTextInt >= 10 && speedTextInt < 100) {
                    speedText.setText(String.format(Locale.getDefault(), " %d", speedTextInt));
                } else {
                    speedText.setText(String.format(Locale.getDefault(), "%d", speedTextInt));
                }
            } else {
                speedText.setText("---");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the settings once per fragment instance: speed unit, date order and the speed and
        // map panels; a new DcMediaSaver is bound to the activity.
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "onCreate");

        // The options menu is enabled, and onOptionsItemSelected passes every item to the
        // superclass.
        setHasOptionsMenu(true);

        // The activity is stored here and used by almost every method; many of them return early
        // when it is null or destroyed.
        mainActivity = (MainActivity) getActivity();

        // 親Fragmentのインスタンスを取得
        galleryFragment = (GalleryFragment) this.getTargetFragment();

        // 初期設定
        formatSpeed = FormatSpeed.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatSpeed"));
        // The integer settings go through getValue; the code using formatSpeed and formatDate
        // treats null as default.
        formatDate = FormatDate.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate"));
        isShowSpeedLayout = CMDataSaveUtil.loadBoolean(mainActivity, "ShowSpeed");
        isShowLocationLayout = CMDataSaveUtil.loadBoolean(mainActivity, "ShowLocation");

        // A new instance starts as not closed by the user, so onPause drops thumbnails until a
        // user action sets it.
        finishByUser = false;

        // Created before any share action can run.
        mDcMediaSaver = new DcMediaSaver(mainActivity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // このviewとLayoutを設定
        View view = inflater.inflate(R.layout.fragment_viewer, container, false);
        // The root takes focus so its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Only key-up of back closes the viewer, so one press closes it once; other keys
                // pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finishByUser = true;
                    finishFragment();
                    return true;
                }

                return false;
            }
        });

        // キャンセルボタン生成
        CMFrameLayout cancelButtonLayout = (CMFrameLayout) view.findViewById(R.id.cancel_button);
        // Cancel closes the viewer as a user action.
        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                finishFragment(); // Fragment終了
            }
        });

        // MenuButton生成
        View menuButtonLayout = view.findViewById(R.id.menu_button);
        menuButtonLayout.setOnClickListener(this);

        // top_bar取得
        topBar = (FrameLayout) view.findViewById(R.id.top_bar);
        // bottom_bar取得
        bottomBar = (FrameLayout) view.findViewById(R.id.bottom_bar);

        // タイトルを設定
        titleImage = (ImageView) view.findViewById(R.id.title_image);
        titleDate = (TextView) view.findViewById(R.id.title_date);
        titleTime = (TextView) view.findViewById(R.id.title_time);

        // 再生エリア取得
        layoutPlayback = (LinearLayout) view.findViewById(R.id.layout_playback);
        layoutLine = (ImageView) view.findViewById(R.id.layout_line);

        // 再生時間バー
        videoSeekBar = (SeekBar) view.findViewById(R.id.seekbar_video);
        // This fragment handles the playback seek bar; the max stays 0 until setUpViewerFile sets
        // the length.
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoSeekBar.setMax(0);
        videoSeekBar.setProgress(0);
        // The seek bar is 30 dp wider than the screen; moveTimeBaseLayout subtracts the same 30
        // dp.
        videoSeekBar.getLayoutParams().width = CMUtil.getDisplaySize(mainActivity).x + (int) CMUtil.convertDp2Px(30, mainActivity);

        // 時間表示レイアウト取得
        timeBaseLayout = (LinearLayout) view.findViewById(R.id.time_base_layout);
        playTime = (TextView) view.findViewById(R.id.play_time);
        totalTime = (TextView) view.findViewById(R.id.total_time);

        // コントロールボタン生成
        layoutButtonPlay = (CMLinearLayout) view.findViewById(R.id.layout_button_play);
        layoutButtonPlay.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.button_play);

        // 位置情報と速度の表示レイアウト
        locationLayout = (LinearLayout) view.findViewById(R.id.layout_location);
        speedTopSpace = (Space) view.findViewById(R.id.layout_speed_top_space);
        speedLayout = (LinearLayout) view.findViewById(R.id.speed_layout);
        // Visible at first; setupVideo and setupImage then set it from the file type and the saved
        // choice.
        speedLayout.setVisibility(View.VISIBLE);
        speedText = (TextView) view.findViewById(R.id.speed_text);
        // The unit label is set only for MPH and KMH; with no format the layout's text stays.
        if (formatSpeed == null) {
        } else {
            switch (formatSpeed) {
                case MPH: {
                    TextView speedUnit = (TextView) view.findViewById(R.id.speed_unit);
                    speedUnit.setText(getString(R.string.string_speed_unit_mph));
                    break;
                }
                case KMH: {
                    TextView speedUnit = (TextView) view.findViewById(R.id.speed_unit);
                    speedUnit.setText(getString(R.string.string_speed_unit_km_h));
                    break;
                }
            }
        }

        // Prev and next go through onClick and its debounce.
        prevButtonLayout = (CMFrameLayout) view.findViewById(R.id.prev_button);
        prevButtonLayout.setOnClickListener(this);
        nextButtonLayout = (CMFrameLayout) view.findViewById(R.id.next_button);
        nextButtonLayout.setOnClickListener(this);

        // 動画共有ボタン
        layoutButtonShare = (CMLinearLayout) view.findViewById(R.id.layout_button_share);
        layoutButtonShare.setOnClickListener(this);

        // 保存先ディレクトリボタン
        layoutButtonDirectory = (CMLinearLayout) view.findViewById(R.id.layout_button_directory);
        ImageView layoutButtonDirectoryImage = (ImageView) layoutButtonDirectory.findViewById(R.id.btn_directory);
        layoutButtonDirectory.setOnClickListener(this);
        // Without external storage the move button is disabled and its icon half transparent;
        // otherwise the icon shows where the file would go, external when data is now internal.
        boolean isNoneExternalStorage = CMDataSaveUtil.isNoneExternalStorage(getContext());
        layoutButtonDirectory.setEnabled(!isNoneExternalStorage);
        layoutButtonDirectoryImage.setAlpha(isNoneExternalStorage ? 0.5f : 1.0f);
        String internalStorageDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
        layoutButtonDirectoryImage.setImageResource(CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalStorageDirectory).equals(internalStorageDirectory) ?
                R.drawable.btn_bottom_external_storage_on : R.drawable.btn_bottom_internal_storage_on);

        // ガンマ補正ボタン
        layoutButtonChangeGamma = (CMLinearLayout) view.findViewById(R.id.layout_button_change_gamma);
        layoutButtonChangeGamma.setOnClickListener(this);

        // ViewMode変更ボタン
        layoutButtonChangeViewMode = (CMLinearLayout) view.findViewById(R.id.layout_button_change_view_mode);
        layoutButtonChangeViewMode.setOnClickListener(this);


        // ViewMode変更ボタンセット
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_twin_cut));
        // Add order must follow ViewMode.getInt(), because all lookups index this list by that
        // integer.
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_circle_in));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_panorama_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_angle_cut));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_little_planet));
        viewModeButtons.add((CMLinearLayout) view.findViewById(R.id.layout_button_view_mode_rabbit_hole));

        // View mode buttons go through onClick, which calls changeViewMode and updateOrientation.
        for (CMLinearLayout btn : viewModeButtons) {
            btn.setOnClickListener(this);
        }

        // スクリーン回転ボタン
        layoutButtonRotation = (CMLinearLayout) view.findViewById(R.id.layout_button_rotation);
        layoutButtonRotation.setOnClickListener(this);

        // ガンマ補正メニュー設定
        layoutMenuGamma = (FrameLayout) view.findViewById(R.id.layout_change_gamma);

        // ViewMode変更メニュー設定
        layoutMenuViewMode = (FrameLayout) view.findViewById(R.id.layout_change_view_mode);

        // DactionVRボタン設定
        layoutButtonDactionVr = (CMFrameLayout) view.findViewById(R.id.layout_button_daction_vr);
        layoutButtonDactionVr.setOnClickListener(this);

        // Liveview切替ボタン設定
        layoutButtonChangeLiveview = (CMFrameLayout) view.findViewById(R.id.layout_button_change_liveview);
        layoutButtonChangeLiveview.setOnClickListener(this);

        changeLiveviewButton = (ImageView) view.findViewById(R.id.button_change_liveview);

        // ガンマ調整シークバー設定
        gammaSeekBar = (SeekBar) view.findViewById(R.id.gamma_seekbar);
        // The gamma seek bar applies (progress + 10) / 10 to the surface when one exists, stores
        // the step and updates the plus and minus buttons.
        SeekBar.OnSeekBarChangeListener seekBarChangeListener =  new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 表示をアップデート
                if(glSurfaceView != null) {
                    glSurfaceView.setGamma((float)(progress + 10) / 10.0f);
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
        gammaSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // onProgressChangedを強制的に呼ぶ
        int progress = gammaProgress;
        // Setting the max and then the saved step makes the listener run at least once. At this
        // point no surface exists and the gamma buttons are not bound yet, so only gammaProgress
        // is set.
        gammaSeekBar.setProgress(gammaSeekBar.getMax());
        gammaSeekBar.setProgress(progress);

        // ガンマ補正ボタン生成
        gammaMinusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_minus);
        // Gamma plus and minus change gammaProgress by one and set the seek bar, whose listener
        // applies it.
        gammaMinusButtonLayout.setOnClickListener(this);
        gammaPlusButtonLayout = (CMFrameLayout) view.findViewById(R.id.layout_button_gamma_plus);
        gammaPlusButtonLayout.setOnClickListener(this);


        // ExportProgress
        convertLayout = (RelativeLayout) view.findViewById(R.id.convert_layout);

        fileNameLabel = (TextView) view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnailSquareImageView = (ImageView) view.findViewById(R.id.thumbnail_square);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The export bar starts at 0 of 100, as showConvertAnimation and dismissConvertAnimation
        // also set it.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView) view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView) view.findViewById(R.id.label_progress_total);

        // file control background layout
        fileControlBackgroundLayout = (FrameLayout) view.findViewById(R.id.file_control_background_layout);
        // With a click listener the overlay is clickable, so taps on its background reach
        // onClick's default branch instead of the views below.
        fileControlBackgroundLayout.setOnClickListener(this);


        // The surface is created later by setupVideo or setupImage and added to this layout.
        glSurfaceViewLayout = (FrameLayout) view.findViewById(R.id.glSurfaceViewLayout);

        //シークバーのレイアウトを指定する
        mAngleCutSeekBar = (AngleCutSeekBarLayout) view.findViewById(R.id.anglecut_seekbar);

        //シークバーのリスナーを設定する
        mAngleCutSeekBar.setOnSeekBarChangeListener(getAngleCutSeekBarListner());

        // フォントサイズ補正
        for (View v : CMUtil.getAllChildren(view)) {
            // Fonts are resized on the whole layout before it is returned.
            CMUtil.resizeFont(App.getContext(), v);
        }

        // Focus is requested again after the views are built so the back key listener keeps
        // working.
        view.requestFocus();

        // Assigned last, so rootView stays null while onCreateView runs.
        rootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "onDestroy");

        // Both seek bars go to cleanupView when the fragment is destroyed.
        CMUtil.cleanupView(videoSeekBar);
        CMUtil.cleanupView(gammaSeekBar);
    }

    @Override
    public void onMapLoaded() {
        CMLog.d(TAG, "onMapLoaded");

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up the map each time it is requested: markers are cleared, padding set, zoom
        // allowed and tilt, rotation and toolbar turned off, then the locations drawn; any
        // exception is printed and googleMap is left unchanged.
        CMLog.d(TAG, "onMapReady: " + googleMap);
        try {
            googleMap.clear();
            googleMap.setPadding(20, 150, 20, 20);
            googleMap.getUiSettings().setZoomGesturesEnabled(true); // ズーム操作
            googleMap.getUiSettings().setTiltGesturesEnabled(false); // チルト操作
            googleMap.getUiSettings().setRotateGesturesEnabled(false); // 回転
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // No locations draw nothing, one draws the photo markers, more draw the route line.
            switch (locations.size()) {
                case 0:
                    break;
                case 1:
                    setImageLocation(googleMap);
                    break;
                default:
                    setVideoLocation(googleMap);
                    break;
            }

            // Stored only after drawing, so onProgressChanged moves the pin only on a map that has
            // been set up.
            this.googleMap = googleMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        CMLog.d(TAG, "onPause");

        // Leaving the screen pauses the video, removes the map fragment and removes the surface
        // from the layout.
        stopMovie();
        removeMap();

        if (glSurfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceViewLayout.removeView(glSurfaceView);
        }
        // The player is stopped, its source cleared and the field nulled, so the next onResume
        // builds a new player through setupVideo.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.setDataSource(null);
            mPlayer = null;
        }

        // When the screen was left without a user action the thumbnails of all items are dropped;
        // onResume reloads them from Realm.
        if (!finishByUser) {
            if (itemList != null) {
                for (DownloadItem item : itemList) {
                    item.thumbnailBitmap = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CMLog.d(TAG, "onResume");

        // Clears the finish guard set in onSaveInstanceState and marks the screen as visible.
        isFinishing = false;
        isVisible = true;
        if (rootView != null) {
            rootView.requestFocus();
        }
        // The fragment arguments drive every resume. Without arguments there is nothing to show
        // and the viewer closes.
        Bundle bundle = getArguments(); // 起動時と復帰時の分岐
        if (bundle != null) {
            // Writes the current flag and item into the arguments before setup, so every resume
            // rebuilds the viewer with them.
            bundle.putBoolean("centerRecPlaying", isCenterRecPlaying);
            // The current item replaces the one in the arguments, so a resume shows the last item
            // viewed, not the first.
            if (data != null) {
                bundle.putParcelable("item", data);
            }
            setUpViewerFile(bundle);
        } else {
            finishByUser = true;
            finishFragment();
        }

        // Thumbnails dropped in onPause are decoded again from the video table, matched by exact
        // folder and file name.
        if (itemList != null) {
            Realm realm = Realm.getDefaultInstance();
            for (DownloadItem item : itemList) {
                if (item.thumbnailBitmap == null) {
                    tVideoManagement video = realm.where(tVideoManagement.class)
                            .equalTo("folderName", item.folderName.getString())
                            .equalTo("fileName", item.fileName)
                            .findFirst();
                    if (video != null) {
                        // Decodes the whole stored byte array; items without a matching row keep a
                        // null thumbnail.
                        item.thumbnailBitmap = CMBitmapFactory.decodeByteArray(
                                video.realmGet$thumbnailData(),
                                0, video.realmGet$thumbnailData().length);
                    }
                }
            }
            realm.close();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Blocks finishFragment until onResume clears it, since a commit after saving state
        // throws.
        isFinishing = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dragging ends; the timer restarts only if the video is still playing, and the time label
        // is hidden three seconds later.
        mIsSeekBarTouching = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            startTimer();
            CMLog.e(TAG, "onStopTrackingTouch: " + String.valueOf(seekBar.getProgress()));
        }
        seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

    }

    /**
     * Posts the removal of the map fragment; removing it and nulling the field makes the next
     * loadMap look it up and attach it again.
     */
    public void removeMap() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapFragment == null) {
                    mapFragment = (MapFragment) mainActivity.getFragmentManager()
                            .findFragmentById(R.id.map);
                }
                if (mapFragment != null) {
                    CMLog.i(TAG, "removeMap");
                    // Committed without waiting; the field is nulled right after the commit is
                    // queued.
                    mainActivity.getFragmentManager().beginTransaction().remove(mapFragment)
                            .commit();
                    mapFragment = null;
                }

            }
        });
    }

    /**
     * Only for a visible screen; the window is created once and shown on the UI thread if it is
     * not already showing.
     */
    public void showChangingFileDirectoryAnimation() {
        if (!isVisible) return;
        if (changingDirectoryAnimation == null) {
            changingDirectoryAnimation = new ProcessingAnimationWindow(mainActivity, R.layout
                    .popup_loading_change_app_data_directory);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changingDirectoryAnimation != null && !changingDirectoryAnimation.isShowing())
                    changingDirectoryAnimation.show();
            }
        });
    }


    /**
     * Shows the export overlay with its bar at 0 of 100; setOnClickListener(null) is applied each
     * time it is shown.
     */
    public void showConvertAnimation() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (convertLayout != null) {
                    convertLayout.setVisibility(View.VISIBLE);
                    convertLayout.setOnClickListener(null);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                }
            }
        });
    }

    /**
     * Creates the saving window on first use and posts its show; it is not shown again while
     * already showing.
     */
    public void showSavingAnimation() {
        if (savingAnimation == null) {
            savingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout
                    .popup_saving_amimation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savingAnimation != null && !savingAnimation.isShowing()) savingAnimation.show();
            }
        });
    }


    /**
     * Clamps a negative step back to 0 and disables minus at 0 and plus at exactly 20; each button
     * is skipped while it is not yet bound.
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
            if (gammaProgress == 20) {
                gammaPlusButtonLayout.disabled();
            } else {
                gammaPlusButtonLayout.enabled();
            }
        }
    }

    public void updateProgressConvertAnimation(final double current, final double total) {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Percent done is current * 100 / total, truncated: 25 of 200 gives 12. The labels
                // show both values rounded to whole numbers.
                int currentProgress = (int) (current * 100.0 / total);
                progressBar.setProgress(currentProgress);
                progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.0f", current));
                progressTotalLabel.setText(String.format(Locale.getDefault(), "%.0f", total));
            }
        });
    }

    /**
     * Shows the output file name and a thumbnail: a square bitmap uses the square view and hides
     * the regular one, any other bitmap or null goes to the regular view and hides the square one.
     */
    public void updateProgressConvertInfo(final String fileName, final Bitmap thumbnail) {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileNameLabel != null) fileNameLabel.setText(fileName);
                if (thumbnail != null && thumbnail.getWidth() == thumbnail.getHeight()) {
                    if (thumbnailImageView != null) thumbnailImageView.setVisibility(View.GONE);
                    if (thumbnailSquareImageView == null) return;
                    thumbnailSquareImageView.setVisibility(View.VISIBLE);
                    thumbnailSquareImageView.setImageBitmap(thumbnail);
                } else {
                    if (thumbnailSquareImageView != null)
                        thumbnailSquareImageView.setVisibility(View.GONE);
                    if (thumbnailImageView == null) return;
                    // A null thumbnail clears the regular view, as for the panorama export, which
                    // passes null.
                    thumbnailImageView.setImageBitmap(thumbnail);
                }
            }
        });
    }

}
