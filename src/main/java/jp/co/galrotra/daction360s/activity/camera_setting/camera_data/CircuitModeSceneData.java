/*
 * Models the scene setting for the circuit camera mode. It offers the same four ShootingScene
 * choices and labels as the action mode scene, and names its own view and title resources for the
 * settings screen. The base class builds its lookup maps from this list at construction.
 */
package jp.co.galrotra.daction360s.activity.camera_setting.camera_data;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.CameraPreferenceString;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;

public class CircuitModeSceneData extends CameraPreferenceData {


    public CircuitModeSceneData(@NonNull String selectedValue) {
        super(selectedValue);
    }

    @Override
    protected List<CameraPreferenceString> getPreferenceStrings() {
        // The list order sets the choice order in the base class's maps and in
        // getPreferenceDataList. Every choice passes an empty third string, so
        // getSelectedDescription returns null for each of them.
        return Arrays.asList(
                new CameraPreferenceString(ShootingScene.Normal.getString(),
                        App.getContext().getString(R.string.string_scene_normal), ""),
                new CameraPreferenceString(ShootingScene.Landscape.getString(),
                        App.getContext().getString(R.string.string_scene_landscape), ""),
                new CameraPreferenceString(ShootingScene.Snow.getString(),
                        App.getContext().getString(R.string.string_scene_snow), ""),
                new CameraPreferenceString(ShootingScene.Monochrome.getString(),
                        App.getContext().getString(R.string.string_scene_monochrome), "")
        );
    }

    @Override
    public int getDisplayViewResId() {
        return R.id.value_circuit_mode_scene;
    }

    @Override
    public int getDetailViewTitleResId() {
        return R.string.string_circuit_mode_scene;
    }
}
