package jp.co.galrotra.daction360s.activity.gallery;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DownloadItemAdapter.OnRecyclerListener, GalleryMvpView, RecordItemAdapter.OnRecyclerListener {
    private static final String TAG;
    View rootView;

    private MainActivity mainActivity;
    private FrameLayout fileNotFoundLayout;
    /**
     * This is the default search item. It selects which presenter's record adapter and file info
     * this fragment reads.
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();
    private FormatDate formatDate = null;

    /**
     * Asks the user to confirm deleting the selected files, then reloads the downloaded list and
     * clears the downloaded marks in the record list. Nothing is shown if the activity is gone or
     * destroyed.
     */
    private void showFileDeleteFromStorageAlert() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        // The dialog must be built and shown on the UI thread, so the caller may run this from any
        // thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                dialog.setTitle(R.string.string_title_delete);
                dialog.setMessage(R.string.string_message_delete);
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order matters: files are deleted before the reload starts, so the
                        // background load does not list them again.
                        deleteFile();
                        // The selection is cleared before the reload because the old entries would
                        // point at deleted files.
                        mediaSelectDataList.clear();
                        showLoadingAnimation();
                        // The list is loaded off the UI thread, while onPostExecute applies it on
                        // the UI thread. The record-list reset and finishSelectMode below run
                        // right away, before this load finishes.
                        new AsyncTask<String, DownloadItemAdapter, DownloadItemAdapter>() {
                            @Override
                            protected DownloadItemAdapter doInBackground(String... data) {
                                return loadDownloadItemData();
                            }

                            @Override
                            protected void onPostExecute(DownloadItemAdapter downloadItemAdapter) {
                                super.onPostExecute(downloadItemAdapter);
                                setDownloadItemAdapter(downloadItemAdapter);
                                // An empty result shows the "file not found" layout instead of an
                                // empty list.
                                if (downloadItemAdapter.getItemCount() > 0) {
                                    fileNotFoundLayout.setVisibility(View.GONE);
                                } else {
                                    fileNotFoundLayout.setVisibility(View.VISIBLE);
                                }

                                dismissLoadingAnimation();
                            }
                        }.execute("loadMediaStorageDataTask");

                        // The record adapter can be null when no record list has been loaded for
                        // the current search item. In that case there is nothing to reset.
                        if (getPresenter(selectedSearchItem).recordItemAdapter != null) {
                            for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                                // Each adapter item is a list of mixed entries. Only RecordItem
                                // entries have their downloaded flag cleared, and any other
                                // entries are left as they are.
                                List<Object> weeks = (List<Object>) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);

                                for (int j = 0;j < weeks.size();j++) {
                                    if (weeks.get(j) instanceof RecordItem) {
                                        ((RecordItem) weeks.get(j)).downloaded = false;
                                    }
                                }

                            }
                        }

                        finishSelectMode();
                    }
                });
                dialog.setNegativeButton(null);
                dialog.show();
            }
        });
    }

    /**
     * Fills the full-screen information popup for one recorded file. Rows that do not apply to the
     * file's mode or type are hidden.
     */
    private void showRecordFileInfo(RecordItem recordItem) {
        CMLog.e(TAG, "showRecordFileInfo: " + recordItem);

        int gallerySystemWidth;

        /* create dialog */
        final Dialog dialog = new Dialog(mainActivity);

        /* set layout to dialog */
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        // The content is set after requestFeature, because Android requires window features to be
        // requested before any content is added.
        dialog.setContentView(R.layout.popup_file_information_camera);

        /* get and set width of all dialog  */
        gallerySystemWidth = getResources().getDisplayMetrics().widthPixels - 40;

        // The width is the screen width in pixels minus 40 px, not dp. For example, a 1080 px
        // screen gives a 1040 px dialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = gallerySystemWidth;
        dialog.getWindow().setAttributes(params);

        /* set file name */
        String fileName;
        // When a center recording exists, both names are shown, as "A.MP4 / B.MP4".
        if (recordItem.centerRecFileName != null) {
            fileName = recordItem.fileName + " / " + recordItem.centerRecFileName;
        } else {
            fileName = recordItem.fileName;
        }
        ((TextView) dialog.findViewById(R.id.info_file_name)).setText(fileName);

        /* set data time format */
        String dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
        // When formatDate is null, or matches none of the cases, the year-month-day pattern set
        // above is kept. The time is always appended as " HH:mm".
        if (this.formatDate != null) {
            switch (this.formatDate) {
                case YYYYMMDD:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
                    break;
                case MMDDYYYY:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_month_day_year) + " HH:mm";
                    break;
                case DDMMYYYY:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_day_month_year) + " HH:mm";
                    break;
            }

        }

        /* set date time */
        ((TextView) dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(recordItem.captureDateTime, dataTimeFormat));

        /* set mode */
        switch (recordItem.recordMode) {
            case VIDEO:
                // Parking mode gets its own title for both video and event recordings.
                if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_video));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_video));
                }
                break;
            case EVENT:
                if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_event));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_event));
                }
                break;
            case MANUAL:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_photo));
                break;
        }

        /* set operation mode */
        switch (recordItem.operationMode) {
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

        /* set width & height */
        ((TextView) dialog.findViewById(R.id.info_resolution)).setText(String.format(Locale.getDefault(), "%d × %d", recordItem.width, recordItem.height));

        /* if circuit or action mode then scene will be shown */
        if (recordItem.operationMode == CameraOperationMode.CircuitRecMode || recordItem.operationMode == CameraOperationMode.ActionRecMode) {
            // The scene row is shown only in circuit and action modes. In all other modes it is
            // hidden.
            switch (recordItem.scene) {
                case Normal :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_normal));
                    break;
                case Landscape :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_landscape));
                    break;
                case Snow :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_snow));
                    break;
                case Monochrome :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_monochrome));
                    break;
            }
        } else {
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        }


        /* set WDR */

        if (recordItem.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_off));
        } else if (recordItem.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_low));
        } else if (recordItem.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_high));
        }


        /* set ISO sensitivity */
        ((TextView) dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(recordItem.iso));

        /* set shutter */
        ((TextView) dialog.findViewById(R.id.info_shutter_speed)).setText(recordItem.shutter);

        /* set location enabled or not */
        if (CMUtil.isEnabledLocation(recordItem.latitude, recordItem.longitude)) {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_enabled));
        } else {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_disabled));
        }

        /* hide frame rate and exposure */
        dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
        // Frame rate and exposure are always hidden in this popup, whatever the file type.
        dialog.findViewById(R.id.layout_exposure).setVisibility(View.GONE);

        // Movie files get the trigger and center-recording rows filled in or hidden. Image files
        // hide both rows. A file that is neither leaves both rows as the layout defines them.
        if (CMUtil.isMovieFile(recordItem.filePath)) {

            if (recordItem.recordMode == RecordMode.EVENT) {
                if (recordItem.operationMode == CameraOperationMode.DriveRecMode) {
                    // The lookup key is the acceleration rounded to one decimal, so 0.34 becomes
                    // "0.3". The decimal separator follows the default locale.
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.getDefault(), "%.1f", recordItem.triggerAcceleration));
                    // A null result means no sensitivity level matched the key, so a "data not
                    // found" text is shown.
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(this.mainActivity.getString(R.string.string_error_data_not_found));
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
                            // Levels without a dedicated label show the enum's own string.
                            default :
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    // Parking levels use two decimals, so 0.05 stays "0.05" and 0.1 becomes
                    // "0.10". The decimal separator follows the default locale.
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.getDefault(), "%.2f", recordItem.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(this.mainActivity.getString(R.string.string_error_data_not_found));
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
                            default :
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else {
                    // Event files recorded in action or circuit mode have no trigger sensitivity
                    // row.
                    dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                }
            } else {
                // Only event recordings show a trigger sensitivity.
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            // The center-recording resolution row is shown only when the presenter for the current
            // search item has info for this file path.
            if (getPresenter(selectedSearchItem).getCenterRecFileInfo(recordItem.filePath) != null) {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }

        } else if (CMUtil.isImageFile(recordItem.filePath)) {
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Font sizes are adjusted for every view in the window after the content is set and before
        // the dialog is shown, so all labels are covered.
        for (View view : CMUtil.getAllChildren(dialog.getWindow().getDecorView()) ) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }
}
