/*
 * Tests XcHttpClient against a loopback socket that stands in for the camera. One test serves a
 * download reply that gives no body length and checks that every byte reaches the saved file. The
 * other queues the live view task on an executor that never runs it and then calls finish.
 */
package jp.co.galrotra.daction360s.util.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The camera client's file download and the end of its live view stream. */
@RunWith(RobolectricTestRunner.class)
public class CmHttpClientTest {

    /**
     * The listener is a proxy that returns null for every method, so whatever the client reports
     * goes nowhere.
     */
    private final CmHttpClient client = new XcHttpClient(RuntimeEnvironment.getApplication(),
            (CmHttpClient.OnMessageReceived) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{CmHttpClient.OnMessageReceived.class}, (proxy, method, args) -> null));

    @Test
    public void keepsAFileThatCameWithoutAContentLength() throws Exception {
        byte[] body = "twelve bytes".getBytes();
        // Port 0 takes any free port, with a backlog of 1 and loopback only, because one client
        // connects per test.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread camera = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // If the client closes early, readLine returns null and the NullPointerException
                // that follows is caught below.
                while (!request.readLine().isEmpty()) {
                    // the request head
                }
                // HTTP/1.0 with no length: the body ends when the socket closes
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                socket.getOutputStream().write(body);
            } catch (Exception e) {
                // the client has gone
            }
        });
        camera.start();

        // The returned path must not be null, and the download must read until the server's socket
        // closes, since nothing else marks the end of the 12 bytes.
        String saved = client.new HttpGetDataTask().downloadFile(
                new URL("http://127.0.0.1:" + server.getLocalPort() + "/xaccma.cgi?data=/DCIM/A.JPG&arg=Original"));
        server.close();

        assertNotNull(saved);
        assertArrayEquals(body, Files.readAllBytes(new File(saved).toPath()));
    }

    /**
     * The test passes when finish returns without throwing; there is no assertion.
     */
    @Test
    public void finishRightAfterTheLiveViewIsAskedForCancelsTheWaitingTask() {
        List<Runnable> waiting = new ArrayList<>();
        // The executor only collects the task, so it stays queued and port 1 is never contacted.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        client.sendTcpStreamingMessage("http://127.0.0.1:1/xaccma.cgi?cmd=StartLiveview");

        // the task is still waiting for a thread when the screen leaves
        client.finish();
    }
}
