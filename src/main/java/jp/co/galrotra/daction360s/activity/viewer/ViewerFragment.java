package jp.co.galrotra.daction360s.activity.viewer;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.composer.DactionComposer;
import com.daasuu.mp4compose.filter.GlDC5000StitchingFilter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.GalleryFragment;
import jp.co.galrotra.daction360s.activity.mediaSaver.DcMediaSaver;
import jp.co.galrotra.daction360s.activity.mediaSaver.MediaSaver;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxer;
import jp.co.galrotra.daction360s.util.movedit.CMAVideoMuxerCallback;
import jp.co.galrotra.daction360s.view.AngleCutSeekBarLayout;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Full-screen viewer for a downloaded item. It is also the click, seek bar and map callback target
 * for its own views, so one instance serves all of them.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener, SeekBar
        .OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    static final String TAG = "ViewerFragment";

    public static final String KeyItem = "item";
    public static final String KeyItemList = "itemList";
    public static final String KeyViewMode = "viewMode";
    public static final String KeyGammaProgress = "gammaProgress";
    public static final String KeyCenterRecPlaying = "centerRecPlaying";

    private static final int imageTypeOriginal = 0;
    private static final int imageTypeEquirectangular = 1;

    private static final int SHARE_CODE = 360;

    public static final String RESULT_VIEWER_DATA_DELETED = "RESULT_VIEWER_DATA_DELETED";

    View rootView;

    MainActivity mainActivity;

    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<CMLinearLayout>();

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

    private Space speedTopSpace;

    private ImageView playButton;

    private FrameLayout bottomBar;

    private FrameLayout glSurfaceViewLayout;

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

    private FrameLayout fileControlBackgroundLayout;

    private ImageView titleImage;
    private ImageView layoutLine;
    private ImageView thumbnailImageView;
    private ImageView thumbnailSquareImageView;

    private ImageView changeLiveviewButton;

    private CMFrameLayout gammaMinusButtonLayout;
    private CMFrameLayout gammaPlusButtonLayout;

    private SeekBar gammaSeekBar;

    DC5000GLSurfaceView glSurfaceView;
    private DC5000VideoPlayer mPlayer;
    private SeekBar videoSeekBar;
    private int rotationCount = 0;
    public boolean isVisible = false;
    private GalleryFragment galleryFragment;

    private DactionSingleDialog dactionSingleDialog;

    private RelativeLayout convertLayout;

    DownloadItem data;
    private ArrayList<DownloadItem> itemList;

    private LinearLayout locationLayout;

    private  ArrayList<Location> locations = null;
    private LinearLayout timeBaseLayout;

    private AngleCutSeekBarLayout mAngleCutSeekBar;
    private boolean mIsSeekBarTouching = false;
    private long recordUtcTime = 0;
    private boolean isShowLocationLayout = false;
    private boolean isShowSpeedLayout = true;
    private boolean hasPrevData = false;
    private boolean hasNextData = false;
    private boolean isChangeLiveview = false;
    /**
     * Built once per instance from the app name string, giving "/" + name + "/". It needs App's
     * context to be ready before the fragment is constructed.
     */
    final String saveDirectoryName = "/" + App.getContext().getResources().getString(R.string.app_name) + "/";
    private final String vrAppPackageName = "jp.co.galrotra.dactionvr";

    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow savingAnimation;
    private int gammaProgress = 0;
    ViewMode selectedViewMode = ViewMode.TWIN_CUT;

    /**
     * Created with the default constructor, so this Handler binds to the looper of the thread that
     * builds the fragment. That is normally the main thread, where updateTimeTask runs.
     */
    private Handler seekHandler = new Handler();

    private boolean finishByUser = false;

    private boolean isSetupComplete = false;
    private boolean isStabilizing = false;

    private boolean hasCenterRec = false;
    private boolean isCenterRecPlaying = false;

    private GoogleMap googleMap = null;
    private MarkerOptions mOptionsMyLocation = null;
    private Marker mMarkerMyLocation        = null;

    private MapFragment mapFragment = null;

    private boolean isChangeViewerFile = false;

    private boolean needsStartMovie = false;

    private FormatSpeed formatSpeed = null;
    private FormatDate formatDate = null;

    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations = new ArrayList<>();

    DcMediaSaver mDcMediaSaver = null;

    boolean isFinishing = false;

    private boolean isUpdatingBarLayout = false;
    private boolean movieStateUpdating = false;
    private boolean isActionProcessing = false;

    // Replaces the audio track of the given video and writes the result to outDestPath.
    final void addAudio4PanoramaVideo(String videoPath, String gpsResult, String outDestPath, CMAVideoMuxerCallback callback) {
        CMAVideoMuxer videoMuxer = new CMAVideoMuxer();
        videoMuxer.replaceAudioTrack(videoPath, gpsResult, outDestPath, callback);
    }

    /**
     * Registers the file in the MediaStore video table so gallery apps can list it. The MIME type
     * is always video/mp4 whatever the extension. "_data" carries the absolute path, and TITLE
     * carries the file name with its extension.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mainActivity.getContentResolver();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put("_data", file.getAbsolutePath());

        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void changeViewMode(View view, final ViewMode viewMode) {
        // selectedViewMode and the angle-cut bar change even when the activity is gone and the
        // posted UI update below is skipped.
        selectedViewMode = viewMode;
        mAngleCutSeekBar.setVisibility(viewMode == ViewMode.ANGLE_CUT ? View.VISIBLE : View.GONE);

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

                    // Every mode button is reset to enabled before the chosen one is marked, so
                    // only one shows as selected. viewModeButtons must be indexed by
                    // ViewMode.getInt() and hold all six modes, or get() throws.
                    viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
                    viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
                    viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
                    viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
                    viewModeButtons.get(viewMode.getInt()).selected();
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

                    // A live-view switch sets isChangeLiveview to leave the menu open for this one
                    // change. The flag is cleared right after, so the next mode change closes the
                    // menu again.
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
     */
    private Runnable dismissTimeBaseLayout = new Runnable() {
        @Override
        public void run() {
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
            // Polling stops while the user drags the seek bar or when there is no player. Whatever
            // clears mIsSeekBarTouching has to post this task again to resume.
            if (!mIsSeekBarTouching && mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    CMLog.e(TAG, "mPlayer.getCurrentPosition(): " + mPlayer.getCurrentPosition());
                    // The 100 ms animation is half the 200 ms polling interval, so each slide ends
                    // before the next tick starts another.
                    ObjectAnimator animator = ObjectAnimator.ofInt(videoSeekBar, "progress", (int) mPlayer.getCurrentPosition());
                    animator.setDuration(100);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                }
                // Rescheduling happens even while paused, so the bar follows as soon as playback
                // resumes without a new post.
                seekHandler.postDelayed(this, 200);
            }
        }
    };

    private void closeMenuGamma() {
        layoutMenuGamma.setVisibility(View.GONE);
        layoutButtonChangeGamma.enabled();

        // The view-mode button stays disabled while center recording plays, even after the gamma
        // menu closes.
        if (!isCenterRecPlaying) {
            layoutButtonChangeViewMode.enabled();
        }

        // The live-view button comes back only for items that have a center recording. Both
        // optional buttons are null-checked because they may not exist in the layout.
        if (hasCenterRec && layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
        }

        if (layoutButtonDactionVr != null) {
            layoutButtonDactionVr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors closeMenuGamma, except the view-mode button is always re-enabled here because this
     * menu belongs to it.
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

    DactionComposer dactionComposer;

    // Stitches the source video into destFilePath without audio.
    private void composeVideo(final String sourceFilePath, final String destFilePath, final String copySrcFilePath, final String copyDstFilePath, final Bitmap watermark, final Resolution resolution, final Handler.Callback completionCallback) {
        // The field holds the latest composer; a second call replaces the reference to the first.
        dactionComposer = new DactionComposer(sourceFilePath, destFilePath);

        dactionComposer.filter(new GlDC5000StitchingFilter(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getStitchFragmentOESShader()));
        dactionComposer.setOutputVideoResolution(resolution);
        dactionComposer.mute(true);

        // Completion and failure both hand completionCallback an empty Message, so the callback
        // cannot tell them apart from the message. Cancelling never calls it. An exception thrown
        // by the callback is printed, not passed on.
        dactionComposer.listener(new DactionComposer.Listener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onCompleted() {
                CMLog.e(TAG, "## onCompleted(): sourceFilePath: " + sourceFilePath + ", copySrcFilePath: " + copySrcFilePath + ", copyDstFilePath: " + copyDstFilePath);
                try {
                    completionCallback.handleMessage(Message.obtain());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onFailed(Exception exception) {
                CMLog.e(TAG, "DactionComposer#failuer(): " + exception.getMessage());
                try {
                    completionCallback.handleMessage(Message.obtain());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dactionComposer.start();

    }

    // Copies the image into the picture directory under a timestamped name; returns the new file or null.
    final File copyShareImageFile2PictureDir(final File sourceImageFile) {
        CMLog.e(TAG, "Environment.getExternalStorageState(): " + Environment.getExternalStorageState());
        final File pictureSaveDir = getPictureSaveDirectory();

        File ret = null;
        if (pictureSaveDir != null) {
            Date date = new Date();
            // Names go down to the second ("yyyyMMdd_HHmmss" plus ".JPG"), so two saves within the
            // same second get the same target path.
            String displayName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date) + ".JPG";
            String currentPictureFile = pictureSaveDir.getAbsolutePath() + "/" + displayName;

            // A null source, a null save directory or a failed saveToPhotoApp all return null. The
            // target file is returned only on reported success.
            if (sourceImageFile != null) {
                File toFile = new File(currentPictureFile);
                MediaSaver.MediaProperties mediaProperties = new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_PICTURES, "image/jpeg");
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
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        // A new retriever per call; atTimeUs is in microseconds, as getFrameAtTime expects.
        mmr.setDataSource(videoPath);
        // 2: closest sync frame
        Bitmap bitmap = mmr.getFrameAtTime(atTimeUs, 2);
        // Released right after the single frame is taken; the returned Bitmap stays usable after
        // release.
        mmr.release();
        return bitmap;
    }
}
