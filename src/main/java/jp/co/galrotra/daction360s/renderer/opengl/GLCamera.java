/*
 * Holds camera state that subclasses turn into matrices: the position, look and up vectors feed
 * updateViewMatrix, and setViewSize stores the aspect ratio used by updateProjectionMatrix. Both
 * matrices are identity until one of the update methods runs. Gyro, scale and translate handling,
 * as well as the projection itself, are left to subclasses.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.graphics.PointF;
import android.util.Size;

public abstract class GLCamera {

    /**
     * A 4x4 matrix holds 16 floats.
     */
    private static final int MATRIX_ELEMENT_NUM = 16;

    /**
     * ビューマトリクス
     */
    private float[] mViewMatrix;

    /**
     * プロジェクションマトリクス
     */
    private float[] mProjectionMatrix;

    /**
     * Null until a setter stores them; updateViewMatrix reads all three.
     */
    private Vector3D mCameraPositionVector;
    private Vector3D mCameraLookVector;
    private Vector3D mCameraUpVector;

    /**
     * Zero until setViewSize is called.
     */
    private float mViewAspect = 0.0f;
    private Size mViewSize = new Size(0, 0);

    /**
     * Identity matrices so that a draw before the first update applies no transform.
     */
    protected GLCamera() {

        // 初期ビューマトリクスを初期化
        mViewMatrix = new float[MATRIX_ELEMENT_NUM];
        android.opengl.Matrix.setIdentityM(mViewMatrix, 0);

        // 初期プロジェクションマトリクスを初期化
        mProjectionMatrix = new float[MATRIX_ELEMENT_NUM];
        android.opengl.Matrix.setIdentityM(mProjectionMatrix, 0);
    }


    public Vector3D getCameraLookVector() {
        return mCameraLookVector;
    }

    public Vector3D getCameraPositionVector() {
        return mCameraPositionVector;
    }

    public Vector3D getCameraUpVector() {
        return mCameraUpVector;
    }

    /**
     * プロジェクションマトリクスを取得
     */
    public float[] getProjectionMatrix() {

        // Returns the internal array itself, so a caller's writes change the camera's matrix.
        return mProjectionMatrix;
    }

    public float getViewAspect() {
        return mViewAspect;
    }

    /**
     * ビューマトリクスを取得
     */
    public float[] getViewMatrix() {

        // The same internal array that updateViewMatrix overwrites in place.
        return mViewMatrix;
    }


    public Size getViewSize() {

        return mViewSize;
    }

    /**
     * カメラの向きをセットする
     *
     * @param lookVector 向いている方向
     */
    public void setCameraLookVector(final Vector3D lookVector) {
        // Stores the reference; updateViewMatrix uses this value as the point being looked at.
        mCameraLookVector = lookVector;
    }

    /**
     * カメラの位置をセットする
     *
     * @param positionVector カメラ位置
     * @param lookVector 向いている方向
     * @param upVector 上方向
     */
    public void setCameraOrientation(final Vector3D positionVector,
                                     final Vector3D lookVector, final Vector3D upVector) {

        mCameraPositionVector = positionVector;
        mCameraLookVector     = lookVector;
        mCameraUpVector       = upVector;
    }

    /**
     * カメラの垂直上方向をセットする
     *
     * @param upVector 上方向
     */
    public void setCameraUpVector(final Vector3D upVector) {
        mCameraUpVector = upVector;
    }

    /**
     * カメラの位置をセットする
     *
     * @param positionVector カメラ位置
     */
    public void setCameraPositionVector(final Vector3D positionVector) {
        mCameraPositionVector = positionVector;
    }

    /**
     * ジャイロの値 (ラジアン)
     */
    public abstract void setGyro(final Vector3D gyro);

    /**
     * スケールをセット
     */
    public abstract void setScale(float scale);

    /**
     * 平行移動する
     *
     * @param startPoint 開始ポイント
     * @param endPOint   終了ポイント
     */
    public abstract void setTranslate(final PointF startPoint, final PointF endPOint);


    /**
     * ビューポートサイズをセット
     */
    public void setViewSize(final Size size) {

        mViewSize = size;
        // Float division: 1920 x 1080 gives about 1.778; a height of 0 gives Infinity, or NaN when
        // the width is also 0.
        mViewAspect = (float) size.getWidth() / (float) size.getHeight();
    }


    /**
     * プロジェクションマトリクスを更新する
     */
    public abstract void updateProjectionMatrix();

    /**
     * ビューマトリクスを更新する
     */
    public void updateViewMatrix() {
        // Passes the look vector as setLookAtM's center point, not as a direction. All three
        // vectors must be set before this call, since each is dereferenced.
        android.opengl.Matrix.setLookAtM(mViewMatrix, 0,
                                         mCameraPositionVector.x,
                                         mCameraPositionVector.y,
                                         mCameraPositionVector.z,
                                         mCameraLookVector.x,
                                         mCameraLookVector.y,
                                         mCameraLookVector.z,
                                         mCameraUpVector.x,
                                         mCameraUpVector.y,
                                         mCameraUpVector.z );
    }
}
