/*
 * Models the event sensitivity setting for the drive camera mode. It offers six
 * DriveEventSensitivity choices, each with a resource label and, for some, a second resource
 * string. It also names the view and title resources that the settings screen uses for this
 * setting.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;

public class DriveModeEventSensitivityData extends CameraPreferenceData {

    public DriveModeEventSensitivityData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // The choices are listed in the order their labels name them, from max through lowest, and
        // the base class keeps that order for getValues and getPreferenceDataList. Only the first
        // and the last choice get a third string from resources. The middle four pass an empty
        // string, so getSelectedDescription returns null when one of them is selected.
        return Arrays.asList(
                new CameraPreferenceString(DriveEventSensitivity.S_0_2.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_max),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_max_description)),
                new CameraPreferenceString(DriveEventSensitivity.S_0_3.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_high), ""),
                new CameraPreferenceString(DriveEventSensitivity.S_0_4.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_middle), ""),
                new CameraPreferenceString(DriveEventSensitivity.S_0_5.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_low), ""),
                new CameraPreferenceString(DriveEventSensitivity.S_0_7.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_lower), ""),
                new CameraPreferenceString(DriveEventSensitivity.S_1_5.getString(),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_lowest),
                        App.getContext().getString(R.string.string_drive_mode_event_sensitivity_min_description))
        );
    }

    /**
     * The returned id names the view that shows this setting's current value.
     */
    @Override
    public int getDisplayViewResId() {
        return R.id.value_drive_mode_event_sensitivity;
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_drive_mode_event_sensitivity;
    }
}
