/*
 * Supplies the parking-mode template choices, and how many are offered depends on the connected
 * camera's firmware. getPreferenceStrings loads the long saved under the key
 * ConnectedFirmwareVersion through CMDataSaveUtil. It compares that value with
 * FwVersionParser.parse("1.1.0"). Templates 1 and 2 appear in both branches in the same order.
 * Template3Only is added only when the saved version is not a positive value below that threshold.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingTemplateMode;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

public class ParkingModeTemplateModeData extends CameraPreferenceData {

    public ParkingModeTemplateModeData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // The version is read each time the list is built, not once at construction. So a value
        // saved later changes the offered options without recreating this object.
        long currentVersion = CMDataSaveUtil.loadLong(App.getContext(), "ConnectedFirmwareVersion");
        // Firmware older than 1.1.0 offers only two templates
        if (currentVersion > 0 && currentVersion < FwVersionParser.parse("1.1.0")) {
            // Reached only for a saved version greater than 0 and strictly below parse("1.1.0"). A
            // saved value of 0 or less skips this branch, so an unrecorded version shows all three
            // templates.
            return Arrays.asList(
                    new CameraPreferenceString(
                            ParkingTemplateMode.ShortParkingOn.getString(),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_1),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_1_description)
                    ),
                    new CameraPreferenceString(
                            ParkingTemplateMode.ShortParkingOff.getString(),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_2),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_2_description)
                    )
            );
        }
        else {
            // Also taken for a saved version equal to parse("1.1.0") or above, because the
            // comparison is strict. For example, a saved 0 lands here and gives three entries. The
            // first two entries match the older branch exactly, so their positions do not shift
            // between firmware versions.
            return Arrays.asList(
                    new CameraPreferenceString(
                            ParkingTemplateMode.ShortParkingOn.getString(),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_1),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_1_description)
                    ),
                    new CameraPreferenceString(
                            ParkingTemplateMode.ShortParkingOff.getString(),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_2),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_2_description)
                    ),
                    new CameraPreferenceString(
                            ParkingTemplateMode.Template3Only.getString(),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_3),
                            App.getContext().getString(R.string.string_parking_mode_template_mode_3_description)
                    )
            );
        }
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_parking_mode_template_mode;
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_parking_mode_template_mode;
    }
}
