/*
 * Describes the wide dynamic range setting used in parking mode as three choices from
 * WideDynamicRange: High, Low and Off. The labels and descriptions use the plain wide dynamic
 * range strings. The title and display ids are the parking-mode variants, so this data drives the
 * parking-mode row.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.WideDynamicRange;

public class ParkingModeWideDynamicRangeData extends CameraPreferenceData {

    public ParkingModeWideDynamicRangeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // High and Off read description resources, while Low passes an empty string. Code that
        // shows descriptions therefore sees one blank entry in the middle position.
        return Arrays.asList(
                new CameraPreferenceString(
                        WideDynamicRange.High.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_high),
                        App.getContext().getString(R.string.string_wide_dynamic_range_high_description)
                ),
                new CameraPreferenceString(
                        WideDynamicRange.Low.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_low),
                        ""
                ),
                new CameraPreferenceString(
                        WideDynamicRange.Off.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_off),
                        App.getContext().getString(R.string.string_wide_dynamic_range_off_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_wide_dynamic_range;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_wide_dynamic_range;
    }
}
