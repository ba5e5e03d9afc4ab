/*
 * Provides an orthographic camera placed at -Z, aimed at the origin with +Y up, whose position and
 * up vector orbit under drag gestures. A horizontal drag turns them around world Y, and a vertical
 * drag tilts them around the camera's side axis. Pinch multiplies a zoom factor, kept between 1
 * and 3, that shrinks the clipping box. An actual change of view size resets orientation, box and
 * zoom, then rebuilds both matrices. getPointSymmetryViewMatrix gives a second view from the
 * position reflected through the origin. setScreenAspect should be called before setTranslate
 * because it picks which drags are inverted.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.TwinCut;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000TwinCutCamera extends GLOrthoCamera {

    private static final String TAG = DC5000TwinCutCamera.class.getSimpleName();

    private static final float DEFAULT_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private static final float Y_UP_THRESHOLD = 0.001f;

    private static final float Z_NEAR = 0.0f;
    private static final float Z_FAR = 10.0f;

    private float   mScale;
    private ClippingArea mClippingArea;
    private static final Vector3D Y_UP_VECTOR = Vector3D.PLUS_Y();

    /**
     * Last applied size; starting at 0x0 lets the first real size pass the equality check.
     */
    private Size mPreSize = new Size(0, 0);

    public DC5000TwinCutCamera() {
        super();

        init();

        // Viewマトリックス更新
        updateViewMatrix();
    }

    /**
     * Also called from setViewSize, so a size change discards drag orientation and resets zoom to
     * 1.
     */
    private void init() {
        mScale = DEFAULT_SCALE;
        setCameraOrientation(Vector3D.MINUS_Z(), Vector3D.ZERO(), Vector3D.PLUS_Y());
        mClippingArea = new ClippingArea(-1.0f, 1.0f, -1.0f,  1.0f, Z_NEAR, Z_FAR);
    }

    public float[] getPointSymmetryViewMatrix(){
        Vector3D pos     = super.getCameraPositionVector();
        Vector3D lookAt  = super.getCameraLookVector();
        Vector3D lookUp  = super.getCameraUpVector();

        // Negating the position reflects it through the origin while look and up stay unchanged,
        // so the second view faces the opposite way.
        Vector3D revePos = Vector3D.Create(-(pos.x), -(pos.y), -(pos.z));

        float[] mat = new float[16];
        Matrix.setLookAtM(mat, 0, revePos.x, revePos.y, revePos.z,
                                  lookAt.x, lookAt.y, lookAt.z,
                                  lookUp.x, lookUp.y, lookUp.z);
        return mat;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void setGyro(Vector3D gyro) {
        // Gyro無効のため処理なし
    }

    @Override
    public void setScale(float scale) {
        // E.g. scale 2 and gesture 1.2 apply 2.4; gesture 0.3 gives 0.6, raised to 1. A product
        // above 3, e.g. 2.8 * 1.2 = 3.36, is dropped entirely, so the scale stays 2.8 rather than
        // becoming 3.
        float scaled = mScale * scale;
        if (scaled < DEFAULT_SCALE) {
            scaled = DEFAULT_SCALE;
        }

        if (scaled <= MAX_SCALE) {
            updateProjectionMatrixWithViewAspect(scaled);
            mScale = scaled;
        }

    }

    public void setScreenAspect(float aspect) {
        mScreenAspect = aspect;
    }

    /**
     * Full-surface aspect set by the renderer each frame; at its default 0 the test below uses
     * e.y.
     */
    private float mScreenAspect;

    @Override
    public void setTranslate(PointF s, PointF e) {
        float dx = e.x - s.x;
        float dy = e.y - s.y;

        Vector3D pos = super.getCameraPositionVector();
        Vector3D up  = super.getCameraUpVector();

        // Drag is scaled by the box height, which shrinks as zoom grows, so zoomed views turn
        // less; e.g. height 2 and dx 0.25 give rot = π/4.
        float rot      = dx * getClippingArea().getHeight() * (float)Math.PI / 2.0f;
        Quaternion q1  = Quaternion.Create(Y_UP_VECTOR, rot);
        Vector3D pos1  = q1.rotateVector(pos);
        Vector3D up1   = q1.rotateVector(up);

        // 画面アスペクト比が1より大きいときはX座標、それ以外はY座標が0.5より小さい場合に
        // 縦方向の移動ベクトルを反転
        boolean orientationFlag = ((mScreenAspect > 1.0)? (e.x < 0.5f) : (e.y < 0.5f));
        dy = orientationFlag? -dy : dy;
        rot      = dy * getClippingArea().getHeight() * (float)Math.PI / 2.0f;
        // Position cross up, normalized, is the camera's sideways axis, so rotating around it
        // tilts the view up or down.
        Quaternion q2 = Quaternion.Create(pos1.cross(up1).normalize(), rot);
        Vector3D pos2 = q2.rotateVector(pos1);
        Vector3D up2  = q2.rotateVector(up1);

        // カメラ方向がY軸真下真上に向いた時のup方向統一対策
        if (up2.y < Y_UP_THRESHOLD) {
            super.setCameraPositionVector(pos1);
            super.setCameraUpVector(up1);
        }
        else {
            super.setCameraPositionVector(pos2);
            super.setCameraUpVector(up2);
        }

        updateViewMatrix();
    }

    @Override
    public void setViewSize(Size viewSize) {
        // The renderer passes the same half size every frame; this return keeps orientation and
        // zoom until the size really changes.
        if(viewSize.equals(mPreSize)){
            return;
        }

        super.setViewSize(viewSize);

        init();

        updateViewMatrix();
        updateProjectionMatrixWithViewAspect(mScale);

        mPreSize = viewSize;
    }

    /**
     * Same aspect fit as the base box, with every edge then divided by scale; e.g. clipAspect 1,
     * viewAspect 2 and scale 2 give left/right ±1 and bottom/top ±0.5.
     */
    public void updateProjectionMatrixWithViewAspect(float scale) {
        float viewAspect = super.getViewAspect();
        // On a zero aspect the projection is left unchanged, though setScale still stores the new
        // scale.
        if (Float.compare(viewAspect, 0.0f) == 0) {
            return;
        }

        float clipAspect = mClippingArea.getAspect();
        ClippingArea clip = ClippingArea.Copy(mClippingArea);
        if (viewAspect > clipAspect) {
            clip.left = (mClippingArea.left * viewAspect) / clipAspect / scale;
            clip.right = (mClippingArea.right * viewAspect) / clipAspect / scale;
            clip.bottom = mClippingArea.bottom / scale;
            clip.top = mClippingArea.top / scale;
        }
        else {
            clip.left = mClippingArea.left / scale;
            clip.right = mClippingArea.right / scale;
            clip.bottom = (mClippingArea.bottom * clipAspect) / viewAspect / scale;
            clip.top = (mClippingArea.top * clipAspect) / viewAspect / scale;
        }

        setClippingArea(clip);
        updateProjectionMatrix();
    }
}
