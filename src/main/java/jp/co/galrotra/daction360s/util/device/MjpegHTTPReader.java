package jp.co.galrotra.daction360s.util.device;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.galrotra.daction360s.util.device.XMixedReplaceSplitter.XMixedReplaceSplitter;

/**
 * Reads the camera's live view or movie stream: one long HTTP GET whose body is
 * multipart/x-mixed-replace. start() connects and reads the reply's head on the caller's thread;
 * a reader thread then splits the body with XMixedReplaceSplitter and calls back on that thread:
 * each JPEG part (it begins with the JPEG start marker FF D8) to onRecvJpegFrame, every other part
 * to onRecvDataFrame. The reading ends with onTimeout when no data comes within the timeout,
 * onIOException when reading fails, onStreamClosed when the camera ends the stream, or on stop()
 * or when the duration is over, and then always with onFinished.
 * <p>
 * The request is HTTP/1.0, so the body comes unchunked, and the reader thread ends by closing the
 * socket, which a blocked read can't hold up.
 */
public class MjpegHTTPReader {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private final URI mUri;
    private final RecvFrameCallback mRecvFrameCallback;
    private final StateChangeCallback mStateChangeCallback;

    private Socket mSocket;
    private Thread mThread;
    private XMixedReplaceSplitter mSplitter;
    private volatile boolean mStopped = false;
    private boolean mExpired = false;

    public MjpegHTTPReader(URI uri, RecvFrameCallback recvFrameCallback, StateChangeCallback stateChangeCallback) {
        mUri = uri;
        mRecvFrameCallback = recvFrameCallback;
        mStateChangeCallback = stateChangeCallback;
    }

    /**
     * Connects and starts the reader thread.
     *
     * @param durationMillis the longest time the reader runs; CmHttpClient asks for a day
     * @param timeoutMillis  the longest wait to connect, and then for data of the next part
     * @throws IOException when the camera can't be reached, doesn't answer 200 ("HTTP Status Code
     *                     = N", as CMHttpStatusCodeException says it) or sends no boundary
     */
    public void start(int durationMillis, int timeoutMillis) throws IOException {
        mSocket = new Socket();
        try {
            int port = mUri.getPort() == -1 ? 80 : mUri.getPort();
            mSocket.connect(new InetSocketAddress(mUri.getHost(), port), timeoutMillis);
            mSocket.setSoTimeout(timeoutMillis);
            String target = mUri.getRawPath().isEmpty() ? "/" : mUri.getRawPath();
            if (mUri.getRawQuery() != null) {
                target += "?" + mUri.getRawQuery();
            }
            OutputStream out = mSocket.getOutputStream();
            out.write(("GET " + target + " HTTP/1.0\r\n"
                    + "Host: " + mUri.getHost() + ":" + port + "\r\n"
                    + "Cache-Control: no-cache\r\n"
                    + "Content-type: multipart/x-mixed-replace\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();

            InputStream in = new BufferedInputStream(mSocket.getInputStream());
            String[] status = readLine(in).split(" ");
            if (status.length < 2 || !status[1].equals("200")) {
                throw new IOException("HTTP Status Code = " + (status.length < 2 ? "?" : status[1]));
            }
            String boundary = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                    Matcher matcher = BOUNDARY.matcher(line);
                    if (matcher.find()) {
                        boundary = matcher.group(1);
                    }
                }
            }
            if (boundary == null) {
                throw new IOException("no multipart boundary in the reply");
            }
            startReading(in, boundary, System.currentTimeMillis() + durationMillis);
        } catch (IOException e) {
            mSocket.close();
            throw e;
        }
    }

    private void startReading(InputStream in, String boundary, long endMillis) {
        mSplitter = new XMixedReplaceSplitter(boundary).setListener(params -> {
            byte[] part = params.getReadData();
            if (part == null || mStopped) {
                return;
            }
            if (part.length >= 2 && part[0] == (byte) 0xFF && part[1] == (byte) 0xD8) {
                mRecvFrameCallback.onRecvJpegFrame(part);
            } else {
                mRecvFrameCallback.onRecvDataFrame(part);
            }
            if (System.currentTimeMillis() >= endMillis) {
                mExpired = true;
                mSplitter.stop();
            }
        });
        mThread = new Thread(() -> {
            try {
                mSplitter.start(in);
                if (!mStopped && !mExpired) {
                    mStateChangeCallback.onStreamClosed();
                }
            } catch (SocketTimeoutException e) {
                if (!mStopped) {
                    mStateChangeCallback.onTimeout();
                }
            } catch (IOException e) {
                if (!mStopped) {
                    mStateChangeCallback.onIOException(e);
                }
            } finally {
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                    // The stream is over either way.
                }
                mStateChangeCallback.onFinished();
            }
        }, "MjpegHTTPReader");
        mThread.start();
    }

    /**
     * A header line without its CRLF.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException("the reply ended in its head");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /**
     * Ends the reading: no frame or state is reported after this but onFinished, which comes
     * before stop returns unless stop is called from a callback.
     */
    public void stop() throws InterruptedException, IOException {
        mStopped = true;
        if (mSplitter != null) {
            mSplitter.stop();
        }
        if (mSocket != null) {
            mSocket.close();
        }
        if (mThread != null && mThread != Thread.currentThread()) {
            mThread.join();
        }
    }

    public interface RecvFrameCallback {
        void onRecvJpegFrame(byte[] jpegData);

        void onRecvDataFrame(byte[] dataData);
    }

    public interface StateChangeCallback {
        void onFinished();

        void onIOException(IOException e);

        void onStreamClosed();

        void onTimeout();
    }
}
