/*
 * Renders one captured frame through DC5000ConverterFilter into a Bitmap using a GPUImage
 * instance. setBitmap loads the frame, hands the filter its optical info and pixel size, and keeps
 * the frame's two stored quaternions. setStabilizationMode or setQuaternion then chooses the
 * rotation. convert renders on a new thread and passes the result to a listener.
 */
package jp.co.galrotra.daction360s.renderer.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * ある１フレームを静止状態の正距円筒画像に変換するクラス
 */
public class EquirectangularImageConverter {
    public interface ConvertBitmapListener {
        void complete(Bitmap bitmap);
    }

    private GPUImage mGpu;
    private DC5000ConverterFilter mFilter;

    private Quaternion mAttitudeQ;
    private Quaternion mOrientationQ;

    /**
     * Hidden so that each instance has a GPUImage and a filter.
     */
    private EquirectangularImageConverter() {}

    public EquirectangularImageConverter(Context context) {
        mGpu = new GPUImage(context);
        mFilter = new DC5000ConverterFilter();
    }

    /**
     * Each call starts its own thread. The lock on mGpu makes concurrent calls render one at a
     * time. The listener runs on that worker thread after the lock is released.
     */
    public void convert(ConvertBitmapListener listener) {
        new Thread(() -> {
            Bitmap bitmap;
            synchronized (mGpu) {
                // Rotation is NORMAL with flipHorizontal false and flipVertical true, so the
                // output is flipped vertically.
                mGpu.setRotation(Rotation.NORMAL, false, true);
                mGpu.setFilter(mFilter);
                bitmap = mGpu.getBitmapWithFilterApplied();
            }
            listener.complete(bitmap);
        }).start();
    }

    /**
     * Loads the frame from a file path through DC5000Bitmap.Create and delegates to the overload
     * below.
     */
    public void setBitmap(String savePath) {
        DC5000Bitmap dc500Bitmap = DC5000Bitmap.Create(savePath);
        setBitmap(dc500Bitmap);
    }

    public void setBitmap(DC5000Bitmap dc500Bitmap) {
        Bitmap bitmap = dc500Bitmap.getBitmap();
        mAttitudeQ = dc500Bitmap.getAttitudeQuaternion();
        mOrientationQ = dc500Bitmap.getOrientationQuaternion();

        // The filter needs this bitmap's own pixel size, since it derives its pixel coefficient
        // from the height.
        mFilter.setOpticalInfo(dc500Bitmap.getInfo(), new Size(bitmap.getWidth(), bitmap.getHeight()));
        mGpu.setImage(bitmap);
    }

    public void setQuaternion(Quaternion q) {
        mFilter.setQuaternion(q);
    }

    /**
     * ACCELERATION and ORIENTATION use the quaternions kept by the last setBitmap. Any other mode
     * uses identity.
     */
    public void setStabilizationMode(DC5000GLConstants.StabilizationMode mode) {
        Quaternion q;
        switch (mode) {
            case ACCELERATION:
                q = mAttitudeQ;
                break;

            case ORIENTATION:
                q = mOrientationQ;
                break;

            default:
                q = Quaternion.IDENTITY();
                break;
        }

        setQuaternion(q);
    }

    /**
     * The int is widened to float.
     */
    public void setStitchDistance(int distance) {
        mFilter.setStitchDistance(distance);
    }
}
