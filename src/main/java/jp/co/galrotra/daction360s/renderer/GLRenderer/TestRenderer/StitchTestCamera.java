/*
 * Provides a fixed orthographic camera that looks from +X toward the origin with +Y up, over a
 * base box 2 wide, 1 high and 0 to 10 deep. Gyro, scale and translate input are ignored. Setting
 * the view size rebuilds the view matrix, then widens the box along one axis so its aspect matches
 * the view.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.TestRenderer;

import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class StitchTestCamera extends GLOrthoCamera {

    /**
     * Base box, never modified; each projection update works on a copy, so repeated resizes do not
     * compound.
     */
    private ClippingArea mClippingArea;

    protected StitchTestCamera() {
        super();
        setCameraOrientation(Vector3D.PLUS_X(), Vector3D.ZERO(), Vector3D.PLUS_Y());
        mClippingArea = new ClippingArea(-1.0f, 1.0f, -0.5f,  0.5f, 0.0f, 10.0f);
    }

    @Override
    public void setGyro(Vector3D gyro) {
    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void setTranslate(PointF s, PointF e) {

    }

    @Override
    public void setViewSize(Size viewSize) {
        super.setViewSize(viewSize);
        updateViewMatrix();
        updateProjectionMatrixWithViewAspect();
    }

    public void updateProjectionMatrixWithViewAspect() {
        float viewAspect = super.getViewAspect();
        // A zero view aspect returns before it is used as a divisor, leaving the previous
        // projection in place.
        if (Float.compare(viewAspect, 0.0f) == 0) {
            return;
        }

        float clipAspect = mClippingArea.getAspect();
        ClippingArea clip = ClippingArea.Copy(mClippingArea);
        // A wider view keeps the vertical extent and stretches left and right by viewAspect /
        // clipAspect; e.g. viewAspect 4 and clipAspect 2 turn -1..1 into -2..2.
        if (viewAspect > clipAspect) {
            clip.left = (mClippingArea.left * viewAspect) / clipAspect;
            clip.right = (mClippingArea.right * viewAspect) / clipAspect;
            clip.bottom = mClippingArea.bottom;
            clip.top = mClippingArea.top;
        }
        else {
            clip.left = mClippingArea.left;
            clip.right = mClippingArea.right;
            clip.bottom = (mClippingArea.bottom * clipAspect) / viewAspect;
            clip.top = (mClippingArea.top * clipAspect) / viewAspect;
        }

        setClippingArea(clip);
        updateProjectionMatrix();
    }
}
