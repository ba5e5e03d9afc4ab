/*
 * Drives playback of a recording stored on a camera, and the download or deletion of that
 * recording, between a view and an HTTP client that exchanges commands with the camera. User
 * actions queue camera commands on a CMPromise with addPromisePair and start them with doPromise.
 * The client's reply listener then updates the playback flags, notifies the view and calls
 * doPromise again, so the next queued step proceeds. Downloads run on a separate promise: each
 * received movie is copied into the app data directory under a UUID-based name, and when the log
 * file arrives it is parsed and the recording is registered in Realm. startPresenter or
 * startPresenterFromCenterRec must run first, because they open the client and create the command
 * promise that the other methods check for.
 */
package jp.co.galrotra.daction360s.activity.streaimng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.gallery.CMInterface;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.SaveFileNameString;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;
import jp.co.galrotra.daction360s.util.gpslog.GpsParser;
import jp.co.galrotra.daction360s.view.NotificationDialog;

/**
 * Acts both as the view's presenter and as the promise callback; its finish and errorOccur bodies
 * are empty, so completion is handled by the steps queued on each promise.
 */
public class StreamingPresenterImp implements StreamingPresenter, CMPromise.PromiseInterface {
    private static final String TAG = "StreamingPresenterImp";

    /**
     * View that receives every state change; most callbacks check it for null before use.
     */
    private final StreamingMvpView mView;
    /**
     * Used only to post notification dialogs onto the UI thread; dialogs are skipped while it is
     * null.
     */
    private Activity activity;
    /**
     * Maps each requested camera path to the UUID used in its saved name; downloadStorageData
     * creates it anew for each download.
     */
    private SaveFileNameString mSaveFileNames;

    /**
     * Command queue for streaming control and deletion; it is null before startPresenter and after
     * finishPresenter or deleteFinish, which most public methods check for.
     */
    private CMPromise taskPromise;
    /**
     * Separate queue for file downloads, so clearing it on abort or finish leaves streaming
     * commands untouched.
     */
    private CMPromise downloadPromise;
    private CMPromise mAbortDownloadTaskPromise;
    private Bitmap thumbnailBitmap = null;
    /**
     * Set once a download is queued so the first progress callback pushes the file path and
     * thumbnail to the view; it is then cleared.
     */
    private boolean needsUpdateDownloadInfo = false;

    /**
     * Path last sent with SetStreamingPath, kept so that a failed SetStreamingPath reply can
     * resend it.
     */
    private String streamingFilePath;
    private String recFilePath;
    private FileInfo recFileInfo;
    private String centerRecFilePath;
    private FileInfo centerRecFileInfo;

    /**
     * Gallery name of the main movie saved in the current download, such as "00" plus its UUID
     * plus ".MOV"; the log file is linked to this name when it arrives.
     */
    private String savedRecFileName;
    public RecordItem mItem;
    /**
     * Camera paths requested in the current download, in request order.
     */
    private ArrayList<String> downloadFilePathList = new ArrayList<String>();
    /**
     * Gallery paths of movies copied during the current download; cleared once the log is
     * processed, and deleted from disk if a receive fails first.
     */
    private ArrayList<String> downloadingFilePathList = new ArrayList<String>();

    private XcHttpClient httpClient;
    /**
     * True until the first successful SetStreamingPath reply after a start, so only that reply
     * asks the view to begin playing at once.
     */
    private boolean autoStartMovieStreaming = true;

    public boolean isRemotePlayMode;
    public boolean isPlaying;
    private boolean isPausing;
    private boolean isResuming;
    private boolean isSeeking;
    /**
     * Set by finishPlayer; the next StopMovieStreaming reply then lets the view leave player mode.
     */
    private boolean isRequestFinishPlayMode;
    /**
     * Set from outside when playback rests on the final frame; resuming then seeks to 0 before
     * resuming.
     */
    public boolean isLastFrame;

    /**
     * Keeps the item and both recordings, the main one and the optional center one, each with its
     * FileInfo; no client or promise is created here.
     */
    public StreamingPresenterImp(StreamingMvpView player, RecordItem item, String recFilePath, FileInfo recFileInfo, String centerRecFilePath, FileInfo centerRecFileInfo) {
        this.mView = player;
        this.mItem = item;
        this.recFilePath = recFilePath;
        this.recFileInfo = recFileInfo;
        this.centerRecFilePath = centerRecFilePath;
        this.centerRecFileInfo = centerRecFileInfo;

        isRemotePlayMode = false;
        isPlaying = false;
        isPausing = false;
        isResuming = false;
        isSeeking = false;
        isRequestFinishPlayMode = false;
    }

