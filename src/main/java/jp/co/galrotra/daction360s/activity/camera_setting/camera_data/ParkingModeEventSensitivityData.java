/*
 * Lists three parking-mode event sensitivity choices, each tied to a ParkingEventSensitivity wire
 * value. The high label goes with S_0_05, the middle label with S_0_1 and the low label with
 * S_0_15. That means the labels run in the opposite order to the constants' names. The title and
 * display ids link this data to the parking-mode event sensitivity row and its detail view.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;

public class ParkingModeEventSensitivityData extends CameraPreferenceData {

    public ParkingModeEventSensitivityData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Only the middle entry passes an empty description string instead of a resource, so
        // anything that shows descriptions must accept a blank one. The other two read their text
        // from resources on each call, so a locale change is picked up the next time the list is
        // built.
        return Arrays.asList(
                new CameraPreferenceString(
                        ParkingEventSensitivity.S_0_05.getString(),
                        App.getContext().getString(R.string.string_parking_mode_event_sensitivity_high),
                        App.getContext().getString(R.string.string_parking_mode_event_sensitivity_high_description)
                ),
                new CameraPreferenceString(
                        ParkingEventSensitivity.S_0_1.getString(),
                        App.getContext().getString(R.string.string_parking_mode_event_sensitivity_middle),
                        ""
                ),
                new CameraPreferenceString(
                        ParkingEventSensitivity.S_0_15.getString(),
                        App.getContext().getString(R.string.string_parking_mode_event_sensitivity_low),
                        App.getContext().getString(R.string.string_parking_mode_event_sensitivity_low_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_event_sensitivity;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_event_sensitivity;
    }
}
