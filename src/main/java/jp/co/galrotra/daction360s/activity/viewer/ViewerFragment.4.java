package jp.co.galrotra.daction360s.activity.viewer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.daasuu.mp4compose.Resolution;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUnsupportedException;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.Stabilization.StabilizationData;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000CustomExoPlayer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000PlayerListener;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.share.EquirectangularImageConverter;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

/**
 * Viewer screen that plays one downloaded file on a GL surface. It also exports that file for
 * sharing as a still image, an equirectangular video or a square video.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    static final String TAG;

    MainActivity mainActivity;
    DownloadItem data;

    DC5000GLSurfaceView glSurfaceView;

    private FrameLayout glSurfaceViewLayout;

    private DC5000VideoPlayer mPlayer;

    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();

    private SeekBar videoSeekBar;

    private ImageView layoutLine;
    private LinearLayout layoutPlayback;
    private CMLinearLayout layoutButtonPlay;
    private CMFrameLayout layoutButtonChangeLiveview;

    private CMFrameLayout nextButtonLayout;
    private CMFrameLayout prevButtonLayout;

    private LinearLayout speedLayout;
    private boolean isShowSpeedLayout = true;
    private boolean hasNextData = false;

    private boolean isChangeLiveview = false;

    final String saveDirectoryName = "/" + App.getContext().getResources().getString(R.string.app_name) + "/";

    private int gammaProgress;

    ViewMode selectedViewMode;

    private boolean isChangeViewerFile;
    private boolean needsStartMovie;

    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations;

    boolean stateFlag;

    /**
     * Shows the playback bar, then builds the player and a new GL surface only when filename is
     * non-empty. The player is created once and reused for later files. isChangeViewerFile is
     * cleared on every call, even for an empty filename.
     */
    private void setupVideo(String filename) {
        layoutPlayback.setVisibility(View.VISIBLE);
        layoutLine.setVisibility(View.INVISIBLE);
        layoutButtonPlay.setVisibility(View.VISIBLE);
        if (isShowSpeedLayout) {
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }

        if (0 < filename.length()) {
            if (null == mPlayer) {
                mPlayer = new DC5000CustomExoPlayer(mainActivity, new DC5000PlayerListener() {
                    @Override
                    public void onPlayerStateChanged(final boolean playWhenReady, final PlayerState state) {
                        CMLog.e(TAG, "onPlayerStateChanged: " + playWhenReady + ", " + state);
                        switch (state) {
                            case STATE_READY: {
                                int progress = videoSeekBar.getProgress();
                                // The seek bar max is set only on the first ready state, while it
                                // is still 0. Later ready states keep the existing max.
                                if (videoSeekBar.getMax() == 0) {
                                    if (mPlayer != null) {
                                        videoSeekBar.setMax((int) mPlayer.getDuration());
                                    }
                                    // Jumping to max and back makes the value really change, so
                                    // listeners hear about it even when progress equals the old
                                    // value. progress was read before setMax, so it is the
                                    // pre-ready position.
                                    videoSeekBar.setProgress(videoSeekBar.getMax());
                                    videoSeekBar.setProgress(progress);
                                }
                                // After a live view switch, the player returns to the position the
                                // bar held before it became ready.
                                if (isChangeLiveview) {
                                    if (mPlayer != null) {
                                        mPlayer.seekTo(progress);
                                    }
                                }
                                // Waits 100 ms after ready before reapplying view mode, gamma and
                                // orientation, then fades the surface in. Gamma is (progress + 10)
                                // / 10, so progress 0 gives 1.0 and progress 5 gives 1.5.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewModeButtons.get(selectedViewMode.getInt()).performClick();
                                        glSurfaceView.setGamma((float) (gammaProgress + 10) / (float) 10);
                                        updateOrientation();
                                        glSurfaceView.setAlpha(1.0f);
                                    }
                                }, 100);

                                // needsStartMovie is set only when playback ends and moves to the
                                // next file. It is cleared after one ready state, so auto play
                                // happens once per file change.
                                if (needsStartMovie)
                                    playMovie();
                                needsStartMovie = false;
                                break;
                            }
                            case STATE_ENDED:
                            {
                                // When one file ends, play continues into the next file if there
                                // is one, otherwise playback stops.
                                if (hasNextData) {
                                    needsStartMovie = true;
                                    nextButtonLayout.performClick();
                                } else {
                                    stopMovie();
                                }
                                break;
                            }
                            default:
                                // Buffering and idle states follow playWhenReady to run or pause
                                // the progress timer.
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
                        CMLog.e(TAG, "onPlayerError: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        disableControls();
                        showErrorDialog();
                    }

                    @Override
                    public void onStabilizationDataChanged(long eventTime, StabilizationData stabilizationData) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });
            }
            mPlayer.setDataSource(CMUtil.getFolderStorageDir(mainActivity) + filename);

            // A new file always starts from the beginning, not from the old file's position.
            if (isChangeViewerFile) {
                mPlayer.seekTo(0);
            }

            // The old surface is removed first, so the layout never holds two GL surfaces.
            if (glSurfaceViewLayout != null) {
                if (glSurfaceView != null) {
                    glSurfaceViewLayout.removeView(glSurfaceView);
                }
            }

            TextView fpsView = new TextView(mainActivity);

            glSurfaceView = new DC5000GLSurfaceView(mainActivity);
            // The surface stays transparent until the delayed ready step sets alpha to 1.
            glSurfaceView.setAlpha(0);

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
                // Names containing "/S0" use the CENTER rec type and the stabilization texture.
                // All others use DUAL_FISHEYE and the plain texture.
                if (filename.contains("/S0")) {
                    if (glSurfaceView != null) {
                        glSurfaceView.setVideoRenderer(new DC5000GLRenderer.DC5000GLRendererVideoListener() {
                            @Override
                            public void rendererSetupComplete(StabilizationSurfaceTexture surfaceTexture, StabilizationSurfaceTexture stabilizationSurfaceTexture) {
                                // The renderer may finish setup after the activity is gone, so
                                // setup is skipped then.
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
                                                // The texture must be set before prepare, so the
                                                // player only starts once the renderer has built its
                                                // surface. Prev, next and live view buttons are
                                                // enabled only after this point.
                                                mPlayer.setTexture(stabilizationSurfaceTexture);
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
                                                // Same order as the other branch: texture first,
                                                // then prepare, then enable navigation.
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
            } catch (IOException | DC5000GLUnsupportedException e) {
                e.printStackTrace();
            }
        }

        isChangeViewerFile = false;

        setUpAnglecutListner();
    }

    private void shareOriginalImage(String mOutputFileName) {
        // May be reached after a delay, so a destroyed activity ends the share silently.
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The share intent carries a file Uri built from the given path.
                Uri uri = Uri.fromFile(new File(mOutputFileName));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TITLE, "コンテンツを共有");

                startActivity(Intent.createChooser(intent, "コンテンツを共有"));
            }
        });
    }
    private void sharePanoramaImage(String path) {
        showSavingAnimation();
        // Gives the saving animation 1 second before the share chooser appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shareOriginalImage(path);
            }
        }, 1000);
    }
    /**
     * Converts the video to an equirectangular mp4 on a background thread. Output goes to the
     * external cache "movie" folder, or to DCIM plus the app folder if that folder cannot be made.
     */
    private void sharePanoramaVideo(String path) {
        showConvertAnimation();


        // 変換後のファイルを生成
        File mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        File moviePath = new File(mainActivity.getExternalCacheDir() + "/movie/");

        try {
            if (!moviePath.exists()) {
                // mkdir creates only the last folder, so a missing parent counts as failure. A
                // second failure is only logged and the conversion still goes ahead.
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
        // All three names come from one Date, so the temp, audio and final files share one
        // yyyyMMdd_HHmmss stem. Two exports in the same second produce the same names.
        SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String tempMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_temp.mp4";
        String tempAudioMp4FileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + "_add_audio.mp4";
        String outputFileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + ".mp4";

        // 進捗ダイアログ用の情報を表示しておく
        updateProgressConvertInfo(outputFileName.substring(outputFileName.lastIndexOf("/") + 1), null);
        updateProgressConvertAnimation(0, 100);

        Thread convertThread = new Thread(() -> {
            // Uses the frame at time 0 as the source for conversion. If no frame is returned,
            // nothing is composed.
            Bitmap bitmap = createImageFromVideo(path, (long)0);

            if (bitmap != null){

                EquirectangularImageConverter converter = new EquirectangularImageConverter(mainActivity);
                // Uses the first recorded orientation, or ORIENTATION_NORMAL when the list is null
                // or empty.
                converter.setBitmap(DC5000Bitmap.Create(bitmap,
                        (dc5000Orientations != null && dc5000Orientations.size() > 0) ? dc5000Orientations.get(0): DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL));
                converter.setStabilizationMode(DC5000GLConstants.StabilizationMode.ORIENTATION);
                converter.convert(bitmap1 -> {

                    if ((data != null)) {

                        Resolution resolution;
                        Handler.Callback callback;

                        // 全天球映像の解像度を確認して正距円筒映像の大きさを指定する
                        if (data.width == 3840 && data.height == 1920) {

                            resolution = new Resolution(3840, 1920);
                            callback = msg -> {
                                // 合成に失敗したら解像度を下げて再合成
                                if (msg != null && msg.arg1 <= 0) {
                                    composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, new Resolution(2560, 1280), msg1 -> {

                                        if (msg1 != null && msg1.arg1 <= 0) {
                                            composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, new Resolution(1920, 960), msg2 -> {
                                                if (msg2 != null && msg2.arg1 <= 0) {
                                                    // Every resolution has failed: the animation is
                                                    // closed and the unsupported panorama dialog is
                                                    // shown on the UI thread.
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
                        composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, bitmap1, resolution, callback);
                    }
                });
            }
        });
        // Runs at maximum priority so conversion competes less with other threads.
        convertThread.setPriority(Thread.MAX_PRIORITY);
        convertThread.start();
    }

    /**
     * Composes the given fusion image into a video whose resolution equals the image's width and
     * height. There is no lower-resolution retry. On failure the animation is only dismissed.
     */
    private void shareSquareVideo(String path, Bitmap fusionImage) {
        showConvertAnimation();
        // 変換後のファイルを生成
        File mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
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
        String outputFileName = moviePath.getAbsolutePath() + "/" + fileFormat.format(date) + ".mp4";

        // 進捗ダイアログ用の情報を表示しておく
        updateProgressConvertInfo(outputFileName.substring(outputFileName.lastIndexOf("/") + 1), fusionImage);
        updateProgressConvertAnimation(0, 100);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null image ends the export after closing the animation, before any file is
                // written.
                if (fusionImage == null) {
                    dismissConvertAnimation();
                    return;
                }
                composeVideo(path, tempMp4FileName, tempAudioMp4FileName, outputFileName, fusionImage,
                        new Resolution(fusionImage.getWidth(), fusionImage.getHeight()), msg -> {
                    if (msg != null && msg.arg1 <= 0) {
                        dismissConvertAnimation();
                        return false;
                    }
                    return true;
                });
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

}
