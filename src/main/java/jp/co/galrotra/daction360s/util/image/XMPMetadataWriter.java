/*
 * Re-encodes a Bitmap as JPEG and inserts an XMP packet that marks the image as one whole
 * equirectangular panorama. writePhotoSphereXMPMetadata drives the flow: convertBitmap2Jpeg yields
 * the JPEG bytes, createPhotoSphereXMPMetadata builds the property set from the bitmap's width and
 * height, createPhotoSphereXMPString serializes it to RDF text, and the Sanselan JpegXmpRewriter
 * writes the JPEG with that text to the caller's stream. The namespace is registered with the
 * library-wide schema registry on every build, before any property in it is set.
 */
package jp.co.galrotra.daction360s.util.image;

import android.graphics.Bitmap;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.impl.XMPSerializerRDF;
import com.adobe.internal.xmp.options.SerializeOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

public class XMPMetadataWriter {

    private static final String TAG = XMPMetadataWriter.class.getSimpleName();

    private static final String PHOTO_SPHERE_PREFIX = "GPano";
    private static final String PHOTO_SPHERE_NAMESPACE_URI =
            "http://ns.google.com/photos/1.0/panorama/";

    /**
     * bitmapオブジェクトをjpegにエンコード
     */
    private byte[] convertBitmap2Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 asks for the least lossy JPEG encoding, and the whole encoded image is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    private XMPMeta createPhotoSphereXMPMetadata(int width, int height, String softwareName) {

        try {
            // The prefix has to be known to the registry before properties in this namespace are
            // set and serialized; registration runs again on each call.
            XMPMetaFactory.getSchemaRegistry().registerNamespace(
                    PHOTO_SPHERE_NAMESPACE_URI, PHOTO_SPHERE_PREFIX);

            XMPMeta xmpMeta = XMPMetaFactory.create();

            xmpMeta.setPropertyBoolean(PHOTO_SPHERE_NAMESPACE_URI,
                    "UsePanoramaViewer", true);

            xmpMeta.setProperty(PHOTO_SPHERE_NAMESPACE_URI, "ProjectionType",
                    "equirectangular");

            xmpMeta.setProperty(PHOTO_SPHERE_NAMESPACE_URI, "CaptureSoftware",
                    softwareName);

            xmpMeta.setProperty(PHOTO_SPHERE_NAMESPACE_URI,
                    "StitchingSoftware", softwareName);

            // Cropped and full sizes are both the bitmap size and the crop origin is 0,0, so the
            // image is declared as the entire panorama; a 4096x2048 bitmap gets 4096 and 2048 for
            // both pairs.
            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "CroppedAreaImageWidthPixels", width);

            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "CroppedAreaImageHeightPixels", height);

            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "FullPanoWidthPixels", width);

            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "FullPanoHeightPixels", height);

            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "CroppedAreaLeftPixels", 0);

            xmpMeta.setPropertyInteger(PHOTO_SPHERE_NAMESPACE_URI,
                    "CroppedAreaTopPixels", 0);

            // Heading, pitch and roll are all written as zero degrees, declaring no pose rotation.
            xmpMeta.setPropertyDouble(PHOTO_SPHERE_NAMESPACE_URI,
                    "PoseHeadingDegrees", 0);

            xmpMeta.setPropertyDouble(PHOTO_SPHERE_NAMESPACE_URI,
                    "PosePitchDegrees", 0);

            xmpMeta.setPropertyDouble(PHOTO_SPHERE_NAMESPACE_URI,
                    "PoseRollDegrees", 0);

            return xmpMeta;

        } catch (XMPException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String createPhotoSphereXMPString(int width, int height, String softwareName) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        SerializeOptions serializeOptions = new SerializeOptions();
        XMPSerializerRDF serializerRdf = new XMPSerializerRDF();

        XMPMeta meta = createPhotoSphereXMPMetadata(width, height, softwareName);

        // The same empty-string result stands for a failed build and a failed serialization, and
        // the rewriter then receives that empty text.
        if (meta == null) return "";

        try {
            // Default SerializeOptions are used; toString on the in-memory stream decodes the
            // bytes with the platform default charset.
            serializerRdf.serialize(meta, output, serializeOptions);
        } catch (XMPException e) {
            e.printStackTrace();
            return "";
        }
        return output.toString();
    }

    /**
     * 画像オブジェクトにXMPメタデータを書き込む
     */
    public void writePhotoSphereXMPMetadata(Bitmap bitmap, OutputStream output, String softwareName) {
        // Errors from the rewriter are printed and rethrown unchecked, so the caller learns that
        // the output may be empty or incomplete.
        byte[] jpegData = convertBitmap2Jpeg(bitmap);
        // Width and height come from the bitmap itself, which compress encodes without scaling, so
        // they match the JPEG produced above.
        String xmpStr = createPhotoSphereXMPString(bitmap.getWidth(), bitmap.getHeight(), softwareName);
        JpegXmpRewriter rewriter = new JpegXmpRewriter();
        try {
            // The rewriter parses jpegData and writes the complete JPEG, now carrying the XMP
            // packet, to output; the stream is left open for the caller.
            rewriter.updateXmpXml(jpegData, output, xmpStr);
        } catch (ImageReadException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ImageWriteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
