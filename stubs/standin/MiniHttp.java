// Stand-in (plain Java, not the camera's code): the small HTTP/1.1 server under the stand-in camera
// and the stand-in web service. It listens on 127.0.0.1, serves one request per connection
// ("Connection: close") and runs each connection on its own thread.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class MiniHttp {

    /** One request. Query values stay as sent: the app puts paths and names into URLs unencoded. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final Socket socket;

        Request(String method, String target, byte[] body, Socket socket) {
            int q = target.indexOf('?');
            this.method = method;
            this.path = q < 0 ? target : target.substring(0, q);
            this.body = body;
            this.socket = socket;
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int e = pair.indexOf('=');
                    query.put(e < 0 ? pair : pair.substring(0, e), e < 0 ? "" : pair.substring(e + 1));
                }
            }
        }
    }

    interface Handler {
        void handle(Request request, OutputStream out) throws IOException;
    }

    private final ServerSocket server;
    private final Thread accept;

    /** Port 0 takes a free port. */
    MiniHttp(int port, Handler handler) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    if (server.isClosed()) {
                        socket.close();
                        break;
                    }
                    Thread t = new Thread(() -> serve(socket, handler), "standin-http");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException closed) {
                    // the server was closed
                }
            }
        }, "standin-accept-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** Returns once the port takes no more connections. */
    void close() {
        try {
            server.close();
            accept.join(1000);
        } catch (IOException | InterruptedException ignored) {
            // already closed
        }
    }

    private static void serve(Socket s, Handler handler) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            int a = line.indexOf(' ');
            int b = line.lastIndexOf(' ');
            if (a < 0 || b <= a) {
                return;
            }
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            // the request target may hold spaces: the app does not encode what it puts in a URL
            Request request = new Request(line.substring(0, a), line.substring(a + 1, b), in.readNBytes(length), socket);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            handler.handle(request, out);
            out.flush();
        } catch (IOException | RuntimeException gone) {
            // the client closed the connection, or sent something this server does not read
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Writes the status line and headers; a negative length sends none (the body ends at close). */
    static void head(OutputStream out, int status, String type, long length) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Bad Request";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        head(out, status, type, body.length);
        out.write(body);
        out.flush();
    }
}
