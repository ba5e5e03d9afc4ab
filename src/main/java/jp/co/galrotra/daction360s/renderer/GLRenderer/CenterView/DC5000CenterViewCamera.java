/*
 * Orthographic camera for a flat plane sized by the CENTER aspect ratio, with pinch zoom and
 * horizontal pan that stay inside the plane. mClippingArea holds the plane's own extent.
 * updateProjectionMatrixWithViewAspect derives the visible area from that extent, the view aspect
 * and the zoom, and hands it to the base class as the current clipping area. updateCamera then
 * reads that area back to clamp the pan. setViewSize must run before zoom or pan have any effect,
 * because until then the view aspect is zero and no projection is built; each real size change
 * resets zoom to 1 and pan to 0.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.CenterView;

import android.graphics.PointF;
import android.util.Size;
import android.util.SizeF;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000CenterViewCamera extends GLOrthoCamera {
    static private final String TAG = DC5000CenterViewCamera.class.getSimpleName();
    static private final float Z_NEAR = 0.0f;
    static private final float Z_FAR = 10.0f;
    static private final float DEFAULT_SCALE     = 1.0f;
    static private final float DEFAULT_TRANSLATE = 0.0f;

    // View
    private Size mPreSize = new Size(0, 0);

    /**
     * Accumulated zoom; setScale keeps it at 1 or more, and init resets it to 1.
     */
    private float       mScale;
    /**
     * Horizontal camera offset in plane units, applied to both the position and the look point so
     * the camera keeps looking straight along its axis.
     */
    private float       mCameraTranslateX;
    /**
     * The plane's full extent centred on the origin, never scaled; getClippingArea() returns the
     * zoomed, aspect-fitted area actually in use.
     */
    private ClippingArea    mClippingArea;

    public DC5000CenterViewCamera()
    {
        super();
        init();
        updateViewMatrix();
    }

    private void init()
    {
        mScale            = DEFAULT_SCALE;
        mCameraTranslateX = DEFAULT_TRANSLATE;

        setCameraOrientation(Vector3D.PLUS_Z(), Vector3D.ZERO(), Vector3D.PLUS_Y());

        SizeF aspectRatio = DC5000Constants.DC5000AspectRatio.CENTER.getSize();
        float width  = aspectRatio.getWidth();
        float height = aspectRatio.getHeight();

        mClippingArea = new ClippingArea(-width / 2.0f, width / 2.0f, -height / 2.0f, height / 2.0f, Z_NEAR, Z_FAR);
    }

    private synchronized void updateCamera()
    {
        float viewAspectRatio = getViewAspect();
        // A view wider than the plane already shows its full width (setScale keeps the zoom at 1
        // in this case), so the pan is reset and nothing else changes.
        if (viewAspectRatio > mClippingArea.getAspect()) { // no translate
            mCameraTranslateX = 0.0f;
            return;
        }
        float left  = getClippingArea().left  + mCameraTranslateX;
        float right = getClippingArea().right + mCameraTranslateX;

        // Clamp so the visible edges stay on the plane: with plane -1..1, visible -0.5..0.5 and
        // offset 0.8, the right edge is 1.3, so the offset becomes 1 - 0.5 = 0.5.
        if (mClippingArea.left > left) {
            mCameraTranslateX = mClippingArea.left - getClippingArea().left;
        }

        if (mClippingArea.right < right) {
            mCameraTranslateX = mClippingArea.right - getClippingArea().right;
        }

        Vector3D position = getCameraPositionVector();
        position.x = mCameraTranslateX;
        setCameraPositionVector(position);

        Vector3D look = getCameraLookVector();
        look.x = mCameraTranslateX;
        setCameraLookVector(look);

        updateViewMatrix();
    }

    ///
    /// Getter
    ///
    public float getScale()
    {
        return mScale;
    }

    ///
    /// Setter
    ///
    @Override
    public void setGyro(Vector3D gyroMatrix)
    {
    }

    @Override
    public void setScale(float scaleFactor)
    {
        float prevScale = mScale;
        // Zoom multiplies, and zooming out stops at the fitted plane: scale 1 with factor 0.5
        // gives 0.5, which is clamped to 1.
        float scale = mScale * scaleFactor;
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        // View Clipping area
        updateProjectionMatrixWithViewAspect(scale);
        // Zoom is refused once the visible height would be shorter than the plane. The unscaled
        // top is the plane top times areaAspect/viewAspect, so if the view aspect is half the area
        // aspect, zoom may reach 2, but 2.5 is rejected and the previous projection is rebuilt.
        ClippingArea clippingArea = getClippingArea();
        if (clippingArea.top < mClippingArea.top) {
            updateProjectionMatrixWithViewAspect(prevScale);
        }
        else {
            mScale = scale;
        }
        updateCamera();
    }

    @Override
    public void setTranslate(PointF prevPos, PointF currentPos)
    {
        // dx is scaled by the visible width, so a dx of 0.1 over a width of 2 moves the offset by
        // -0.2 before updateCamera clamps it; the camera moves against the drag.
        float dx = currentPos.x - prevPos.x;

        ClippingArea currentArea  = getClippingArea();
        float width = currentArea.getWidth();
        mCameraTranslateX += -dx * width;

        updateCamera();
    }

    @Override
    public void setViewSize(Size viewSize)
    {
        // Repeated calls with the same size return at once, so the renderer can call this every
        // frame; mPreSize starts at 0 x 0.
        if (viewSize.equals(mPreSize)) {
            return;
        }
        // The base class must hold the new size first, because the projection below reads the view
        // aspect from it; init then resets zoom and pan, so mScale is 1 by the time it is used.
        super.setViewSize(viewSize);
        init();
        updateViewMatrix();
        updateProjectionMatrixWithViewAspect(mScale);
        mPreSize = viewSize;
    }

    public void updateProjectionMatrixWithViewAspect(float scale) {
        float viewAspect = super.getViewAspect();
        // A zero aspect means no view size has been set yet, and the projection is left as it was.
        if (Float.compare(viewAspect, 0.0f) == 0) {
            return;
        }
        float areaAspect = mClippingArea.getAspect();
        ClippingArea clippingArea = ClippingArea.Copy(mClippingArea);
        // Fit the plane into the view: a wider view widens left and right, a narrower one extends
        // top and bottom, so the plane is neither cut nor distorted; dividing every edge by scale
        // zooms in around the origin.
        if (viewAspect > areaAspect) {
            clippingArea.left  = (mClippingArea.left  * viewAspect / areaAspect) / scale;
            clippingArea.right = (mClippingArea.right * viewAspect / areaAspect) / scale;

            clippingArea.bottom = mClippingArea.bottom / scale;
            clippingArea.top    = mClippingArea.top    / scale;
        }
        else {
            clippingArea.left  = mClippingArea.left  / scale;
            clippingArea.right = mClippingArea.right / scale;

            clippingArea.bottom = (mClippingArea.bottom * areaAspect / viewAspect) / scale;
            clippingArea.top    = (mClippingArea.top    * areaAspect / viewAspect) / scale;
        }
        setClippingArea(clippingArea);
        updateProjectionMatrix();
    }
}
