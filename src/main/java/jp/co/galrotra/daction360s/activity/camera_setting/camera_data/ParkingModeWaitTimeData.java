/*
 * Offers the parking-mode wait time as three choices backed by ParkingWaitTime values On60, On300
 * and On600. They are labelled by the resources whose names end in 1, 5 and 10. No entry has a
 * description; each passes an empty string. The title and display ids connect this list to the
 * parking-mode wait time row and its detail view.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingWaitTime;

public class ParkingModeWaitTimeData extends CameraPreferenceData {

    public ParkingModeWaitTimeData(@NonNull String selectedValue) {
        super(selectedValue);
    }


    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Entries run from On60 through On300 to On600. Each description is an empty string, never
        // null.
        return Arrays.asList(
                new CameraPreferenceString(
                        ParkingWaitTime.On60.getString(),
                        App.getContext().getString(R.string.string_parking_mode_wait_time_1),
                        ""
                ),
                new CameraPreferenceString(
                        ParkingWaitTime.On300.getString(),
                        App.getContext().getString(R.string.string_parking_mode_wait_time_5),
                        ""
                ),
                new CameraPreferenceString(
                        ParkingWaitTime.On600.getString(),
                        App.getContext().getString(R.string.string_parking_mode_wait_time_10),
                        ""
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_wait_time;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_wait_time;
    }
}
