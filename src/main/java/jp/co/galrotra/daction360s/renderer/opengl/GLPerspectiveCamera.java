package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * A camera with a perspective projection, set by the angle of view across the view's diagonal in
 * degrees. The diagonal angle is shared between the sides in proportion to their lengths, so it
 * may exceed 180 degrees while the vertical angle stays below it.
 */
public abstract class GLPerspectiveCamera extends GLCamera {

    private static final float Z_NEAR = 0.1f;
    private static final float Z_FAR = 10.0f;

    private float mDiagonalAngle;

    /**
     * Sets the diagonal angle in degrees and updates the projection.
     */
    public void setDiagonalAngle(float angle) {
        mDiagonalAngle = angle;
        updateProjectionMatrix();
    }

    /**
     * The horizontal angle in degrees; for a 16:9 view and a diagonal of 180, about 157.
     */
    public float getHorizontalAngle() {
        float aspect = getViewAspect();
        return mDiagonalAngle * aspect / (float) Math.sqrt(1 + aspect * aspect);
    }

    /**
     * The vertical angle in degrees; for a 16:9 view and a diagonal of 180, about 88.
     */
    public float getVerticalAngle() {
        float aspect = getViewAspect();
        return mDiagonalAngle / (float) Math.sqrt(1 + aspect * aspect);
    }

    @Override
    public void updateProjectionMatrix() {
        android.opengl.Matrix.perspectiveM(getProjectionMatrix(), 0,
                getVerticalAngle(), getViewAspect(), Z_NEAR, Z_FAR);
    }
}
