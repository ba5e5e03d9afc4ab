/*
 * Stand-in for a metadata-extractor fork's makernote directory, which no release holds: the
 * camera's tags from a JPEG's EXIF makernote. The stock JpegMetadataReader keeps a makernote that
 * it does not know as bytes (tag 0x927C of the Exif SubIFD, UNDEFINED); readMakernote parses
 * those bytes into this directory.
 *
 * The layout (the stand-in camera's sample photos use it too):
 * - IFD0 has no Make tag (or one that the stock reader does not know), and points to an Exif
 *   SubIFD whose MakerNote (0x927C, UNDEFINED) holds the makernote;
 * - the makernote is one little-endian IFD starting at its first byte: entry count (uint16), then
 *   12-byte entries tag (uint16), type (uint16), count (uint32), value or offset (4 bytes);
 *   offsets count from the makernote's first byte;
 * - type SHORT (3) and SLONG (9) hold one value, any other type holds count bytes (UNDEFINED, 7),
 *   in the entry when 4 or fewer, else at the offset. Tags read by the app: 515 = orientation as
 *   an EXIF code (SHORT), 768, 769, 770 = acceleration x, y, z in milli-g (SLONG),
 *   1280 = optical correction, 80 bytes = 20 little-endian floats (UNDEFINED).
 */
package com.drew.metadata.exif.makernotes;

import com.drew.lang.ByteArrayReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.TagDescriptor;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.IOException;
import java.util.HashMap;

public class CarmateDC5000MakernoteDirectory extends Directory {
    private static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static {
        TAG_NAMES.put(515, "Orientation");
        TAG_NAMES.put(768, "Acceleration X");
        TAG_NAMES.put(769, "Acceleration Y");
        TAG_NAMES.put(770, "Acceleration Z");
        TAG_NAMES.put(1280, "Optical Correction");
    }

    /**
     * Adds the directory parsed from the stock reader's makernote bytes to metadata, and returns
     * metadata. Without a makernote nothing is added.
     */
    public static Metadata readMakernote(Metadata metadata) throws IOException {
        ExifSubIFDDirectory exif = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
        byte[] makernote = exif == null ? null : exif.getByteArray(ExifSubIFDDirectory.TAG_MAKERNOTE);
        if (makernote == null) {
            return metadata;
        }
        ByteArrayReader reader = new ByteArrayReader(makernote);
        reader.setMotorolaByteOrder(false);
        CarmateDC5000MakernoteDirectory directory = new CarmateDC5000MakernoteDirectory();
        int entries = reader.getUInt16(0);
        for (int i = 0; i < entries; i++) {
            int entry = 2 + 12 * i;
            int tag = reader.getUInt16(entry);
            int type = reader.getUInt16(entry + 2);
            int count = reader.getInt32(entry + 4);
            if (type == 3) {
                directory.setInt(tag, reader.getUInt16(entry + 8));
            } else if (type == 9) {
                directory.setInt(tag, reader.getInt32(entry + 8));
            } else {
                directory.setByteArray(tag, reader.getBytes(count <= 4 ? entry + 8 : reader.getInt32(entry + 8), count));
            }
        }
        metadata.addDirectory(directory);
        return metadata;
    }

    public CarmateDC5000MakernoteDirectory() {
        setDescriptor(new TagDescriptor<>(this));
    }

    @Override
    public String getName() {
        return "Camera Makernote";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }
}
