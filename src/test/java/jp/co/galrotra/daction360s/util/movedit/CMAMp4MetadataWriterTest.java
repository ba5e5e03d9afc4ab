/*
 * Builds small MP4 files in a temporary folder from a two-sample subtitle track in two box orders,
 * runs CMAMp4MetadataWriter.addSphericalMetaData on each in place, then reparses the file. With
 * moov before mdat, the uuid box added inside moov pushes mdat back, so every stco chunk offset
 * must grow by the added size. With mdat first, the offsets must stay as they were. Both tests
 * read the first sample's text at the recorded offset to prove the offsets still point at the
 * media.
 */
package jp.co.galrotra.daction360s.util.movedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.UserBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.googlecode.mp4parser.util.Path;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The spherical metadata that the panorama video export adds to its MP4 (PanoramaVideoComposeListener). */
@RunWith(RobolectricTestRunner.class)
public class CMAMp4MetadataWriterTest {
    /**
     * Namespace of the spherical-video XML elements, matched through the namespace-aware parse in
     * parse.
     */
    private static final String GSPHERICAL = "http://ns.google.com/videos/1.0/spherical/";

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the two tests never
     * share files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** ftyp, moov, mdat with two subtitle samples; or ftyp, mdat, moov with the offsets moved to match. */
    private File createMp4(boolean moovFirst) throws Exception {
        // A text track keeps the samples tiny and their bytes readable, so an offset can be
        // checked by reading text at it.
        TextTrackImpl track = new TextTrackImpl();
        track.getSubs().add(new TextTrackImpl.Line(0, 1000, "first sample"));
        track.getSubs().add(new TextTrackImpl.Line(1000, 2000, "second sample"));
        Movie movie = new Movie();
        movie.addTrack(track);
        Container container = new DefaultMp4Builder().build(movie);
        List<Box> boxes = new ArrayList<>(container.getBoxes());
        if (!moovFirst) {
            // Moving moov behind mdat shifts mdat forward by moov's size, so each absolute offset
            // drops by that much: with a 500-byte moov, an offset of 1000 becomes 500.
            Box moov = Path.getPath(container, "moov");
            ChunkOffsetBox stco = Path.getPath(container, "moov/trak/mdia/minf/stbl/stco");
            long[] offsets = stco.getChunkOffsets();
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] -= moov.getSize();
            }
            stco.setChunkOffsets(offsets);
            // Removing and re-adding puts moov last; getBox below writes the boxes in list order,
            // so the list order is the file layout.
            boxes.remove(moov);
            boxes.add(moov);
        }
        File file = folder.newFile(moovFirst ? "moov-first.mp4" : "mdat-first.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (Box box : boxes) {
                box.getBox(out.getChannel());
            }
        }
        return file;
    }

    /**
     * Reads the offsets from a fresh parse of the file on disk; clone gives a copy that does not
     * depend on the parsed box, whose IsoFile is closed at the end of the try.
     */
    private static long[] chunkOffsets(File file) throws Exception {
        try (IsoFile isoFile = new IsoFile(file.getAbsolutePath())) {
            ChunkOffsetBox stco = Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stco");
            return stco.getChunkOffsets().clone();
        }
    }

    /**
     * readFully throws EOFException when fewer than length bytes remain, so an offset past the end
     * of the file fails the test.
     */
    private static byte[] bytesAt(File file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(bytes);
        }
        return bytes;
    }

    @Test
    public void addsTheSphericalBoxAndMovesTheChunkOffsetsPastIt() throws Exception {
        File mp4 = createMp4(true);
        long[] before = chunkOffsets(mp4);
        long sizeBefore = mp4.length();

        new CMAMp4MetadataWriter().addSphericalMetaData(mp4.getAbsolutePath());

        // The file's growth is expected to equal exactly the uuid box's size, so the writer must
        // add nothing else.
        long added = mp4.length() - sizeBefore;
        try (IsoFile isoFile = new IsoFile(mp4.getAbsolutePath())) {
            UserBox uuid = Path.getPath(isoFile, "/moov/trak/uuid");
            assertEquals("ffcc8263f8554a938814587a02521fdd", toHex(uuid.getUserType()));
            assertEquals(uuid.getSize(), added);
            Document xml = parse(uuid.getData());
            // If an element is missing, item(0) is null and getTextContent throws, which also
            // fails the test.
            assertEquals("true", xml.getElementsByTagNameNS(GSPHERICAL, "Spherical").item(0).getTextContent());
            assertEquals("equirectangular", xml.getElementsByTagNameNS(GSPHERICAL, "ProjectionType").item(0).getTextContent());
        }
        long[] after = chunkOffsets(mp4);
        // Each offset must grow by the added bytes, because the uuid box sits in moov ahead of
        // mdat: an offset of 1000 with a 600-byte box becomes 1600.
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i] + added, after[i]);
        }
        // A text sample starts with a 2-byte length, so the text begins 2 bytes in; "first sample"
        // is 12 UTF-8 bytes.
        assertEquals("first sample", new String(bytesAt(mp4, after[0] + 2, 12), StandardCharsets.UTF_8));
    }

    @Test
    public void leavesTheOffsetsWhenTheMediaDataComesFirst() throws Exception {
        File mp4 = createMp4(false);
        long[] before = chunkOffsets(mp4);

        new CMAMp4MetadataWriter().addSphericalMetaData(mp4.getAbsolutePath());

        // The grown moov lies after mdat here, so no sample moves and the offsets must be
        // unchanged.
        assertArrayEquals(before, chunkOffsets(mp4));
        assertEquals("first sample", new String(bytesAt(mp4, before[0] + 2, 12), StandardCharsets.UTF_8));
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS matches nothing, since the elements
        // get no namespace or local name.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Formatter adds 256 to a negative byte for %x, so each byte gives exactly two
            // lowercase digits, such as ff, not ffffffff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
