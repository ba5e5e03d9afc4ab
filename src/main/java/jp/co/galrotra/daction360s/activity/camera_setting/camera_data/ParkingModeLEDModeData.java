/*
 * Presents the parking-mode LED setting as an on/off pair built from ParkingLEDMode values. Both
 * entries reuse the shared on and off label strings. They add descriptions written for
 * parking-mode LED behaviour. The title and display ids tie this data to its own row and detail
 * view.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingLEDMode;

public class ParkingModeLEDModeData extends CameraPreferenceData {

    public ParkingModeLEDModeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // On comes first and Off second. Both entries read a non-empty description resource,
        // unlike sibling settings that pass an empty string.
        return Arrays.asList(
                new CameraPreferenceString(
                        ParkingLEDMode.On.getString(),
                        App.getContext().getString(R.string.string_on),
                        App.getContext().getString(R.string.string_parking_mode_led_mode_on_description)
                ),
                new CameraPreferenceString(
                        ParkingLEDMode.Off.getString(),
                        App.getContext().getString(R.string.string_off),
                        App.getContext().getString(R.string.string_parking_mode_led_mode_off_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_led_mode;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_led_mode;
    }
}
