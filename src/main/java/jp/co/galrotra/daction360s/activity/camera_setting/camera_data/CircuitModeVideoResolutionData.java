/*
 * Models the video resolution setting for the circuit camera mode. It offers two VideoResolution
 * choices with resource labels and names the view and title resources that the settings screen
 * uses.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.VideoResolution;

public class CircuitModeVideoResolutionData extends CameraPreferenceData {

    public CircuitModeVideoResolutionData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Only these two value strings are accepted by setSelectedValue. Neither choice has a
        // description, because both pass an empty third string.
        return Arrays.asList(
                new CameraPreferenceString(VideoResolution.R_2880_1440.getString(),
                        App.getContext().getString(R.string.string_resolution_2880_1440), ""),
                new CameraPreferenceString(VideoResolution.R_3840_1920.getString(),
                        App.getContext().getString(R.string.string_resolution_3840_1920), "")
        );
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_circuit_mode_video_resolution;
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_circuit_mode_video_resolution;
    }
}
