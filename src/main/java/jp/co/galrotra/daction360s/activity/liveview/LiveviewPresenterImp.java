/*
 * Runs the live view screen for a networked camera: it sends user actions as HTTP commands, passes
 * replies and video frames to the view, and tracks status messages that arrive over UDP. Commands
 * are queued on a CMPromise as target-and-signature pairs and started with doPromise. The HTTP
 * reply listener updates the view from each reply and then calls doPromise again, so queued
 * commands move forward as replies come back. Some sequences end with a pair that names one of
 * this class's didFinish methods, which hands completion back to the view. onResume creates the
 * HTTP client and the queue, onPause and onDestroy drop them, and each UDP status message restarts
 * a 5000 ms watchdog that reports a disconnection when the messages stop.
 */
package jp.co.galrotra.daction360s.activity.liveview;

import android.os.Handler;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.CmUdpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.device.RecEnabledCheck;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XcUdpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationDialog;

/**
 * MVP pattern 用Liveview画面のPresenter用ImplementClass
 */
@SuppressWarnings("unused")
public class LiveviewPresenterImp implements LiveviewPresenter, CMPromise.PromiseInterface {

    /**
     * TAG
     */
    private static final String TAG = "LiveviewPresenterImp";
    /**
     * Handler
     */
    private Handler mHandler = new Handler();
    /**
     * カメラとの接続を監視するためのタイマー。(UDP経由でメッセージが来なくなったら、接続切れ判定とする)
     */
    private Handler mCameraConnectionTimer = new Handler();             // onPause 時に cancel する。
    /**
     * カメラ挙動確認クラス
     */
    private DactionCameraStatus mDactionCameraStatus;
    /**
     * View (Liveview画面のView)
     */
    private final LiveviewMvpView view;
    /**
     * HTTP CMClient (XC-Cam との通信用)
     */
    private XcHttpClient httpClient;

    /**
     * Gets every UDP status message before the view is updated, and is recreated in onResume
     * together with the HTTP client and the command queue.
     */
    private RecEnabledCheck recCheck;
    /**
     * コマンド送信用Promise
     */
    private CMPromise taskPromise;
    /**
     * UDP CMClient : liveviewの映像やXC-Camのステータスが来るので、常時接続しておく
     */
    private XcUdpClient udpClient;

    /**
     * カメラ操作モード
     */
    private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;
    /**
     * ファイル情報一覧
     */
    private List<String> fileList;
    /**
     * ファイル名とファイル情報の対応
     */
    private HashMap<String, FileInfo> fileInfoList;
    /**
     * ArrayList<LiveviewPresenterListener>
     */
    private ArrayList<LiveviewPresenterListener> listeners = new ArrayList<>();
    /**
     * finishProcessForStorage() で立てるフラグ
     */
    private boolean finishForStorage = false;
    /**
     * finishProcessForCameraSetting() で立てるフラグ
     */
    private boolean finishForCameraSetting = false;
    /**
     * LiveviewのUpdate時間
     */
    private long lastLiveViewUpdateTime = 0;

    /**
     * Liveviewアクティブフラグ
     */
    boolean liveViewActive = false;

    /**
     * LiveviewPresenter用リスナ
     */
    public interface LiveviewPresenterListener {
        /**
         * カメラが見つからない
         */
        void onCameraNotFound();

        /**
         * カメラとの接続が切れた
         */
        void onCameraDisconnected();

        /**
         * なん等の異常発生
         *
         * @param e JavaException
         */
        void onErrorOccur(Exception e);
    }

    /**
     * コンストラクタ
     *
     * @param view View
     */
    public LiveviewPresenterImp(LiveviewMvpView view) {
        // The view is fixed for the presenter's lifetime, but every use below still checks it for
        // null.
        this.view = view;
    }

    // private method

    /**
     * mCameraConnectionTimar のタイマー処理を停止する。
     */
    private void cancelConnectionTimer() {
        // Passing null removes every pending runnable and message on this handler, so any
        // scheduled disconnect check is dropped.
        if (mCameraConnectionTimer != null)
            mCameraConnectionTimer.removeCallbacksAndMessages(null);
    }

