// Stand-in camera (plain Java, not the camera's code): a small sample card. It fills an empty
// folder with camera files in the names and formats that the app reads: 2880x1440 H.264 movies with
// their front movies (S0...) and GPS logs (KEY=VALUE header lines, then $GPRMC lines with valid
// checksums), 2:1 photos and the camera's activity logs (LOGDATA/OP...LOG). Movies and photos carry
// the camera's metadata that the viewer reads (its layouts are given at the top of the com.drew
// stand-ins). The stand-in camera also writes its new recordings and photos here.
package standin;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class SampleCard {

    private static final Color[] COLORS = {
            new Color(40, 110, 200), new Color(60, 160, 90), new Color(200, 120, 40), new Color(150, 70, 170)};

    private SampleCard() {
    }

    /**
     * Makes the sample set in folder when none of the camera's folders holds a file yet (a few
     * seconds: the movies are encoded). Returns whether it made it.
     */
    public static boolean makeIfEmpty(File folder) throws IOException {
        CameraCard card = new CameraCard(folder);
        for (String name : CameraCard.FOLDERS) {
            if (!card.list(name).isEmpty()) {
                return false;
            }
        }
        // the camera's clock is the real one (Instant, not System.currentTimeMillis, which
        // Robolectric replaces with its own clock in the code that it loads)
        Instant now = Instant.now();
        String[] folders = {"VIDEO", "VIDEO", "EVENT", "PARKING", "MANUAL"};
        List<Runnable> jobs = new ArrayList<>();
        for (int i = 0; i < folders.length; i++) {
            File dir = new File(folder, folders[i]);
            int number = 101 + i;
            Instant start = now.minusSeconds(3600L * (8 - i));
            jobs.add(() -> recording(dir, number, start, 2, !dir.getName().equals("MANUAL"), COLORS[number % COLORS.length]));
        }
        jobs.parallelStream().forEach(Runnable::run);
        photo(new File(folder, "PHOTO"), 106, now.minusSeconds(3600L * 2), COLORS[2]);
        photo(new File(folder, "PHOTO"), 107, now.minusSeconds(3600L), COLORS[3]);
        for (int i = 1; i <= 2; i++) {
            File log = new File(new File(folder, "LOGDATA"), String.format(Locale.US, "OP%06d.LOG", i));
            Instant at = now.minusSeconds(3600L * (10 - i));
            write(log, at, utc("yyyy/MM/dd HH:mm:ss", at) + " POWER ON\n" + utc("yyyy/MM/dd HH:mm:ss", at.plusSeconds(5))
                    + " WIFI CONNECTED\n" + utc("yyyy/MM/dd HH:mm:ss", at.plusSeconds(600)) + " POWER OFF\n");
        }
        return true;
    }

    /** 00nnnnnn.MOV (2880x1440), with front S0nnnnnn.MOV (1920x1080) when front, and 00nnnnnn.LOG. */
    static void recording(File dir, int number, Instant start, int seconds, boolean front, Color color) {
        try {
            dir.mkdirs();
            File movie = new File(dir, String.format(Locale.US, "00%06d.MOV", number));
            Pictures.movie(movie, 2880, 1440, true, color, seconds);
            movie.setLastModified(start.toEpochMilli());
            if (front) {
                File frontMovie = new File(dir, String.format(Locale.US, "S0%06d.MOV", number));
                Pictures.movie(frontMovie, 1920, 1080, false, color, seconds);
                frontMovie.setLastModified(start.toEpochMilli());
            }
            write(new File(dir, String.format(Locale.US, "00%06d.LOG", number)), start, gpsLog(number, start, seconds));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** PHOTO/00nnnnnn.JPG, a 2:1 scene. */
    static void photo(File dir, int number, Instant when, Color color) throws IOException {
        dir.mkdirs();
        byte[] jpeg = Pictures.jpeg(Pictures.scene(1024, 512, true, color, (number % 12) / 12.0));
        ByteArrayOutputStream withExif = new ByteArrayOutputStream();
        withExif.write(jpeg, 0, 2);    // SOI, then the camera's APP1
        withExif.write(exif());
        withExif.write(jpeg, 2, jpeg.length - 2);
        write(new File(dir, String.format(Locale.US, "00%06d.JPG", number)), when, withExif.toByteArray());
    }

    /**
     * The calibration of the two lenses, 20 floats: the rotation rows each followed by the
     * translation's coordinate (mm), the two lens centres, their image height coefficients, 2 unused.
     */
    static byte[] optics(ByteOrder order) {
        float[] values = {1, 0, 0, 0.2f, 0, 1, 0, -0.1f, 0, 0, 1, 50.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.99f, 0.98f, 0, 0};
        ByteBuffer optics = ByteBuffer.allocate(80).order(order);
        for (float value : values) {
            optics.putFloat(value);
        }
        return optics.array();
    }

    /** A movie's moov/udta/utag entries (tag, length, bytes; big-endian): 1299 orientation (EXIF code 1), 1301 optics. */
    static byte[] userData() {
        return ByteBuffer.allocate(5 + 84).putShort((short) 1299).putShort((short) 1).put((byte) 1)
                .putShort((short) 1301).putShort((short) 80).put(optics(ByteOrder.BIG_ENDIAN)).array();
    }

    /**
     * A photo's APP1 Exif segment (little-endian TIFF): IFD0 points to the Exif SubIFD, whose
     * MakerNote is the camera's IFD: 515 orientation (EXIF code 1), 768-770 acceleration (milli-g,
     * upright: 1 g along z), 1280 optics.
     */
    static byte[] exif() {
        ByteBuffer note = ByteBuffer.allocate(2 + 5 * 12 + 4 + 80).order(ByteOrder.LITTLE_ENDIAN);
        note.putShort((short) 5);
        entry(note, 515, 3, 1, 1);
        entry(note, 768, 9, 1, 0);
        entry(note, 769, 9, 1, 0);
        entry(note, 770, 9, 1, 1000);
        entry(note, 1280, 7, 80, 2 + 5 * 12 + 4);
        note.putInt(0).put(optics(ByteOrder.LITTLE_ENDIAN));
        // header (8), IFD0 at 8 (18 bytes), the SubIFD at 26 (18 bytes), the makernote at 44
        ByteBuffer tiff = ByteBuffer.allocate(44 + note.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        tiff.putShort((short) 1);
        entry(tiff, 0x8769, 4, 1, 26);
        tiff.putInt(0).putShort((short) 1);
        entry(tiff, 0x927C, 7, note.capacity(), 44);
        tiff.putInt(0).put(note.array());
        return ByteBuffer.allocate(4 + 6 + tiff.capacity()).putShort((short) 0xFFE1).putShort((short) (2 + 6 + tiff.capacity()))
                .put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(tiff.array()).array();
    }

    private static void entry(ByteBuffer ifd, int tag, int type, int count, int value) {
        ifd.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
    }

    /** The header, then one fix a second from the start to the end, driving east at 36 km/h. */
    static String gpsLog(int number, Instant start, int seconds) {
        StringBuilder log = new StringBuilder("RNO=1\nSEQ_NO=" + number + "\nUTC=" + utc("yyyy.MM.dd HH:mm:ss", start)
                + "\nTRS=0\nPRT=0\nPCF=0\nEXP=0\n");
        for (int s = 0; s <= seconds; s++) {
            Instant t = start.plusSeconds(s);
            // 139°45.3000'E plus 10 m a second (0.0066' of longitude at this latitude)
            String body = String.format(Locale.US, "GPRMC,%s.000,A,3539.6000,N,13945.%04d,E,19.4,90.0,%s,,,A",
                    utc("HHmmss", t), 3000 + 66 * s, utc("ddMMyy", t));
            int sum = 0;
            for (char c : body.toCharArray()) {
                sum ^= c;
            }
            log.append(String.format(Locale.US, "$%s*%02X\n", body, sum));
        }
        return log.toString();
    }

    private static String utc(String pattern, Instant t) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(Date.from(t));
    }

    private static void write(File file, Instant when, String text) throws IOException {
        write(file, when, text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void write(File file, Instant when, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        file.setLastModified(when.toEpochMilli());
    }
}
