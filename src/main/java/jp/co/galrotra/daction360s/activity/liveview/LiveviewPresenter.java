/*
 * Lists what a live-view screen can ask of its presenter: lifecycle steps, camera queries, start
 * and finish processes, taking pictures and recording. The four didFinish methods carry @Keep, so
 * code shrinking leaves them in place by name.
 */
package jp.co.galrotra.daction360s.activity.liveview;

import android.support.annotation.Keep;

public interface LiveviewPresenter {
    
    void onCreate();

    void onResume();

    void getBasicCameraSetting();

    void getOperationMode();

    void startProcess();

    @Keep
    void didFinishStartProcess();

    void takePicture();

    void getDateTime();

    void getManualRecordingState();

    void getManualRecordingTime();

    void startRecording();

    void stopRecording();

    void getActionModeVideoResolution();

    void getCircuitModeVideoResolution();

    @Keep
    void didFinishFinishProcessForCameraSetting();

    @Keep
    void didFinishFinishProcessForStorage();

    @Keep
    void didFinishFinishProcess();

    void onPause();

    void onDestroy();

}
