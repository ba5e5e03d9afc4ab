/*
 * Builds a small solid bitmap, has XMPMetadataWriter write it as a JPEG with photo-sphere XMP into
 * a memory stream, then reads those bytes back with metadata-extractor. The test checks both the
 * JPEG frame size and the panorama properties. It runs under Robolectric so that Bitmap can be
 * created on the JVM.
 */
package jp.co.galrotra.daction360s.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.adobe.internal.xmp.XMPMeta;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.xmp.XmpDirectory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo-sphere XMP that the viewer's 360 still export writes into its JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMPMetadataWriterTest {
    /**
     * Namespace URI under which each getProperty call below looks up its local property name.
     */
    private static final String GPANO = "http://ns.google.com/photos/1.0/panorama/";

    @Test
    public void writesThePanoramaXmpIntoTheJpeg() throws Exception {
        // The 64 by 32 size has the 2:1 shape of a full equirectangular image, and both numbers
        // reappear in the pixel assertions below, so they must change together.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        new XMPMetadataWriter().writePhotoSphereXMPMetadata(bitmap, output, "Stitcher");

        // Parsing the output with a separate library proves it is a readable JPEG, not merely that
        // bytes were written.
        Metadata metadata = JpegMetadataReader.readMetadata(new ByteArrayInputStream(output.toByteArray()));
        JpegDirectory jpeg = metadata.getFirstDirectoryOfType(JpegDirectory.class);
        assertEquals(64, jpeg.getImageWidth());
        assertEquals(32, jpeg.getImageHeight());
        XmpDirectory xmp = metadata.getFirstDirectoryOfType(XmpDirectory.class);
        // getFirstDirectoryOfType gives null when no XMP segment was found, so this fails with a
        // message before getXMPMeta would throw.
        assertNotNull("no XMP segment", xmp);
        XMPMeta meta = xmp.getXMPMeta();
        assertTrue(meta.getPropertyBoolean(GPANO, "UsePanoramaViewer"));
        assertEquals("equirectangular", meta.getPropertyString(GPANO, "ProjectionType"));
        assertEquals("Stitcher", meta.getPropertyString(GPANO, "StitchingSoftware"));
        // The int cast unboxes the Integer; without it the call would be ambiguous between the
        // long and Object overloads of assertEquals.
        assertEquals(64, (int) meta.getPropertyInteger(GPANO, "FullPanoWidthPixels"));
        assertEquals(32, (int) meta.getPropertyInteger(GPANO, "FullPanoHeightPixels"));
        // A cropped height equal to the full height with a left edge of 0 means the image is
        // expected to be the whole panorama, uncropped.
        assertEquals(32, (int) meta.getPropertyInteger(GPANO, "CroppedAreaImageHeightPixels"));
        assertEquals(0, (int) meta.getPropertyInteger(GPANO, "CroppedAreaLeftPixels"));
    }
}
