/*
 * Lists the sound level choices from SoundLevel: On100, On50 and Off. Each has a label resource,
 * but only Off has a description. The title and display ids link this list to the sound level row
 * and its detail view.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.SoundLevel;

public class SoundLevelData extends CameraPreferenceData {

    public SoundLevelData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // Entries run from On100 through On50 to Off. Both On entries pass an empty description
        // string, and only Off reads a description resource.
        return Arrays.asList(
                new CameraPreferenceString(
                        SoundLevel.On100.getString(),
                        App.getContext().getString(R.string.string_sound_level_on100),
                        ""
                ),
                new CameraPreferenceString(
                        SoundLevel.On50.getString(),
                        App.getContext().getString(R.string.string_sound_level_on50),
                        ""
                ),
                new CameraPreferenceString(
                        SoundLevel.Off.getString(),
                        App.getContext().getString(R.string.string_sound_level_off),
                        App.getContext().getString(R.string.string_sound_level_off_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_sound_level;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_sound_level;
    }
}
