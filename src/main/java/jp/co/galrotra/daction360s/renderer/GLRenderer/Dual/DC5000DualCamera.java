/*
 * Orthographic camera for the dual-sphere scene. It gives a fixed view of the square -1..1 area,
 * which matches a unit sphere, stretched along one axis so the square stays whole and undistorted
 * in any view shape. Zoom, pan and gyro input are ignored. setViewSize rebuilds the orientation
 * and projection only when the size actually changes; until then the view aspect is zero and no
 * projection is built.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.Dual;

import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000DualCamera extends GLOrthoCamera {
    static private final String TAG = DC5000DualCamera.class.getSimpleName();
    static private final float Z_NEAR = 0.0f;
    static private final float Z_FAR = 10.0f;

    // View
    private Size mPreSize = new Size(0, 0);

    /**
     * Base square area; it is recreated by init but always with the same -1..1 bounds.
     */
    private ClippingArea mClippingArea;

    public DC5000DualCamera()
    {
        super();
        init();
        updateViewMatrix();
    }

    private void init()
    {
        setCameraOrientation(Vector3D.MINUS_Z(), Vector3D.ZERO(), Vector3D.PLUS_Y());
        mClippingArea = new ClippingArea(-1.0f, 1.0f, -1.0f, 1.0f, Z_NEAR, Z_FAR);
    }

    // ----------------------------------------------------------------
    ///
    /// Setter
    ///
    // ----------------------------------------------------------------
    @Override
    public void setGyro(Vector3D gyroMatrix)
    {
    }

    @Override
    public void setScale(float scaleFactor)
    {
    }

    @Override
    public void setTranslate(PointF prevPos, PointF currentPos)
    {
    }

    @Override
    public void setViewSize(Size viewSize)
    {
        // mPreSize starts at 0 x 0, so the first real size always gets through.
        if (viewSize.equals(mPreSize)) {
            return;
        }
        super.setViewSize(viewSize);
        init();
        updateViewMatrix();
        updateProjectionMatrixWithViewAspect();
        mPreSize = viewSize;
    }

    public void updateProjectionMatrixWithViewAspect() {
        float viewAspect = super.getViewAspect();
        // A zero aspect means no view size has been set yet, and the projection is left untouched.
        if (Float.compare(viewAspect, 0.0f) == 0) {
            return;
        }
        float areaAspect = mClippingArea.getAspect();
        ClippingArea clippingArea = ClippingArea.Copy(mClippingArea);
        // For example, a view aspect of 2 against the square's aspect of 1 gives left and right of
        // -2..2 with top and bottom of -1..1; only one pair of edges ever grows.
        if (viewAspect > mClippingArea.getAspect()) {
            clippingArea.left  = mClippingArea.left  * viewAspect / areaAspect;
            clippingArea.right = mClippingArea.right * viewAspect / areaAspect;
        }
        else {
            clippingArea.bottom = mClippingArea.bottom * areaAspect / viewAspect;
            clippingArea.top    = mClippingArea.top    * areaAspect / viewAspect;
        }
        setClippingArea(clippingArea);
        updateProjectionMatrix();
    }
}
