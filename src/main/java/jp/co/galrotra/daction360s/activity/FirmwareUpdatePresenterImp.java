/*
 * Sends a firmware file to the camera as a two-step command chain run by CMPromise over an
 * XcHttpClient. The first step switches the camera into setting mode; the second sends the file at
 * the given path. Replies come back through httpClientResponseListener: a camera message advances
 * the chain with doPromise, and a post result or any error ends it with a listener callback. Every
 * callback path clears firmwareUpdateListener after calling it, so one instance reports at most
 * one outcome. finish tears down both the client and the chain.
 */
package jp.co.galrotra.daction360s.activity;

import android.content.Context;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.activity.gallery.CMInterface;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;

/**
 * ファームの更新処理を行う
 */
public class FirmwareUpdatePresenterImp implements FirmwareUpdatePresenter, CMPromise.PromiseInterface {
    private final static String TAG = "FirmwareUpdatePresenterImp";
    private Context context;
    /**
     * Created lazily by openTcpClient and reused by later sends until closeTcpClient clears it.
     */
    private XcHttpClient httpClient;
    /**
     * Replaced on each sendFirmwareFile call; the response and error callbacks advance or clear
     * whichever chain is current.
     */
    private CMPromise taskPromise;
    /**
     * Set only in the constructor. It is nulled after the first success or failure callback, so
     * any later outcome goes unreported.
     */
    private FirmwareUpdateListener firmwareUpdateListener;

    /**
     * FirmwareUpdatePresenterImpからのイベントを受け取るインターフェース
     */
    public interface FirmwareUpdateListener {
        void onFinishSendFirmware();
        void onFailedSendFirmware();
    }

    /**
     * パラメータを持って初期化する
     *
     * @param context  コンテキスト
     * @param listener FirmwareUpdateListener
     */
    public FirmwareUpdatePresenterImp(Context context, FirmwareUpdateListener listener) {
        this.context = context;
        firmwareUpdateListener = listener;
    }

    /**
     * ファームウェアファイルを送信し搭載シーケンス
     *
     * @param path ファームウェアファイルPath
     */
    public void sendFirmwareFile(String path) {
        // The client must exist before the pairs are added, because each pair is bound to
        // httpClient. Steps run in the order added, and doPromise starts the first one.
        this.openTcpClient();
        this.taskPromise = new CMPromise();
        this.taskPromise.setInterface(this);
        this.taskPromise.addPromisePair(this.httpClient, Command.START_SETTING_MODE.signature());
        this.taskPromise.addPromisePair(this.httpClient, Command.SEND_FIRMWARE_FILE.signature(), path);
        this.taskPromise.doPromise();
    }

    /**
     * Promise処理中のエラーのレスポンス
     *
     * @param e 例外処理
     */
    @Override
    public void errorOccur(Exception e) {
        // Drops any steps not yet run so nothing is sent after the error, then reports failure
        // once.
        if (this.taskPromise != null) {
            this.taskPromise.removeAllPromise();
        }
        if (firmwareUpdateListener != null) {
            firmwareUpdateListener.onFailedSendFirmware();
            firmwareUpdateListener = null;
        }
    }

    /**
     * Outgoing request notifications are ignored.
     */
    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String message) {
        }
    };

    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        @Override
        public void dataReceived(String tag, String data) {
            // A null response is treated as a failure and ends the chain.
            if (data == null) {
                dataRcvError();
                return;
            }
            // A non-null response is passed to dataRcvSuccess with a callback that advances the
            // chain to its next step when invoked.
            dataRcvSuccess(tag, data, new CMInterface<Void>() {
                @Override
                public Void callback() {
                    if (taskPromise != null) {
                        taskPromise.doPromise();
                    }
                    return null;
                }
            });
        }

        @Override
        public void xcCamMessageReceived(XmlParser.Ccma message) {
            // A camera message moves the chain on, so after setting mode is entered the file-send
            // step runs.
            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }

        @Override
        public void onProgress(String message, double progress) {
            // Progress is only logged, at error level, and is not passed on to the listener.
            CMLog.e(TAG, "onProgress: " + String.valueOf(progress));
        }

        @Override
        public void errorOccurred(Exception e) {
            if (e.getLocalizedMessage() != null) {
                if ((e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress())
                        || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort())
                        || e.getLocalizedMessage().contains("No route to host")
                        || e.getLocalizedMessage().contains("HTTP Status Code = 520")
                        || e.getLocalizedMessage().contains("Network is unreachable")
                        || e.getLocalizedMessage().contains("connect timed out")) == false) {
                    e.getLocalizedMessage().contains("timeout");
                }
            }

            // Whatever the exception message, the chain is cleared and failure is reported once.
            if (taskPromise != null) {
                taskPromise.removeAllPromise();
            }
            if (firmwareUpdateListener != null) {
                firmwareUpdateListener.onFailedSendFirmware();
                firmwareUpdateListener = null;
            }
        }

        @Override
        public void onStartGetData(String url) {
        }

        // A successful post of the file is the success outcome for the whole send.
        @Override
        public void onPostSucceed(String result) {
            if (firmwareUpdateListener != null) {
                firmwareUpdateListener.onFinishSendFirmware();
                firmwareUpdateListener = null;
            }
        }

        @Override
        public void onPostFailed(String result) {
            if (firmwareUpdateListener != null) {
                firmwareUpdateListener.onFailedSendFirmware();
                firmwareUpdateListener = null;
            }
        }

        @Override
        public void liveViewDataReceived(byte[] data) {
        }

        @Override
        public void gyroDataReceived(byte[] data) {
        }

        @Override
        public void liveViewReceiveError(Exception e) {
        }

        @Override
        public void liveViewReceiveTimeout() {
        }

        // Same teardown as errorOccur: clear pending steps, then report failure once.
        private void dataRcvError() {
            if (taskPromise != null) {
                taskPromise.removeAllPromise();
            }
            if (firmwareUpdateListener != null) {
                firmwareUpdateListener.onFailedSendFirmware();
                firmwareUpdateListener = null;
            }
        }

        private void dataRcvSuccess(String tag, String response, CMInterface<Void> callback) {
        }
    };

    /**
     * Built with the application-wide context from App, not the context field, and only when no
     * client exists yet.
     */
    private void openTcpClient() {
        if (this.httpClient == null) {
            this.httpClient = new XcHttpClient(App.getContext(), this.httpClientResponseListener);
            this.httpClient.setSendMessageListener(this.httpClientRequestListener);
        }
    }

    private void closeTcpClient() {
        if (this.httpClient != null) {
            // The send listener is detached before finish so the closing client does not call back
            // into it.
            this.httpClient.setSendMessageListener(null);
            this.httpClient.finish();
            this.httpClient = null;
        }
    }

    /**
     * 終了処理
     */
    @Override
    public void finish() {
        closeTcpClient();
        if (taskPromise != null) {
            taskPromise.setInterface(null);
            this.taskPromise.removeAllPromise();
            taskPromise = null;
        }
    }
}
