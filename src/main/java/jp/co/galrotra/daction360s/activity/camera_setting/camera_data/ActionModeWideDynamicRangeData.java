/*
 * Models the wide dynamic range setting for the action camera mode. It offers three
 * WideDynamicRange choices. Each choice has a resource label, and some also have a second resource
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
import jp.co.galrotra.daction360s.activity.enums.camera_params.WideDynamicRange;

public class ActionModeWideDynamicRangeData extends CameraPreferenceData {

    public ActionModeWideDynamicRangeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // High and Off get a third string from resources, while Low gets an empty one.
        // getSelectedDescription treats an empty description as none, so Low has no description
        // shown where that method decides.
        return Arrays.asList(
                new CameraPreferenceString(WideDynamicRange.High.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_high),
                        App.getContext().getString(R.string.string_wide_dynamic_range_high_description)),
                new CameraPreferenceString(WideDynamicRange.Low.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_low), ""),
                new CameraPreferenceString(WideDynamicRange.Off.getString(),
                        App.getContext().getString(R.string.string_wide_dynamic_range_off),
                        App.getContext().getString(R.string.string_wide_dynamic_range_off_description))
        );
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_action_mode_wide_dynamic_range;
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_action_mode_wide_dynamic_range;
    }
}
