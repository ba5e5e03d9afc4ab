/*
 * Connects the app to a camera by queuing HTTP commands on a CMPromise chain and reacting to each
 * parsed reply in httpClientResponseListener, which decides what to queue or run next. onCreate
 * picks the local UDP port. onResume builds the HTTP client and promise and, 200 ms later,
 * sessionOpen queues CHECK_CONNECTION then SESSION_OPEN carrying that port. Later replies may
 * close and reopen the session, then read camera info; a matching device name marks the presenter
 * connected, opens the UDP client and notifies listeners. Each UDP status message restarts a
 * 30-second watchdog that tears everything down when status stops arriving.
 */
package jp.co.galrotra.daction360s.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Network;
import android.os.Handler;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.device.CMNetworkRequest;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.CmUdpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XcUdpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;

public class ConnectionPresenterImp implements ConnectionPresenter, CMNetworkRequest.Callback, CMPromise.PromiseInterface {

    private static final String TAG = "ConnectionPresenterImp";
    /**
     * The only camera name accepted after camera info is read; any other value makes the presenter
     * report onCameraIncompatible and tear itself down.
     */
    private static final String DeviceName = "d'Action 360 S";

    private Context context = null;
    private Activity activity = null;
    /**
     * Listeners in all three lists are notified from the last added to the first, and add methods
     * skip a listener already present.
     */
    private ArrayList<ConnectionPresenterListener> listeners = new ArrayList<>();
    private ArrayList<UdpStatusListener> udpStatusListeners = new ArrayList<>();
    private ArrayList<UdpLiveviewListener> udpLiveviewListeners = new ArrayList<>();

    private XcHttpClient httpClient = null;
    private XcUdpClient udpClient = null;
    private CMPromise taskPromise = null;

    /**
     * Set true by a matching camera-info reply or an OK SessionOpen reply; set false by an OK
     * SessionClose reply, onPause and onDestroy. isConnecting returns it.
     */
    private boolean connected = false;
    /**
     * Set from outside; while true, sessionClose queues ABORT_DOWNLOAD before SESSION_CLOSE.
     */
    private boolean downloading = false;
    /**
     * True after an OK check-connection reply, false after a not-OK one; handed to onReadySession.
     */
    private boolean newSession = false;
    /**
     * Holds the SSID from a network-info reply, an empty string when that reply was not OK, and
     * null after the cached info is cleared.
     */
    private String connectedSSID = null;
    private String firmwareVersion = null;
    private String connectedDevice = null;
    // セッションをクローズしてからオープンする必要があるかどうか
    private boolean needsSessionReopen = false;

    /**
     * Sent as the SESSION_OPEN argument and used to open the UDP client; onCreate may swap it for
     * a system-chosen port.
     */
    private int udpPort = 34001;
    /**
     * Created on the UI thread by startConnectionTimer; null whenever no watchdog is pending.
     */
    private Handler mCameraConnectionTimer = null;
    private CMNetworkRequest networkRequest = null;
    /**
     * Stops sessionOpen from queuing a second open while one is in flight; cleared by an OK check
     * reply, any SessionOpen reply, an HTTP error and onCreate.
     */
    private boolean isSessionOpening = false;

    public ConnectionPresenterImp(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.connected = false;
    }

