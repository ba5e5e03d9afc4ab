package jp.co.galrotra.daction360s.activity.viewer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.mediaSaver.DcMediaSaver;
import jp.co.galrotra.daction360s.activity.mediaSaver.MediaSaver;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

/**
 * Viewer screen for a downloaded camera item. It handles clicks, seek bar changes and map
 * callbacks, and can show the item's file information and copy a video to public storage.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    static final String TAG;
    DownloadItem data;
    MainActivity mainActivity;
    // save file directory.
    final String saveDirectoryName = "/" + App.getContext().getResources().getString(R.string.app_name) + "/";
    private boolean hasCenterRec;

    DcMediaSaver mDcMediaSaver;
    private FormatDate formatDate;

    /**
     * Copies the given video into the app folder of the public Movies directory
     * (or of the DCIM directory if that folder cannot be created) and shows a
     * confirmation popup when the copy succeeds.
     *
     * @param videoSharedPath path of the video to copy
     *
     */
    private void shareVideo(final String videoSharedPath) {
        showSavingAnimation();

        // The copy runs on this thread's looper one second later, after the saving animation has
        // been shown. Every path that leaves run() dismisses the animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File file;

                // try to save to the public movies directory
                File dirMovie = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                file = new File(dirMovie.getPath() + saveDirectoryName);
                try{
                    // If the directory does not exist, create the directory.
                    if (!file.exists()) {
                        // mkdir creates only the last folder level. If it fails, saving falls back
                        // to the DCIM folder.
                        if (!file.mkdir()) {
                            CMLog.e(TAG, file.getPath() + " を作成できません。");

                            // try to save to the public DCIM directory
                            File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            file = new File(dirDCIM.getPath() + saveDirectoryName);
                            // If the directory does not exist, create the directory.
                            if (!file.exists()) {
                                // A failure here is only logged, and the save is still attempted
                                // into this DCIM path.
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
                // The name has one-second resolution in the pattern yyyyMMdd_HHmmss, so two saves
                // within the same second get the same target name.
                String timestamp = formatter.format(date) + ".MOV";
                String VIDEOSAVEPATH = file.getAbsolutePath() + "/" + timestamp;
                // The confirmation popup is shown only when the copy succeeds.
                if (mDcMediaSaver.saveToPhotoApp(
                        new File(videoSharedPath), // movieSrcFile
                        new File(VIDEOSAVEPATH),
                        new MediaSaver.MediaProperties(MediaSaver.MediaDirectory.DIRECTORY_MOVIES, "video/quicktime"))) {
                    final Dialog dialog = new Dialog(mainActivity);
                    // requestFeature must come before setContentView, or the window rejects it.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_save_original_file);

                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setDimAmount(0.7f);

                    DisplayMetrics display = getResources().getDisplayMetrics();
                    // The popup is 20 px narrower than the screen, e.g. 1080 px gives 1060 px.
                    int width = display.widthPixels - 20;
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = width;
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);

                    // dismiss dialog when touching dialog layout (to emulate toast)
                    View layOut = dialog.findViewById(R.id.layout_root);
                    // Tapping anywhere on the popup closes it.
                    layOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Fonts are resized only after the content view is set, so every child of the
                    // inflated layout gets resized.
                    for (View vDialog : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
                        CMUtil.resizeFont(App.getContext(), vDialog);
                    }
                    dialog.show();
                }
                dismissSavingAnimation();
            }
        }, 1000);
    }

    /**
     * Builds and shows a popup with the item's capture date, modes, resolution, scene, WDR, ISO,
     * shutter, location flag and exposure. Movies also get trigger sensitivity and frame rate. The
     * file name row is always hidden.
     */
    private void showDownloadFileInfo(final DownloadItem data) {
        final Dialog dialog = new Dialog(mainActivity);
        // Must run before setContentView below.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        dialog.setContentView(R.layout.popup_file_information_camera);
        // set popup width
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The popup is 40 px narrower than the screen, e.g. 1080 px gives 1040 px.
        int width = display.widthPixels - 40;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);

        // hide file name sheet
        dialog.findViewById(R.id.layout_file_name).setVisibility(View.GONE);

        // CaptureDate
        int usingFormatDate = R.string.string_app_display_format_date_year_month_day;
        // Year-month-day is the default when no date format is set. The time of day is always
        // appended as " HH:mm".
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
            // Video and event clips get the parking label when recorded in parking mode. Manual
            // and photo clips ignore the operation mode.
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
        // Only whether location data exists is shown, never the coordinates.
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

        // The log file name is derived from the media file name and is the key for the GPS/EXP
        // lookup below.
        String LogFilePath = CMUtil.convertLogFilePath(targetFilePath);

        // Files that are neither movie nor image keep every optional row visible with its layout
        // default text.
        if (CMUtil.isMovieFile(data.filePath)) {
            // Trigger sensitivity is shown only for event clips in drive or parking mode.
            if(data.recordMode == RecordMode.EVENT){
                if (data.operationMode == CameraOperationMode.DriveRecMode) {
                    // The acceleration is formatted to one decimal and used as the lookup key,
                    // e.g. 0.3 gives "0.3" and maps to S_0_3. An unmatched value shows "data not
                    // found".
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.getDefault(), "%.1f", data.triggerAcceleration));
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
                    // Parking sensitivities use two decimals as the key, e.g. 0.05 gives "0.05"
                    // and maps to S_0_05.
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.getDefault(), "%.2f", data.triggerAcceleration));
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
            realmGps = Realm.getDefaultInstance();
            // Finds the GPS log record by a folder match plus the log file name derived from the
            // video file name, and takes the first hit if several match.
            GpsLogManagementData gpsData = realmGps.where(GpsLogManagementData.class).contains("gpsLogfolderName", targetFolderPath)
                    .equalTo("gpsLogfileName", LogFilePath)
                    .findFirst();
            CMLog.d(TAG, "managementData: " + gpsData);
            if (gpsData != null && gpsData.realmGet$EXP() != null) {
                // EXP is stored as a string in tenths, so it is divided by 10 for display, e.g.
                // "15" becomes 1.5. When no matching record or no EXP value exists, 0.0 is shown.
                dataExp = Double.parseDouble(gpsData.realmGet$EXP()) / 10;
            }
            // The Realm instance is closed once EXP has been read, so gpsData must not be touched
            // after this line.
            realmGps.close();
            ((TextView)dialog.findViewById(R.id.info_exposure)).setText(dataExp + " " + getString(R.string.string_exposure_unit));

            // Frame rate
            String frameRate = getFrameRate(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.createFilePath(targetFolderPath, targetFilePath));
            ((TextView)dialog.findViewById(R.id.info_frame_rate)).setText(frameRate + " " + getString(R.string.string_frame_rate_unit));

            // The center-rec resolution row depends on the fragment's hasCenterRec flag, not on
            // the selected item.
            if (hasCenterRec) {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }
        } else if (CMUtil.isImageFile(data.filePath)) { // image
            // Exposure
            double dataExpImage = 0.0;
            try {
                Metadata metadata = JpegMetadataReader.readMetadata(new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath));
                for (Directory directory : metadata.getDirectories()) {
                    // 0x9204 is the EXIF exposure bias tag. The first directory holding it wins,
                    // and any read failure leaves the value at 0.0.
                    if (directory.containsTag(0x9204)) { // exposure bias
                        dataExpImage = directory.getInt(0x9204);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView)dialog.findViewById(R.id.info_exposure)).setText(dataExpImage + " " + getString(R.string.string_exposure_unit));

            // Images have no trigger, frame rate or center-rec data, so those rows are hidden.
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        // The OK button only dismisses the popup.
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

}