    /**
     * Creates the client once and reuses it, so repeated starts do not open a second connection.
     */
    private void openTcpClient() {
        if (httpClient == null) {
            httpClient = new XcHttpClient(App.getContext(), httpClientResponseListener);
            httpClient.setSendMessageListener(httpClientRequestListener);
        }
    }

    /**
     * Detaches the request listener before finishing, then drops the client so that a later
     * openTcpClient builds a fresh one.
     */
    private void closeTcpClient() {
        if (httpClient != null) {
            httpClient.setSendMessageListener(null);
            httpClient.finish();
            httpClient = null;
        }
    }

    /**
     * Bytes received across the whole download, summed from each onProgress chunk.
     */
    private double totalDownloadedSizeB;
    /**
     * Expected total in megabytes, built from the file sizes in downloadStorageData; the log file
     * adds nothing to it.
     */
    private double totalDownloadSize;
    /**
     * Bytes received since the last progress update, used to throttle view updates.
     */
    private double subDownloadSize;
    /**
     * Reply listener shared by the command promise and the download promise; its handlers call
     * doPromise on the relevant promise so the next queued step starts.
     */
    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        // Handles a receive that produced no file: hides all progress animations, deletes movies
        // already copied in this download but not yet registered, and tells the view the download
        // failed.
        private void dataRcvError() {
            CMLog.d(TAG, "dataRcvError");
            if (mView != null) {
                mView.dismissSettingAnimation();
                mView.dismissDownloadAnimation();
                mView.dismissDownloadAbortingAnimation();

                // ダウンロード途中のファイルを削除
                if (downloadingFilePathList.size() > 0) {
                    // Saved files sit under the "AppDataDirectory" preference, falling back to
                    // internal storage; this is the same root that saveFile writes to.
                    String appDataDirectory = CMDataSaveUtil.loadString(mView.context(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(mView.context()));
                    for (String downloadingFilePath : downloadingFilePathList) {
                        File file = new File(appDataDirectory, downloadingFilePath);
                        if (file.exists() && file.delete()) {
                            CMLog.e(TAG, "delete: " + downloadingFilePath);
                        }
                    }
                    downloadingFilePathList.clear();
                }
                mView.abortDownload(true);
            }
        }

        // Saves one received file. downloadStorageData queues the main file, then the center file,
        // then the log, so by the time the log arrives savedRecFileName already names the main
        // movie and the log can be parsed and the record stored.
        private void dataRcvSuccess(String fileName, String filePath, CMInterface<Void> callback) {
            CMLog.d(TAG, "dataRcvSuccess[" + fileName + "]: " + filePath);
            if (fileName != null) {
                String uuid = mSaveFileNames.getUUID(fileName);
                if (CMUtil.isLogFile(fileName)) {
                    if (savedRecFileName != null) {
                        String logFilePath = CMUtil.convertLogFilePath(savedRecFileName);
                        saveLog(logFilePath, recFilePath, filePath);
                        saveDatabase(savedRecFileName, recFilePath, recFileInfo, centerRecFilePath, centerRecFileInfo);
                    }
                    // Once the record is stored, the copied movies count as complete and must not
                    // be removed by a later error.
                    downloadingFilePathList.clear();
                } else if (CMUtil.isMovieFile(fileName)) {
                    String saveFileName;
                    // Movies whose camera path contains "/S0" are the center recording. For
                    // example, with UUID u a center file is saved as "S0u.MOV", while the main one
                    // becomes "00u.MOV" and is remembered for the log step.
                    if (fileName.contains("/S0")) {
                        saveFileName = "S0" + uuid + ".MOV";
                    } else {
                        saveFileName = "00" + uuid + ".MOV";
                        savedRecFileName = saveFileName;
                    }
                    String galleryFilePath = CMUtil.createFilePath(CMUtil.getFolderName(fileName), saveFileName);
                    saveFile(galleryFilePath, filePath);
                    downloadingFilePathList.add(galleryFilePath);
                }
            }
            // Runs for every received file, including kinds that are neither log nor movie, so the
            // queue always advances.
            callback.callback();
        }

        // A null path means the transfer failed. Otherwise the file is saved and both promises are
        // advanced, since the same listener serves downloads and commands.
        @Override
        public void dataReceived(String fileName, String filePath) {
            CMLog.d(TAG, "dataReceived: " + fileName + " > " + filePath);
            if (filePath != null) {
                dataRcvSuccess(fileName,  filePath, new CMInterface<Void>() {
                    @Override
                    public Void callback() {
                        if (downloadPromise != null) {
                            downloadPromise.doPromise();
                        }
                        if (taskPromise != null) {
                            taskPromise.doPromise();
                        }
                        return null;
                    }
                });
            } else {
                dataRcvError();
            }
        }

        // When a main movie or image transfer begins, prepares a circle-cropped copy of the item's
        // thumbnail for the progress display; items whose path contains "/S0" keep the previous
        // bitmap.
        @Override
        public void onStartGetData(String fileName) {
            CMLog.d(TAG, "onStartGetData[" + fileName + "]");
            if(CMUtil.isMovieFile(fileName) || CMUtil.isImageFile(fileName)) {
                if (!mItem.filePath.contains("/S0")) {
                    if (mItem != null && mItem.thumbnailBitmap != null) {
                        thumbnailBitmap = CMUtil.getCircleCroppedBitmap(mItem.thumbnailBitmap, mItem.operationMode, mItem.orientation);
                    }
                }
            }
        }

        // Throttles view updates to roughly every 0.05 MB. For example, with 16384-byte chunks the
        // fourth chunk brings subDownloadSize to 65536 bytes, which is 0.0625 MB, so the view is
        // updated and the counter reset.
        @Override
        public void onProgress(String path, double rcvByte) {
            totalDownloadedSizeB += rcvByte;
            subDownloadSize += rcvByte;
            if (needsUpdateDownloadInfo) {
                mView.updateProgressDownloadInfo(path, thumbnailBitmap);
                needsUpdateDownloadInfo = false;
            }
            double progress = subDownloadSize / (1024 * 1024);
            if (progress >= 0.05f) {
                subDownloadSize = 0;
                // Converted to megabytes to match the unit of totalDownloadSize.
                double rcvMBDownload = totalDownloadedSizeB / (1024 * 1024);
                mView.updateProgressDownloadAnimation(rcvMBDownload, totalDownloadSize);
            }
        }

        // Forwards each live frame packet straight to the view.
        @Override
        public void liveViewDataReceived(byte[] liveViewPacket) {
            mView.updateStreamingImage(liveViewPacket);
        }

        @Override
        public void gyroDataReceived(byte[] gyroPacket) {

        }

        @Override
        public void onPostSucceed(String url) {

        }

        @Override
        public void onPostFailed(String url) {
        }

        // An error whose message names a streaming command, or reports a connection, route or
        // timeout failure, is shown to the user as a streaming error. Any other error only hides
        // the setting animation. The command queue advances in either case.
        @Override
        public void errorOccurred(Exception e) {
            if(mView != null)mView.dismissSettingAnimation();

            if(e.getLocalizedMessage() != null) {
                // プレイヤーモードの映像の表示に関して
                if(e.getLocalizedMessage().contains("SetCameraMode") || e.getLocalizedMessage().contains("SetStreamingPath") || e.getLocalizedMessage().contains("StartMovieStreaming") || e.getLocalizedMessage().contains("StopMovieStreaming") || e.getLocalizedMessage().contains("ControlMovieStreaming") || e.getLocalizedMessage().contains("SeekMovieStreaming")){
                    if(mView != null) {
                        mView.failedStreaming(mView.context().getString(R.string.string_error_streaming));
                        if (activity != null) {
                            // The dialog is created through runOnUiThread, so it is shown on the
                            // UI thread whatever thread delivered the error.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NotificationDialog(mView.context(), mView.context().getString(R.string.string_error_streaming), 3000).show();
                                }
                            });
                        }
                    }
                }else if(e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress()) || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort())
                        || e.getLocalizedMessage().contains("No route to host") || e.getLocalizedMessage().contains("HTTP Status Code = 520") || e.getLocalizedMessage().contains("Network is unreachable")
                        || e.getLocalizedMessage().contains("connect timed out") || e.getLocalizedMessage().contains("timeout")){

                    if(mView != null) {
                        mView.failedStreaming(mView.context().getString(R.string.string_error_streaming));
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NotificationDialog(mView.context(), mView.context().getString(R.string.string_error_streaming), 3000).show();
                                }
                            });
                        }
                    }
                }
            }

            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }

        @Override
        public void liveViewReceiveError(Exception e) {

        }

        @Override
        public void liveViewReceiveTimeout() {

        }

        // Handles the camera's reply to a command. A successful reply updates the playback flags
        // for the named operation. A failed reply reports a streaming error and clears the pending
        // pause, resume and seek flags, except for SetStreamingPath, which is retried instead.
        @Override
        public void xcCamMessageReceived(XmlParser.Ccma dccmObject) {
            if(dccmObject.isOk()) {
                if(dccmObject.getOperation().equals("SetStreamingPath")) {
                    // アニメーション停止処理
                    if (mView != null) {
                        // Passes the reply's first argument to the view, along with whether
                        // playback should begin right away.
                        mView.readyForStreaming(dccmObject.getArguments().get(0), autoStartMovieStreaming);
                    }
                    autoStartMovieStreaming = false;
                } else if(dccmObject.getOperation().equals("StartMovieStreaming")) {
                    isPlaying = true;
                    if (mView != null) {
                        mView.updateMovieState(isPlaying);
                    }
                } else if(dccmObject.getOperation().equals("StopMovieStreaming")) {
                    isPlaying = false;
                    if (mView != null) {
                        mView.updateMovieState(isPlaying);
                    }
                    // 最後のフレームの受け取りを待って終了を許可する
                    if (isRequestFinishPlayMode) {
                        if (mView != null) {
                            mView.finishPlayMode();
                        }
                    }
                } else if(dccmObject.getOperation().equals("ControlMovieStreaming")) {
                    // Pause and resume share the ControlMovieStreaming reply, so the flag set by
                    // the caller decides which state applies. When neither flag is set, as in an
                    // auto-playing seek, isPlaying is left as it was.
                    if (isPausing) {
                        isPlaying = false;
                        if (mView != null) {
                            mView.updateMovieState(isPlaying);
                        }
                    } else if (isResuming) {
                        isPlaying = true;
                        if (mView != null) {
                            mView.updateMovieState(isPlaying);
                        }
                    }

                    // Cleared after the first control reply, so in a pause, seek, resume sequence
                    // only the first control reply can change isPlaying.
                    isPausing = false;
                    isResuming = false;
                } else if(dccmObject.getOperation().equals("SeekMovieStreaming")) {
                    isSeeking = false;
                    if(mView != null) mView.finishSeekMovie();
                } else if(dccmObject.getOperation().equals("DeleteFile")) {
                }
            } else {
                // A failed SetStreamingPath clears the queue and retries: it starts player mode,
                // stops any stream, then sends the same path again. The early return avoids a
                // second doPromise, because this branch has already started the retry.
                if(dccmObject.getOperation().equals("SetStreamingPath")) {
                    if (taskPromise != null) {
                        taskPromise.removeAllPromise();
                        taskPromise.addPromisePair(httpClient, Command.START_PLAYER_MODE.signature());
                        taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());
                        taskPromise.addPromisePair(httpClient, Command.SET_STREAMING_PATH.signature(), streamingFilePath);
                        taskPromise.doPromise();
                    }
                    return;
                }

                if (mView != null) {
                    mView.failedStreaming(mView.context().getString(R.string.string_error_streaming));
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new NotificationDialog(mView.context(), mView.context().getString(R.string.string_error_streaming), 3000).show();
                            }
                        });
                    }
                }
                isPausing = false;
                isResuming = false;
                isSeeking = false;
            }

            // Advances the command queue after every handled reply, whether it succeeded or
            // failed.
            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }
    };

    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String xmlMessage) {
        }
    };

    /**
     * Without an activity, errors and completions still update the view but show no dialog.
     */
    public void setParentActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the client, creates a fresh command queue and streams the main recording; playback
     * starts automatically once the camera accepts the path.
     */
    @Override
    public void startPresenter() {
        openTcpClient();

        taskPromise = new CMPromise();
        taskPromise.setInterface(this);

        autoStartMovieStreaming = true;
        setStreamingPath();
    }

    /**
     * Same as startPresenter, but streams the center recording.
     */
    public void startPresenterFromCenterRec() {
        openTcpClient();

        taskPromise = new CMPromise();
        taskPromise.setInterface(this);

        autoStartMovieStreaming = true;
        setCenterRecStreamingPath();
    }

    /**
     * Clears both queues and detaches this presenter from them before closing the client, so
     * replies that arrive late find no promise to advance.
     */
    @Override
    public void finishPresenter() {
        if (downloadPromise != null) {
            downloadPromise.removeAllPromise();
            downloadPromise.setInterface(null);
            downloadPromise = null;
        }
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
            taskPromise.setInterface(null);
            taskPromise = null;
        }
        closeTcpClient();
    }

    @Override
    public void startPlayerMode() {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        taskPromise.addPromisePair(httpClient, Command.START_PLAYER_MODE.signature());
        taskPromise.doPromise();
    }

    @Override
    public void stopPlayerMode() {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        taskPromise.addPromisePair(httpClient, Command.STOP_PLAYER_MODE.signature());
        taskPromise.doPromise();
    }

    /**
     * The stream is stopped first, so the view leaves player mode only after the
     * StopMovieStreaming reply; with no queue or client, the view is released at once.
     */
    @Override
    public void finishPlayer() {
        isRequestFinishPlayMode = true;
        if (taskPromise != null && httpClient != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());
            taskPromise.doPromise();
        } else {
            if (mView != null) {
                mView.finishPlayMode();
            }
        }
    }

    public void setCenterRecStreamingPath() {
        setStreamingPath(centerRecFilePath);
    }

    public void setStreamingPath() {
        setStreamingPath(recFilePath);
    }

    /**
     * Replaces anything still queued, stops the current stream and sets the new path. The path is
     * stored first so that a failed reply can retry it.
     */
    @Override
    public void setStreamingPath(String streamingFilePath) {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }
        taskPromise.removeAllPromise();
        this.streamingFilePath = streamingFilePath;
        taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());
        taskPromise.addPromisePair(httpClient, Command.SET_STREAMING_PATH.signature(), streamingFilePath);
        taskPromise.doPromise();
    }

    /**
     * With autoPlay false the stream is started, paused and sought back to the same position, for
     * example start "5000", pause, seek "5000", which leaves the player still at 5 seconds.
     * isPausing makes the pause reply clear isPlaying.
     */
    @Override
    public void startMovieStreaming(int seekPositionMsec, boolean autoPlay) {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        taskPromise.addPromisePair(httpClient, Command.START_MOVIE_STREAMING.signature(), String.valueOf(seekPositionMsec));
        if(! autoPlay) {
            isPausing = true;
            taskPromise.addPromisePair(httpClient, Command.CONTROL_PAUSE_MOVIE_STREAMING.signature());
            taskPromise.addPromisePair(httpClient, Command.SEEK_MOVIE_STREAMING.signature(), String.valueOf(seekPositionMsec));
        }
        taskPromise.doPromise();
    }

    @Override
    public void stopMovieStreaming() {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());
        taskPromise.doPromise();
    }

    /**
     * isPausing is set before sending so that the ControlMovieStreaming reply marks playback as
     * stopped.
     */
    @Override
    public void controlPauseMovieStreaming() {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        isPausing = true;
        taskPromise.addPromisePair(httpClient, Command.CONTROL_PAUSE_MOVIE_STREAMING.signature());
        taskPromise.doPromise();
    }

    /**
     * Does nothing while playing. When playback rests on the last frame, the queue first seeks to
     * 0 and then resumes; isResuming makes the control reply set isPlaying.
     */
    @Override
    public void controlResumeMovieStreaming() {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        if (isPlaying) {
            // 何もしない
            return;
        }

        if (isLastFrame) {
            // 最終フレームで停止している場合は先頭に戻してから再開する
            isResuming = true;
            taskPromise.addPromisePair(httpClient, Command.SEEK_MOVIE_STREAMING.signature(), String.valueOf(0));
        } else {
            isResuming = true;
        }

        taskPromise.addPromisePair(httpClient, Command.CONTROL_RESUME_MOVIE_STREAMING.signature());
        taskPromise.doPromise();
    }

    /**
     * Always pauses before seeking, and resumes afterwards only with autoPlay. isSeeking stays set
     * until the SeekMovieStreaming reply or a failed reply clears it.
     */
    @Override
    public void seekMovieStreaming(int seekPositionMsec, boolean autoPlay) {
        if (taskPromise == null) {
            CMLog.d(TAG, "Promise is null.");
            return;
        }

        isSeeking = true;
        if (!autoPlay) {
            isPausing = true;
        }
        taskPromise.addPromisePair(httpClient, Command.CONTROL_PAUSE_MOVIE_STREAMING.signature());
        taskPromise.addPromisePair(httpClient, Command.SEEK_MOVIE_STREAMING.signature(), String.valueOf(seekPositionMsec));
        if (autoPlay) {
            taskPromise.addPromisePair(httpClient, Command.CONTROL_RESUME_MOVIE_STREAMING.signature());
        }
        taskPromise.doPromise();
    }

    // Promise完了処理
    @Override
    public void finish() {

    }

    // Promiseエラー処理
    @Override
    public void errorOccur(Exception e) {

    }

    /**
     * Queues GET_ORIGINAL_FILE for the main file, for the center file if there is one and, for
     * movies, for the log file, then queues downloadStorageDataFinish. UUIDs for all three paths
     * are registered before any transfer runs, and the totals are reset so progress starts from
     * zero.
     */
    @Override
    public void downloadStorageData() {
        if (mItem == null) return;

        if (mItem.filePath == null) return;

        // アニメーション開始処理
        if (mView != null) {
            mView.showDownloadAnimation();
        }

        mSaveFileNames = new SaveFileNameString();

        downloadFilePathList = new ArrayList<>();

        totalDownloadedSizeB = 0;
        totalDownloadSize = 0;
        subDownloadSize = 0;

        downloadPromise = new CMPromise();
        downloadPromise.setInterface(this);

        String mainFilePath;
        String subFilePath;
        String logFilePath;

        mainFilePath = mItem.filePath;
        subFilePath = centerRecFilePath;
        logFilePath = CMUtil.convertLogFilePath(mItem.filePath);
        CMLog.d(TAG, "downloadFile: " + mainFilePath);

        // Sizes are summed in megabytes; for example, a main file of 104857600 bytes adds 100.0.
        totalDownloadSize += mItem.fileSize / (1024.0 * 1024.0);
        downloadPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), mainFilePath);
        downloadFilePathList.add(mainFilePath);

        if (subFilePath != null) {
            CMLog.d(TAG, "downloadFile: " + subFilePath);

            totalDownloadSize += centerRecFileInfo.size() / (1024.0 * 1024.0);
            downloadPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), subFilePath);
            downloadFilePathList.add(subFilePath);
        }

        if (CMUtil.isMovieFile(mainFilePath)) {
            if (logFilePath != null) {
                CMLog.d(TAG, "downloadFile: " + logFilePath);
                downloadPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), logFilePath);
                downloadFilePathList.add(logFilePath);
            }
        }
        // SaveFileNameString でUUIDを追加
        mSaveFileNames.addUUID(mainFilePath, subFilePath, logFilePath);

        // Queues a call to this presenter's method by name as the last step, so it runs after
        // every file has been received.
        downloadPromise.addPromisePair(this, "downloadStorageDataFinish");
        downloadPromise.doPromise();

        // Set after queueing so the first progress callback sends the file path and thumbnail to
        // the view.
        needsUpdateDownloadInfo = true;
    }

    /**
     * Runs as the last queued download step: resets the totals, discards the download queue, shows
     * the saved notice and closes the download UI.
     */
    @Override
    public void downloadStorageDataFinish() {
        CMLog.e(TAG, "downloadStorageDataFinish");

        totalDownloadedSizeB = 0;
        totalDownloadSize = 0;

        if (downloadPromise != null) {
            downloadPromise.removeAllPromise();
            downloadPromise.setInterface(null);
            downloadPromise = null;
        }

        if (mView != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new NotificationDialog(mView.context(), mView.context().getString(R.string.string_finish_save), 3000).show();
                    }
                });
            }
            mView.dismissDownloadAnimation();
            mView.finishDownload();
        }
    }

    /**
     * Queues a stream stop, then deletion of the main file, of the center file if present and, for
     * movies, of the matching log file, and ends with deleteFinish.
     */
    @Override
    public void deleteFile() {
        if (mItem == null) return;

        if (mItem.filePath == null) return;

        // アニメーション開始処理
        if (mView != null) {
            mView.showDeleteAnimation();
        }

        // 再生を停止してから削除する
        taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());

        String mainFilePath = mItem.filePath;
        taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), mainFilePath);

        // 中心撮影映像
        if (centerRecFilePath != null) {
            taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), centerRecFilePath);
        }

        // 動画の場合は、同じタイミングのログファイルも追加
        if (CMUtil.isMovieFile(mainFilePath)) {
            // ログファイルパス
            String logFilePath = CMUtil.convertLogFilePath(mainFilePath);
            taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), logFilePath);
        }

        taskPromise.addPromisePair(this, "deleteFinish");
        taskPromise.doPromise();
    }

    /**
     * Tears down the command queue after a delete, so streaming commands sent later only log
     * "Promise is null." until startPresenter runs again.
     */
    @Override
    public void deleteFinish() {
        if (taskPromise != null) {
            taskPromise.removeAllPromise();
            taskPromise.setInterface(null);
            taskPromise = null;
        }

        if (mView != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new NotificationDialog(mView.context(), mView.context().getString(R.string.string_finish_delete), 3000).show();
                    }
                });
            }
            mView.dismissDeleteAnimation();
            mView.finishDelete();
        }
    }

    /**
     * Discarding the download queue stops further files from being requested. ABORT_DOWNLOAD is
     * sent on its own promise so its outcome is handled apart from the download.
     */
    @Override
    public void abortDownload() {
        if (downloadPromise != null) {
            downloadPromise.removeAllPromise();
            downloadPromise.setInterface(null);
            downloadPromise = null;
        }

        if (mView != null) {
            mView.showDownloadAbortingAnimation();
        }

        mAbortDownloadTaskPromise = new CMPromise();
        // Success and failure of the abort are handled alike: the totals are reset and the view is
        // told with false, unlike the true passed after a receive error.
        mAbortDownloadTaskPromise.setInterface(new CMPromise.PromiseInterface() {
            @Override
            public void finish() {
                if (mView != null) {
                    mView.abortDownload(false);

                    totalDownloadedSizeB = 0;
                    totalDownloadSize = 0;
                }
            }

            @Override
            public void errorOccur(Exception e) {
                if (mView != null) {
                    mView.abortDownload(false);

                    totalDownloadedSizeB = 0;
                    totalDownloadSize = 0;
                }
            }
        });
        mAbortDownloadTaskPromise.addPromisePair(httpClient, Command.ABORT_DOWNLOAD.signature());
        mAbortDownloadTaskPromise.doPromise();

    }

    /**
     * Copies a received temporary file to its gallery path under the app data directory, creating
     * parent folders as needed; the temporary file is then removed whatever the copy result.
     */
    @Override
    public void saveFile(String galleryFilePath, String saveFilePath) {
        String appDataDirectory = CMDataSaveUtil.loadString(mView.context(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(mView.context()));
        File destinationFile = new File(appDataDirectory, galleryFilePath);
        CMLog.d(TAG, "saveFile: " + destinationFile.getAbsolutePath());

        if (!destinationFile.getParentFile().exists()) {
            if (destinationFile.getParentFile().mkdirs()) {
                CMLog.e(TAG, "Create new directory " + destinationFile.getParentFile());
            } else {
                CMLog.e(TAG, "Could not create new directory " + destinationFile.getParentFile());
            }
        }
        File source = new File(saveFilePath);
        if (CMDataSaveUtil.copyFile(source, destinationFile)) {
            CMLog.e(TAG, "Copy " + source.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());
        } else {
            CMLog.e(TAG, "Could not copy " + source.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());
        }
        if (source.delete()) {
            CMLog.e(TAG, "Clear cache " + source.getAbsolutePath());
        }
    }

    /**
     * Reads the received temporary log as text, ending each line with "\n", and removes the
     * temporary file. GpsParser then stores the valid entries using the folder of savePath and the
     * gallery log name. A read error leaves the text empty, and parsing still runs.
     */
    @Override
    public void saveLog(@NonNull String galleryFilePath, @NonNull String savePath, @NonNull String tempSaveFilePath) {
        String text = "";

        // StringBuilderにtempLogFilePathの内容を読み込む
        File tmpFile = new File(tempSaveFilePath);
        try {
            FileInputStream tmpInputStream = new FileInputStream(tmpFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(tmpInputStream));
            StringBuilder builder = new StringBuilder();
            String readLine;
            String line_separator = "\n";

            while ((readLine = reader.readLine()) != null) {
                builder.append(readLine);
                builder.append(line_separator);
            }

            reader.close();
            text = builder.toString();
        } catch (IOException error) {
        }
        // キャッシュファイル削除
        if (tmpFile.delete()) {
            CMLog.e(TAG, "Clear cache " + tmpFile.getAbsolutePath());
        }

        String dirPath = CMUtil.getFolderName(savePath);
        GpsParser parser = new GpsParser(dirPath, galleryFilePath, text);
        parser.saveValidDataLog();
    }

    /**
     * Opens the default Realm, writes the record in a single transaction and closes the instance.
     */
    @Override
    public void insertVideoManagement(@NonNull String galleryFilePath, @NonNull String movieFilePath, @NonNull FileInfo fileInfo, @Nullable String centerFilePath, @Nullable FileInfo centerFileInfo, @Nullable byte[] thumbnail) {
        Realm realm = Realm.getDefaultInstance();
        CMLog.d("", "insertVideoManagement: executeTransaction");
        realm.executeTransaction(new VideoManagementTransaction(galleryFilePath, movieFilePath, fileInfo, centerFilePath, centerFileInfo, thumbnail));
        CMLog.d("", "insertVideoManagement: close");
        realm.close();
    }

    /**
     * INSERTの前に重複レコードを削除
     */
    @Override
    public void removeDuplicate(@NonNull String movieFilePath, @NonNull FileInfo fileInfo) {
        // Finds records for the same recording, matched on storage location, record mode, camera
        // path and capture time in milliseconds. Each match is removed together with its GPS log
        // data and its saved file, all within one transaction.
        String appDataDirectory = CMDataSaveUtil.loadString(mView.context(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(mView.context()));

        Realm dbRealm = Realm.getDefaultInstance();
        CMLog.d("", "removeDuplicate: beginTransaction");
        dbRealm.beginTransaction();
        RealmResults<tVideoManagement> videoManagementResults =
                dbRealm.where(tVideoManagement.class)
                        .equalTo("isInternal", CMDataSaveUtil.isInternal())
                        .contains("recordMode", fileInfo.recordMode().toUpperCase())
                        .equalTo("originalFilePath", movieFilePath)
                        .equalTo("captureDateTime", fileInfo.captureDate().getTime())
                        .findAll();
        for (tVideoManagement videoManagementData : videoManagementResults) {
            // Paths are read before deleteFromRealm because a deleted Realm object can no longer
            // be accessed.
            String filePath = CMUtil.createFilePath(videoManagementData.realmGet$folderName(), videoManagementData.realmGet$fileName());
            String folderName = videoManagementData.realmGet$folderName();
            String logFileName = CMUtil.convertLogFilePath(videoManagementData.realmGet$fileName());

            videoManagementData.deleteFromRealm();

            RealmResults<GpsLogData> gpsLogDataResults = dbRealm.where(GpsLogData.class)
                    .contains("folderName", folderName)
                    .equalTo("fileName", logFileName)
                    .findAll();
            for (GpsLogData gpsLogData : gpsLogDataResults) {
                gpsLogData.deleteFromRealm();
            }

            RealmResults<GpsLogManagementData> gpsLogManagementDataResults = dbRealm.where(GpsLogManagementData.class)
                    .contains("gpsLogfolderName", folderName)
                    .equalTo("gpsLogfileName", logFileName)
                    .findAll();
            for (GpsLogManagementData data : gpsLogManagementDataResults) {
                data.deleteFromRealm();
            }

            // The file is resolved under the same root that saveFile writes to.
            File file = new File(appDataDirectory, filePath);
            CMLog.d(TAG, "removeDuplicate: " + file);
            if (file.exists()) {
                if (file.delete()) {
                    CMLog.e(TAG, file.getAbsolutePath() + " deleted");
                } else {
                    CMLog.e(TAG, "Could not delete " + file.getAbsolutePath());
                }
            }
        }
        // Commits only after every matching record and its log data have been removed.
        dbRealm.commitTransaction();
        dbRealm.close();
        CMLog.d("", "removeDuplicate: close");
    }

    /**
     * ダウンロードしたファイルをデータベースに登録する
     */
    @Override
    public void saveDatabase(@NonNull String galleryFilePath, @NonNull String movieFilePath, @NonNull FileInfo fileInfo, @Nullable String centerFilePath, @Nullable FileInfo centerFileInfo) {

        // 重複削除
        removeDuplicate(movieFilePath, fileInfo);

        // Older records for this recording are removed first, so downloading it again replaces the
        // record rather than adding a second one.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. Without a thumbnail an empty array
        // is stored, as readers take its length.
        if (mItem.thumbnailBitmap != null) {
            mItem.thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        byte[] bitmapByte = outputStream.toByteArray();

        // Stores the new record with the movie's FileInfo and the PNG thumbnail bytes.
        insertVideoManagement(galleryFilePath, movieFilePath, fileInfo, centerRecFilePath, centerRecFileInfo, bitmapByte);

        // ダウンロード完了ファイルであるフラグを立てる
        mItem.downloaded = true;

        // 端末に保存したので、保存したファイル名を記録する
        Set<String> downloadFiles = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);
        // The saved set of downloaded gallery paths may not exist yet, in which case an empty set
        // is started.
        if (downloadFiles == null) {
            downloadFiles = new HashSet<>();
        }
        // As a set, it keeps each gallery path only once, even if the same name is saved again.
        downloadFiles.add(galleryFilePath);
        CMDataSaveUtil.saveStrings(App.getContext(), "DownloadFiles", downloadFiles);
    }
}
