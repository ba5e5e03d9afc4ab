/*
 * Drives a camera's live view and movie streaming over HTTP and forwards the camera's replies,
 * image frames and errors to the attached live-view and streaming views. Start and stop requests
 * queue camera commands on a CMPromise with addPromisePair and then call doPromise. Camera replies
 * arrive in the response listener, which updates the public active and stop-request flags, calls
 * the matching view and then calls doPromise again. The public flags are shared state: request
 * flags are set before a stop is queued and cleared when the stop reply or an error arrives.
 */
package jp.co.galrotra.daction360s.activity;

import android.content.Context;

import jp.co.galrotra.daction360s.activity.liveview.LiveviewMvpView;
import jp.co.galrotra.daction360s.activity.streaimng.StreamingMvpView;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;

public class TcpStreamPresenterImp implements TcpStreamPresenter, CMPromise.PromiseInterface {
    private static final String TAG = TcpStreamPresenterImp.class.getSimpleName();

    private Context context = null;

    private LiveviewMvpView liveviewMvpView = null;
    private StreamingMvpView streamingMvpView = null;

    /**
     * Constructed once with both listeners attached; set to null by destroy.
     */
    private XcHttpClient httpClient = null;
    /**
     * Command queue, also constructed once and set to null by destroy, so the start and stop
     * methods do nothing after destroy.
     */
    private CMPromise taskPromise = null;

    // TcpStream Mode
    public boolean isActiveLiveview = false;
    public boolean isActiveMovieStreaming = false;

    // Stop Liveview
    public boolean requestStopLiveview = false;
    public boolean requestStopMovieStreaming = false;

    /**
     * Counts calls to errorOccurred; it is only written to the log and never reset.
     */
    private long errorCount = 0;

    public TcpStreamPresenterImp(Context context) {
        this.context = context;
        httpClient = new XcHttpClient(context, httpClientResponseListener);
        httpClient.setSendMessageListener(httpClientRequestListener);
        taskPromise = new CMPromise();
        taskPromise.setInterface(this);
    }

    /**
     * Listeners are detached and the queue emptied before the fields are nulled, so no later
     * callback can reach the views through them.
     */
    public void destroy() {
        if (httpClient != null) {
            httpClient.setSendMessageListener(null);
            httpClient.finish();
            httpClient = null;
        }
        if (taskPromise != null) {
            taskPromise.setInterface(null);
            taskPromise.removeAllPromise();
            taskPromise = null;
        }
    }

    /**
     * PromiseInterface callback; clears both active flags without telling either view.
     */
    @Override
    public void finish() {
        this.isActiveLiveview = false;
        this.isActiveMovieStreaming = false;
    }

    @Override
    public void errorOccur(Exception e) {
        this.isActiveLiveview = false;
        this.isActiveMovieStreaming = false;

    }

    public void setLiveviewFragment(LiveviewMvpView fragment) {
        this.liveviewMvpView = fragment;
    }

    public void setStreamingFragment(StreamingMvpView fragment) {
        this.streamingMvpView = fragment;
    }

