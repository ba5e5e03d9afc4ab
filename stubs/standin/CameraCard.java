// Stand-in camera (plain Java, not the camera's code): its memory card, a folder on this machine
// with the camera's folders (VIDEO, EVENT, PARKING, MANUAL, PHOTO, LOGDATA). It lists the files,
// reads their information from the files themselves (movie boxes, JPEG size, the GPS log beside a
// movie), makes thumbnails, deletes and formats.
package standin;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class CameraCard {

    static final List<String> FOLDERS = Arrays.asList("VIDEO", "EVENT", "PARKING", "MANUAL", "PHOTO", "LOGDATA");
    /** record_mode and operation_mode of the files in each folder */
    private static final Map<String, String[]> MODES = Map.of(
            "VIDEO", new String[]{"VIDEO", "DriveRec"},
            "EVENT", new String[]{"EVENT", "DriveRec"},
            "PARKING", new String[]{"EVENT", "ParkingRec"},
            "MANUAL", new String[]{"MANUAL", "CircuitRec"},
            "PHOTO", new String[]{"PHOTO", "CircuitRec"});
    static final int THUMB_WIDTH = 320;

    final File root;
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();

    CameraCard(File root) {
        this.root = root;
    }

    /** The file at a camera path such as "/VIDEO/00000101.MOV", or null. */
    File file(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[0].isEmpty() || !FOLDERS.contains(parts[1]) || parts[2].lastIndexOf('.') < 2) {
            return null;
        }
        File file = new File(new File(root, parts[1]), parts[2]);
        return file.isFile() ? file : null;
    }

    /** Full camera paths of a folder's files, or null for a folder the camera does not have. */
    List<String> list(String folder) {
        if (!FOLDERS.contains(folder)) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        String[] names = new File(root, folder).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (file("/" + folder + "/" + name) != null && !name.endsWith(".part")) {
                    paths.add("/" + folder + "/" + name);
                }
            }
        }
        return paths;
    }

    /** The next free file number (the digits after "00", "S0" or "OP") over all folders. */
    int nextNumber() {
        int max = 0;
        for (String folder : FOLDERS) {
            for (String path : list(folder)) {
                String digits = path.substring(path.lastIndexOf('/') + 3, path.lastIndexOf('.'));
                max = digits.matches("\\d+") ? Math.max(max, Integer.parseInt(digits)) : max;
            }
        }
        return max + 1;
    }

    /** The newest file's name (by last change), "" on an empty card. */
    String lastFileName() {
        File last = null;
        for (String folder : FOLDERS) {
            for (String path : list(folder)) {
                File f = file(path);
                if (f != null && (last == null || f.lastModified() > last.lastModified())) {
                    last = f;
                }
            }
        }
        return last == null ? "" : last.getName();
    }

    /** The named values of GetFileInfo, or null when there is no such file. */
    Map<String, String> info(String path) throws IOException {
        File f = file(path);
        if (f == null) {
            return null;
        }
        String name = f.getName();
        String type = name.substring(name.lastIndexOf('.') + 1);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("type", type.equals("JPG") ? "JPEG" : type);
        info.put("size", String.valueOf(f.length()));
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        info.put("capture_date", utc.format(new Date(f.lastModified())));
        String[] modes = MODES.get(f.getParentFile().getName());
        if (modes != null) {
            info.put("record_mode", modes[0]);
            info.put("operation_mode", modes[1]);
        }
        int[] size = type.equals("MOV") ? movieSize(f, info) : type.equals("JPG") ? jpegSize(f) : null;
        if (size != null) {
            info.put("width", String.valueOf(size[0]));
            info.put("height", String.valueOf(size[1]));
        }
        String digits = name.substring(2, name.lastIndexOf('.'));
        if (digits.matches("\\d+")) {
            info.put("rec_no", String.valueOf(Integer.parseInt(digits)));
        }
        info.put("orientation", "1");
        info.put("shooting_scene", "Normal");
        double[] fix = type.equals("MOV") ? firstFix(new File(f.getParentFile(), "00" + digits + ".LOG")) : null;
        if (fix != null) {
            info.put("capture_latitude", String.valueOf(fix[0]));
            info.put("capture_longitude", String.valueOf(fix[1]));
        }
        if (size != null) {
            info.put("thumb_size", String.valueOf(thumbnail(path).length));
            info.put("thumb_width", String.valueOf(THUMB_WIDTH));
            info.put("thumb_height", String.valueOf(THUMB_WIDTH * size[1] / size[0]));
        }
        return info;
    }

    /** A JPEG THUMB_WIDTH wide: the photo scaled, or a movie's first frame (a plain scene if unreadable). */
    byte[] thumbnail(String path) throws IOException {
        try {
            return thumbnails.computeIfAbsent(path, p -> {
                try {
                    File f = file(p);
                    BufferedImage image = f == null ? null : p.endsWith(".JPG") ? ImageIO.read(f) : Pictures.firstFrame(f);
                    if (image == null) {
                        image = Pictures.scene(2 * THUMB_WIDTH, THUMB_WIDTH, true, java.awt.Color.GRAY, 0);
                    }
                    return Pictures.jpeg(Pictures.scale(image, THUMB_WIDTH, THUMB_WIDTH * image.getHeight() / image.getWidth()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    boolean delete(String path) {
        File f = file(path);
        thumbnails.remove(path);
        return f != null && f.delete();
    }

    /** Deletes every file in the camera's folders, as formatting the card does. */
    void format() {
        for (String folder : FOLDERS) {
            for (String path : list(folder)) {
                delete(path);
            }
        }
    }

    /** record_time is put into info; returns {width, height} of the first track with a picture. */
    private static int[] movieSize(File movie, Map<String, String> info) {
        try (IsoFile iso = new IsoFile(movie.getPath())) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) {
                return null;
            }
            MovieHeaderBox mvhd = moov.getMovieHeaderBox();
            info.put("record_time", String.valueOf(mvhd.getDuration() / mvhd.getTimescale()));
            for (TrackBox track : moov.getBoxes(TrackBox.class)) {
                if (track.getTrackHeaderBox().getWidth() > 0) {
                    return new int[]{(int) track.getTrackHeaderBox().getWidth(), (int) track.getTrackHeaderBox().getHeight()};
                }
            }
            return null;
        } catch (IOException | RuntimeException unreadable) {
            return null;
        }
    }

    private static int[] jpegSize(File jpeg) {
        try (ImageInputStream in = ImageIO.createImageInputStream(jpeg)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            return new int[]{reader.getWidth(0), reader.getHeight(0)};
        } catch (IOException | RuntimeException unreadable) {
            return null;
        }
    }

    /** Latitude and longitude in degrees of the first valid $GPRMC line of a GPS log, or null. */
    private static double[] firstFix(File log) throws IOException {
        if (!log.isFile()) {
            return null;
        }
        for (String line : new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).split("\n")) {
            String[] f = line.trim().split(",");
            try {
                if (f[0].equals("$GPRMC") && f[2].equals("A")) {
                    double lat = Integer.parseInt(f[3].substring(0, 2)) + Double.parseDouble(f[3].substring(2)) / 60;
                    double lon = Integer.parseInt(f[5].substring(0, 3)) + Double.parseDouble(f[5].substring(3)) / 60;
                    return new double[]{f[4].equals("S") ? -lat : lat, f[6].equals("W") ? -lon : lon};
                }
            } catch (RuntimeException malformed) {
                // not a fix: try the next line
            }
        }
        return null;
    }
}
