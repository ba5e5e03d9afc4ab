/*
 * Thread that listens for UDP datagrams on a port chosen by the subclass and dispatches each one
 * by its 12-byte header. Byte 11 of the header holds a command ID: 1 is parsed into a camera
 * status message, while 2 and 3 pass live-view video and audio bytes. Everything after the header
 * goes to the listener, and the callbacks run on this receiving thread. start() sets the running
 * flag before the thread begins and onStop() clears it, so the loop ends once the current receive
 * returns. A receive error is reported and the loop goes on, while a socket setup error ends the
 * thread.
 */
package jp.co.galrotra.daction360s.util.device;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraStatus;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * UDPのクライアントを作ります。
 */
public abstract class CmUdpClient extends Thread{

    private static final String TAG = "CmUdpClient";

    /**
     * 65536 bytes is larger than any UDP payload, so this buffer never cuts a datagram short.
     */
    public static final int PACKET_SIZE = 65536;

    /**
     * run() calls this without a null check, so it must be non-null while the thread runs.
     */
    private OnMessageReceived mMessageListener = null;

    /**  メッセージ受信によって新しいデータを通知するために使用されるインターフェース  */
    public interface OnMessageReceived {
        public void messageReceived(XCCamStatusMsg camStatus);
        public void liveViewDataReceived(byte[] packet);
        public void liveViewAudioDataReceived(byte[] packet);
        // DatagramSocketでIOExceptionが発生した際に通知
        void errorOccurred(Exception e);
    }

    /**  DatagramSocketを維持しランし続けるかどうか */
    volatile boolean running = false;

    /**
     * コンストラクタ
     * 	インスタンス作成と同時にOnMessageReceivedインターフェースをセット
     */
    public CmUdpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * スレッド停止
     */
    public void onStop(){
        // The loop sees the cleared flag only after the current receive returns, which is at most
        // about 10 seconds later because of the socket timeout.
        running = false;
        interrupt();
    }

    /**
     * ポート値を取得
     * @return  スレッドを待ち受けするポートを取得
     */
    protected abstract int getPort();

