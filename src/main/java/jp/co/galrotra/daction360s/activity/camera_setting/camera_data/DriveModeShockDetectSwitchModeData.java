/*
 * Models an on/off switch setting for the drive camera mode. It offers two ShockDetectSwitchMode
 * choices with the shared on and off labels, and it supplies the view and title resource ids for
 * the settings screen.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShockDetectSwitchMode;

public class DriveModeShockDetectSwitchModeData extends CameraPreferenceData {

    public DriveModeShockDetectSwitchModeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Both choices get a third string from resources, so getSelectedDescription returns text
        // for either one whenever those strings are non-empty. It returns null only for a value
        // that matches neither choice.
        return Arrays.asList(
                new CameraPreferenceString(ShockDetectSwitchMode.On.getString(),
                        App.getContext().getString(R.string.string_on),
                        App.getContext().getString(R.string.string_drive_mode_shock_detect_switch_mode_on_description)),
                new CameraPreferenceString(ShockDetectSwitchMode.Off.getString(),
                        App.getContext().getString(R.string.string_off),
                        App.getContext().getString(R.string.string_drive_mode_shock_detect_switch_mode_off_description))
        );
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_drive_mode_shock_detect_switch_mode;
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_drive_mode_shock_detect_switch_mode;
    }
}
