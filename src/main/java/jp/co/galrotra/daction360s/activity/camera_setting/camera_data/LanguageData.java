/*
 * Describes the camera's language setting as two choices, Japanese and English. Each
 * CameraPreferenceString pairs a fixed wire value from the Language enum with a label and a
 * description. The label and description are read through App.getContext(), so they follow the
 * app's current locale while the stored value stays the same.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;

public class LanguageData extends CameraPreferenceData {

    public LanguageData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // A new list is built on every call. Arrays.asList gives a fixed-size list, so callers
        // cannot add or remove entries. Japanese comes first and English second.
        return Arrays.asList(
                new CameraPreferenceString(
                        Language.JPN.getString(),
                        App.getContext().getString(R.string.string_language_japanese),
                        App.getContext().getString(R.string.string_language_japanese_description)
                ),
                new CameraPreferenceString(
                        Language.ENG.getString(),
                        App.getContext().getString(R.string.string_language_english),
                        App.getContext().getString(R.string.string_language_english_description)
                )
        );
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_language;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_language;
    }
}