    /**
     * Handles every parsed HTTP reply. The branches are tested in order: check-connection result,
     * network info, non-empty firmware version, then the operation name; replies matching none of
     * them are ignored.
     */
    private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {
        @Override
        public void xcCamMessageReceived(XmlParser.Ccma ccma) {
            if (ccma != null) {
                // Any non-null HTTP reply cancels the watchdog; only a UDP status message starts
                // it again.
                cancelConnectionTimer();

                if (ccma.getCheckConnectionResult()) {
                    if (ccma.isOk()) {
                        // すでにセッションがある。
                        // @SESSION_OPENを実行する必要なし。
                        if (taskPromise != null && taskPromise.hasNextPromise() && taskPromise.getNextPromise().contains(Command.SESSION_OPEN.signature())) {
                            // This works only because sessionOpen and sessionReopen queue
                            // SESSION_OPEN right after CHECK_CONNECTION, so it is the next pair
                            // when this reply arrives.
                            taskPromise.removeNextPromise();
                        }

                        // @SESSION_CLOSEを先に実行する必要があるか。
                        if (taskPromise != null && needsSessionReopen) {
                            // Close-then-open tells the camera the new udpPort picked in onCreate;
                            // both pairs go ahead of GET_CAMERA_INFO, so the info is read from the
                            // reopened session.
                            taskPromise.addPromisePair(httpClient, Command.SESSION_CLOSE.signature());
                            taskPromise.addPromisePair(httpClient, Command.SESSION_OPEN.signature(), String.valueOf(udpPort));
                        }
                        // Cleared here so later check replies do not reopen the session again for
                        // the same port change.
                        needsSessionReopen = false;
                        isSessionOpening = false;

                        newSession = true;

                        if (taskPromise != null) {
                            // デバイス名を取得
                            taskPromise.addPromisePair(httpClient, Command.GET_CAMERA_INFO.signature());
                            // Runs the next queued pair: the reopen pair if one was added,
                            // otherwise GET_CAMERA_INFO.
                            taskPromise.doPromise();
                        }
                    } else {
                        // Cached info is dropped so the getters return null until camera info is
                        // read again.
                        newSession = false;
                        connectedSSID = null;
                        firmwareVersion = null;
                        connectedDevice = null;

                        // 次が@SESSION_OPENならそのまま実行する。
                        if (taskPromise != null && taskPromise.hasNextPromise() && taskPromise.getNextPromise().contains(Command.SESSION_OPEN.signature())) {
                            // When the next pair is not SESSION_OPEN, nothing more runs from this
                            // reply and isSessionOpening stays set.
                            taskPromise.doPromise();
                        }
                    }

                    // onCheckConnection fires for both outcomes, after the chain has already been
                    // advanced.
                    if (listeners != null) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            ConnectionPresenterListener l = listeners.get(i);
                            if (l != null) l.onCheckConnection();
                        }
                    }
                } else {
                    if (ccma.getNetworkInfoResult() != null) {
                        // WiFiへの接続を確認。
                        if (ccma.isOk()) {
                            // 接続している
                            connectedSSID = ccma.getNetworkInfoResult().first;
                        } else {
                            // 接続していない
                            connectedSSID = "";
                        }

                        if (taskPromise == null) return;
                        // Queued here and started by the shared doPromise at the end of the branch
                        // chain.
                        taskPromise.addPromisePair(httpClient, Command.GET_CAMERA_INFO.signature());
                    } else if (ccma.getFirmwareVersionResult().length() > 0) {
                        // デバイス名＆バージョン取得
                        if (ccma.isOk()) {
                            firmwareVersion = ccma.getFirmwareVersionResult();
                            connectedDevice = ccma.getCameraDeviceResult();
                        }

                        // 対応しているデバイスかどうか判定
                        if (!DeviceName.equals(connectedDevice)) {
                            if (listeners != null) {
                                for (int i = listeners.size() - 1; i >= 0; i--) {
                                    ConnectionPresenterListener l = listeners.get(i);
                                    if (l != null) l.onCameraIncompatible();
                                }
                            }

                            // 非対応のデバイスなので切断する。
                            onDestroy();
                            return;
                        }

                        connected = true;

                        // UdpClientを作成
                        udpOpen(udpPort);

                        if (listeners != null) {
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                ConnectionPresenterListener l = listeners.get(i);
                                if (l != null) l.onReadySession(newSession, firmwareVersion, connectedDevice);
                            }
                        }
                        return;
                    } else if (ccma.getOperation().contains("SessionOpen")) {
                        isSessionOpening = false;

                        if (!ccma.isOk()) return;

                        // Marked connected before the camera name is checked; the GET_CAMERA_INFO
                        // reply then either confirms it or tears down.
                        connected = true;

                        if (listeners != null) {
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                ConnectionPresenterListener l = listeners.get(i);
                                if (l != null) l.onFinishOpenSession(true);
                            }
                        }

                        if (taskPromise == null) return;
                        taskPromise.addPromisePair(httpClient, Command.GET_CAMERA_INFO.signature());
                    } else if (ccma.getOperation().contains("SessionClose") && ccma.isOk()) {
                        udpClose();
                        connected = false;

                        if (taskPromise == null) return;
                    } else {
                        // Other operations, and SessionClose replies that are not OK, stop here
                        // without advancing the chain.
                        return;
                    }
                    // Shared tail for the network-info, SessionOpen and SessionClose branches.
                    taskPromise.doPromise();
                }
            }
        }

        // The remaining callbacks of this listener do no work apart from logging progress.
        @Override
        public void dataReceived(String saveName, String savePath) {

        }

        @Override
        public void onStartGetData(String filename) {

        }

        @Override
        public void liveViewDataReceived(byte[] data) {

        }

        @Override
        public void onProgress(String fileName, double percentage) {
            CMLog.d(TAG, "onProgress: "+String.valueOf(percentage));
        }

        @Override
        public void onPostSucceed(String result) {

        }

        @Override
        public void onPostFailed(String error) {

        }

        @Override
        public void liveViewReceiveError(Exception e) {

        }

        @Override
        public void gyroDataReceived(byte[] data) {

        }

        @Override
        public void liveViewReceiveTimeout() {

        }

        @Override
        public void errorOccurred(Exception e) {
            // Connection and timeout failures are reported as onCameraNotFound. Any other message
            // goes to onErrorOccur. Cached info is cleared only when the exception has a message.
            // A refused connection is a ConnectException on every host, though only some name the
            // camera's address in its text.
            if (e.getLocalizedMessage() != null) {
                // For example, a message containing "connect timed out" also contains "timeout",
                // so the last test alone already routes it to onCameraNotFound.
                if (e instanceof java.net.ConnectException
                        || e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress())
                        || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort())
                        || e.getLocalizedMessage().contains("No route to host")
                        || e.getLocalizedMessage().contains("HTTP Status Code = 520")
                        || e.getLocalizedMessage().contains("Network is unreachable")
                        || e.getLocalizedMessage().contains("connect timed out")
                        || e.getLocalizedMessage().contains("timeout")) {
                    if (listeners != null) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            ConnectionPresenterListener l = listeners.get(i);
                            if (l != null) l.onCameraNotFound();
                        }
                    }
                } else {
                    if (listeners != null) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            ConnectionPresenterListener l = listeners.get(i);
                            if (l != null) l.onErrorOccur(e);
                        }
                    }
                }

                connectedSSID = null;
                firmwareVersion = null;
                connectedDevice = null;
            }
            // Cleared whether or not the exception had a message, and the whole queue is dropped,
            // so the next sessionOpen starts a fresh chain.
            isSessionOpening = false;

            if (taskPromise != null) {
                taskPromise.removeAllPromise();
            }
        }
    };

    /**
     * Outgoing requests are handed to this listener, which ignores them.
     */
    private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
        @Override
        public void sendMessage(String message) {

        }
    };

    /**
     * Relays live-view image and audio data and status messages from the UDP client to their
     * listener lists, in reverse order of registration.
     */
    private CmUdpClient.OnMessageReceived udpClientResponseListener = new CmUdpClient.OnMessageReceived() {
        @Override
        public void liveViewDataReceived(byte[] data) {
            if (udpLiveviewListeners != null) {
                for (int i = udpLiveviewListeners.size() - 1; i >= 0; i--) {
                    UdpLiveviewListener l = udpLiveviewListeners.get(i);
                    if (l != null) {
                        l.onUpdateLiveviewImageData(data);
                    }
                }
            }
        }

        @Override
        public void liveViewAudioDataReceived(byte[] data) {
            if (udpLiveviewListeners != null) {
                for (int i = udpLiveviewListeners.size() - 1; i >= 0; i--) {
                    UdpLiveviewListener l = udpLiveviewListeners.get(i);
                    if (l != null) {
                        l.onUpdateLiveviewAudioData(data);
                    }
                }
            }
        }

        @Override
        public void messageReceived(XCCamStatusMsg xcCamStatusMsg) {
            if (udpStatusListeners != null) {
                for (int i = udpStatusListeners.size() - 1; i >= 0; i--) {
                    UdpStatusListener l = udpStatusListeners.get(i);
                    if (l != null) {
                        l.onUpdateStatus(xcCamStatusMsg);
                    }
                }
            }

            // Each status message pushes the 30-second deadline back; if none arrives in time, the
            // presenter tears down and reports onCameraDisconnected.
            startConnectionTimer();
        }

        @Override
        public void errorOccurred(Exception e) {
            CMLog.e(TAG, "udp res error");
            if (e != null) {
                CMLog.e(TAG, "udp res: " + e.toString());
            }
            // After a UDP error the watchdog stays off, and the error reaches only the UDP
            // listener lists, not the connection listeners.
            cancelConnectionTimer();
            if (udpStatusListeners != null) {
                for (int i = udpStatusListeners.size() - 1; i >= 0; i--) {
                    UdpStatusListener l = udpStatusListeners.get(i);
                    if (l != null) {
                        l.onErrorOccur(e);
                    }
                }
            }
            if (udpLiveviewListeners != null) {
                for (int i = udpLiveviewListeners.size() - 1; i >= 0; i--) {
                    UdpLiveviewListener l = udpLiveviewListeners.get(i);
                    if (l != null) {
                        l.onErrorOccur(e);
                    }
                }
            }
        }
    };

    /* ConnectionPresenter interface *************************************************************/

    @Override
    public String getConnectedSSID() {
        // The three getters return the cached values, which are null until the matching reply has
        // been handled.
        return connectedSSID;
    }

    @Override
    public String getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }


    @Override
    public boolean isConnecting() {
        return connected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * contains compares by equals, so a listener equal to one already stored is not added twice.
     */
    @Override
    public void addConnectionListener(ConnectionPresenterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionPresenterListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean hasConnectionListener(ConnectionPresenterListener listener) {
        for (ConnectionPresenterListener l : listeners) {
            if (l.equals(listener)) return true;
        }

        return false;
    }

    @Override
    public void addUdpStatusListener(UdpStatusListener listener) {
        if (!udpStatusListeners.contains(listener)) {
            udpStatusListeners.add(listener);
        }
    }

    @Override
    public void removeUdpStatusListener(UdpStatusListener listener) {
        udpStatusListeners.remove(listener);
    }

    @Override
    public boolean hasUdpStatusListener(UdpStatusListener listener) {
        for (UdpStatusListener l : udpStatusListeners) {
            if (l.equals(listener)) return true;
        }

        return false;
    }

    @Override
    public void addUdpLiveviewListener(UdpLiveviewListener listener) {
        if (!udpLiveviewListeners.contains(listener)) {
            udpLiveviewListeners.add(listener);
        }
    }

    @Override
    public void removeUdpLiveviewListener(UdpLiveviewListener listener) {
        udpLiveviewListeners.remove(listener);
    }

    @Override
    public boolean hasUdpLiveviewListener(UdpLiveviewListener listener) {
        for (UdpLiveviewListener l : udpLiveviewListeners) {
            if (l.equals(listener)) return true;
        }

        return false;
    }

    /**
     * Read by sessionClose to decide whether the download is aborted first.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /* life cycle *******************************************************************/

    @Override
    public void onCreate() {
        // Picks the UDP port. The current udpPort is probed with a ServerSocket; if that fails,
        // port 0 lets the system choose. Example: 34001 is taken and the system gives 40123, so
        // udpPort becomes 40123 and needsSessionReopen is set. If both probes fail, udpPort keeps
        // its value. The chosen port stays in the object, so a later onCreate probes it first.
        CMLog.e(TAG, "onCreate");

        isSessionOpening = false;

        ServerSocket s = null;
        try {
            s = new ServerSocket(udpPort);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 既定のポートが使えない場合は空いているポートを使う
        if (s == null) {
            try {
                s = new ServerSocket(0);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (s != null) {
                int p = s.getLocalPort();
                if (p > 0) {
                    // ポートが変わった場合はセッションの再開が必要
                    if (udpPort != p) needsSessionReopen = true;
                    udpPort = p;
                }
            }
        }
        // The probe socket is closed once the port is chosen, so the next check finds it free.
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        CMLog.e(TAG, "udpPort: " + udpPort);
    }

    @Override
    public void onResume() {
        CMLog.e(TAG, "onResume");

        // Only missing objects are created, so resuming after onPause reuses the clients, while
        // resuming after onDestroy builds new ones.
        if (networkRequest == null) networkRequest = new CMNetworkRequest(activity, this);

        if (httpClient == null) {
            httpClient = new XcHttpClient(App.getContext(), httpClientResponseListener);
            httpClient.setSendMessageListener(httpClientRequestListener);
        }


        if (taskPromise == null) {
            taskPromise = new CMPromise();
            taskPromise.setInterface(this);
        }

        if (taskPromise != null) {
            // Drops whatever an earlier chain left, such as pairs queued by onPause, before the
            // new open is queued.
            taskPromise.removeAllPromise();
        }

        // 少し待ってからセッションを開く
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sessionOpen();
            }
        }, 200);
    }

    @Override
    public void onPause() {
        CMLog.e(TAG, "onPause");

        // connected is cleared right away without waiting for the close reply; the UDP client is
        // closed only when an OK SessionClose reply arrives.
        sessionClose();
        connected = false;
    }

    @Override
    public void onDestroy() {
        CMLog.e(TAG, "onDestroy");

        // sessionClose must run while taskPromise still exists, because it returns early when
        // taskPromise is null. Every step null-checks, so a second call only logs and clears
        // connected.
        sessionClose();
        udpClose();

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
        if (networkRequest != null) {
            networkRequest.clear();
            networkRequest = null;
        }

        connected = false;
    }

    /* network *******************************************************************/

    @Override
    public void onAvailable(Network network) {
        // Logs only; a new network does not trigger a reconnect here.
        CMLog.e(TAG, "onAvailable: " + network.toString());
    }

    @Override
    public void onLost(Network network) {
        CMLog.e(TAG, "onLost: " + network.toString());

        // Losing the network tears the presenter down; a later onResume rebuilds the clients and
        // opens a new session.
        onDestroy();
    }

    /* promise *******************************************************************/

    @Override
    public void finish() {
        // Called by CMPromise when its chain ends; any pairs still queued are dropped.
        if (taskPromise != null) taskPromise.removeAllPromise();
    }

    @Override
    public void errorOccur(Exception e) {
        // A promise error goes to the connection listeners, and the queue is dropped.
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ConnectionPresenterListener l = listeners.get(i);
                if (l != null) l.onErrorOccur(e);
            }
        }
        if (taskPromise != null) taskPromise.removeAllPromise();
    }

    /* imp *******************************************************************/

    private void sessionOpen() {
        CMLog.e(TAG, "sessionOpen");

        // The flag is set before the queue is touched, so overlapping calls queue at most one
        // CHECK_CONNECTION and SESSION_OPEN pair.
        if (isSessionOpening) {
            return;
        } else {
            isSessionOpening = true;
        }

        if (taskPromise == null) return;
        // CHECK_CONNECTION must come first: its reply decides whether the following SESSION_OPEN
        // runs, is skipped, or gets a close-and-reopen ahead of camera info.
        taskPromise.addPromisePair(httpClient, Command.CHECK_CONNECTION.signature());
        taskPromise.addPromisePair(httpClient, Command.SESSION_OPEN.signature(), String.valueOf(udpPort));
        taskPromise.doPromise();

    }

    private void sessionClose() {
        CMLog.e(TAG, "sessionClose");

        if (taskPromise == null) return;
        // The abort is queued ahead of the close, so a running download is stopped before the
        // session ends.
        if (downloading) taskPromise.addPromisePair(httpClient, Command.ABORT_DOWNLOAD.signature());
        taskPromise.addPromisePair(httpClient, Command.SESSION_CLOSE.signature());
        taskPromise.doPromise();
    }

    /**
     * Trace: an OK SESSION_CLOSE reply closes UDP and runs CHECK_CONNECTION; an OK check then
     * drops SESSION_OPEN and reads camera info, while a not-OK check runs SESSION_OPEN. Unlike
     * sessionOpen, this does not set isSessionOpening.
     */
    public void sessionReopen() {
        CMLog.e(TAG, "sessionReopen");

        if (taskPromise == null) return;
        taskPromise.addPromisePair(httpClient, Command.SESSION_CLOSE.signature());
        taskPromise.addPromisePair(httpClient, Command.CHECK_CONNECTION.signature());
        taskPromise.addPromisePair(httpClient, Command.SESSION_OPEN.signature(), String.valueOf(udpPort));
        taskPromise.doPromise();
    }

    @Override
    public void udpOpen(int port) {
        // Any existing client is closed first, so the new one always listens on the given port.
        udpClose();

        CMLog.e(TAG, "udpOpen");

        if (udpClient == null) {
            udpClient = new XcUdpClient(App.getContext(), udpClientResponseListener, port);
            udpClient.start();
        }
    }

    @Override
    public void udpClose() {
        CMLog.e(TAG, "udpClose");

        if (udpClient != null) {
            // The listener is detached before stopping, and the field is nulled so udpOpen creates
            // a new client.
            udpClient.clearListener();
            udpClient.onStop();
            udpClient = null;
        }
    }

    /* TimeOut *******************************************************************/

    private void startConnectionTimer() {
        // Skipped when the activity is null or destroyed. The Handler is created and posted on the
        // UI thread, and each start cancels the pending deadline first, so at most one is pending.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelConnectionTimer();

                    if (mCameraConnectionTimer == null) {
                        mCameraConnectionTimer = new Handler();
                    }
                    mCameraConnectionTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Teardown runs before listeners are told, so they see connected
                            // already false and the clients gone.
                            onDestroy();
                            if (listeners != null) {
                                for (int i = listeners.size() - 1; i >= 0; i--) {
                                    ConnectionPresenterListener l = listeners.get(i);
                                    if (l != null) l.onCameraDisconnected();
                                }
                            }
                        }
                    }, 30 * 1000);
                }
            });
        }
    }

    private void cancelConnectionTimer() {
        if (mCameraConnectionTimer != null) {
            // A null token removes every pending callback on this handler; nulling it makes the
            // next start create a new one.
            mCameraConnectionTimer.removeCallbacksAndMessages(null);
            mCameraConnectionTimer = null;
        }
    }

    /* listeners *******************************************************************/

    public interface UdpLiveviewListener {
        void onErrorOccur(Exception e);

        void onUpdateLiveviewAudioData(byte[] data);

        void onUpdateLiveviewImageData(byte[] data);
    }

    /**
     * Receives each camera status message from the UDP client, plus UDP errors.
     */
    public interface UdpStatusListener {
        void onErrorOccur(Exception e);

        void onUpdateStatus(XCCamStatusMsg status);
    }

    /**
     * Callbacks for the connection lifecycle, called from the HTTP reply handler, the promise
     * callbacks and the watchdog.
     */
    public interface ConnectionPresenterListener {
        void onCameraDisconnected();

        void onCameraIncompatible();

        void onCameraNotFound();

        void onCheckConnection();

        void onErrorOccur(Exception e);

        void onFinishOpenSession(boolean success);

        void onReadySession(boolean newSession, String firmwareVersion, String connectedDevice);

        void onStartOpenSession();
    }

}
