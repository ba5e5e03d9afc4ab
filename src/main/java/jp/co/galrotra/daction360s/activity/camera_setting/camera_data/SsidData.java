/*
 * Holds the SSID string as a setting with no choice list. getPreferenceStrings returns null and
 * the detail title id is 0. getSelectedDisplayValue returns getSelectedValue unchanged, so the
 * display view shows the stored string as it is.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.List;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;

public class SsidData extends CameraPreferenceData {

    public SsidData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        return null;
    }

    @Override
    public int getDetailViewTitleResId() {
        return 0;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_ssid;
    }

    @Override
    public String getSelectedDisplayValue() {
        return getSelectedValue();
    }

}
