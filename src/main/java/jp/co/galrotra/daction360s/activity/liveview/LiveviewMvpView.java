/*
 * Declares what a live-view screen must offer its presenter: an Android Context, loading and
 * setting animations, start and stop of the live image, and update hooks for the camera's reported
 * state, such as battery, storage, exposure, GPS, language, shooting scene, operation mode and
 * recording. Its didFinish methods share their names with the @Keep callbacks of
 * LiveviewPresenter.
 */
package jp.co.galrotra.daction360s.activity.liveview;

import android.content.Context;
import android.view.View;

import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;

public interface LiveviewMvpView {

    Context context();

    void showLoadingAnimation();

    void dismissLoadingAnimation();

    void showSettingAnimation();

    void dismissSettingAnimation();

    void changeViewMode(View videoButton, final ViewMode viewMode);

    void startLiveview();

    void stopLiveview();

    void updateAcceleration(float roll, float pitch, float yaw);

    /**
     * A reception error arrives here with its exception, while a timeout has a separate call that
     * carries none.
     */
    void liveviewReceivedError(Exception e);

    void liveviewReceiveTimeout();

    /**
     * Each frame arrives as encoded JPEG bytes, not pixels, so it must be decoded before it can be
     * drawn.
     */
    void updateLiveviewImage(final byte[] jpegPixels);

    void updateLiveviewMode(CameraMode cameraMode);

    void updatePhotoButton();

    void updateManualButton();

    void startRecordProcess();

    void updateCameraDateTime(String dateTime);

    void updateManualRecordingTime(long seconds);

    void updateBatteryLevel(short value);

    void updatePhotoStorage(long value);

    void updateVideoStorage(long value);

    void updateExposure(ExposureLevel level);

    void updateGpsStatus(boolean isEnable);

    void updateOperationMode(CameraOperationMode operationMode);

    void updateManualRecordingState(RecordingState recordingState);

    void stopRecordProcess();

    void didFinishStartProcess();

    void didFinishFinishProcessForCameraSetting();

    void didFinishFinishProcessForStorage();

    void didFinishFinishProcess();

    void showInfoFailedTakePicture();

    void showInfoFinishTakePicture();

    void showInfoFailedRecording();

    void showInfoFinishRecording();

    void updateActionModeShootingScene(ShootingScene scene);

    void updateCircuitModeShootingScene(ShootingScene scene);

    void updateLanguage(Language language);

    void failedCommand();

}