    public void startLiveview() {
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.START_LIVE_VIEW.signature());
            taskPromise.doPromise();
        }
    }

    /**
     * With isActiveStreaming false, pause and seek commands follow the start. For example, frameNo
     * 120 queues START_MOVIE_STREAMING "120", CONTROL_PAUSE_MOVIE_STREAMING and
     * SEEK_MOVIE_STREAMING "120", so playback starts paused at frame 120.
     */
    public void startMovieStreaming(int frameNo, boolean isActiveStreaming) {
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.START_MOVIE_STREAMING.signature(), String.valueOf(frameNo));
            if (!isActiveStreaming) {
                taskPromise.addPromisePair(httpClient, Command.CONTROL_PAUSE_MOVIE_STREAMING.signature());
                taskPromise.addPromisePair(httpClient, Command.SEEK_MOVIE_STREAMING.signature(), String.valueOf(frameNo));
            }
            taskPromise.doPromise();
        }
    }

    public void stopLiveview() {
        // Set before the command is queued so a receive error that arrives while stopping reaches
        // the view.
        requestStopLiveview = true;
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_LIVE_VIEW.signature());
            taskPromise.doPromise();
        }
    }

    public void stopMovieStreaming() {
        requestStopMovieStreaming = true;
        if (taskPromise != null) {
            taskPromise.addPromisePair(httpClient, Command.STOP_MOVIE_STREAMING.signature());
            taskPromise.doPromise();
        }
    }

    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String xml) {

        }
    };

    /**
     * Every received frame goes to both views when both are attached.
     */
    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        @Override
        public void liveViewDataReceived(byte[] data) {
            if (liveviewMvpView != null) {
                liveviewMvpView.updateLiveviewImage(data);
            }
            if (streamingMvpView != null) {
                streamingMvpView.updateStreamingImage(data);
            }
        }

        @Override
        public void gyroDataReceived(byte[] data) {

        }

        @Override
        public void dataReceived(final String data, final String type) {
        }

        @Override
        public void xcCamMessageReceived(XmlParser.Ccma ccma) {
            if (ccma != null && ccma.isOk()) {
                // Operations are matched by substring and the first matching branch wins, so the
                // order of these checks decides which branch handles a reply.
                if (ccma.getOperation().contains("StartLiveview")) {
                    isActiveLiveview = true;
                    if (liveviewMvpView != null) {
                        liveviewMvpView.startLiveview();
                    }
                } else if (ccma.getOperation().contains("StopLiveview")) {
                    isActiveLiveview = false;
                    if (liveviewMvpView != null) {
                        liveviewMvpView.stopLiveview();
                    }

                    // The stop request is finished once the camera confirms it.
                    requestStopLiveview = false;
                } else if (ccma.getOperation().contains("StartMovieStreaming")) {
                    isActiveMovieStreaming = true;
                    if (streamingMvpView != null) {
                        streamingMvpView.startMovieStreaming();
                    }
                } else if (ccma.getOperation().contains("ControlMovieStreaming")) {
                    // Relies on isActiveMovieStreaming having been set by an earlier
                    // StartMovieStreaming reply; a pause reply is ignored otherwise.
                    if (isActiveMovieStreaming && streamingMvpView != null) {
                        streamingMvpView.pauseMovieStreaming();
                    }
                } else if (ccma.getOperation().contains("StopMovieStreaming")) {
                    isActiveMovieStreaming = false;
                    if (streamingMvpView != null) {
                        streamingMvpView.stopMovieStreaming();
                    }

                    requestStopMovieStreaming = false;
                }
            }

            // Runs for every reply, including null or not-ok ones, so the queue is not held up by
            // a failed command.
            if (taskPromise != null) {
                taskPromise.doPromise();
            }
        }

        @Override
        public void onStartGetData(String filePath) {

        }

        @Override
        public void onPostSucceed(String filePath) {

        }

        @Override
        public void onPostFailed(String message) {

        }

        @Override
        public void onProgress(String filePath, double processing) {

        }

        @Override
        public void liveViewReceiveError(Exception e) {
            // A receive error is reported to the live-view view only while a stop of live view or
            // streaming is pending; otherwise it is dropped.
            if (requestStopLiveview || requestStopMovieStreaming) {
                if (liveviewMvpView != null) {
                    liveviewMvpView.liveviewReceivedError(e);
                }
            }
        }

        @Override
        public void liveViewReceiveTimeout() {
            if (liveviewMvpView != null) {
                liveviewMvpView.liveviewReceiveTimeout();
            }
        }

        @Override
        public void errorOccurred(Exception e) {
            // Pending stop requests are dropped because the queued stop commands are removed
            // below.
            requestStopLiveview = false;
            requestStopMovieStreaming = false;

            // Only connection-failure, unreachable-network, timeout and HTTP 520 or 409 messages
            // are shown to the user; any other error, or one with no message, is only counted and
            // logged.
            if (e.getLocalizedMessage() != null && (e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress()) || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort()) || e.getLocalizedMessage().contains("No route to host") || e.getLocalizedMessage().contains("HTTP Status Code = 520") || e.getLocalizedMessage().contains("HTTP Status Code = 409") || e.getLocalizedMessage().contains("Network is unreachable") || e.getLocalizedMessage().contains("connect timed out") || e.getLocalizedMessage().contains("timeout"))) {
                if (liveviewMvpView != null) {
                    liveviewMvpView.liveviewReceivedError(e);
                }
            }
            if (taskPromise != null) {
                // Emptying the queue means commands queued after the failing one are never sent.
                taskPromise.removeAllPromise();
            }
            // Progress animations are dismissed for every error, including those not reported to
            // the user.
            if (liveviewMvpView != null) {
                liveviewMvpView.dismissLoadingAnimation();
                liveviewMvpView.dismissSettingAnimation();
            }
            if (streamingMvpView != null) {
                streamingMvpView.dismissSettingAnimation();
            }
            errorCount++;

            CMLog.e(TAG,  "Liveview errorCount: " + errorCount);
        }
    };
}
