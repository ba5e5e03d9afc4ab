// Stand-in for the camera maker's web service (plain Java): the app's url_* strings point at it,
// http://127.0.0.1:8360 (and the same pages under /st). It serves
//   /firmware/check.json    {"version": 10107, "detail": "...", "url": "..."} (version as xxyyzz)
//   /firmware/firmware.zip  a zip holding firmware.bin, whose first line is "version=1.1.7"
//   /help/NAME.html, /store/PACKAGE, /   plain pages
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInWeb {

    /** The port that the url_* strings name. */
    public static final int PORT = 8360;
    /** The firmware version that the service offers, one above the stand-in camera's. */
    public static final String FIRMWARE_VERSION = "1.1.7";

    private final MiniHttp http;

    private StandInWeb(int port) throws IOException {
        http = new MiniHttp(port, this::handle);
    }

    /** Starts the service on 127.0.0.1:port (PORT for the app's strings). */
    public static StandInWeb start(int port) throws IOException {
        return new StandInWeb(port);
    }

    public int port() {
        return http.port();
    }

    public void stop() {
        http.close();
    }

    private void handle(MiniHttp.Request request, OutputStream out) throws IOException {
        String path = request.path.startsWith("/st/") || request.path.equals("/st") ? request.path.substring(3) : request.path;
        String base = "http://127.0.0.1:" + port();
        if (path.equals("/firmware/check.json")) {
            String[] v = FIRMWARE_VERSION.split("\\.");
            long version = 10000L * Integer.parseInt(v[0]) + 100 * Integer.parseInt(v[1]) + Integer.parseInt(v[2]);
            String json = "{\"version\": " + version + ", \"detail\": \"Firmware " + FIRMWARE_VERSION
                    + " of the stand-in web service.<br>It changes the version that the camera reports.\", \"url\": \""
                    + base + "/help/firmware.html\"}";
            MiniHttp.respond(out, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/firmware/firmware.zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("firmware.bin"));
                z.write(("version=" + FIRMWARE_VERSION + "\n").getBytes(StandardCharsets.US_ASCII));
                z.write(new byte[4096]);
                z.closeEntry();
            }
            MiniHttp.respond(out, 200, "application/zip", zip.toByteArray());
        } else if (path.isEmpty() || path.equals("/") || path.matches("/help/[\\w-]+\\.html") || path.matches("/store/[\\w.]+")) {
            String title = path.length() <= 1 ? "home" : path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                    + "<body><h1>" + title + "</h1><p>A page of the stand-in web service (" + path + ").</p>"
                    + "<p><a href=\"" + base + "/\">home</a></p></body></html>\n";
            MiniHttp.respond(out, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            MiniHttp.respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        }
    }
}
