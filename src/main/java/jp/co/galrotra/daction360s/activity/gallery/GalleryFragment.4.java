package jp.co.galrotra.daction360s.activity.gallery;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FrameRateForData;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

/**
 * Gallery screen that lists downloaded and recorded items, refreshes on swipe, and shows per-file
 * information and delete dialogs.
 */
public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
                                                             View.OnClickListener,
                                                             DownloadItemAdapter.OnRecyclerListener,
                                                             GalleryMvpView,
                                                             RecordItemAdapter.OnRecyclerListener {

    private static final String TAG;

    private MainActivity mainActivity;
    /**
     * This selects which presenter handles actions such as delete, and it starts as MANUAL.
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    /**
     * Null means the year-month-day display format is used.
     */
    private FormatDate formatDate = null;



    /**
     * ダウンロードファイル情報ダイアログ表示
     *
     * @param item downloadItem
     */
    private void showDownloadFileInfo(DownloadItem item) {
        CMLog.e(TAG, "showDownloadFileInfo: " + item);

        final Dialog dialog = new Dialog(mainActivity);
        // Window features must be requested before setContentView, so this has to stay ahead of
        // the layout being set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        dialog.setContentView(R.layout.popup_file_information_camera);
        // The dialog is 40 px narrower than the screen, so a 1080 px display gives 1040 px.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels - 40;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        dialog.getWindow().setAttributes(params);

        // The file name row is never shown in this dialog.
        dialog.findViewById(R.id.layout_file_name).setVisibility(View.GONE);

        //撮影日時
        int dateStringId = R.string.string_app_display_format_date_year_month_day;
        // This default is kept when formatDate is null or matches none of the cases below.
        String fmt = mainActivity.getString(dateStringId) + " HH:mm";
        if (formatDate != null) {
            switch (formatDate) {
                case YYYYMMDD:
                    dateStringId = R.string.string_app_display_format_date_year_month_day;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                case MMDDYYYY:
                    dateStringId = R.string.string_app_display_format_date_month_day_year;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                case DDMMYYYY:
                    dateStringId = R.string.string_app_display_format_date_day_month_year;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                default:
                    break;
            }
        }
        ((TextView) dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(item.captureDateTime, fmt));

        //記録モード情報
        switch (item.recordMode) {
            // VIDEO and EVENT get a parking-specific label only in parking mode. Other operation
            // modes share the plain label.
            case VIDEO:
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_video));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_video));
                }
                break;
            case MANUAL:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_photo));
                break;
            case EVENT:
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_event));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_event));
                }
                break;
        }

        //動作モード情報
        switch (item.operationMode) {
            case DriveRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_drive_mode));
                break;
            case ActionRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_action_mode));
                break;
            case ParkingRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_parking_mode));
                break;
            case CircuitRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_circuit_mode));
                break;
        }

        //解像度情報
        String fmtStr = "%d \u00d7 %d";
        String res = String.format(Locale.getDefault(), fmtStr, item.width, item.height);
        ((TextView) dialog.findViewById(R.id.info_resolution)).setText(res);
        // The shooting scene applies only to circuit and action modes. Every other mode hides the
        // row.
        if ((item.operationMode == CameraOperationMode.CircuitRecMode) || (item.operationMode == CameraOperationMode.ActionRecMode)) {
            //撮影シーン
            switch (item.scene) {
                case Normal:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_normal));
                    break;
                case Landscape:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_landscape));
                    break;
                case Snow:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_snow));
                    break;
                case Monochrome:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_monochrome));
                    break;
            }
        } else {
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        }

        //ダイナミックレンジ
        if (item.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_off));
        } else if (item.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_low));
        } else if (item.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_high));
        }

        //ISO感度
        ((TextView) dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(item.iso));

        //シャッタースピード
        ((TextView) dialog.findViewById(R.id.info_shutter_speed)).setText(item.shutter);

        //位置情報
        if (CMUtil.isEnabledLocation(item.latitude, item.longitude)) {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_enabled));
        } else {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_disabled));
        }

        //Realm取得用のデータの取得
        String folderName = item.folderName.getString();
        String fileName = item.fileName;
        // Log records are keyed by a name derived from the media file name, not by the file name
        // itself.
        String realmFileName = CMUtil.convertLogFilePath(fileName);
        // A file that is neither a movie nor an image leaves the exposure, trigger and frame-rate
        // rows with their layout defaults.
        if (CMUtil.isMovieFile(item.filePath)) {

            //トリガ感度
            if (item.recordMode == RecordMode.EVENT) {
                // Trigger sensitivity is shown only for event recordings in drive or parking mode.
                // All other cases hide the row.
                if (item.operationMode == CameraOperationMode.DriveRecMode) {
                    // The acceleration is formatted to one decimal to build the lookup key, so 0.3
                    // becomes "0.3". If no sensitivity matches that key, the not-found message is
                    // shown instead of a label.
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.getDefault(), "%.1f", item.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_2:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_max));
                                break;
                            case S_0_3:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_high));
                                break;
                            case S_0_4:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_middle));
                                break;
                            case S_0_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_low));
                                break;
                            case S_0_7:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lower));
                                break;
                            case S_1_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lowest));
                                break;
                            // Sensitivities without a dedicated label show the enum's own string.
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                        }
                    }
                } else if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    // Parking sensitivities use two decimals, so 0.05 becomes "0.05". A single
                    // decimal could not tell the parking steps apart.
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.getDefault(), "%.2f", item.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_05:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_high));
                                break;
                            case S_0_1:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_middle));
                                break;
                            case S_0_15:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_low));
                                break;
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                        }
                    }
                } else {
                    dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                }
            } else {
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            //露出値
            Realm realm = Realm.getDefaultInstance();
            GpsLogManagementData gpsLogManagementData = realm.where(GpsLogManagementData.class)
                                                             .contains("gpsLogfolderName", folderName)
                                                             .equalTo("gpsLogfileName", realmFileName)
                                                             .findFirst();

            CMLog.d(TAG, "managementData: " + gpsLogManagementData);
            double exposure = 0;
            if (gpsLogManagementData != null) {
                String expStr = gpsLogManagementData.realmGet$EXP();
                if (expStr != null) {
                    // EXP is stored in tenths, so "5" is shown as 0.5 and "-10" as -1.0. Exposure
                    // stays 0 when there is no matching record or EXP is null.
                    exposure =  Double.parseDouble(expStr) / 10;
                }
            }
            // The EXP string has already been copied out above. A managed Realm object must not be
            // read after its Realm is closed.
            realm.close();
            String exposureStr = exposure + " " + mainActivity.getString(R.string.string_exposure_unit);
            ((TextView) dialog.findViewById(R.id.info_exposure)).setText(exposureStr);

            //フレームレート
            String frameRateStr = "";
            // Movies are located from folder and file name, while images below use the item's
            // filePath directly.
            String filePath = CMUtil.getFolderStorageDir(mainActivity) + CMUtil.createFilePath(folderName, fileName);
            try {
                IsoFile isoFile = new IsoFile(filePath);
                double frameRate = 0;
                if (isoFile.getMovieBox() != null) {
                    // The frame rate is taken as the movie header timescale divided by 1000. For
                    // example, 27500 gives 27.5 and 29970 gives 29.97. With no movie box it stays
                    // 0, which falls into the lowest bucket below.
                    frameRate = isoFile.getMovieBox().getMovieHeaderBox().getTimescale() / 1000.0;
                }
                isoFile.close();

                // Each bucket allows 0.1 above its nominal rate, so a measured 27.55 is still
                // labelled 27.5. Anything above the 27.5 bucket is labelled 29.97. If reading the
                // file throws, the label stays empty and only the unit is shown.
                if (frameRate <= (FrameRateForData.F_5_2.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_5_2);
                } else if (frameRate <= (FrameRateForData.F_13_75.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_13_75);
                } else if (frameRate <= (FrameRateForData.F_27_5.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_27_5);
                } else {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_29_97);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            frameRateStr = frameRateStr + " " + mainActivity.getString(R.string.string_frame_rate_unit);
            ((TextView) dialog.findViewById(R.id.info_frame_rate)).setText(frameRateStr);

            //中央解像度
            if (item.centerRecFileName != null) {
                // The center recording resolution row appears only when a center recording file
                // exists.
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }

        } else if (CMUtil.isImageFile(item.filePath)) {

            //露出値
            double exposure = 0;
            try {
                Metadata metadata = JpegMetadataReader.readMetadata(new File(CMUtil.getFolderStorageDir(mainActivity) + item.filePath));
                // The first directory that carries the exposure bias tag wins. If the tag is
                // missing or reading fails, exposure stays 0.
                for (Directory directory : metadata.getDirectories()) {
                    // 37380 = Exif exposure bias tag
                    if (directory.containsTag(37380)) {
                        exposure = directory.getInt(37380);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String exposureStr = exposure + " " + mainActivity.getString(R.string.string_exposure_unit);
            ((TextView) dialog.findViewById(R.id.info_exposure)).setText(exposureStr);

            //静止画には関係ない項目
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            // Frame rate, trigger and center resolution do not apply to still images, so their
            // rows are hidden.
            dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Fonts are resized after every row's text and visibility is set, and before the dialog is
        // shown.
        for (View view : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
            CMUtil.resizeFont(App.getContext(), view);
        }
        dialog.show();
    }



    private void showFileDeleteFromCameraAlert() {

        // The activity is captured once so the null and destroyed check and the UI-thread post use
        // the same reference. Nothing is shown if the activity is gone.
        final MainActivity finalActivity = mainActivity;
        if (finalActivity != null && !finalActivity.isDestroyed()) {
            finalActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DactionDialog dactionDialog = new DactionDialog(mainActivity, null, null);
                    dactionDialog.setTitle(R.string.string_title_delete);
                    dactionDialog.setMessage(R.string.string_message_delete);
                    dactionDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The presenter is chosen by the search item current at click time,
                            // not when the dialog was built.
                            getPresenter(selectedSearchItem).delete();
                        }
                    });
                    dactionDialog.setNegativeButton(null);
                    dactionDialog.show();
                }
            });
        }
    }

}
