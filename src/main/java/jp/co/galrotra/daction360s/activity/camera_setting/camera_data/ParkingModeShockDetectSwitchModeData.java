/*
 * Presents the parking-mode shock detect switch as an on/off pair built from ShockDetectSwitchMode
 * values. It has the same shape as the LED setting: shared on and off labels, descriptions
 * specific to this switch, and its own title and display ids. All text is read through
 * App.getContext() each time the list is built.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShockDetectSwitchMode;

public class ParkingModeShockDetectSwitchModeData extends CameraPreferenceData {

    public ParkingModeShockDetectSwitchModeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // On comes first and Off second. Each entry has a description resource, so neither
        // description is blank.
        return Arrays.asList(
                new CameraPreferenceString(
                        ShockDetectSwitchMode.On.getString(),
                        App.getContext().getString(R.string.string_on),
                        App.getContext().getString(R.string.string_parking_mode_shock_detect_switch_mode_on_description)
                ),
                new CameraPreferenceString(
                        ShockDetectSwitchMode.Off.getString(),
                        App.getContext().getString(R.string.string_off),
                        App.getContext().getString(R.string.string_parking_mode_shock_detect_switch_mode_off_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_shock_detect_switch_mode;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_shock_detect_switch_mode;
    }
}
