package jp.co.galrotra.daction360s.activity.liveview;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.FirmwareFileDownloader;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.BatteryLevelImageView;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.CameraRecTimer;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveviewFragment extends Fragment implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, LiveviewMvpView
        , LiveviewPresenterImp.LiveviewPresenterListener {
    static final String TAG = "LiveviewFragment";

    private View rootView;
    private MainActivity mainActivity;

    private DC5000GLSurfaceView glSurfaceView;
    /**
     * Created when the field is initialised, so it binds to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    private boolean isLiveviewProcessing = false;
    private boolean isSelectedEnglish = true;
    private boolean isChecked = false;
    private long mRecCount = 0;

    private CMFrameLayout layoutCameraSettingButton;
    private LinearLayout recordControlLayout;
    private CMFrameLayout recordButtonLayout;
    private CMFrameLayout layoutMemoryCardMark;
    private CMLinearLayout layoutButtonChangeRecordMode;
    private CMLinearLayout layoutButtonChangeExposure;
    private CMLinearLayout layoutButtonChangeViewMode;
    private CMFrameLayout layoutButtonChangeLiveview;
    private ImageView gpsMark;
    private BatteryLevelImageView batteryMark;
    private CMFrameLayout layoutCameraReloadButton;
    private LinearLayout cameraRecordingTitleLayout;
    private CameraRecTimer mCameraRecTimer;

    private FrameLayout layoutMenuExposure;
    private SeekBar seekBarExposure;
    private CMLinearLayout layoutButtonRotation;
    private FrameLayout layoutMenuRecordMode;
    private ArrayList<CMLinearLayout> viewModeButtons = new ArrayList<CMLinearLayout>();
    private ImageView changeRecordModeButton;
    private FrameLayout layoutMenuViewMode;
    private ViewMode selectedViewMode = ViewMode.TWIN_CUT;
    private ArrayList<CMLinearLayout> recordModeButtons = new ArrayList<CMLinearLayout>();
    private ArrayList<CMLinearLayout> operationModeButtons = new ArrayList<CMLinearLayout>();
    private TimelengthLabel timelengthLabel;
    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    private ShootingScene circuitModeShootingScene = ShootingScene.Normal;
    private ShootingScene actionModeShootingScene = ShootingScene.Normal;

    private ExposureLevel exposureLevel = ExposureLevel.ZERO;
    private long startDate;
    /**
     * Redraws the elapsed time once a second. Each run posts itself again 1000 ms later, so the
     * chain keeps going until the activity is null or destroyed when the task runs.
     */
    private Runnable updateTimelapseTask = new Runnable() {
        @Override
        public void run() {
            if (mainActivity == null) {
                return;
            }
            if (mainActivity.isDestroyed()) {
                return;
            }

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time is worked out again from startDate on every tick instead of
                    // counting ticks, so late ticks don't pile up error. Integer division
                    // truncates: 1999 ms shows as 1 second.
                    long lengthSecond = (new Date().getTime() - startDate) / 1000;

                    if (timelengthLabel != null) {
                        timelengthLabel.setSecond(lengthSecond);
                    }
                    // The next tick is scheduled from inside the UI runnable, so it is only queued
                    // if this tick actually ran.
                    if (handler != null) {
                        handler.postDelayed(updateTimelapseTask, 1000);
                    }
                }
            });
        }
    };


    /**
     * 接続したデバイスのFirmwareアップデートがあるかチェックします
     */
    private void checkDC5000Firmware() {
        URL url = null;
        try {
            // Urlオブジェクトを作成
            url = new URL(mainActivity.getString(R.string.url_fw_update_check, mainActivity.getString(R.string.url_daction_homepage)));

            // ステージングビルドの場合はURLを変えます
            if ("release".contains("inhousest")) {
                // Urlオブジェクトを作成
                url = new URL(mainActivity.getString(R.string.url_fw_update_check, mainActivity.getString(R.string.url_daction_homepage_st)));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            CMLog.e(TAG, "MalformedURLException: " + e.getLocalizedMessage());
        }
        // url stays null only if building it threw MalformedURLException. In that case the check
        // is skipped without trying to connect.
        if (url == null) {
            return;
        }

        CMLog.d(TAG, "Try connect to " + url.toString());
        try {
            // HttpURLConnectionオブジェクトを取得
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                return;
            }

            // ステージングビルドの場合は認証ヘッダをつけます
            if ("release".contains("inhousest")) {
                String basic = "STAGING_USER:STAGING_PASSWORD";
                String authorization = "Basic " + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", authorization);
            }

            // 接続開始
            connection.connect();

            // レスポンスコードが200以外のときは失敗とみなします
            int status = connection.getResponseCode();
            // Any status other than 200, including redirects, counts as "no update info". The
            // connection is closed before returning.
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return;
            }
            CMLog.d(TAG, "Success connect to " + url.toString());

            // 取得したJSONデータを読み込みます
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            // readLine drops line terminators, so the lines are joined with no separator. That is
            // harmless for JSON, but it changes any multi-line text inside string values.
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // バッファを閉じます
            bufferedReader.close();
            // 読み取りを閉じます
            inputStreamReader.close();
            // 受信を閉じます
            inputStream.close();

            String jsonString = sb.toString();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                // "version" must be present and numeric. If it is missing or not a number, getLong
                // throws JSONException, which is caught below, and no download happens.
                long version = jsonObject.getLong("version");
                String versionString = null;
                if (jsonObject.has("version")) {
                    // The same key is read again as text, which gives the version in the form the
                    // dialog shows.
                    versionString = jsonObject.getString("version");
                }
                String detailString = null;
                if (jsonObject.has("detail")) {
                    detailString = jsonObject.getString("detail");
                    // The server marks line breaks with "<br>". They are turned into newlines for
                    // display.
                    detailString = detailString.replace("<br>", "\n");
                }
                String urlString = null;
                if (jsonObject.has("url")) {
                    urlString = jsonObject.getString("url");
                }

                // Firmwareファイルの存在を確認します
                String filePath = CMUtil.getFirmwareFilePath();
                File file = new File(filePath);

                // 最新バージョンファイルとして保存されているバージョョンを取得します
                long newFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "NewFirmwareVersion");

                // Firmwareファイルが保存されていない　または　バージョンをWEBから取得したバージョンが上回っていて
                // ファイルをダウンロードします
                if (!file.exists() || version > newFirmwareVersion) {

                    firmwareFileDownload(version, versionString, detailString, urlString);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 通信切断します
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            CMLog.e(TAG, "IOException: " + e.getLocalizedMessage());
        }
    }


    /**
     * Closing any menu brings back the record controls. The liveview toggle comes back only in
     * DriveRecMode.
     */
    private void closeMenuExposure() {
        layoutMenuExposure.setVisibility(View.GONE);
        layoutButtonChangeExposure.enabled();

        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }


    private void closeMenuRecordMode() {
        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }


    private void closeMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeViewMode.enabled();

        if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
            if (layoutButtonChangeLiveview != null) {
                layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
            }
        }
        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the current count first and increments it afterwards, so the first call shows 0. Each
     * call adds one second, and the caller decides how often it is called.
     */
    private void countUpCameraRecCount() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lengthSecond = mRecCount;
                    if (timelengthLabel != null) {
                        timelengthLabel.setSecond(lengthSecond);
                    }

                    mRecCount++;
                }
            });
        }
    }

    /**
     * Puts the screen into its disconnected state on the UI thread. The timer is cleared and
     * stopped, controls are disabled, the GPS-off and battery_5 icons are shown, and the reload
     * button appears.
     */
    private void disableLayout() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timelengthLabel != null) {
                        timelengthLabel.setText("00:00:00");
                    }
                    stopCameraRecTimer();

                    if (layoutCameraSettingButton != null) {
                        layoutCameraSettingButton.disabled();
                    }
                    if (recordButtonLayout != null) {
                        recordButtonLayout.disabled();
                    }
                    if (layoutButtonChangeRecordMode != null) {
                        layoutButtonChangeRecordMode.disabled();
                    }
                    if (layoutButtonChangeExposure != null) {
                        layoutButtonChangeExposure.disabled();
                    }
                    if (layoutButtonChangeViewMode != null) {
                        layoutButtonChangeViewMode.disabled();
                    }

                    if (layoutButtonChangeLiveview != null) {
                        layoutButtonChangeLiveview.disabled();
                    }
                    if (recordModeButtons != null) {
                        for (CMLinearLayout l : recordModeButtons) {
                            l.disabled();
                        }
                    }
                    if (layoutMemoryCardMark != null) {
                        layoutMemoryCardMark.disabled();
                    }
                    if (gpsMark != null) {
                        gpsMark.setImageResource(R.drawable.btn_gps_off);
                    }
                    if (batteryMark != null) {
                        batteryMark.setImageResource(R.drawable.btn_battery_5);
                    }

                    if (cameraRecordingTitleLayout != null) {
                        // Any running animation is cleared first, because a view with an active
                        // animation can still be drawn after it is set to GONE.
                        cameraRecordingTitleLayout.clearAnimation();
                        cameraRecordingTitleLayout.setVisibility(View.GONE);
                    }

                    if (layoutCameraReloadButton != null) {
                        layoutCameraReloadButton.setVisibility(View.VISIBLE);
                    }

                    if (rootView != null) {
                        // レイアウトを非表示に
                        rootView.findViewById(R.id.layout_change_record_mode).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_change_exposure).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_change_view_mode).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Saves to <AppDataDirectory>/FIRMWARE/firmware.zip. The directory falls back to internal
     * storage when no directory has been saved. A failed mkdirs is only left unlogged; the
     * download is still started.
     */
    private void firmwareFileDownload(final long version, final String versionName, final String detail, final String downloadUrl) {
        String dir = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));

        // ダウンロード先ディレクトリ
        String saveDestPath = String.format("%s/%s", dir, "FIRMWARE");
        File destDirectory = new File(saveDestPath);
        if (!destDirectory.exists()) {
            if (destDirectory.mkdirs()) {
                CMLog.d(TAG, "' " + destDirectory.getAbsolutePath() + " ' is created.");
            }
        }
        File saveDestFile = new File(destDirectory.getAbsolutePath(), "firmware.zip");

        String url = mainActivity.getString(R.string.url_fw_download, mainActivity.getString(R.string.url_daction_homepage));

        // ステージングビルドの場合はURLを変えます
        if ("release".contains("inhousest")) {
            url = mainActivity.getString(R.string.url_fw_download, mainActivity.getString(R.string.url_daction_homepage_st));
        }

        new FirmwareFileDownloader(this.mainActivity, url, saveDestFile, new FirmwareFileDownloader.FirmwareFileDownloaderListener() {

            @Override
            public void onFinishDownload() {
                // バージョンを保存します
                CMDataSaveUtil.saveLong(App.getContext(), "NewFirmwareVersion", version);
                CMLog.d(TAG, "NewFirmwareVersion: " + String.valueOf(version));
                long connectedFirmwareVersion = CMDataSaveUtil.loadLong(App.getContext(), "ConnectedFirmwareVersion");
                long checkedFirmwareVersin = CMDataSaveUtil.loadLong(App.getContext(), "CheckedFirmwareVersion");

                // ダウンロードしたファームウェアのバージョンが接続しているカメラよりも大きい場合のみアラートを表示します
                if (version > FwVersionParser.parse("1.0.0") && version > connectedFirmwareVersion && version > checkedFirmwareVersin) {
                    CMLog.d(TAG, "ダウンロード完了: " + versionName + ", " + detail + ", " + downloadUrl);

                    // The name, detail and URL are stored next to the version under the
                    // NewFirmware* keys.
                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareVersionString", versionName);
                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareDetailString", detail);
                    CMDataSaveUtil.saveString(App.getContext(), "NewFirmwareUrlString", downloadUrl);

                    if (mainActivity != null) {
                        if (!mainActivity.isDestroyed()) {
                            // The dialog is posted to the UI thread, and it is skipped if the
                            // activity is gone by the time the download ends.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showNewFirmwareDialog(versionName, version, detail, downloadUrl);
                                }
                            });
                        }
                    }
                }

            }

            // The saved version is left unchanged here, so the next check still finds the server
            // version newer and tries again.
            @Override
            public void onFailedDownload() {

            }
        }).execute();
    }

    /**
     * 画角変更SeekBarのリスナを返します
     */
    private SeekBar.OnSeekBarChangeListener getAngleCutSeekBarListner() {

        // Slider progress is passed straight through as the diagonal angle, with no scaling.
        // glSurfaceView must already exist when the slider moves.
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                glSurfaceView.setAngleCutDiagonalAngle(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }


    /**
     * Only one menu is open at a time. Opening this one hides the other two and puts their buttons
     * back to the plain enabled state.
     */
    private void openMenuExposure() {
        layoutMenuExposure.setVisibility(View.VISIBLE);
        layoutButtonChangeExposure.selected();
        // The seek bar position is the ordinal of ExposureLevel, so positions follow the order in
        // which the enum constants are declared.
        seekBarExposure.setProgress(exposureLevel.ordinal());

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }

        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        layoutButtonChangeViewMode.enabled();
    }


    private void openMenuRecordMode() {
        layoutMenuRecordMode.setVisibility(View.VISIBLE);
        layoutButtonChangeRecordMode.selected();

        // レイアウトを一旦すべて有効に
        operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(true);
        operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(true);

        switch (cameraOperationMode) {
            case DriveRecMode:

                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).selected();
                // The button for the current mode is marked selected and made untappable, so the
                // mode already in use can't be picked again.
                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(false);
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).enabled();
                changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_auto);
                updateDriveModeShootingScene();
                break;

            case CircuitRecMode:

                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).enabled();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).selected();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(false);
                updateCircuitModeShootingScene(circuitModeShootingScene);
                break;

            case ActionRecMode:

                // In ActionRecMode neither drive nor circuit can be picked from this menu.
                operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).disabled();
                operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).disabled();
                updateActionModeShootingScene(actionModeShootingScene);
                break;
        }

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }
        layoutMenuExposure.setVisibility(View.GONE);
        layoutMenuViewMode.setVisibility(View.GONE);
        layoutButtonChangeExposure.enabled();
        layoutButtonChangeViewMode.enabled();
    }


    private void openMenuViewMode() {
        layoutMenuViewMode.setVisibility(View.VISIBLE);
        layoutButtonChangeViewMode.selected();
        // The list is indexed by ViewMode.getInt(), so the order of viewModeButtons must match
        // those values. Every button is reset first, then only the current mode is marked
        // selected.
        viewModeButtons.get(ViewMode.TWIN_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.CIRCLE_IN.getInt()).enabled();
        viewModeButtons.get(ViewMode.PANORAMA_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.ANGLE_CUT.getInt()).enabled();
        viewModeButtons.get(ViewMode.LITTLE_PLANET.getInt()).enabled();
        viewModeButtons.get(ViewMode.RABBIT_HOLE.getInt()).enabled();
        viewModeButtons.get(selectedViewMode.getInt()).selected();

        // アクションモードの場合はサイドカメラのみ回転できます
        if (cameraOperationMode == CameraOperationMode.ActionRecMode) {
            layoutButtonRotation.enabled();

            // 魚眼の場合はサイドカメラも回転できないようにします
            if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
                layoutButtonRotation.disabled();
            }

        } else {
            layoutButtonRotation.disabled();
        }

        if (layoutButtonChangeLiveview != null) {
            layoutButtonChangeLiveview.setVisibility(View.GONE);
        }

        if (recordControlLayout != null) {
            recordControlLayout.setVisibility(View.GONE);
        }
        layoutMenuRecordMode.setVisibility(View.GONE);
        layoutMenuExposure.setVisibility(View.GONE);
        layoutButtonChangeRecordMode.enabled();
        layoutButtonChangeExposure.enabled();
    }

    /**
     * Starts the timer on the UI thread. It does nothing if the activity is null or destroyed.
     */
    private void startCameraRecTimer() {
        if (mainActivity == null) {
            return;
        }

        if (!mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCameraRecTimer != null) {
                        mCameraRecTimer.start();
                    }
                }
            });
        }
    }

    /**
     * Positions of the drive and circuit buttons in operationModeButtons. They must match the
     * order in which the buttons were added.
     */
    private static class ButtonOperationMode {
        static int driveRecModeIndex = 0;
        static int circuitRecModeIndex = 1;
    }


}
