// Stand-in camera (plain Java, not the camera's code): the pictures it makes. A scene is two
// fisheye circles side by side (the 360 camera) or one front view, with a hand that turns as time
// goes by; it is sent as JPEG, or encoded into a short H.264 movie (jcodec for the frames,
// isoparser for the box tree, with the camera's user data). The first frame of a movie is decoded back for its thumbnail.
package standin;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.UnknownBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

final class Pictures {

    private Pictures() {
    }

    /** turn: 0..1, the hand's angle as a fraction of a full turn. */
    static BufferedImage scene(int width, int height, boolean dual, Color color, double turn) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(24, 24, 28));
        g.fillRect(0, 0, width, height);
        int views = dual ? 2 : 1;
        int r = dual ? height / 2 - 4 : height / 3;
        g.setStroke(new BasicStroke(Math.max(2, r / 20f)));
        for (int i = 0; i < views; i++) {
            int cx = width * (2 * i + 1) / (2 * views);
            int cy = height / 2;
            if (!dual) {
                g.setColor(color.darker());
                g.fillRect(0, cy, width, height - cy);
            }
            g.setColor(i == 0 ? color : color.brighter());
            g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
            g.setColor(Color.WHITE);
            double a = 2 * Math.PI * (turn + i / 2.0);
            g.drawLine(cx, cy, cx + (int) (0.8 * r * Math.sin(a)), cy - (int) (0.8 * r * Math.cos(a)));
        }
        g.dispose();
        return image;
    }

    static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static BufferedImage scale(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /** One frame a second, the hand turning once over the movie; written to a .part file, then renamed. */
    static void movie(File file, int width, int height, boolean dual, Color color, int seconds) throws IOException {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 3);
        for (int i = 0; i < seconds; i++) {
            buffer.clear();
            ByteBuffer frame = encoder.encodeFrame(yuv(scene(width, height, dual, color, i / (double) seconds)), buffer).getData();
            byte[] bytes = new byte[frame.remaining()];
            frame.get(bytes);
            stream.write(bytes);
        }
        Movie movie = new Movie();
        movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(stream.toByteArray()), "eng", 1000, 1000));
        Container container = new DefaultMp4Builder() {
            @Override
            protected Box createUdta(Movie movie) {
                // the camera's entries in moov/udta/utag (SampleCard.userData)
                UserDataBox udta = new UserDataBox();
                UnknownBox utag = new UnknownBox("utag");
                utag.setData(ByteBuffer.wrap(SampleCard.userData()));
                udta.addBox(utag);
                return udta;
            }
        }.build(movie);
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            container.writeContainer(out.getChannel());
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    /** The movie's first frame, or null when jcodec cannot read it. */
    static BufferedImage firstFrame(File movie) {
        try {
            Picture yuv = FrameGrab.getFrameFromFile(movie, 0);
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[data.length / 3];
            for (int p = 0, i = 0; p < pixels.length; p++, i += 3) {
                pixels[p] = (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
            }
            BufferedImage image = new BufferedImage(yuv.getWidth(), yuv.getHeight(), BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, yuv.getWidth(), yuv.getHeight(), pixels, 0, yuv.getWidth());
            return image;
        } catch (IOException | JCodecException | RuntimeException unreadable) {
            return null;
        }
    }

    private static Picture yuv(BufferedImage image) {
        Picture rgb = Picture.create(image.getWidth(), image.getHeight(), ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int p = 0, i = 0; p < pixels.length; p++, i += 3) {
            int c = pixels[p];
            data[i] = (byte) ((c >> 16 & 255) - 128);
            data[i + 1] = (byte) ((c >> 8 & 255) - 128);
            data[i + 2] = (byte) ((c & 255) - 128);
        }
        Picture yuv = Picture.create(image.getWidth(), image.getHeight(), ColorSpace.YUV420J);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
        return yuv;
    }
}
