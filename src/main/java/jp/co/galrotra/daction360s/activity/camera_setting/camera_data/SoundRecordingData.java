/*
 * Presents sound recording as an on/off pair from SoundRecording values. It reuses the shared on
 * and off labels and gives neither entry a description. The title and display ids tie it to the
 * sound recording row.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.SoundRecording;

public class SoundRecordingData extends CameraPreferenceData {

    public SoundRecordingData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // On comes first and Off second. Both descriptions are empty strings rather than
        // resources.
        return Arrays.asList(
                new CameraPreferenceString(
                        SoundRecording.On.getString(),
                        App.getContext().getString(R.string.string_on),
                        ""
                ),
                new CameraPreferenceString(
                        SoundRecording.Off.getString(),
                        App.getContext().getString(R.string.string_off),
                        ""
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_sound_recording;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_sound_recording;
    }
}
