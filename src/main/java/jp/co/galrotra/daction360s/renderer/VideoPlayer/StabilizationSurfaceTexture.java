/*
 * Wraps a SurfaceTexture bound to an OpenGL texture name and exposes its Surface as a decoder
 * output. onFrameAvailable counts frames as they arrive. updateTexImage, run on the thread that
 * owns the GL context, latches every pending frame, copies the UV transform and records the
 * timestamp of the latched frame. Alongside this it keeps attitude quaternions keyed by
 * presentation time, which are read back either by a given pts or by the timestamp of the last
 * latched frame.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.LongSparseArray;
import android.view.Surface;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

public class StabilizationSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener{

    private SurfaceTexture  mSurfaceTexture;
    private Surface mSurface;

    private float mUvTransformMatrix[];

    /**
     * The frame-available callback can run on another thread, hence volatile;
     * mUpdateTexImageCompare counts frames already latched. Both counters only increment, so the
     * != comparison stays correct across int overflow.
     */
    private volatile int mUpdateTexImageCounter = 0;
    private int mUpdateTexImageCompare = 0;

    private LongSparseArray<Quaternion> mAttitudeQuaternionArray;
    private long mLastUpdatedPTS = 0;

    private StabilizationSurfaceTexture() {

    }

    public StabilizationSurfaceTexture(int textureName) {
        mSurfaceTexture = new SurfaceTexture(textureName);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
        mAttitudeQuaternionArray = new LongSparseArray<>();
        mUvTransformMatrix = new float[16];
        Matrix.setIdentityM( mUvTransformMatrix, 0);
    }

    public float[] getUvTransformMatrix() {
        return mUvTransformMatrix;
    }

    public void addAttitudeQuaternion(long pts, Quaternion q) {
        mAttitudeQuaternionArray.put(pts, q);
    }

    public Quaternion getAttitudeQuaternion(long pts) {
        return mAttitudeQuaternionArray.get(pts, null);
    }

    /**
     * Returns null until a quaternion has been stored under exactly the last latched frame's
     * timestamp, which is 0 before any latch.
     */
    public Quaternion getLastUpdatedPTSQuaternion() {
        return mAttitudeQuaternionArray.get(mLastUpdatedPTS, null);
    }

    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mUpdateTexImageCounter++;
    }

    /**
     * Latches frames until the counts match: with 3 counted and 1 latched it calls updateTexImage
     * twice and ends on the newest frame. Returns false without touching the texture when no new
     * frame has arrived.
     */
    public boolean updateTexImage() {
        boolean isSuccess = true;
        if (mUpdateTexImageCompare != mUpdateTexImageCounter) {
            while (mUpdateTexImageCompare != mUpdateTexImageCounter) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mUvTransformMatrix);
                mUpdateTexImageCompare++;
            }
            mLastUpdatedPTS = mSurfaceTexture.getTimestamp();
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }
}
