/*
 * Tags an MP4 file in place as stitched equirectangular spherical video. addSphericalMetaData
 * copies the file to a temp file, parses it, adds a UUID user box holding the RDF/XML text from
 * META_DATA to the first track box, and writes the changed tree back over the original.
 * needsOffsetCorrection decides whether chunk offsets must move: when moov comes before mdat,
 * growing the track box pushes the media data later, so correctChunkOffsets adds the size increase
 * to every stco and co64 entry.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.net.Uri;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.UserBox;
import com.google.android.gms.common.util.IOUtils;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.FileUtils;
import jp.co.galrotra.daction360s.util.Tuple;

public class CMAMp4MetadataWriter {

    /**
     * Builds one element with the GSpherical prefix; ("Stitched", "true") gives
     * <GSpherical:Stitched>true</GSpherical:Stitched>.
     */
    private static String GSphericalTag(String tag, String value) {
        return "<GSpherical:" + tag + ">" + value + "</GSpherical:" + tag + ">";
    }

    private static String META_DATA() {
        String description = "<?xml version=\"1.0\"?>" +
                "<rdf:SphericalVideo " +
                "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" ";

        description += "" +
                "xmlns:GSpherical=\"http://ns.google.com/videos/1.0/spherical/\">";

        description += GSphericalTag("Spherical", "true");
        description += GSphericalTag("Stitched", "true");
        description += GSphericalTag("StitchingSoftware", CMUtil.getAppName());
        description += GSphericalTag("ProjectionType", "equirectangular");

        description += "</rdf:SphericalVideo>";

        return description;
    }

    private void correctChunkOffsets(IsoFile isoFile, long correction) {

        //stco/co64のボックス取得
        Tuple<List<Box>, Boolean> boxesAndFlag = getChunkOffsetBox(isoFile);

        List<Box> stcoOrCo64Box = boxesAndFlag.t1;
        boolean co64Only = boxesAndFlag.t2;

        for (Box atomStcoOrCo64 : stcoOrCo64Box) {
            ChunkOffsetBox chunkOffsetBox = (ChunkOffsetBox) atomStcoOrCo64;

            // Siblings are copied, the old box removed and a new one appended, then the parent's
            // list is replaced, so the new box ends up last among its siblings.
            LinkedList<Box> siblings = new LinkedList<Box>(atomStcoOrCo64.getParent().getBoxes());
            siblings.remove(atomStcoOrCo64);

            // The offsets array is changed in place and handed to the new box; with a correction
            // of 200, an entry of 48 becomes 248.
            long[] chunkOffsets = chunkOffsetBox.getChunkOffsets();
            for (int j = 0; j < chunkOffsets.length; j++) {
                chunkOffsets[j] += correction;
            }
            // The replacement box has the same kind as the one found: co64 when the found box is
            // co64, otherwise stco.
            chunkOffsetBox = ChunkOffsetBoxFactory.createChunkOffsetBox("co64".equals(atomStcoOrCo64.getType()));
            chunkOffsetBox.setChunkOffsets(chunkOffsets);
            siblings.add(chunkOffsetBox);

            atomStcoOrCo64.getParent().setBoxes(siblings);
        }
    }

    /**
     * Both stco and co64 boxes of all tracks are collected. The flag is true when no track has
     * stco.
     */
    private Tuple<List<Box>, Boolean> getChunkOffsetBox(IsoFile isoFile) {
        // The trak step has no index, so one stco box per track is collected.
        List<Box> chunkOffsetBoxes = new LinkedList<Box>(Path.getPaths(isoFile, "/moov[0]/trak/mdia[0]/minf[0]/stbl[0]/stco[0]"));
        boolean co64Only = false;
        if (chunkOffsetBoxes.size() == 0) {
            co64Only = true;
        }
        chunkOffsetBoxes.addAll(Path.getPaths(isoFile, "/moov[0]/trak/mdia[0]/minf[0]/stbl[0]/co64[0]"));
        return new Tuple<>(chunkOffsetBoxes, co64Only);
    }

    public void addSphericalMetaData(String moviePath) throws IOException {
        File sourceFile = new File(moviePath);
        if (!sourceFile.exists()) {
            throw new FileNotFoundException("File " + moviePath + " not exists");
        }
        if (!sourceFile.canWrite()) {
            throw new IllegalStateException("No write permissions to file " + moviePath);
        }

        // Parsing works on a copy, so the original is only overwritten at the end, after the tree
        // has been built and changed.
        File tempFile = File.createTempFile("ChangeMetaData", "");
        IsoFile isoFile = null;
        FileOutputStream outputStream = null;
        try {
            FileUtils.copyFile(sourceFile, tempFile);
            isoFile = new IsoFile(tempFile.getAbsolutePath());
            // Path.getPath returns a single box, so only the first track receives the metadata
            // box.
            TrackBox trackBox = (TrackBox) Path.getPath(isoFile, "/moov/trak");

            // Measuring the track box before and after the addition gives how many bytes moov
            // grows; a 1000-byte trak becoming 1400 gives a correction of 400.
            long sizeBefore = trackBox.getSize();
            UserBox udta = new UserBox(CMUtil.hexToByteArray("ffcc8263f8554a938814587a02521fdd"));
            udta.setData(META_DATA().getBytes());
            trackBox.addBox(udta);
            long sizeAfter = trackBox.getSize();

            // needsOffsetCorrection throws for files with several mdat boxes or any moof box, so
            // those files are rejected before anything is written.
            if (needsOffsetCorrection(isoFile)) {
                correctChunkOffsets(isoFile, sizeAfter - sizeBefore);
            }
            // Opening the original for output truncates it, and the whole updated tree is then
            // written from the parsed temp copy.
            outputStream = new FileOutputStream(sourceFile);
            isoFile.getBox(outputStream.getChannel());
        } finally {
            // The IsoFile is closed before the temp file it reads from is deleted.
            IOUtils.closeQuietly(isoFile);
            IOUtils.closeQuietly(outputStream);
            FileUtils.deleteFile(Uri.fromFile(tempFile));
        }
    }


    public boolean needsOffsetCorrection(IsoFile isoFile) {
        //MDATが複数あれば例外を投げる 
        if (Path.getPaths(isoFile, "mdat").size() > 1) {
            throw new RuntimeException("mdatが複数あります ");
        }
        //MOOFがあれば例外を投げる 
        if (Path.getPaths(isoFile, "moof").size() > 0) {
            throw new RuntimeException("断片化した動画ファイルです");
        }

        // Top-level boxes are scanned in file order, and whichever of moov or mdat comes first
        // decides.
        for (Box b : isoFile.getBoxes()) {
            //MDATより先にMOOVがあれば補正が必要 
            if ("moov".equals(b.getType())) {
                return true;
            } else if ("mdat".equals(b.getType())) {//MOOVより先にMDATがあれば、補正不要
                return false;
            }
        }

        // Reached only when neither moov nor mdat is a top-level box.
        throw new RuntimeException("何かしらのエラー");
    }
}