    /**
     * カメラとの接続の監視用タイマー。
     * UDP経由でカメラの状態を常時受け取っているので、一定時間(5000ms)ステータスが来なかったら、カメラの電源切れ or 接続切れと判断する。
     */
    private void startConnectionTimer() {
        // Cancelling first keeps at most one pending check, so each call moves the deadline to
        // 5000 ms from now. For example, status messages that arrive once a second never let it
        // fire.
        cancelConnectionTimer();
        // If this runs, no status message reset the timer in time. The UDP client is stopped and
        // dropped, the HTTP client reference is cleared, and each non-null listener gets
        // onCameraDisconnected. After that, command methods that check httpClient only log.
        mCameraConnectionTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // カメラから通知が来る状態でなければ、カメラとの切断処理を行う。
                if (udpClient != null) {
                    udpClient.onStop();
                    udpClient = null;
                }
                if (httpClient != null) {
                    httpClient = null;
                }
                for (int i = 0; i < listeners.size(); i++) {
                    LiveviewPresenterListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onCameraDisconnected();
                    }
                }
            }
        }, 5000);
    }

    /**
     * addLiveviewPresenterListener
     *
     * @param listener LiveviewPresenter用リスナー
     */
    public void addLiveviewPresenterListener(LiveviewPresenterListener listener) {
        // hasLiveviewPresenterListener judges duplicates with equals, so adding the same listener
        // twice keeps one entry and gives one callback per event.
        if (!hasLiveviewPresenterListener(listener)) {
            // 未登録の場合は登録する
            listeners.add(listener);
        }
    }

    /**
     * 同期メソッド校了。didFinishFinishProcess()
     */
    @Override
    public void didFinishFinishProcess() {
        // This method's name appears as a string in the last pair that finishProcess queues, so
        // renaming it means changing that string too.
        if (view != null) {
            view.didFinishFinishProcess();
        }
    }

    /**
     * 同期メソッド校了。didFinishFinishProcessForCameraSetting()
     */
    @Override
    public void didFinishFinishProcessForCameraSetting() {
        // Named as a string at the end of the finishProcessForCameraSetting sequence, after the
        // camera has entered setting mode.
        if (view != null) {
            view.didFinishFinishProcessForCameraSetting();
        }
    }

    /**
     * 同期メソッド校了。didFinishFinishProcessForStorage()
     */
    @Override
    public void didFinishFinishProcessForStorage() {
        // Named as a string at the end of the finishProcessForStorage sequence, after the camera
        // has entered player mode.
        if (view != null) {
            view.didFinishFinishProcessForStorage();
        }
    }

    /**
     * 同期メソッド校了。didFinishStartProcess()
     */
    @Override
    public void didFinishStartProcess() {
        // Named as a string at the end of the startProcess sequence, after record mode and the six
        // basic reads.
        if (view != null) {
            view.didFinishStartProcess();
        }
    }

    /**
     * 異常発生
     *
     * @param e JavaException
     */
    @Override
    public void errorOccur(Exception e) {
        // Reached through the queue's interface when a step fails. Every pending pair is dropped
        // so no later command in that sequence is sent, and the loading overlay is removed so the
        // screen does not stay blocked.
        if (taskPromise != null) {
            // すべての permiseをキャンセルしてほしい
            taskPromise.removeAllPromise();
        }
        if (view != null) {
            // ローディング画面を消す
            view.dismissLoadingAnimation();
        }
    }

    /**
     * 処理終了時にローディング画面を消す
     */
    @Override
    public void finish() {
        // ローディング画面を消す
        if (view != null) {
            // Only dismisses the loading overlay and leaves the queue as it is.
            view.dismissLoadingAnimation();
        }
    }

    /**
     * 終了処理 (Liveview停止)
     */
    public void finishProcess() {
        // Pending pairs are cleared first so the stop sequence does not wait behind commands still
        // in the queue, such as a half-finished startProcess.
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
        }
        if (taskPromise != null) {
            // STOP_LIVE_VIEW is queued only if the camera confirmed StartLiveview. The flag is
            // cleared below in every case, so a repeated call queues no stop.
            if (liveViewActive)
                taskPromise.addPromisePair(httpClient, Command.STOP_LIVE_VIEW.signature());
            taskPromise.addPromisePair(this, "didFinishFinishProcess");
            taskPromise.doPromise();
        }
        liveViewActive = false;
    }

    /**
     * Liveviewを停止して設定モードにする
     */
    public void finishProcessForCameraSetting() {
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
        }
        if (taskPromise != null && httpClient != null) {
            // The flag is set only when both the queue and the HTTP client exist. The sequence is:
            // stop live view if it is active, enter setting mode, then hand back through
            // didFinishFinishProcessForCameraSetting.
            finishForCameraSetting = true;
            if (liveViewActive)
                taskPromise.addPromisePair(httpClient, Command.STOP_LIVE_VIEW.signature());
            taskPromise.addPromisePair(httpClient, Command.START_SETTING_MODE.signature());
            taskPromise.addPromisePair(this, "didFinishFinishProcessForCameraSetting");
            taskPromise.doPromise();
        }
        liveViewActive = false;
    }

    /**
     * Liveviewを停止してプレイヤーモードにする
     */
    public void finishProcessForStorage() {
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
        }
        if (taskPromise != null && httpClient != null) {
            // Same as the camera setting variant, but it enters player mode and ends with
            // didFinishFinishProcessForStorage. The flag is set only when both the queue and the
            // client exist.
            finishForStorage = true;
            if (liveViewActive)
                taskPromise.addPromisePair(httpClient, Command.STOP_LIVE_VIEW.signature());
            taskPromise.addPromisePair(httpClient, Command.START_PLAYER_MODE.signature());
            taskPromise.addPromisePair(this, "didFinishFinishProcessForStorage");
            taskPromise.doPromise();
        }
        liveViewActive = false;
    }

    // XC-Cam コマンド 送信メソッド群

    /**
     * SDカードをFormatする。XC-Camコマンド
     */
    public void formatSdcard() {
        // Formatting is wrapped between entering and leaving setting mode. A reply whose operation
        // contains FormatMedia later shows a notification dialog.
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.START_SETTING_MODE.signature());
            taskPromise.addPromisePair(httpClient, Command.FORMAT_SDCARD.signature());
            taskPromise.addPromisePair(httpClient, Command.STOP_SETTING_MODE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * getActionModeVideoResolution() を xc-cam に送信する。リスナインターフェースを使用して受信する。
     */
    @Override
    public void getActionModeVideoResolution() {
        // Queues one request and starts it. In xcCamMessageReceivedSuccess a resolution result
        // only dismisses the setting animation.
        if (taskPromise != null && httpClient != null) {
            // アクションカム向けの解像度取得
            taskPromise.addPromisePair(httpClient, Command.GET_ACTION_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getActionModeVideoResolution: Promise is null.");
        }
    }

    /**
     * 各種情報を取得する <br/>
     * GET_OPERATION_MODE <br/>
     * GET_CIRCUIT_MODE_SCENE <br/>
     * GET_ACTION_MODE_SCENE <br/>
     * GET_EXPOSURE <br/>
     * GET_MANUAL_RECORDING_ELAPSED_TIME <br/>
     * GET_LANGUAGE <br/>
     */
    @Override
    public void getBasicCameraSetting() {
        // Queues six reads without calling doPromise, so the caller must start the queue;
        // startProcess does this after adding its completion pair. Each reply is handled by the
        // first non-empty result field in xcCamMessageReceivedSuccess.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_OPERATION_MODE.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_CIRCUIT_MODE_SCENE.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_ACTION_MODE_SCENE.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_EXPOSURE.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_MANUAL_RECORDING_ELAPSED_TIME.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_LANGUAGE.signature());
        } else {
            CMLog.e(TAG, "getBasicCameraSetting: Promise is null.");
        }
    }

    /**
     * サーキットモード向けの解像度取得
     */
    @Override
    public void getCircuitModeVideoResolution() {
        // A circuit resolution reply, like the action one, only dismisses the setting animation.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_CIRCUIT_MODE_VIDEO_RESOLUTION.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getCircuitModeVideoResolution: Promise is null.");
        }
    }

    /**
     * 日付取得
     */
    @Override
    public void getDateTime() {
        // The reply's date is formatted in the local time zone as yyyy/MM/dd HH:mm:ss before it
        // reaches the view.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_DATE_TIME.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getDateTime: Promise is null.");
        }
    }

    /**
     * 録画状態を取得する
     */
    @Override
    public void getManualRecordingState() {
        // The reply's state string is converted with RecordingState.convert before it reaches the
        // view.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_MANUAL_RECORDING_STATE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getManualRecordingState: Promise is null.");
        }
    }

    /**
     * 録画時間を取得する
     */
    @Override
    public void getManualRecordingTime() {
        // The reply's elapsed time string is parsed as a long, so "125" reaches the view as 125.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_MANUAL_RECORDING_ELAPSED_TIME.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getManualRecordingTime: Promise is null.");
        }
    }

    /**
     * 操作モード取得
     */
    @Override
    public void getOperationMode() {
        // The reply's mode is stored in cameraOperationMode as well as shown in the view.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_OPERATION_MODE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "getOperationMode: Promise is null.");
        }
    }

    /**
     * 既に登録されているかチェック
     *
     * @param listener LiveviewPresenterListener
     * @return boolean true: 既に登録されている
     */
    public boolean hasLiveviewPresenterListener(LiveviewPresenterListener listener) {
        // The comparison uses each stored item's equals, so a listener that is equal to a stored
        // one counts as already registered.
        for (LiveviewPresenterListener item : listeners) {
            if (item.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        // カメラの動作モードチェック用
        mDactionCameraStatus = new DactionCameraStatus();
        // Only startRec and stopRec reach the view; the mode callbacks are empty. The status
        // object is fed from UDP messages in messageReceived, so these callbacks fire only while
        // UDP status arrives.
        mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {
            @Override
            public void startRec() {
                if (view != null) {
                    view.startRecordProcess();
                }
            }

            @Override
            public void stopRec() {
                if (view != null) {
                    view.stopRecordProcess();
                }
            }

            @Override
            public void startSettingMode() {

            }

            @Override
            public void stopSettingMode() {

            }

            @Override
            public void startPlayMode() {

            }

            @Override
            public void stopPlayMode() {

            }
        });
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // Both overlays are dismissed before the clients and queue are torn down.
        if (view != null) {
            // ローディング画面を消す
            view.dismissSettingAnimation();
            view.dismissLoadingAnimation();
        }
        if (udpClient != null) {
            // Listeners are cleared before the client is stopped, so a late UDP callback no longer
            // reaches this presenter.
            udpClient.clearListener();
            udpClient.onStop();
            udpClient = null;
        }
        if (httpClient != null) {
            httpClient = null;
        }
        if (taskPromise != null) {
            // Detaching the interface keeps the queue from calling errorOccur, finish or the
            // didFinish methods on this presenter afterwards.
            taskPromise.setInterface(null);
            taskPromise = null;
        }
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        if (view != null) {
            // ローディング画面を消す
            view.dismissSettingAnimation();
            view.dismissLoadingAnimation();
        }
        // finishProcess runs while the queue still exists, so its stop pairs are queued and
        // started before the queue and the HTTP client are dropped below. The watchdog is
        // cancelled last so a paused screen does not report a disconnection.
        finishProcess();
        if (httpClient != null) {
            httpClient = null;
        }
        if (taskPromise != null) {
            taskPromise.setInterface(null);
            taskPromise = null;
        }
        cancelConnectionTimer();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // Resets the update time and builds a new HTTP client, status checker and queue each time
        // the screen resumes. Command methods that check for null only log until this has run.
        lastLiveViewUpdateTime = 0;
        // The view must not be null here, because its context is read without a check.
        httpClient = new XcHttpClient(view.context(), httpClientResponseListener);
        httpClient.setSendMessageListener(httpClientRequestListener);

        recCheck = new RecEnabledCheck();
        taskPromise = new CMPromise();
        taskPromise.setInterface(this);
    }

    /**
     * カメラと強制的に再接続させる
     */
    public void reconnect() {
        // Session close and open are queued in that order and started together.
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.SESSION_CLOSE.signature());
            taskPromise.addPromisePair(httpClient, Command.SESSION_OPEN.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * LiveviewPresenterListener を削除する。
     *
     * @param listener LiveviewPresenterListener
     */
    public void removeLiveviewPresenterListener(LiveviewPresenterListener listener) {
        if (hasLiveviewPresenterListener(listener)) {
            listeners.remove(listener);
        }
    }

    // XCCam set シーン設定系

    /**
     * ActionModeのシーンを設定する
     *
     * @param shootingScene ShootingScene
     */
    public void setActionModeShootingScene(ShootingScene shootingScene) {
        // Any scene other than Landscape, Snow or Monochrome goes to the default branch and sends
        // the normal scene. A GET follows the SET so the reply carries the scene the camera holds,
        // and that reply updates the view.
        if (taskPromise != null && httpClient != null) {
            Command command;
            switch (shootingScene) {
                case Landscape:
                    command = Command.SET_ACTION_MODE_SCENE_LANDSCAPE;
                    break;
                case Snow:
                    command = Command.SET_ACTION_MODE_SCENE_SNOW;
                    break;
                case Monochrome:
                    command = Command.SET_ACTION_MODE_SCENE_MONOCHROME;
                    break;
                default:
                    command = Command.SET_ACTION_MODE_SCENE_NORMAL;
                    break;
            }
            taskPromise.addPromisePair(httpClient, command.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_ACTION_MODE_SCENE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setActionModeShootingScene: Promise is null.");
        }
    }

    /**
     * CircuitModeのシーンを設定する
     *
     * @param shootingScene ShootingScene
     */
    public void setCircuitModeShootingScene(ShootingScene shootingScene) {
        // Same mapping and read-back as the action mode version, but using the circuit mode
        // commands.
        if (taskPromise != null && httpClient != null) {
            Command command;
            switch (shootingScene) {
                case Landscape:
                    command = Command.SET_CIRCUIT_MODE_SCENE_LANDSCAPE;
                    break;
                case Snow:
                    command = Command.SET_CIRCUIT_MODE_SCENE_SNOW;
                    break;
                case Monochrome:
                    command = Command.SET_CIRCUIT_MODE_SCENE_MONOCHROME;
                    break;
                default:
                    command = Command.SET_CIRCUIT_MODE_SCENE_NORMAL;
                    break;
            }
            taskPromise.addPromisePair(httpClient, command.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_CIRCUIT_MODE_SCENE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setCircuitModeShootingScene: Promise is null.");
        }
    }

    /**
     * xc-cam に輝度を設定する
     *
     * @param exposureLevel ExposureLeve
     */
    public void setExposure(ExposureLevel exposureLevel) {
        // The twelve non-zero levels each map to their own command, and any other value sends
        // SET_EXPOSURE_ZERO. No read-back is queued, so the view changes only when a later
        // exposure reply arrives.
        if (taskPromise != null && httpClient != null) {
            Command command;
            switch (exposureLevel) {
                case MINUS_0_3:
                    command = Command.SET_EXPOSURE_MINUS_0_3;
                    break;
                case MINUS_0_7:
                    command = Command.SET_EXPOSURE_MINUS_0_7;
                    break;
                case MINUS_1:
                    command = Command.SET_EXPOSURE_MINUS_1;
                    break;
                case MINUS_1_3:
                    command = Command.SET_EXPOSURE_MINUS_1_3;
                    break;
                case MINUS_1_7:
                    command = Command.SET_EXPOSURE_MINUS_1_7;
                    break;
                case MINUS_2:
                    command = Command.SET_EXPOSURE_MINUS_2;
                    break;
                case PLUS_0_3:
                    command = Command.SET_EXPOSURE_PLUS_0_3;
                    break;
                case PLUS_0_7:
                    command = Command.SET_EXPOSURE_PLUS_0_7;
                    break;
                case PLUS_1:
                    command = Command.SET_EXPOSURE_PLUS_1;
                    break;
                case PLUS_1_3:
                    command = Command.SET_EXPOSURE_PLUS_1_3;
                    break;
                case PLUS_1_7:
                    command = Command.SET_EXPOSURE_PLUS_1_7;
                    break;
                case PLUS_2:
                    command = Command.SET_EXPOSURE_PLUS_2;
                    break;
                default:
                    command = Command.SET_EXPOSURE_ZERO;
                    break;
            }
            taskPromise.addPromisePair(httpClient, command.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setExposure: Promise is null.");
        }
    }

    /**
     * 言語を変更する
     *
     * @param lang String
     */
    public void setLanguage(String lang) {
        // The language change is placed between entering and leaving setting mode, and lang is
        // passed as the argument of SET_LANGUAGE.
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.START_SETTING_MODE.signature());
            taskPromise.addPromisePair(httpClient, Command.SET_LANGUAGE.signature(), lang);
            taskPromise.addPromisePair(httpClient, Command.STOP_SETTING_MODE.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * 常に録画中にするモードにする
     */
    public void setLiveViewModeCenterRecord() {
        // Sends only the mode change; no read-back is queued.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.START_CENTER_RECORD_LIVE_VIEW.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setLiveViewModeCenterRecord: Promise is null.");
        }
    }

    /**
     * Liveviewのモードをデフォルトにする
     */
    public void setLiveViewModeDefault() {
        // Sends only the mode reset; no read-back is queued.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_CENTER_RECORD_LIVE_VIEW.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setLiveViewModeDefault: Promise is null.");
        }
    }

    /**
     * Liveviewのモードをデフォルトにして、操作モードを取得する
     */
    public void setLiveViewModeDefaultAndGetOperationMode() {
        // Reading the operation mode right after the reset lets the view get the mode from the
        // next reply.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_CENTER_RECORD_LIVE_VIEW.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_OPERATION_MODE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setLiveViewModeDefaultAndGetOperationMode: Promise is null.");
        }
    }

    /**
     * サーキットモードにする
     */
    public void setOperationModeCircuit() {
        if (taskPromise != null && httpClient != null) {
            // The mode is set and then read back, so cameraOperationMode and the view follow the
            // camera's reply rather than the request.
            taskPromise.addPromisePair(httpClient, Command.SET_OPERATION_MODE_CIRCUIT.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_OPERATION_MODE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setOperationModeCircuit: Promise is null.");
        }
    }

    /**
     * ドライブモードに設定する
     */
    public void setOperationModeDrive() {
        if (taskPromise != null && httpClient != null) {
            // Same set-then-read pattern as the circuit variant, for drive mode.
            taskPromise.addPromisePair(httpClient, Command.SET_OPERATION_MODE_DRIVE.signature());
            taskPromise.addPromisePair(httpClient, Command.GET_OPERATION_MODE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "setOperationModeDrive: Promise is null.");
        }
    }

    /**
     * 開始処理 (録画モードにして各種設定を取得する)
     */
    @Override
    public void startProcess() {
        // START_RECORD_MODE is queued before the six reads that getBasicCameraSetting adds, and
        // didFinishStartProcess ends the sequence. getBasicCameraSetting does not start the queue
        // on its own, which is why doPromise is called only here.
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.START_RECORD_MODE.signature());
        }
        getBasicCameraSetting();
        if (taskPromise != null) {
            taskPromise.addPromisePair(this, "didFinishStartProcess");
            taskPromise.doPromise();
        }
    }

    /**
     * 録画開始指示
     */
    @Override
    public void startRecording() {
        // In the reply handler a successful StartRec changes nothing, and a failed one shows the
        // recording-failed notice.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.START_MANUAL_RECORDING.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "startRecording: Promise is null.");
        }
    }

    /**
     * 録画を停止する
     */
    @Override
    public void stopRecording() {
        // A successful StopRec reply shows the finished-recording notice, and a failed one shows
        // the recording-failed notice.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_MANUAL_RECORDING.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "stopRecording: Promise is null.");
        }
    }

    /**
     * 写真を撮る
     */
    @Override
    public void takePicture() {
        // The reply handler treats replies with operation S2Control as picture results, either
        // finished or failed.
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.TAKE_PICTURE.signature());
            taskPromise.doPromise();
        } else {
            CMLog.e(TAG, "takePicture: Promise is null.");
        }
    }

    /**
     * HTTP接続リスナ
     */
    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        /**
         * liveviewのデータを受け取った時
         */
        @Override
        public void liveViewDataReceived(byte[] byteArray) {
            // Each HTTP frame dismisses the loading overlay before it is drawn, so the overlay is
            // gone once the first frame arrives.
            if (view != null) {
                view.dismissLoadingAnimation();
            }
            if (view != null) {
                view.updateLiveviewImage(byteArray);
            }
        }

        /**
         * XC-Camからの応答を受信した時
         */
        @Override
        public void xcCamMessageReceived(final XmlParser.Ccma message) {
            // A null reply skips the view update, but the queue is still advanced.
            if (message != null) {
                if (message.isOk()) {
                    xcCamMessageReceivedSuccess(message);
                } else {
                    xcCamMessageReceivedError(message);
                }
            }
            // Advancing after the handlers means pairs they add, such as the file info and
            // original file requests, are sent by this same call.
            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }

        /**
         * Cameraからの異常応答の処理を行う
         * @param message CCMA
         */
        private void xcCamMessageReceivedError(XmlParser.Ccma message) {
            // Failure replies are sorted by operation name: recording, picture, or a generic
            // failed command for everything else.
            if (message.getOperation().equals("StartRec") || message.getOperation().equals("StopRec")) {
                if (view != null) {
                    view.showInfoFailedRecording();
                }
            } else if (message.getOperation().equals("S2Control")) {
                if (view != null) {
                    view.showInfoFailedTakePicture();
                }
            } else {
                if (view != null) {
                    view.failedCommand();
                }
            }
        }

        /**
         * Cameraからの正常応答に対する処理を行う
         * @param message CCMA
         */
        private void xcCamMessageReceivedSuccess(XmlParser.Ccma message) {
            // 正常系の処理だけかいてある。
            if (message.getOperationModeResult().length() > 0) {
                // The else-if chain uses the first non-empty result field, so its order decides
                // how a reply is read. For example, a reply carrying both an operation mode and an
                // exposure only updates the operation mode.
                cameraOperationMode = CameraOperationMode.getValue(message.getOperationModeResult());
                if (view != null) {
                    view.updateOperationMode(cameraOperationMode);
                }
            } else if (message.getExposureCompensationResult().length() > 0) {
                if (view != null) {
                    view.updateExposure(ExposureLevel.getValue(message.getExposureCompensationResult()));
                }
            } else if (message.getManualRecordingStateResult().length() > 0) {
                if (view != null) {
                    view.updateManualRecordingState(RecordingState.convert(message.getManualRecordingStateResult()));
                }
            } else if (message.getManualRecordingElapsedTimeResult().length() > 0) {
                if (view != null) {
                    // The elapsed time string is parsed as a long, so "90" becomes 90.
                    view.updateManualRecordingTime(Long.parseLong(message.getManualRecordingElapsedTimeResult()));
                }
            } else if (message.getActionModeVideoResolutionResult().length() > 0) {
                if (view != null) {
                    view.dismissSettingAnimation();
                }
            } else if (message.getCircuitModeVideoResolutionResult().length() > 0) {
                if (view != null) {
                    view.dismissSettingAnimation();
                }
            } else if (message.getActionModeSceneResult().length() > 0) {
                if (view != null) {
                    view.updateActionModeShootingScene(ShootingScene.getValue(message.getActionModeSceneResult()));
                }
            } else if (message.getCircuitModeSceneResult().length() > 0) {
                if (view != null) {
                    view.updateCircuitModeShootingScene(ShootingScene.getValue(message.getCircuitModeSceneResult()));
                }
            } else if (message.getOperation().equals("StartRec")) {
                // 何もしない
            } else if (message.getOperation().equals("StopRec")) {
                if (view != null) {
                    view.showInfoFinishRecording();
                }
            } else if (message.getOperation().equals("S2Control")) {
                if (view != null) {
                    view.showInfoFinishTakePicture();
                }
            } else if (message.getDateTimeResult() != null) {
                // Unlike the string results above, this result is tested against null instead of
                // by length.
                if (view != null) {
                    view.updateCameraDateTime(CMUtil.dateToStringWithLocalTimezone(message.getDateTimeResult(), "yyyy/MM/dd HH:mm:ss"));
                }
            } else if (message.getLanguageResult().length() > 0) {
                if (view != null) {
                    view.updateLanguage(Language.getValue(message.getLanguageResult()));
                }
            } else if (message.getFileListResult() != null) {
                // Only the first entry of the sorted list is requested. With an empty list nothing
                // is queued and the chain stops here.
                fileList = message.getSortedFileList();
                if (taskPromise != null && fileList.size() > 0) {
                    // 先頭のファイルだけ問い合わせる
                    taskPromise.addPromisePair(httpClient, Command.GET_FILE_INFO.signature(), fileList.get(0));
                }
            } else if (message.getFileInfoResult() != null) {
                FileInfo fileInfo = new FileInfo(message.getFileInfoResult());
                if (fileInfoList == null) {
                    fileInfoList = new HashMap<>();
                }
                // The map is cleared before the put, so it holds only the most recent file, keyed
                // by the reply's first argument.
                fileInfoList.clear();
                fileInfoList.put(message.getArguments().get(0), fileInfo);

                // Requests the original for the same file name as the info just received,
                // continuing the chain that the file list started.
                if (taskPromise != null && fileInfoList.size() > 0) {
                    // GetOriginalFile をさっき問い合わせたファイルを指定して、実行
                    taskPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), message.getArguments().get(0));
                }
            } else if (message.getOperation().contains("SetCameraMode")) {
                // The first argument is the key into the reply's values. The first map under that
                // key is read at key "0" and mapped to a CameraMode.
                String fileName = message.getArguments().get(0);

                Multimap<String, Map<String, String>> values = message.getValues();
                Collection<Map<String, String>> fileValues = values.get(fileName);
                HashMap<String, String> firstValues = (HashMap<String, String>) fileValues.toArray()[0];
                String value = firstValues.get("0").toString();
                CameraMode mode = CameraMode.getValue(value);
                // Only Rec and CenterRec reach the view; a null or any other mode is ignored.
                if (mode != null) {
                    switch (mode) {
                        case Rec:
                            if (view != null) {
                                view.updateLiveviewMode(mode);
                            }
                            break;
                        case CenterRec:
                            if (view != null) {
                                view.updateLiveviewMode(mode);
                            }
                            break;
                    }
                }
            } else if (message.getOperation().equals("StartLiveview")) {
                // finishProcess and its variants read this flag to decide whether to queue
                // STOP_LIVE_VIEW.
                liveViewActive = true;
                if (view != null) {
                    view.startLiveview();
                }
            } else if (message.getOperation().equals("StopLiveview")) {
                liveViewActive = false;
                if (view != null) {
                    view.stopLiveview();
                }
            } else if (message.getOperation().contains("FormatMedia")) {
                if (view != null) {
                    // The dialog text comes from string resources, and the dialog is built with
                    // 3000 as its last argument.
                    NotificationDialog notificationDialog = new NotificationDialog(view.context()
                            , view.context().getString(R.string.string_finish_format_sdcard)
                            , 3000);
                    notificationDialog.show();
                }
            }
        }

        @Override
        public void dataReceived(String s, String data) {
        }

        @Override
        public void gyroDataReceived(byte[] gyroData) {
            // Gyroデータを受け取った時に実行される
        }

        @Override
        public void onStartGetData(String fileName) {

        }

        @Override
        public void onProgress(String fileName, double progress) {

        }

        @Override
        public void onPostSucceed(String response) {

        }

        @Override
        public void onPostFailed(String response) {

        }

        @Override
        public void errorOccurred(Exception e) {
            // Connection failures are recognised by substrings of the localized message. Both
            // capitalisations of the connect message are listed because contains is
            // case-sensitive. For example, "Failed to connect to /<address>:<port>" matches the
            // second string.
            String exception1 = "failed to connect to /" + XcHttpClient.getAddress();
            String exception2 = "Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort();
            String exception3 = "No route to host";
            String exception4 = "HTTP Status Code = 520";
            String exception5 = "Network is unreachable";
            String exception6 = "connect timed out";
            String exception7 = "timeout";

            // A matching message tells each listener the camera was not found. A null message
            // skips this report, but the general error steps below still run.
            if (e.getLocalizedMessage() != null && (e.getLocalizedMessage().contains(exception1) || e.getLocalizedMessage().contains(exception2) || e.getLocalizedMessage().contains(exception3)
                    || e.getLocalizedMessage().contains(exception4) || e.getLocalizedMessage().contains(exception5) || e.getLocalizedMessage().contains(exception6) || e.getLocalizedMessage().contains(exception7))) {
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        LiveviewPresenterListener listener = listeners.get(i);
                        if (listener != null) {
                            listener.onCameraNotFound();
                        }
                    }
                }
            }
            // Whatever the message, live view is marked inactive, each listener gets onErrorOccur,
            // pending pairs are dropped and both overlays are dismissed.
            liveViewActive = false;
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); ++i) {
                    LiveviewPresenterListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onErrorOccur(e);
                    }
                }
            }
            if (taskPromise != null) {
                // すべての permiseをキャンセルしてほしい
                taskPromise.removeAllPromise();
            }
            if (view != null) {
                // ローディング画面を消す
                view.dismissSettingAnimation();
                view.dismissLoadingAnimation();
            }
        }

        // Live view receive timeouts are ignored here.
        @Override
        public void liveViewReceiveTimeout() {
            // 何もしない
        }

        // Live view receive errors are ignored here.
        @Override
        public void liveViewReceiveError(Exception e) {
            // 何もしない
        }
    };

    /**
     * HTTPの送信リクエストをフックする
     */
    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        // Outgoing requests are reported here, but nothing is done with them.
        @Override
        public void sendMessage(String value) {
        }
    };

    /**
     * UDP接続リスナ
     */
    private CmUdpClient.OnMessageReceived udpClientResponseListener = new CmUdpClient.OnMessageReceived() {
        /**
         * liveviewのデータを受け取った時
         */
        @Override
        public void liveViewDataReceived(byte[] byteArray) {
            // viewにイメージセット
            if (view != null) {
                // UDP frames go straight to the view and leave the loading overlay untouched,
                // unlike HTTP frames.
                view.updateLiveviewImage(byteArray);
            }
        }

        /**
         * liveviewの音声データを受け取った時 (何もしない)
         */
        @Override
        public void liveViewAudioDataReceived(byte[] audioData) {
        }

        /**
         * XC-Camのステータスを受け取った時
         */
        @Override
        public void messageReceived(XCCamStatusMsg message) {
            // A null message changes nothing and does not restart the watchdog.
            if (message != null) {
                if (recCheck != null) {
                    recCheck.setStatus(message);
                }

                if (view != null) {
                    view.updateVideoStorage(message.getRemainTime());
                    view.updatePhotoStorage(message.getRemainNumber());
                    view.updateBatteryLevel(message.getBatteryLevel());
                }
                // 衝撃検地
                if (message.getAccelerationSensorXaxis() != 0 || message.getAccelerationSensorYaxis() != 0 || message.getAccelerationSensorZaxis() != 0) {
                    // Acceleration is passed on only when at least one axis is non-zero; for
                    // example (0, 0, 3) is shown and (0, 0, 0) is not.
                    if (view != null) {
                        view.updateAcceleration(message.getAccelerationSensorXaxis(), message.getAccelerationSensorYaxis(), message.getAccelerationSensorZaxis());
                    }
                }
                //カメラの挙動をチェック
                if (mDactionCameraStatus != null) {
                    // The camera status code drives the startRec and stopRec callbacks set in
                    // onCreate. After this the watchdog restarts, so each valid message adds
                    // another 5000 ms.
                    mDactionCameraStatus.checkCameraStatus(message.getCameraStatus());
                }

                // 接続監視タイマーを再開する
                startConnectionTimer();
            }
        }

        /**
         * 接続エラー発生
         */
        @Override
        public void errorOccurred(Exception e) {
            // UDP errors are only logged and leave the watchdog alone, so a disconnection is
            // reported only after status messages have stopped for 5000 ms.
            CMLog.e(TAG, "udp res error");
            if (e != null) {
                CMLog.e(TAG, "udp res: " + e.toString());
            }
        }

    };

}
