/*
 * Presents the partition pattern setting as two choices, Drive and Action, from PartitionPattern
 * values. Each entry carries a label and a description resource read through App.getContext(). The
 * title and display ids point to the partition pattern row and its detail view.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.PartitionPattern;

public class PartitionPatternData extends CameraPreferenceData {

    public PartitionPatternData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Drive comes first and Action second. Neither description is empty, and the fixed-size
        // list cannot be resized by callers.
        return Arrays.asList(
                new CameraPreferenceString(
                        PartitionPattern.Drive.getString(),
                        App.getContext().getString(R.string.string_partition_pattern_drive),
                        App.getContext().getString(R.string.string_partition_pattern_drive_description)
                ),
                new CameraPreferenceString(
                        PartitionPattern.Action.getString(),
                        App.getContext().getString(R.string.string_partition_pattern_action),
                        App.getContext().getString(R.string.string_partition_pattern_action_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_partition_pattern;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_partition_pattern;
    }
}
