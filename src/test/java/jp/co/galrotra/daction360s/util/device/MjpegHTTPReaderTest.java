/*
 * Serves a multipart stream from a loopback socket and records every callback of MjpegHTTPReader,
 * in arrival order, in one list. serve writes the reply head and body and then holds the socket
 * open for a set time. The three tests end the reading by the silence timeout, by stop, and by a
 * stream cut inside a part's headers. The finished latch lets the test thread wait for the
 * reader's last callback.
 */
package jp.co.galrotra.daction360s.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The live view stream as CmHttpClient reads it: parts in order, then the silence timeout. */
public class MjpegHTTPReaderTest {

    /**
     * Callbacks arrive on the reader's thread while the test thread reads the list, so a
     * copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Counted down only in onFinished, the last event every test expects.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private ServerSocket server;

    private final MjpegHTTPReader.RecvFrameCallback frames = new MjpegHTTPReader.RecvFrameCallback() {
        @Override
        public void onRecvJpegFrame(byte[] jpegData) {
            // Byte 2 of each served frame is its number, 1 to 3, so the event shows which frame
            // arrived.
            events.add("jpeg " + jpegData[2]);
        }

        @Override
        public void onRecvDataFrame(byte[] dataData) {
            events.add("data " + new String(dataData));
        }
    };

    private final MjpegHTTPReader.StateChangeCallback states = new MjpegHTTPReader.StateChangeCallback() {
        @Override
        public void onFinished() {
            events.add("finished");
            finished.countDown();
        }

        @Override
        public void onIOException(IOException e) {
            events.add("io " + e);
        }

        @Override
        public void onStreamClosed() {
            events.add("closed");
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    };

    /** A camera that answers with three JPEG parts and a data part, then stays silent with the socket open. */
    private URI serveThreeFramesAndData() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 1; i <= 3; i++) {
            part(body, "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9});
        }
        part(body, "application/octet-stream", "gyro".getBytes());
        return serve(body.toByteArray(), 10000);
    }

    /** A camera that answers the stream's head and then the body, and closes the socket after silenceMillis. */
    private URI serve(byte[] body, long silenceMillis) throws IOException {
        // Kept in a field so that the @After method can close it; every test reaches serve.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread camera = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                    // the request head
                }
                // The boundary named here, "frame", is the one that part writes as "--frame".
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes());
                socket.getOutputStream().write(body);
                socket.getOutputStream().flush();
                // The socket stays open and silent for silenceMillis, and leaving the try block
                // then closes it.
                Thread.sleep(silenceMillis);
            } catch (IOException | InterruptedException | NullPointerException e) {
                // the reader has gone
            }
        });
        // A daemon thread, so a camera still sleeping does not keep the JVM alive after the tests.
        camera.setDaemon(true);
        camera.start();
        return URI.create("http://127.0.0.1:" + server.getLocalPort() + "/xaccma.cgi?cmd=StartLiveview");
    }

    private static void part(ByteArrayOutputStream body, String type, byte[] data) throws IOException {
        // Each part is the boundary line, its type and byte count, a blank line, the data and a
        // closing CRLF; a 5-byte JPEG gives "Content-Length: 5".
        body.write(("--frame\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes());
        body.write(data);
        body.write("\r\n".getBytes());
    }

    @After
    public void closeServer() throws IOException {
        server.close();
    }

    @Test
    public void deliversThePartsInOrderThenTimesOut() throws Exception {
        MjpegHTTPReader reader = new MjpegHTTPReader(serveThreeFramesAndData(), frames, states);
        // Only the second argument changes between tests: 500 ms here leads to the timeout after
        // the camera falls silent, while the other tests pass 60000, and the first is a day in
        // milliseconds in all three.
        reader.start(24 * 60 * 60 * 1000, 500);

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // The four parts arrive in the order served, and timeout comes before finished.
        assertEquals(List.of("jpeg 1", "jpeg 2", "jpeg 3", "data gyro", "timeout", "finished"), events);
    }

    @Test
    public void stopEndsTheReadingWithoutAnError() throws Exception {
        MjpegHTTPReader reader = new MjpegHTTPReader(serveThreeFramesAndData(), frames, states);
        reader.start(24 * 60 * 60 * 1000, 60000);
        // Polls every 10 ms, for at most about 5 s, until the three frames and the data part have
        // arrived.
        for (int i = 0; events.size() < 4 && i < 500; i++) {
            Thread.sleep(10);
        }

        reader.stop();

        // A stop adds no timeout, closed or io event before finished.
        assertEquals(List.of("jpeg 1", "jpeg 2", "jpeg 3", "data gyro", "finished"), events);
    }

    @Test
    public void aStreamCutInsideAPartsHeadersEndsAsClosed() throws Exception {
        // Silence 0 closes the socket just after the cut headers, before any part body is sent.
        MjpegHTTPReader reader = new MjpegHTTPReader(serve("--frame\r\nContent-Type: image/jpeg\r\n".getBytes(), 0), frames, states);
        reader.start(24 * 60 * 60 * 1000, 60000);

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("closed", "finished"), events);
    }
}
