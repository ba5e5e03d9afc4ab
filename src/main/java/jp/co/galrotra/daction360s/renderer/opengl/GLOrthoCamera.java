package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * A camera with an orthographic projection of its clipping area. Subclasses fit the area to the
 * view and then call updateProjectionMatrix.
 */
public abstract class GLOrthoCamera extends GLCamera {

    /**
     * Starts as the area that GLCamera's identity projection shows.
     */
    private ClippingArea mClippingArea = new ClippingArea(-1f, 1f, -1f, 1f, 1f, -1f);

    public ClippingArea getClippingArea() {
        return mClippingArea;
    }

    /**
     * The area is kept by reference; the projection changes only on updateProjectionMatrix.
     */
    public void setClippingArea(final ClippingArea clippingArea) {
        mClippingArea = clippingArea;
    }

    /**
     * Maps the clipping area onto the unit cube: left..right and bottom..top to -1..1, and the
     * near and far planes (distances in front of the camera) to -1 and 1.
     */
    @Override
    public void updateProjectionMatrix() {
        android.opengl.Matrix.orthoM(getProjectionMatrix(), 0,
                mClippingArea.left, mClippingArea.right,
                mClippingArea.bottom, mClippingArea.top,
                mClippingArea.near, mClippingArea.far);
    }
}
