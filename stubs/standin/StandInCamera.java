// Stand-in for the 360 camera (a device, which is not rebuilt; plain Java, not the camera's code).
// It answers the app's HTTP protocol on a free port of 127.0.0.1 from its own state:
//   GET /xaccma.cgi?cmd=NAME[&arg=...]         XML replies (<ccma><output><result>...<operation>...)
//   GET /xaccma.cgi?cmd=StartLiveview          multipart/x-mixed-replace JPEG parts until StopLiveview
//   GET /xaccma.cgi?cmd=StartMovieStreaming    the same for the streamed movie until StopMovieStreaming
//   GET /xaccma.cgi?data=PATH&arg=Thumbnail|Original|Range_a_b   a file's bytes, exact Content-Length, at a Wi-Fi pace
//   POST /xaccma.firm                          stores the firmware body, answers 200 "OK"
// and, while a session is open, sends a status datagram (12-byte header, byte 11 = 1, 98-byte
// payload) once a second to the UDP port that SessionOpen named. Its memory card is a folder that
// the caller names (CameraCard).
package standin;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInCamera {

    /** The firmware version that the camera reports until a firmware file names another. */
    public static final String FIRMWARE_VERSION = "1.1.6";
    private static final List<String> CAMERA_MODES = Arrays.asList("Rec", "Play", "Set", "CenterRec");
    /** Factory settings: what each Set... command stores under its name without "Set", and Get... returns. */
    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry("OperationMode", "DriveRec"), Map.entry("ExpoComp", "0"), Map.entry("Lang", "ENG"),
            Map.entry("ShootingSceneAct", "Normal"), Map.entry("ShootingSceneCir", "Normal"),
            Map.entry("VideoRes", "3840_1920"), Map.entry("CircuitVideoRes", "2880_1440"),
            Map.entry("WdrEnaDrv", "High"), Map.entry("WdrEnaAct", "Off"), Map.entry("WdrEnaCir", "Off"),
            Map.entry("WdrEnaPrk", "High"), Map.entry("AccSensitivity", "0.9"), Map.entry("ParkingSensitivity", "0.25"),
            Map.entry("ParkingLEDMode", "On"), Map.entry("ParkingTemplateMode", "ShortParkingOff"),
            Map.entry("ParkingWaitTime", "300"), Map.entry("DriveShockDetectSwitchMode", "On"),
            Map.entry("ParkingShockDetectSwitchMode", "On"), Map.entry("BuzzerLevel", "On50"),
            Map.entry("AudioMode", "On"), Map.entry("PartitionPattern", "Drive"),
            Map.entry("NetworkInfo", "STANDIN-CAMERA,12345678"));
    private static final long FRAME_MILLIS = 500;

    private final CameraCard card;
    private final String model;
    private final MiniHttp http;
    private final DatagramSocket udp;
    private final ScheduledExecutorService clock;
    private final Set<Socket> downloads = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new HashMap<>(DEFAULTS);
    /** every command received, as "Name" or "Name&arg=value", oldest first */
    private final List<String> commands = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** status payload bytes that the caller fixed (offset → value), e.g. battery or card presence */
    private final Map<Integer, Integer> statusOverrides = new ConcurrentHashMap<>();
    private String firmwareVersion = FIRMWARE_VERSION;
    private String mode = "Rec";
    private boolean session;
    private InetAddress client;
    private int statusPort;
    private Instant recordingSince;
    /** the number of the newest recording or photo, which may still be being written */
    private int lastNumber;
    private boolean liveview;
    private boolean streaming;
    private boolean paused;
    private int stream;
    private String streamPath;
    private long streamLength;
    private long position;
    private Instant positionAt = Instant.now();

    private StandInCamera(File folder, String model) throws IOException {
        this.card = new CameraCard(folder);
        this.model = model;
        this.udp = new DatagramSocket();
        this.http = new MiniHttp(0, this::handle);
        this.clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-camera-status");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(this::sendStatus, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts a camera whose card is folder and whose GetCameraInfo names model (the app connects
     * only to the model that it expects: ConnectionPresenterImp.DeviceName).
     */
    public static StandInCamera start(File folder, String model) throws IOException {
        return new StandInCamera(folder, model);
    }

    /** The HTTP port on 127.0.0.1. */
    public int port() {
        return http.port();
    }

    /** The commands received so far, as "Name" or "Name&arg=value", oldest first. */
    public List<String> commands() {
        return commands;
    }

    /**
     * Fixes one byte of the status payload (offsets: 1 battery, 8..11 disconnect
     * reason, 56 card presence, 93 format required, 94 GPS, 97 busy …) in every later datagram.
     */
    public void setStatusByte(int offset, int value) {
        statusOverrides.put(offset, value);
    }

    /** Stops answering and sending: to the app the camera falls silent. */
    public void stop() {
        clock.shutdownNow();
        http.close();
        udp.close();
        synchronized (this) {
            session = false;
            liveview = false;
            streaming = false;
        }
    }

    private void handle(MiniHttp.Request request, OutputStream out) throws IOException {
        String cmd = request.query.get("cmd");
        String arg = request.query.getOrDefault("arg", "");
        if (cmd != null) {
            commands.add(request.query.containsKey("arg") ? cmd + "&arg=" + arg : cmd);
        }
        if (request.path.equals("/xaccma.firm") && request.method.equals("POST")) {
            storeFirmware(request.body);
            MiniHttp.respond(out, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
        } else if (!request.path.equals("/xaccma.cgi")) {
            MiniHttp.respond(out, 404, "text/plain", new byte[0]);
        } else if (request.query.containsKey("data")) {
            data(request, out);
        } else if ("StartLiveview".equals(cmd) || "StartMovieStreaming".equals(cmd)) {
            stream(cmd, arg, out);
        } else {
            String xml = command(cmd == null ? "" : cmd, arg, request.socket.getInetAddress());
            MiniHttp.respond(out, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            if ("AbortDownload".equals(cmd)) {
                endDownloads(request.socket);
            }
        }
    }

    /**
     * Ends the transfers in flight after the AbortDownload reply has gone out: once the app has
     * read it (it closes the connection then) and had a moment to act on it, as the camera answers
     * first and stops sending after.
     */
    private void endDownloads(Socket replied) throws IOException {
        replied.setSoTimeout(2000);
        try {
            while (replied.getInputStream().read() >= 0) {
                // the app sends nothing more; it closes the connection once it has read the reply
            }
            Thread.sleep(500);
        } catch (SocketTimeoutException kept) {
            // the app keeps the connection open: the transfers end anyway
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        for (Socket download : downloads) {
            download.close();
        }
    }

    /** The XML reply to one command, computed from the camera's state and card. */
    private synchronized String command(String cmd, String arg, InetAddress from) throws IOException {
        String name = cmd.length() > 3 ? cmd.substring(3) : "";
        switch (cmd) {
            case "CheckConnection":
                return reply(cmd, session, "");
            case "SessionOpen":
                if (!arg.matches("\\d{1,5}")) {
                    return reply(cmd, false, "");
                }
                session = true;
                client = from;
                statusPort = Integer.parseInt(arg);
                return reply(cmd, true, "");
            case "SessionClose":
                session = false;
                return reply(cmd, true, "");
            case "GetCameraInfo":
                return reply(cmd, true, argument("model", model) + argument("version", firmwareVersion));
            case "SetCameraMode":
                if (!CAMERA_MODES.contains(arg)) {
                    return reply(cmd, false, "");
                }
                mode = arg;
                if (!arg.equals("Rec")) {
                    stopRecording();
                }
                if (!arg.equals("Play")) {
                    streaming = false;
                    streamPath = null;
                    position = 0;
                }
                return reply(cmd, true, argument("mode", arg));
            case "StartRec":
                if (recordingSince != null || !mode.equals("Rec")) {
                    return reply(cmd, false, "");
                }
                recordingSince = Instant.now();
                return reply(cmd, true, "");
            case "StopRec":
                return reply(cmd, stopRecording(), "");
            case "GetRecElapsedTime":
                long elapsed = recordingSince == null ? 0 : Duration.between(recordingSince, Instant.now()).getSeconds();
                return reply(cmd, true, argument("time", String.valueOf(elapsed)));
            case "S2Control":
                if (!arg.equals("On") || !mode.equals("Rec")) {
                    return reply(cmd, false, "");
                }
                lastNumber = Math.max(card.nextNumber(), lastNumber + 1);
                SampleCard.photo(new File(card.root, "PHOTO"), lastNumber, Instant.now(), new Color(70, 90, 160));
                return reply(cmd, true, "");
            case "StopLiveview":
                liveview = false;
                return reply(cmd, true, "");
            case "FormatMedia":
                if (!mode.equals("Set")) {
                    return reply(cmd, false, "");
                }
                card.format();
                return reply(cmd, true, "");
            case "SetDefault":
                settings.clear();
                settings.putAll(DEFAULTS);
                return reply(cmd, true, "");
            case "GetNetworkInfo":
                String[] network = settings.get("NetworkInfo").split(",", 2);
                return reply(cmd, true, argument("ssid", network[0]) + argument("password", network[1]));
            case "SetNetworkInfo":
                if (!arg.matches("[^,]+,[^,]+")) {
                    return reply(cmd, false, "");
                }
                settings.put(name, arg);
                return reply(cmd, true, "");
            case "GetFileList":
            case "GetFileNumber":
                List<String> files = card.list(arg.split(",")[0].replace("/", ""));
                if (files == null) {
                    return reply(cmd, false, "");
                }
                return reply(cmd, true, cmd.equals("GetFileNumber") ? argument("number", String.valueOf(files.size()))
                        : argument("FileList", files.toArray(new String[0])));
            case "GetFileInfo":
                Map<String, String> info = card.info(arg);
                if (info == null) {
                    return reply(cmd, false, "");
                }
                StringBuilder values = new StringBuilder();
                info.forEach((key, value) -> values.append("<value name=\"").append(escape(key)).append("\">")
                        .append(escape(value)).append("</value>\r\n"));
                return reply(cmd, true, "<argument name=\"" + escape(arg) + "\">\r\n" + values + "</argument>\r\n");
            case "DeleteFile":
                return reply(cmd, card.delete(arg), "");
            case "AbortDownload":
                return reply(cmd, true, "");
            case "SetStreamingPath":
                Map<String, String> movie = card.info(arg);
                if (!mode.equals("Play") || movie == null || !"MOV".equals(movie.get("type"))) {
                    return reply(cmd, false, "");
                }
                streaming = false;
                streamPath = arg;
                streamLength = 1000 * Long.parseLong(movie.getOrDefault("record_time", "0"));
                position = 0;
                return reply(cmd, true, "<argument name=\"" + escape(arg) + "\"></argument>\r\n");
            case "StopMovieStreaming":
                position = position();
                streaming = false;
                return reply(cmd, true, "");
            case "ControlMovieStreaming":
            case "SeekMovieStreaming":
                if (streamPath == null || !arg.matches(cmd.startsWith("Seek") ? "\\d+" : "Pause|Resume")) {
                    return reply(cmd, false, "");
                }
                position = cmd.startsWith("Seek") ? Math.min(Long.parseLong(arg), streamLength) : position();
                positionAt = Instant.now();
                paused = cmd.equals("ControlMovieStreaming") ? arg.equals("Pause") : paused;
                return reply(cmd, true, "");
            default:
                if (cmd.startsWith("Get") && cmd.endsWith("RecStat")) {
                    return reply(cmd, true, argument("state", recordingSince != null ? "On" : "Off"));
                } else if (cmd.startsWith("Get") && settings.containsKey(name)) {
                    return reply(cmd, true, argument(name, settings.get(name)));
                } else if (cmd.startsWith("Set") && settings.containsKey(name) && !arg.isEmpty()) {
                    settings.put(name, arg);
                    return reply(cmd, true, argument(name, arg));
                }
                return reply(cmd, false, "");
        }
    }

    /** Ends a recording and writes it to MANUAL (in the background: the movie is encoded); false when none ran. */
    private boolean stopRecording() {
        if (recordingSince == null) {
            return false;
        }
        Instant since = recordingSince;
        int seconds = (int) Math.max(1, Math.min(3, Duration.between(since, Instant.now()).getSeconds()));
        int number = lastNumber = Math.max(card.nextNumber(), lastNumber + 1);
        recordingSince = null;
        Thread writer = new Thread(() -> SampleCard.recording(new File(card.root, "MANUAL"), number, since, seconds,
                false, new Color(200, 60, 60)), "standin-camera-recording");
        writer.setDaemon(true);
        writer.start();
        return true;
    }

    /** The streamed movie's position in ms: it runs while streaming and not paused, up to the movie's end. */
    private synchronized long position() {
        if (!streaming || paused) {
            return position;
        }
        return Math.min(streamLength, position + Duration.between(positionAt, Instant.now()).toMillis());
    }

    private void stream(String cmd, String arg, OutputStream out) throws IOException {
        boolean movie = cmd.equals("StartMovieStreaming");
        int id;
        synchronized (this) {
            if (movie && (streamPath == null || !arg.matches("\\d+"))) {
                MiniHttp.respond(out, 200, "text/xml", reply(cmd, false, "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            // one stream at a time: a new one ends the one before
            id = ++stream;
            liveview = !movie;
            streaming = movie;
            if (movie) {
                position = Math.min(Long.parseLong(arg), streamLength);
                positionAt = Instant.now();
                paused = false;
            }
        }
        MiniHttp.head(out, 200, "multipart/x-mixed-replace; boundary=frame", -1);
        while (true) {
            boolean front;
            double turn;
            Color color;
            synchronized (this) {
                if (id != stream || !(movie ? streaming : liveview)) {
                    return;
                }
                front = movie ? streamPath.contains("/S0") : mode.equals("CenterRec");
                turn = movie ? position() / (double) Math.max(1, streamLength) : (Instant.now().toEpochMilli() % 60000) / 60000.0;
                color = movie ? new Color(Color.HSBtoRGB((streamPath.hashCode() & 255) / 255f, 0.6f, 0.8f)) : new Color(40, 110, 200);
            }
            byte[] jpeg = Pictures.jpeg(Pictures.scene(1280, front ? 720 : 640, !front, color, turn));
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void data(MiniHttp.Request request, OutputStream out) throws IOException {
        String path = request.query.get("data");
        String arg = request.query.getOrDefault("arg", "");
        File file = card.file(path);
        if (file == null || !arg.matches("Thumbnail|Original|Range_\\d+_\\d+")) {
            MiniHttp.respond(out, 404, "text/plain", new byte[0]);
        } else if (arg.equals("Thumbnail")) {
            MiniHttp.respond(out, 200, "image/jpeg", card.thumbnail(path));
        } else {
            String[] range = arg.startsWith("Range_") ? arg.split("_") : new String[]{"", "0", String.valueOf(file.length() - 1)};
            long first = Long.parseLong(range[1]);
            long length = Math.max(0, Math.min(file.length() - 1, Long.parseLong(range[2])) - first + 1);
            downloads.add(request.socket);
            try (InputStream in = new FileInputStream(file)) {
                MiniHttp.head(out, 200, "application/octet-stream", length);
                in.skipNBytes(Math.min(first, file.length()));
                byte[] buffer = new byte[64 * 1024];
                for (long left = length; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                    pace(out);
                }
                out.flush();
            } finally {
                downloads.remove(request.socket);
            }
        }
    }

    /** A Wi-Fi link's pace (64 KiB each 25 ms, about 2.6 MB/s): a download runs long enough to be cancelled. */
    private static void pace(OutputStream out) throws IOException {
        out.flush();
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /** Keeps the firmware as firmware.bin beside the camera's folders; a first line "version=x.y.z" updates the version. */
    private synchronized void storeFirmware(byte[] body) throws IOException {
        Files.write(new File(card.root, "firmware.bin").toPath(), body);
        String head = new String(body, 0, Math.min(body.length, 64), StandardCharsets.ISO_8859_1);
        if (head.matches("(?s)version=\\d+\\.\\d+\\.\\d+\\n.*")) {
            firmwareVersion = head.substring(8, head.indexOf('\n'));
        }
    }

    private void sendStatus() {
        try {
            sendStatusDatagram();
        } catch (RuntimeException e) {
            // a failed status must not end the schedule
            e.printStackTrace();
        }
    }

    private void sendStatusDatagram() {
        byte[] datagram;
        InetAddress to;
        int port;
        synchronized (this) {
            if (!session || clock.isShutdown()) {
                return;
            }
            to = client;
            port = statusPort;
            ByteBuffer b = ByteBuffer.allocate(12 + 98);
            b.put(11, (byte) 1);
            b.position(12);
            b.put((byte) cameraStatus()).put((byte) 100);
            long free = card.root.getUsableSpace();
            b.putInt(24, (int) Math.min(9999, free / (4 << 20)));
            b.putInt(28, (int) Math.min(359999, free / (1 << 20)));
            byte[] last = card.lastFileName().getBytes(StandardCharsets.UTF_8);
            b.position(32);
            b.put(last, 0, Math.min(32, last.length));
            b.putInt(64, (int) position());
            b.put(68, (byte) (card.root.isDirectory() ? 1 : 0));
            b.put(104, (byte) 1);
            b.put(106, (byte) 1);
            b.put(108, (byte) operationMode());
            statusOverrides.forEach((offset, value) -> b.put(12 + offset, value.byteValue()));
            datagram = b.array();
        }
        try {
            udp.send(new DatagramPacket(datagram, datagram.length, to, port));
        } catch (IOException e) {
            // the app is not listening yet, or the camera was stopped
        }
    }

    /** Status byte 0: 8 recording, 13 Set, 10 streaming / 9 Play, 14 CenterRec, 6 live view. */
    private int cameraStatus() {
        if (recordingSince != null) {
            return 8;
        }
        switch (mode) {
            case "Set":
                return 13;
            case "Play":
                return streaming ? 10 : 9;
            case "CenterRec":
                return 14;
            default:
                return 6;
        }
    }

    /** Status byte 96: 4 play, 6 set, 7 centre live view, else 0 drive, 1 parking, 2 action, 3 circuit (drive-action). */
    private int operationMode() {
        switch (mode) {
            case "Play":
                return 4;
            case "Set":
                return 6;
            case "CenterRec":
                return 7;
            default:
                String operation = settings.get("OperationMode");
                return operation.equals("DriveRec") ? 0 : operation.equals("ParkingRec") ? 1
                        : operation.equals("ActionRec") ? 2 : 3;
        }
    }

    private static String reply(String operation, boolean ok, String arguments) {
        return "<?xml version=\"1.0\"?>\r\n<ccma>\r\n<output>\r\n<result>" + (ok ? "OK" : "NG") + "</result>\r\n"
                + "<operation name=\"" + escape(operation) + "\">\r\n" + arguments + "</operation>\r\n</output>\r\n</ccma>\r\n";
    }

    /** An argument with unnamed values, which the app reads as values "0", "1", ... */
    private static String argument(String name, String... values) {
        StringBuilder xml = new StringBuilder("<argument name=\"" + escape(name) + "\">\r\n");
        for (String value : values) {
            xml.append("<value>").append(escape(value)).append("</value>\r\n");
        }
        return xml.append("</argument>\r\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
