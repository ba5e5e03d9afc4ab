/*
 * Builds small QuickTime movies byte by byte and reads them with
 * DC5000VideoInfoReader.DualFisheyeVideoFactory. movie nests a video track and a utag payload into
 * ftyp and moov boxes through box and concat, and then returns the file's path. The tests check
 * the size type, orientation and optical correction that come back, including the defaults for a
 * file with no video track.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The viewer's video set-up reads size, orientation and optical correction from the movie:
 * a video track's sample description and the user-data box moov/udta/utag (entries: tag, length,
 * bytes, big-endian).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DC5000VideoInfoReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsSizeOrientationAndOpticalDataFromTheMovie() throws IOException {
        // 80 bytes of big-endian floats: three rows of a rotation matrix, each followed by one
        // translation component (12 floats), then six more floats, which leaves the last 8 bytes
        // zero.
        ByteBuffer optical = ByteBuffer.allocate(80);
        float[] rotation = {0, -1, 0, 1, 0, 0, 0, 0, 1};
        // Row r writes rotation[3r] to rotation[3r+2] and then r + 0.5, so the expected
        // translation vector is 0.5, 1.5, 2.5.
        for (int row = 0; row < 3; row++) {
            optical.putFloat(rotation[3 * row]).putFloat(rotation[3 * row + 1]).putFloat(rotation[3 * row + 2]).putFloat(row + 0.5f);
        }
        // Of these six floats, the test checks the third as lens 2's centre x (0.75) and the sixth
        // as lens 2's image height coefficient (0.9).
        optical.putFloat(0.25f).putFloat(0.5f).putFloat(0.75f).putFloat(0.5f).putFloat(1.1f).putFloat(0.9f);
        // There are two entries in 2+2+1 + 2+2+80 = 89 bytes: tag 1299 with one byte, 3, which is
        // expected back as ROTATE_180, then tag 1301 with the 80 optical bytes.
        byte[] userData = ByteBuffer.allocate(4 + 1 + 4 + 80)
                .putShort((short) 1299).putShort((short) 1).put((byte) 3)
                .putShort((short) 1301).putShort((short) 80).put(optical.array()).array();

        // Width 3840, with height 1920 set by movie, is expected to give DUAL_4K.
        DC5000VideoInfoReader.DC5000VideoInfoForRenderer info =
                DC5000VideoInfoReader.DualFisheyeVideoFactory(movie(3840, userData));

        assertTrue(info.isSuccess());
        assertEquals(DC5000Constants.DC5000VideoSize.DUAL_4K, info.getSizeType());
        assertEquals(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_180, info.getOrientation());
        DC5000OpticalCorrectionInfo optics = info.getInfo();
        assertArrayEquals(rotation, optics.getRotationMatrix(), 0);
        assertArrayEquals(new float[]{0.5f, 1.5f, 2.5f}, optics.getTranslationVector().getArray(), 0);
        assertEquals(0.75f, optics.getLens2Center().x, 0);
        assertEquals(0.9f, optics.getLens2ImageHeightCoef(), 0);
    }

    @Test
    public void aMovieWithoutCorrectionKeepsTheDefaultCorrection() throws IOException {
        // Only the 1299 entry is present, with value 6, which is expected as ROTATE_90; with no
        // 1301 entry the correction keeps its default, whose translation z is pinned at 50.7.
        byte[] userData = ByteBuffer.allocate(5).putShort((short) 1299).putShort((short) 1).put((byte) 6).array();

        DC5000VideoInfoReader.DC5000VideoInfoForRenderer info =
                DC5000VideoInfoReader.DualFisheyeVideoFactory(movie(2880, userData));

        assertTrue(info.isSuccess());
        assertEquals(DC5000Constants.DC5000Orientation.ORIENTATION_ROTATE_90, info.getOrientation());
        assertEquals(50.7f, info.getInfo().getTranslationVector().z, 0);
    }

    @Test
    public void aFileWithoutAVideoTrackGivesTheDefaultsUnsuccessfully() throws IOException {
        File file = folder.newFile("broken.MOV");
        // Only an ftyp box with brand "qt  " and a zero minor version, so no moov and no track is
        // found.
        Files.write(file.toPath(), box("ftyp", "qt  ".getBytes(StandardCharsets.US_ASCII), new byte[4]));

        DC5000VideoInfoReader.DC5000VideoInfoForRenderer info = DC5000VideoInfoReader.DualFisheyeVideoFactory(file.getPath());

        // The reader reports failure but still returns usable defaults, DUAL_FHD and
        // ORIENTATION_NORMAL.
        assertFalse(info.isSuccess());
        assertEquals(DC5000Constants.DC5000VideoSize.DUAL_FHD, info.getSizeType());
        assertEquals(DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL, info.getOrientation());
    }

    /** ftyp, then moov with one video track of the given width and the user-data box. */
    private String movie(int width, byte[] userData) throws IOException {
        // A 25-byte hdlr payload: four zero bytes of version and flags, then component type "mhlr"
        // and subtype "vide" at offset 4; that subtype marks the track as video.
        byte[] handler = ByteBuffer.allocate(25).put(4, "mhlrvide".getBytes(StandardCharsets.US_ASCII), 0, 8).array();
        // An 86-byte visual sample entry holding its own size and the format "avc1". The data
        // reference index is at offset 14, the width at 32 and the height, half the width, at 34.
        ByteBuffer sampleEntry = ByteBuffer.allocate(86).putInt(86).put("avc1".getBytes(StandardCharsets.US_ASCII));
        sampleEntry.putShort(14, (short) 1).putShort(32, (short) width).putShort(34, (short) (width / 2));
        // The stsd payload is four bytes of version and flags, then an entry count of 1.
        byte[] sampleDescription = box("stsd", new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, sampleEntry.array());
        // The track holds mdia, which holds hdlr and minf/stbl/stsd, the path through which the
        // sample description is reached.
        byte[] track = box("trak", box("mdia", box("hdlr", handler), box("minf", box("stbl", sampleDescription))));
        File file = folder.newFile("S0000001.MOV");
        // The movie is ftyp, then moov holding the track and udta/utag with the given user data.
        Files.write(file.toPath(), concat(box("ftyp", "qt  ".getBytes(StandardCharsets.US_ASCII), new byte[4]),
                box("moov", track, box("udta", box("utag", userData)))));
        return file.getPath();
    }

    /**
     * A box is a big-endian size that counts its own 8 header bytes, then the four ASCII type
     * characters, then the payloads joined together; an empty payload gives size 8.
     */
    private static byte[] box(String type, byte[]... payload) throws IOException {
        byte[] content = concat(payload);
        return concat(ByteBuffer.allocate(8).putInt(8 + content.length).put(type.getBytes(StandardCharsets.US_ASCII)).array(), content);
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
