package jp.co.galrotra.daction360s.activity.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FrameRateForData;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryAFile;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

/**
 * Viewer screen for one downloaded item. It handles playback, seek and the time label, gamma and
 * view mode menus, deletion, and moving the file between internal and external storage.
 */
public class ViewerFragment extends Fragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    static final String TAG;
    View rootView;
    DownloadItem data;
    private SeekBar gammaSeekBar;
    DC5000GLSurfaceView glSurfaceView;
    private CMLinearLayout layoutButtonChangeGamma;
    private CMFrameLayout layoutButtonChangeLiveview;
    private CMLinearLayout layoutButtonChangeViewMode;
    private CMFrameLayout layoutButtonDactionVr;
    private CMLinearLayout layoutButtonPlay;
    private CMLinearLayout layoutButtonRotation;
    private FrameLayout layoutMenuGamma;
    private FrameLayout layoutMenuViewMode;
    MainActivity mainActivity;
    private CMFrameLayout nextButtonLayout;
    private ImageView playButton;
    private CMFrameLayout prevButtonLayout;
    private LinearLayout timeBaseLayout;
    private SeekBar videoSeekBar;
    public boolean isVisible = false;
    private ArrayList<Location> locations = null;
    private DC5000VideoPlayer mPlayer;
    final String saveDirectoryName = "/" + App.getContext().getResources().getString(R.string.app_name) + "/";
    private boolean isCenterRecPlaying;
    private boolean movieStateUpdating;
    private boolean finishByUser;
    private boolean hasCenterRec;
    private DactionSingleDialog dactionSingleDialog;
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<>();
    private Runnable dismissTimeBaseLayout;
    private Handler seekHandler;
    ViewMode selectedViewMode;
    private int gammaProgress;

    private void deleteFile() {
        final Dialog dialog = new Dialog(mainActivity);
        Window window = dialog.getWindow();
        // requestFeature must come before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.85f);
        // The dialog spans the screen width minus 20 px.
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

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                String folderName = data.folderName.getString();
                String fileName = data.fileName;
                String gpsFileName = CMUtil.convertLogFilePath(fileName);

                // isSuccessFile turns false if any existing file fails to delete. isSuccessFile2
                // turns true only when a file was actually removed and no deletion failed. If
                // neither file exists, the records below are removed but the viewer stays open.
                boolean isSuccessFile = true;
                boolean isSuccessFile2 = false;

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
                    // folderName is matched with contains, not equality, so any record whose
                    // folder name includes this string qualifies.
                    RealmResults<tVideoManagement> videoManagementData = realm.where(tVideoManagement.class)
                            .contains("folderName", folderName)
                            .equalTo("fileName", fileName)
                            .findAll();
                    // Inside these loops, data is the Realm record and shadows the DownloadItem
                    // field. The Intent below uses the field.
                    for (tVideoManagement data : videoManagementData) {
                        if (data != null) {
                            data.deleteFromRealm();
                            CMLog.e(TAG, "delete: videoManagementData");
                        }
                    }

                    // GPS records are keyed by the log file name derived from the video file name,
                    // not by the video name itself.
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
                // The transaction is committed even when nothing was deleted, so it never stays
                // open.
                realm.commitTransaction();
                realm.close();

                if (isSuccessFile2) {
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        Intent data1 = new Intent();
                        data1.putExtra("RESULT_VIEWER_DATA_DELETED", data);
                        // The target fragment's onActivityResult is called directly with the
                        // deleted item, so the list can drop it before this fragment closes.
                        fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                data1);
                    }
                    // finishByUser must be set before finishFragment runs.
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

        // Fonts are resized only after the content view is set, so every child of the decor view
        // is included.
        for (View view : CMUtil.getAllChildren(window.getDecorView())) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    private void disableControls() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            // Posting to the UI thread lets this be called from any thread. Nothing happens once
            // the activity is null or destroyed.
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

    private SeekBar.OnSeekBarChangeListener getAngleCutSeekBarListner() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, including programmatic ones, updates the angle, because
                // fromUser is ignored.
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

    private String getFrameRate(String filePath) {
        String result = "0";
        double frameRate = 0;
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(filePath);
            if (isoFile.getMovieBox() != null) {
                // The timescale divided by 1000 is taken as the frame rate, so a timescale of
                // 13750 gives 13.75. When there is no movie box the value stays 0 and falls into
                // the first bucket.
                frameRate = (double) isoFile.getMovieBox().getMovieHeaderBox().getTimescale() / 1000;
            }
            isoFile.close();

            // Each bucket allows 0.1 above its enum value, so a rate slightly over a nominal value
            // still maps to that label.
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

    private File getPictureSaveDirectory() {
        File pictures = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(pictures.getPath() + saveDirectoryName);
        try {
            if (!dir.exists()) {
                // mkdir creates only the last level. The directory is returned even if creating it
                // failed.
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
            // The usable track is 30dp narrower than the seek bar itself.
            int width = videoSeekBar.getWidth() - (int) CMUtil.convertDp2Px(30, mainActivity);
            int baseWidth = timeBaseLayout.getWidth();
            // progress / 1000 / recordTime is the played share of the clip. For example, progress
            // 30000 with recordTime 60 gives 0.5, so on a 510 px track moveable is 255.
            double moveable = width * ((double) videoSeekBar.getProgress() / 1000 / data.recordTime);
            // This keeps the label fully on the track. Near the right end it sticks to width -
            // baseWidth, near the left end to 0, and in between it is centred on the position.
            // With baseWidth 100 and moveable 255, x is 205.
            if (moveable > width - (baseWidth / 2)) {
                timeBaseLayout.setX(width - baseWidth);
            } else if (moveable > (int) (baseWidth / 2)) {
                timeBaseLayout.setX((int) moveable - (int) (baseWidth / 2));
            } else {
                timeBaseLayout.setX(0);
            }
        }
    }

    private void movieControlWithAnimation() {
        // This flag blocks a nested toggle while one is in progress.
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

        moveTimeBaseLayout();
        timeBaseLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first leaves only one queued. Each tap restarts the 3 second
        // display of the time label.
        seekHandler.removeCallbacks(dismissTimeBaseLayout);
        seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

        movieStateUpdating = false;
    }

    private void movingFile() {
        final Dialog dialog = new Dialog(mainActivity);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.85f);
        int width = getResources().getDisplayMetrics().widthPixels - 20;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);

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

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showChangingFileDirectoryAnimation();
                //Saved in case the move does not finish; cleared again once it is done
                CMDataSaveUtil.saveString(mainActivity, "StartMessage", getString(R.string.string_result_app_data_moving_failed));

                // The move runs on this thread one second after the animation is started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = data.fileName;
                        long fileSize = data.fileSize;
                        data.folderName.getString();
                        CMUtil.convertLogFilePath(fileName);

                        if (appDataDirectory != null) {
                            ArrayList<String> dstDirectoryList = new ArrayList<>();

                            // Only the first external directory is used as a destination. Without
                            // one, the move is reported as failed.
                            if (appDataDirectory.equals(internalStorageDirectory)) {
                                //InternalStorage -> ExternalStorage (If there are some)
                                List<String> dst = CMDataSaveUtil.getExternalStorageDirectories(mainActivity);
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
                            long remainAvailable = storage.getFreeSpace();
                            // Free space on the destination is compared with the recorded file
                            // size, not the size on disk.
                            if (remainAvailable < fileSize) {
                                dismissChangingDirectoryAnimation();
                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                                dactionSingleDialog.setMessage(R.string.string_error_free_size);
                                dactionSingleDialog.setPositiveButton(null);
                                dactionSingleDialog.show();
                                return;
                            }

                            try {
                                //Changing directory
                                CMChangeDirectoryAFile.changeDirectory(fileName, appDataDirectory, dstDir);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNotificationDialog(R.string.string_title_movingStorage_failed_alert);
                            }
                        }

                        // The move counts as successful only when the file no longer exists at its
                        // old path.
                        boolean isSuccessFile = false;
                        File file = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);
                        if (file.exists()) {
                            CMLog.e(TAG, "Failed delete: " + file.getAbsolutePath());
                            isSuccessFile = false;
                        } else {
                            CMLog.e(TAG, "delete: " + file.getAbsolutePath());
                            isSuccessFile = true;
                        }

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
                            // The success dialog appears only while the fragment is visible. The
                            // fragment finishes either way.
                            if (isVisible) {
                                showNotificationDialog(R.string.string_result_app_data_moving_successful);
                            }
                            finishFragment();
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

    private void openMenuGamma() {
        layoutMenuGamma.setVisibility(View.VISIBLE);
        layoutButtonChangeGamma.selected();

        gammaSeekBar.setProgress(gammaProgress);
        // Gamma runs from 0 to 20. The minus button is disabled at 0 and the plus button at 20.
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
        // Opening one menu hides the other menu and re-enables the other menu's button.
        layoutMenuViewMode.setVisibility(View.GONE);

        // The view mode button is re-enabled only while no center recording is playing.
        if (!isCenterRecPlaying) {
            layoutButtonChangeViewMode.enabled();
        }
    }

    private void openMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.VISIBLE);
        layoutButtonChangeViewMode.selected();
        // viewModeButtons is indexed by ViewMode.getInt(), so the list must be filled in that
        // order. All buttons are enabled first, then the current mode is marked selected.
        viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
        viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
        viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
        viewModeButtons.get(selectedViewMode.getInt()).selected();
        // Rotation is disabled for LITTLE_PLANET and RABBIT_HOLE.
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

    private void playMovie() {
        if (mPlayer != null) {
            playButton.setImageResource(R.drawable.btn_bottom_pause);
            // The timer is started before playback begins.
            startTimer();
            mPlayer.start();
        }
    }

    private void readImageFileInformation(String filePath) {
        // The list is rebuilt on each call and holds at most one point. The map is loaded even
        // when the list is empty.
        locations = new ArrayList<>();
        if (CMUtil.isEnabledLocation(data.latitude, data.longitude)) {
            Location location = new Location("gps");
            location.setLatitude(data.latitude);
            location.setLongitude(data.longitude);
            locations.add(location);
        }
        loadMap();

    }

}