    /**
     * Socketがスレッドを待って受信をしているメイン処理
     * 受信データによりコマンド別処理を行う
     */
    @Override
    public void run() {
        CMLog.d(TAG, "Thread Start");

        // One buffer is reused for every packet; each datagram is copied out before dispatch, so
        // the next receive never overwrites arrays already passed to the listener.
        byte[] recvBuf = new byte[PACKET_SIZE];

        DatagramSocket socket = null;
        try {
            // The socket is created unbound so that SO_REUSEADDR can be set before binding, when
            // the option reliably takes effect.
            socket = new DatagramSocket(null);

            socket.setReuseAddress(true);
            // Each receive waits at most 10000 ms. A timeout throws SocketTimeoutException, which
            // is an IOException, so with no traffic errorOccurred is called about every 10 seconds
            // and the loop checks running again.
            socket.setSoTimeout(10000);
            // Binds to the wildcard address on the subclass's port; a bind failure goes to the
            // outer catch and ends the thread.
            socket.bind( new InetSocketAddress( getPort()) );

            while( running ) {
                DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                try {
                    socket.receive(packet);
                }catch (IOException e){
                    e.printStackTrace();
                    mMessageListener.errorOccurred(e);
                    continue;
                }

                // Copies exactly the bytes received; for example, a 100-byte datagram gives a
                // 100-byte array although the buffer holds 65536.
                byte[] tmpBuf = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), packet.getOffset(), tmpBuf, 0, packet.getLength());

                // Shorter packets are dropped silently because they lack a full header, including
                // the command byte at index 11.
                if (tmpBuf.length < 12) {
                    // ヘッダに満たないデータは処理しない
                    continue;
                }

                // IDs other than 1, 2 and 3 reach the default branch and are ignored.
                short commandID = this.getCommandID(tmpBuf);

                switch (commandID) {
                    case 1: // カメラステータス
                    {
                        byte[] payload = this.getPayloadData(tmpBuf);
                        // The payload must exceed 94 bytes, so the whole datagram needs at least
                        // 107 bytes: the 12-byte header plus 95.
                        if (payload.length <= 94) {
                            // ステータスに満たないデータは処理しない
                            continue;
                        }
                        XCCamStatusMsg camStatus = new XCCamStatusMsg(payload);

                        // The status lookup only drives logging; the message is delivered even
                        // when the status value is unknown.
                        CameraStatus cs = CameraStatus.getValue( camStatus.getCameraStatus() );
                        if( cs != null ) {
                            switch (cs) {
                                case POWER_OFF:
                                    CMLog.d(TAG, "CameraStatus: "+"POWER_OFF");
                                    break;
                                case STANDALONE:
                                    CMLog.d(TAG, "CameraStatus: "+"STANDALONE");
                                    break;
                                case LOCAL_REC:
                                    CMLog.d(TAG, "CameraStatus: "+"LOCAL_REC");
                                    break;
                                case CONNECT_WAIT:
                                    CMLog.d(TAG, "CameraStatus: "+"CONNECT_WAIT");
                                    break;
                                case READY_REC:
                                    CMLog.d(TAG, "CameraStatus: "+"READY_REC");
                                    break;
                                case CONNECTED:
                                    CMLog.d(TAG, "CameraStatus: "+"CONNECTED");
                                    break;
                                case REMOTE_LIVEVIEW:
                                    CMLog.d(TAG, "CameraStatus: "+"REMOTE_LIVEVIEW");
                                    break;
                                case WAIT_REC:
                                    CMLog.d(TAG, "CameraStatus: "+"WAIT_REC");
                                    break;
                                case REMOTE_REC:
                                    CMLog.d(TAG, "CameraStatus: "+"REMOTE_REC");
                                    break;
                                case PLAY_MODE:
                                    CMLog.d(TAG, "CameraStatus: "+"PLAY_MODE");
                                    break;
                                case REMOTE_PLAY:
                                    CMLog.d(TAG, "CameraStatus: "+"REMOTE_PLAY");
                                    break;
                                case WAIT_CLOSE:
                                    CMLog.d(TAG, "CameraStatus: "+"WAIT_CLOSE");
                                    break;
                                case CONNECT_LOST:
                                    CMLog.d(TAG, "CameraStatus: "+"CONNECT_LOST");
                                    break;
                                case SET_MODE:
                                    CMLog.d(TAG, "CameraStatus: "+"SET_MODE");
                                    break;
                                case CENTER_REC_LIVEVIEW:
                                    CMLog.d(TAG, "CameraStatus: "+"CENTER_REC_LIVEVIEW");
                                    break;
                                default:
                                    break;
                            }
                        }
                        else {
                            CMLog.d( TAG, "CameraStatus: Unknown " + (int) camStatus.getCameraStatus() );
                        }

                        mMessageListener.messageReceived(camStatus);

                        break;
                    }
                    case 2: { // ライブビュー映像
                        byte[] payload = this.getPayloadData(tmpBuf);
                        // Video and audio payloads have no minimum length; a packet of exactly 12
                        // bytes yields an empty array.
                        mMessageListener.liveViewDataReceived(payload);
                        break;
                    }
                    case 3: { // ライブビュー音声
                        byte[] payload = this.getPayloadData(tmpBuf);
                        mMessageListener.liveViewAudioDataReceived(payload);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (IOException e){
            // Setup failures, such as the port already being in use, end the thread after one
            // errorOccurred call.
            e.printStackTrace();
            mMessageListener.errorOccurred(e);
        } finally {
            if (socket != null) {
                // Runs on every exit, whether a normal stop or an error, so the port is released
                // for a new instance.
                socket.close();
            }
        }
    }

    /**
     * コマンドIDを返却。
     *
     * @param commandPayload 受信データ
     * @return コマンドID
     */
    private short getCommandID(byte[] commandPayload) {
        // Masking with 0xFF gives the unsigned value of the byte, so -1 becomes 255 rather than a
        // negative ID.
        ByteBuffer b1 = ByteBuffer.wrap(new byte[] { commandPayload[11] } );
        short commandID = (short)(b1.get() & 0xFF);

        return commandID;
    }

    /**
     * 先頭12バイトのヘッダを除いたデータを返却
     * @param commandPayload 受信データ
     * @return ヘッダ以降のデータ
     */
    private byte[] getPayloadData(byte[] commandPayload) {
        // The caller has already ensured at least 12 bytes, so the size is never negative; a
        // 20-byte packet yields 8 payload bytes.
        byte[] payload = new byte[commandPayload.length - 12];
        System.arraycopy(commandPayload, 12, payload, 0, payload.length);

        return payload;
    }

    /**
     * 画像の方向を返します。
     *
     * @param commandPayload 受信データ
     * @return 画像の方向
     */
    private short getImageOrientation(byte[] commandPayload) {
        ByteBuffer b1 = ByteBuffer.wrap(new byte[] { commandPayload[10] } );
        short commandID = (short)(b1.get() & 0xFF);

        return commandID;
    }

    /**
     * PTSの値を返却
     *
     * @param commandPayload    受信データ
     * @return PTS値
     */
    private int getPTS(byte[] commandPayload) {
        ByteBuffer b1 = ByteBuffer.wrap(new byte[] { commandPayload[2], commandPayload[3], commandPayload[4], commandPayload[5] } );
        int pts = (b1.get() & 0xFF);

        return pts;
    }

    /**
     * スレッドをリスナをリフレッシュしなおす（スレッドを実行してはいない）
     * @param listener OnMessageReceivedインターフェース
     */
    public void setListener(@NonNull OnMessageReceived listener) {
        // Replaces the listener for later callbacks; it neither starts nor restarts the thread.
        mMessageListener = listener;
    }

    @Override
    public void start() {
        // スレッドが受信ループを判定する前にフラグを立てておく
        running = true;

        // Thread.start may be called only once per instance, so a stopped client cannot be started
        // again; a new instance is needed.
        super.start();
    }
}
