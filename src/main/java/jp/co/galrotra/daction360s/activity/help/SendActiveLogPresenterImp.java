/*
 * Fetches a camera's active log file list and then downloads chosen log files over an
 * XcHttpClient, reporting each result to a Listener. The constructor opens the client and creates
 * a CMPromise whose callbacks come back to this object; getActiveLogFileList and
 * startDownloadActiveLogFile add command steps to that promise and start it with doPromise.
 * Responses arrive in httpClientResponseListener, which forwards results and calls doPromise again
 * to move to the next queued step, or clears the queue on failure. The promise, the client and the
 * list of requested paths are shared between the public calls and the callbacks, and finish tears
 * them down.
 */
package jp.co.galrotra.daction360s.activity.help;

import android.content.Context;

import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;

/**
 * A presenter that fetches the camera's active log file list
 * and downloads the active log files from the camera.
 */
public class SendActiveLogPresenterImp implements CMPromise.PromiseInterface {
    private final static String TAG = SendActiveLogPresenterImp.class.getSimpleName();

    private Context context;
    private XcHttpClient httpClient;
    private Listener listener;
    private CMPromise taskPromise;
    /**
     * Set by startDownloadActiveLogFile and read on each successful download; its last entry marks
     * when the batch is complete, so it must be set before any file data arrives.
     */
    private List<String> downloadFilePathList;

    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {

        // ResponseListener
        @Override
        public void xcCamMessageReceived(XmlParser.Ccma message) {
            // A null or not-OK reply is not reported, but the queue still advances below.
            if (message != null && message.isOk()) {
                if(message.getFileListResult() != null) {
                    if(listener != null) listener.onGetActiveLogFileList(message.getFileListResult());
                }
                else if(message.getFileInfoResult() != null){
                    CMLog.e(TAG, "message.getFileInfoResult(): " + message.getFileInfoResult());
                }
            }

            // Runs after every reply, whether or not it carried a list, so the next queued command
            // is started.
            if (taskPromise != null) taskPromise.doPromise();
        }

        @Override
        public void gyroDataReceived(byte[] message) {

        }

        @Override
        public void liveViewDataReceived(byte[] message) {

        }

        @Override
        public void liveViewReceiveTimeout() {

        }

        @Override
        public void liveViewReceiveError(Exception e) {

        }

        @Override
        public void errorOccurred(Exception e) {
            // connection-level failures get no special handling; every error is reported the same way
            if (e.getLocalizedMessage() != null
                    && (e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress())
                    || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort())
                    || e.getLocalizedMessage().contains("No route to host")
                    || e.getLocalizedMessage().contains("HTTP Status Code = 520")
                    || e.getLocalizedMessage().contains("Network is unreachable")
                    || e.getLocalizedMessage().contains("connect timed out")
                    || e.getLocalizedMessage().contains("timeout"))) {
            }
            // Pending steps are dropped before the listener is told, so no further queued command
            // is started after a failure.
            if (taskPromise != null) taskPromise.removeAllPromise();
            if (listener != null) listener.onFailedDownloadActiveLogFile();
        }

        @Override
        public void onPostFailed(String message) {

        }

        @Override
        public void onPostSucceed(String message) {

        }

        @Override
        public void dataReceived(String filePath, String savedPath) {
            // A null saved path means the file was not stored and is handled as a failed download.
            if (savedPath == null) {
                dataRcvError();
            } else {
                dataRcvSuccess(filePath, savedPath);
            }
        }

        private void dataRcvSuccess(String filePath, String savedPath) {
            CMLog.e(TAG, "dataRcvSuccess: " + filePath + ", " + savedPath);
            if (listener != null) listener.onDownloadActiveLogFile(filePath, savedPath);
            // Completion is found by path equality with the final entry. For the list [a, b, a],
            // the first arrival of "a" already matches and ends the batch.
            String lastFilePath = downloadFilePathList.get(downloadFilePathList.size() - 1);
            if (lastFilePath.equals(filePath)) {
                finishDownloadActiveLogFile();
            }
            // Advances to the request for the next file in the batch.
            if (taskPromise != null) taskPromise.doPromise();
        }

        private void dataRcvError() {
            CMLog.e(TAG, "dataRcvError");
            if (taskPromise != null) taskPromise.removeAllPromise();
            if (listener != null) listener.onFailedDownloadActiveLogFile();
        }

        @Override
        public void onProgress(String filePath, double percentage) {
            CMLog.e(TAG, "onProgress: " + String.valueOf(percentage));
        }

        @Override
        public void onStartGetData(String filePath) {

        }
    };

    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String text) {

        }
    };

    /**
     * The client is opened with App.getContext(), not the given context, and exists before the
     * promise that will use it.
     */
    public SendActiveLogPresenterImp(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;

        openTcpClient();

        taskPromise = new CMPromise();
        taskPromise.setInterface(this);
    }

    /**
     * Called by CMPromise, which receives this object through setInterface; it clears the queue
     * and reports the same failure as a transport error.
     */
    @Override
    public void errorOccur(Exception e) {
        if (taskPromise != null) taskPromise.removeAllPromise();
        if (listener != null) listener.onFailedDownloadActiveLogFile();
    }

    /**
     * Also called by CMPromise. After this, taskPromise is null, so getActiveLogFileList and
     * startDownloadActiveLogFile do nothing.
     */
    @Override
    public void finish() {
        closeTcpClient();

        if (taskPromise != null) {
            taskPromise.setInterface(null);
            taskPromise.removeAllPromise();
            taskPromise = null;
        }
    }

    private void closeTcpClient() {
        if (httpClient != null) {
            httpClient.setSendMessageListener(null);
            httpClient.finish();
            httpClient = null;
        }
    }

    private void openTcpClient() {
        // Keeps a single client, so calling this again does not replace a client that is already
        // open.
        if (httpClient == null) {
            httpClient = new XcHttpClient(App.getContext(), httpClientResponseListener);
            httpClient.setSendMessageListener(httpClientRequestListener);
        }
    }

    public void finishDownloadActiveLogFile() {
        if (taskPromise != null) taskPromise.removeAllPromise();
        if (listener != null)
            listener.onFinishDownloadActiveLogFile();
    }

    /**
     * One step is added and started at once; its reply reaches onGetActiveLogFileList.
     */
    public void getActiveLogFileList() {
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_LOG_DATA_FILE_LIST_ALL.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * Keeps the caller's list itself, then adds one GET_ORIGINAL_FILE step per path in list order
     * before starting; an empty list adds no steps but still calls doPromise.
     */
    public void startDownloadActiveLogFile(List<String> filePathList) {
        this.downloadFilePathList = filePathList;
        if (taskPromise != null) {
            for(int i = 0; i < filePathList.size(); i++) {
                String filePath = filePathList.get(i);
                taskPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), filePath);
            }
            taskPromise.doPromise();
        }
    }

    /**
     * A listener for sending response information to view components
     */
    public interface Listener {
        /**
         * Receives the file names from a successful list request.
         */
        void onGetActiveLogFileList(List<String> fileList);
        void onFinishDownloadActiveLogFile();
        void onFailedDownloadActiveLogFile();
        /**
         * Called once per stored file, before the check for the last file, so the final file is
         * reported before onFinishDownloadActiveLogFile.
         */
        void onDownloadActiveLogFile(String filePath, String savedPath);
    }
}
