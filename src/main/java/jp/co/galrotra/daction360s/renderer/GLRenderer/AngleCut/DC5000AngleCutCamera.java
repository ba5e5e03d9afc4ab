/*
 * Perspective camera at the origin that turns pinch factors into a diagonal field-of-view angle
 * and drags into yaw and pitch of its look and up vectors. Zoom is kept as the accumulated scale
 * mScale, and the angle derived from it uses different default, minimum and maximum angles for
 * landscape (aspect above 1) and portrait. Each real change of view size resets scale, orientation
 * and angle through init. Every angle set through the overriding setDiagonalAngle is reported to
 * the optional listener.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut;

import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.GLPerspectiveCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

// Matrixとパラメータをここで管理する
// 横、縦、それぞれスケール毎に角度を管理する必要あり
public class DC5000AngleCutCamera extends GLPerspectiveCamera {

    private static final String TAG = "DC5000AngleCutCamera";

    // 各ModeでのMAXAngleを示す
    public static final float PORTRAIT_MAX_DIAGONAL_DEGREE = 200f;
    private static final float LANDSCAPE_MAX_DIAGONAL_DEGREE = 180f;

    // 各ModeでのMinAngleを示す
    public static final float PORTRAIT_MIN_DIAGONAL_DEGREE = 80f;
    private static final float LANDSCAPE_MIN_DIAGONAL_DEGREE = 80f;

    // 各ModeでのDefaultAngleを示す
    public static final float PORTRAIT_DEFAULT_DIAGONAL_DEGREE = 140f;
    private static final float LANDSCAPE_DEFAULT_DIAGONAL_DEGREE = 180f;

    // デフォルトスケールファクターを示す
    private static final float DEFAULT_SCALE = 1f;

    // ここも調整
    private static final float Y_UP_THRESHOLD = 0.001f;


    // この辺もクラス化すると綺麗そう
    private float mScale;

    /**
     * World +Y, used as the yaw axis so horizontal drags turn around the vertical whatever the
     * camera's current tilt.
     */
    private static final Vector3D Y_UP_VECTOR = Vector3D.PLUS_Y();

    /**
     * Starts at 0x0 so the first real size passed to setViewSize always triggers a reset.
     */
    private Size mPreSize = new Size(0, 0);

    /**
     * Null until setListener is called; until then angle changes are not reported.
     */
    private OnListener mListner = null;

    // DefaultのAngle
    public DC5000AngleCutCamera() {
        init();
        updateViewMatrix();
    }

    /**
     * Resets zoom to 1, looks along +Z with +Y up, and picks the default angle by aspect. It calls
     * super.setDiagonalAngle directly, so these resets are not reported to the listener.
     */
    private void init() {

        // Group、スケールの状態を更新
        mScale = DEFAULT_SCALE;

        // Viewの初期値に持っていく
        super.setCameraOrientation(Vector3D.ZERO(), Vector3D.PLUS_Z(), Vector3D.PLUS_Y());

        // 縦横判断により初期角度の変更
        if (super.getViewAspect() > 1.0f) {
            super.setDiagonalAngle(LANDSCAPE_DEFAULT_DIAGONAL_DEGREE);
        } else {
            super.setDiagonalAngle(PORTRAIT_DEFAULT_DIAGONAL_DEGREE);
        }
    }

    /**
     * The new scale is the accumulated scale times the pinch factor, and the angle is 180 divided
     * by it. Below 80 degrees the angle is clamped and the scale pinned at 2.25, which is 180/80.
     * Angles above 180, meaning a scale under 1, are ignored and leave mScale unchanged; e.g. from
     * scale 1 a factor of 0.9 gives 200 degrees and is dropped.
     */
    private void setLandscapeScale(float scaleFactor) {

        float scale = mScale * scaleFactor;
        float degree = LANDSCAPE_DEFAULT_DIAGONAL_DEGREE / scale;

        // 最小Angleの制限
        if (degree < LANDSCAPE_MIN_DIAGONAL_DEGREE) {
            degree = LANDSCAPE_MIN_DIAGONAL_DEGREE;
            scale = 2.25f;
        }

        if (degree <= LANDSCAPE_MAX_DIAGONAL_DEGREE) {
            mScale = scale;
            setDiagonalAngle(degree);
        }
    }

    /**
     * Portrait counterpart: the angle is 140 divided by the scale, clamped at 80 with the scale
     * pinned at 1.75 (140/80), and rejected above 200, so the scale can fall to 0.7; e.g. 1.0
     * times 0.6 gives about 233 degrees and nothing changes.
     */
    private void setPortraitScale(float scaleFactor) {

        float scale = mScale * scaleFactor;
        float degree = PORTRAIT_DEFAULT_DIAGONAL_DEGREE / scale;

        // 最小Angleの制限
        if (degree < PORTRAIT_MIN_DIAGONAL_DEGREE) {
            degree = PORTRAIT_MIN_DIAGONAL_DEGREE;
            scale = 1.75f;
        }

        if (degree <= PORTRAIT_MAX_DIAGONAL_DEGREE) {
            mScale = scale;
            setDiagonalAngle(degree);
        }
    }

    //==================================================
    // ImageProcessing系
    //==================================================

    @Override
    public void setGyro(Vector3D quaternion) {
        // 何もしない
    }

    /**
     * スケールを指定する
     *
     * @param scaleFactor スケール
     */
    @Override
    public void setScale(float scaleFactor) {

        // Orientation picks the zoom limits; an aspect of exactly 1 counts as portrait.
        if (super.getViewAspect() > 1) {
            setLandscapeScale(scaleFactor);
        } else {
            setPortraitScale(scaleFactor);
        }
        // Rebuilds the projection after the angle may have changed; this also runs when the scale
        // step was rejected.
        super.updateProjectionMatrix();
    }

    public void setListener(OnListener listener) {
        mListner = listener;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * 移動指定を行う
     * スケール値によって移動を調整する
     *
     * @param fromF x,y
     * @param toF   x,y
     */
    @Override
    public void setTranslate(PointF fromF, PointF toF) {

        // スクリーンモード　移動量
        float x = toF.x - fromF.x;
        float y = toF.y - fromF.y;

        // LookVector,UpVector
        Vector3D lookVec = super.getCameraLookVector();
        Vector3D upVec = super.getCameraUpVector();

        // The drag is multiplied by the current field of view, so the same finger movement turns
        // less when zoomed in; e.g. a horizontal delta of 0.1 at 90 degrees gives about 0.157
        // radians.
        float horizontalAngle = getHorizontalAngle();
        float verticalAngle = getVerticalAngle();

        // X:水平回転
        float radianAngle = x * (float) Math.toRadians(horizontalAngle);
        Quaternion quat = Quaternion.Create(Y_UP_VECTOR, radianAngle);
        Vector3D lookVec2 = quat.rotateVector(lookVec);
        Vector3D upVec2 = quat.rotateVector(upVec);

        // Y:垂直回転.今見ている角度でY回転(常に水平回転)
        radianAngle = y * (float) Math.toRadians(verticalAngle);
        // The pitch axis is the camera's sideways direction, taken from the already yawed look and
        // up vectors.
        Vector3D axis = lookVec2.cross(upVec2).normalize();
        quat = Quaternion.Create(axis, radianAngle);
        Vector3D lookVec3 = quat.rotateVector(lookVec2);
        Vector3D upVec3 = quat.rotateVector(upVec2);

        // 回転処理の不具合解消
        if (upVec3.y < Y_UP_THRESHOLD) {
            // When pitching would bring the up vector's Y below 0.001, tilting it to or past
            // horizontal, only the yaw is kept, so the view cannot roll over the top or bottom.
            super.setCameraLookVector(lookVec2);
            super.setCameraUpVector(upVec2);
        } else {
            super.setCameraLookVector(lookVec3);
            super.setCameraUpVector(upVec3);
        }

        // 移動させた分viewを再計算
        updateViewMatrix();
    }

    @Override
    public void setViewSize(Size size) {

        // Unchanged sizes return early; the renderer passes the size every frame, and resetting
        // here each time would discard the user's pan and zoom.
        if (size.equals(mPreSize)) {
            return;
        }

        // Set before init, whose choice of default angle depends on getViewAspect.
        super.setViewSize(size);

        // 再生時に直す
        init();

        // Projection Update
        super.updateProjectionMatrix();
        updateViewMatrix();

        mPreSize = size;
    }

    // MVC的なアレ
    public interface OnListener {
        /**
         * Receives every angle passed through setDiagonalAngle below, including clamped values
         * from scaling.
         */
        void updateAngle(float angle);
    }

    @Override
    public void setDiagonalAngle(float angle) {
        super.setDiagonalAngle(angle);

        if (mListner != null) {
            mListner.updateAngle(angle);
        }
    }

    /**
     * Sets the angle directly and derives the scale back from the portrait default, e.g. 70
     * degrees gives scale 2.0, so later pinches continue from there; this happens even when the
     * view is landscape.
     */
    public void setDiagonalPortraitAngle(float angle) {
        mScale = PORTRAIT_DEFAULT_DIAGONAL_DEGREE / angle;
        setDiagonalAngle(angle);
    }
}
