/*
 * Stand-in for a metadata-extractor fork's QuickTime reader, which no release holds: the stock
 * QuickTime reading of the served metadata-extractor, plus the camera's user-data directory.
 *
 * The layout (the stand-in camera's sample movies use it too):
 * - box path moov/udta/utag (the stock reader already walks moov and udta);
 * - the utag payload is a list of entries, each: tag (uint16), length (uint16), then length bytes,
 *   all big-endian;
 * - an entry of 1, 2 or 4 bytes is a big-endian integer (unsigned for 1 and 2 bytes), any other
 *   length is kept as bytes. Tags read by the app: 1299 = orientation as an EXIF code
 *   (1, 3, 6, 8), 1301 = optical correction, 80 bytes = 20 big-endian floats.
 */
package com.drew.imaging;

import com.drew.imaging.quicktime.QuickTimeHandler;
import com.drew.imaging.quicktime.QuickTimeReader;
import com.drew.lang.SequentialByteArrayReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.CarmateDC5000UserDataDirectory;
import com.drew.metadata.mov.QuickTimeAtomHandler;
import com.drew.metadata.mov.QuickTimeContext;
import com.drew.metadata.mov.atoms.Atom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CarmateDC5000QuickTimeMetadataReader {
    static final String USER_DATA_BOX = "utag";

    public static Metadata readMetadata(File file) throws ImageProcessingException, IOException {
        Metadata metadata = new Metadata();
        try (InputStream in = new FileInputStream(file)) {
            QuickTimeReader.extract(in, new QuickTimeAtomHandler(metadata) {
                @Override
                public boolean shouldAcceptAtom(Atom atom) {
                    return USER_DATA_BOX.equals(atom.type) || super.shouldAcceptAtom(atom);
                }

                @Override
                public QuickTimeHandler<?> processAtom(Atom atom, byte[] payload, QuickTimeContext context) throws IOException {
                    if (!USER_DATA_BOX.equals(atom.type)) {
                        return super.processAtom(atom, payload, context);
                    }
                    CarmateDC5000UserDataDirectory directory = new CarmateDC5000UserDataDirectory();
                    SequentialByteArrayReader reader = new SequentialByteArrayReader(payload);
                    while (reader.available() > 0) {
                        int tag = reader.getUInt16();
                        int length = reader.getUInt16();
                        switch (length) {
                            case 1: directory.setInt(tag, reader.getUInt8()); break;
                            case 2: directory.setInt(tag, reader.getUInt16()); break;
                            case 4: directory.setInt(tag, reader.getInt32()); break;
                            default: directory.setByteArray(tag, reader.getBytes(length));
                        }
                    }
                    metadata.addDirectory(directory);
                    return this;
                }
            });
        }
        return metadata;
    }
}
