/*
 * Bundles a bitmap with the orientation, attitude and optical correction data needed to render it.
 * The shorter in-memory Create overloads each add one default (normal orientation, identity
 * attitude, default correction data) and pass down to the full one, which also derives the
 * orientation quaternion. The path-based Create decodes and shrinks the JPEG, then reads
 * orientation, acceleration and correction data from its maker note, falling back to defaults when
 * that read fails. clear releases the bitmap and nulls every field, after which the getters return
 * null.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Size;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.makernotes.CarmateDC5000MakernoteDirectory;

import java.io.File;

import jp.co.galrotra.daction360s.renderer.Stabilization.AttitudeEstimator4Accelerometer;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000Bitmap {
//    region Fields
    private Bitmap mBitmap;
    /**
     * Camera attitude: the identity quaternion unless a caller supplies one or the path-based
     * Create estimates it from the image's acceleration reading.
     */
    private Quaternion mAttitudeQuaternion;
    /**
     * Set only in Create and always derived from mOrientation, so the two describe the same
     * rotation until clear nulls both.
     */
    private Quaternion mOrientationQuaternion;
    private DC5000Constants.DC5000Orientation mOrientation;
    private DC5000OpticalCorrectionInfo mInfo;
//    endregion

//    region Constructor
    private DC5000Bitmap() { }

    public static DC5000Bitmap Create (@NonNull Bitmap bitmap) {
        return Create(bitmap, DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL);
    }

    public static DC5000Bitmap Create (@NonNull Bitmap bitmap, @NonNull DC5000Constants.DC5000Orientation orientation) {
        return Create(bitmap, orientation, Quaternion.IDENTITY());
    }

    public static DC5000Bitmap Create (@NonNull Bitmap bitmap, @NonNull DC5000Constants.DC5000Orientation orientation, @NonNull Quaternion attitude) {
        return Create(bitmap, orientation, attitude, DC5000OpticalCorrectionInfo.defaultData());
    }

    public static DC5000Bitmap Create (
            @NonNull Bitmap bitmap,
            @NonNull DC5000Constants.DC5000Orientation orientation,
            @NonNull Quaternion attitude,
            @NonNull DC5000OpticalCorrectionInfo info) {
        // The given objects are stored without copying, so later changes to them, or recycling of
        // the bitmap by the caller, show up in this object.
        DC5000Bitmap ret = new DC5000Bitmap();
        ret.mBitmap = bitmap;
        ret.mInfo = info;
        ret.mOrientation = orientation;
        ret.mOrientationQuaternion = DC5000GLUtils.getQuaternionFromOrientation(orientation);
        ret.mAttitudeQuaternion = attitude;
        return ret;
    }

    public static DC5000Bitmap Create (@NonNull String imagePath) {
        // Pixels and metadata are loaded independently. A metadata failure still yields the loaded
        // bitmap, with default orientation and correction data and an attitude estimated from the
        // fallback acceleration vector.
        DC5000Bitmap ret = new DC5000Bitmap();

        ret.mBitmap = loadResizedBitmap(imagePath);

        ExifInfo info = readOpticalStabilizeInfo(imagePath);
        ret.mInfo = info.getInfo();
        ret.mOrientation = info.getOrientation();
        ret.mOrientationQuaternion = DC5000GLUtils.getQuaternionFromOrientation(ret.mOrientation);
        ret.mAttitudeQuaternion = AttitudeEstimator4Accelerometer.Estimate(info.getNormAccVector());

        return ret;
    }

    /**
     * Decodes the full image as RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888. It then scales the image to the size DC5000GLUtils allows for the decoded
     * dimensions.
     */
    private static Bitmap loadResizedBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath, options);
        // The decode call above fills outWidth and outHeight, so they hold the image's original
        // size.
        Size viewSize = DC5000GLUtils.getRestrictImageSize(new Size(options.outWidth, options.outHeight));
        // The last argument turns filtering off, so scaling picks nearest pixels.
        return Bitmap.createScaledBitmap(tempBitmap, viewSize.getWidth(), viewSize.getHeight(), false);

    }

    /**
     * Any exception thrown anywhere in the read sends all three values to their defaults together,
     * so partial metadata is never mixed with defaults.
     */
    private static ExifInfo readOpticalStabilizeInfo(String imagePath) {
        try {
            File jpegFile = new File(imagePath);
            Metadata metadata = CarmateDC5000MakernoteDirectory.readMakernote(JpegMetadataReader.readMetadata(jpegFile));
            CarmateDC5000MakernoteDirectory dc5000Directory = metadata.getFirstDirectoryOfType(CarmateDC5000MakernoteDirectory.class);

            // The lookup returns null for a code other than 1, 3, 6 or 8, and that null is stored
            // as is rather than replaced by the default.
            DC5000Constants.DC5000Orientation orientation = DC5000Constants.DC5000Orientation.getOrientation(dc5000Directory.getInteger(515));
            long accX = dc5000Directory.getLong(768);
            long accY = dc5000Directory.getLong(769);
            long accZ = dc5000Directory.getLong(770);
            DC5000OpticalCorrectionInfo info = DC5000OpticalCorrectionInfo.ImageFactory(dc5000Directory.getByteArray(1280));
            // Dividing by 1000 turns the integer readings into floats. For example, raw readings
            // of 0, 0 and 1000 become (0, 0, 1.0), and normalizing then keeps only the direction.
            Vector3D normAccVector = Vector3D.Create(accX / 1000.0f, accY / 1000.0f, accZ / 1000.0f).normalize();
            return new ExifInfo(orientation, normAccVector, info);
        } catch (Exception e) {
            return new ExifInfo(
                    DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL,
                    Vector3D.PLUS_Z(),
                    DC5000OpticalCorrectionInfo.defaultData());
        }
    }
//    endregion

//    region Private Class
    private static class ExifInfo {
        public DC5000OpticalCorrectionInfo getInfo() {
            return mInfo;
        }

        public Vector3D getNormAccVector() {
            return mNormAccVector;
        }

        public DC5000Constants.DC5000Orientation getOrientation() {
            return mOrientation;
        }

        private DC5000Constants.DC5000Orientation mOrientation;
        private Vector3D mNormAccVector;
        private DC5000OpticalCorrectionInfo mInfo;

        /**
         * Carries the three values read from one image so readOpticalStabilizeInfo can return them
         * together. Nothing changes them after construction.
         */
        public ExifInfo(DC5000Constants.DC5000Orientation orientation, Vector3D normAccVector, DC5000OpticalCorrectionInfo info) {
            mOrientation = orientation;
            mNormAccVector = normAccVector;
            mInfo = info;
        }
    }
//    endregion

    public void clear() {
        // Recycling frees the pixel memory at once. For the in-memory Create overloads this is the
        // caller's own Bitmap, so the caller's copy is recycled too and must not be drawn
        // afterwards. A second call does nothing, since each field is checked first.
        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if(mInfo != null) {
            mInfo = null;
        }
        if(mOrientation != null) {
            mOrientation = null;
        }
        if(mOrientationQuaternion != null) {
            mOrientationQuaternion = null;
        }
        if(mAttitudeQuaternion != null) {
            mAttitudeQuaternion = null;
        }
    }

    //    region Properties
    public Quaternion getAttitudeQuaternion() {
        return mAttitudeQuaternion;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public DC5000OpticalCorrectionInfo getInfo() {
        return mInfo;
    }

    public DC5000Constants.DC5000Orientation getOrientation() {
        return mOrientation;
    }

    public Quaternion getOrientationQuaternion() {
        return mOrientationQuaternion;
    }

//    endregion
}
