/*
 * Sets up the UDP client base to listen on the port given at construction, replacing the 34001
 * default. It can also install a listener that ignores every callback.
 */
package jp.co.galrotra.daction360s.util.device;

import android.content.Context;

public class XcUdpClient extends CmUdpClient {
    private static final String TAG = "XcUdpClient";
    private static Context sAppContext;
    private final XcUdpClient self = this;

    private int udpPort = 34001;

    public XcUdpClient(Context context, CmUdpClient.OnMessageReceived receive, int port) {
        super(receive);
        // The context field is static, so each new instance replaces it for all instances.
        sAppContext = context;
        udpPort = port;
    }

    @Override
    protected int getPort() {
        return udpPort;
    }

    public void clearListener() {
        // Until another listener is set, errors, live view data and status messages are dropped.
        super.setListener(new CmUdpClient.OnMessageReceived() {
            @Override
            public void errorOccurred(Exception e) {
            }

            @Override
            public void liveViewAudioDataReceived(byte[] data) {
            }

            @Override
            public void liveViewDataReceived(byte[] data) {
            }

            @Override
            public void messageReceived(XCCamStatusMsg message) {
            }
        });
    }
}
