/*
 * Carries the values a DC5000 GL renderer needs when drawing: stitch distance, gamma, view size,
 * optical correction data, stabilization mode, two rotation quaternions and a texture transform
 * matrix. Each field starts with a usable default (5000 mm, gamma 1.0, a 0×0 size, default optical
 * data, NONE, identity quaternions and an identity matrix), so a fresh instance can be used before
 * any setter runs. Getters return the stored references and setters store the given ones, so this
 * object and its caller share any mutable value, such as the matrix array.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.opengl.Matrix;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

import junit.framework.Assert;

/**
 * DC5000 GLモデル 描画に必要なパラメータのセッター・ゲッター
 *
 */
public class DC5000GLRenderParam {

    /**
     * 行列の要素数
     */
    private final static int MATRIX_ELEMENTS = 16;

    /** 縫合距離(mm) */
    private int mStitchDistanceMM = 5000;
    /** ガンマ */
    private float mGamma = 1.0f;

    /** Viewのサイズ */
    private Size mViewSize = new Size(0, 0);

    /** 光学補正情報 */
    private DC5000OpticalCorrectionInfo mInfo = DC5000OpticalCorrectionInfo.defaultData();

    /** スタビライゼーション モード */
    private DC5000GLConstants.StabilizationMode mStabilizationMode = DC5000GLConstants.StabilizationMode.NONE;

    /** 姿勢クォータニオン */
    private Quaternion mAttitudeQuaternion = Quaternion.IDENTITY();

    /** 方位クォータニオン */
    private Quaternion mOrientationQuaternion = Quaternion.IDENTITY();

    /** テクスチャ座標変換行列 */
    private float[] mTextureTransformMatrix = new float[MATRIX_ELEMENTS];


    /**
     * Java zero-fills the new 16-element array, so without this call the default texture transform
     * would be the all-zero matrix rather than the identity.
     */
    public DC5000GLRenderParam() {
        // 単位行列へ初期化
        Matrix.setIdentityM(mTextureTransformMatrix, 0);
    }

    public Quaternion getAttitudeQuaternion() {
        return mAttitudeQuaternion;
    }

    public float getGamma() {
        return mGamma;
    }

    public DC5000OpticalCorrectionInfo getOpticalInfo() {
        return mInfo;
    }

    public Quaternion getOrientationQuaternion() {
        return mOrientationQuaternion;
    }

    /**
     * Stabilizationモードに応じたクォータニオンを取得
     * @return モードに応じたクォータニオン
     */
    public Quaternion getQuaternionFromMode(){
        // NONE yields a new identity quaternion on each call, ORIENTATION yields the stored
        // orientation quaternion and ACCELERATION yields the stored attitude quaternion. A null
        // mode makes the switch throw NullPointerException, and any other constant reaches
        // Assert.fail, which throws AssertionFailedError.
        switch (mStabilizationMode) {
            case NONE:
                return Quaternion.IDENTITY();
            case ORIENTATION:
                return mOrientationQuaternion;
            case ACCELERATION:
                return mAttitudeQuaternion;
            default:
                Assert.fail("正しいスタビライゼーションモードを設定してください");
        }
        return Quaternion.IDENTITY();
    }

    public DC5000GLConstants.StabilizationMode getStabilizationMode() {
        return mStabilizationMode;
    }

    /**
     * 縫合距離の取得
     * @return 縫合距離(mm)
     */
    public int getStitchDistance() {
        return mStitchDistanceMM;
    }

    /**
     * The returned array is the one this object keeps, so writing into it changes the matrix that
     * the renderer reads.
     */
    public float[] getTextureTransformMatrix() {
        return mTextureTransformMatrix;
    }

    public Size getViewSize() {
        return mViewSize;
    }

    public void setAttitudeQuaternion(Quaternion attitudeQuaternion) {
        mAttitudeQuaternion = attitudeQuaternion;
    }

    /**
     * ガンマ値(デフォルト:1.0)を設定します。
     * @param r_gamma ガンマ
     */
    public void setGamma(float r_gamma) {
        mGamma = r_gamma;
    }

    public void setOpticalInfo(DC5000OpticalCorrectionInfo info) {
        mInfo = info;
    }

    public void setOrientationQuaternion(Quaternion orientationQuaternion) {
        mOrientationQuaternion = orientationQuaternion;
    }

    public void setStabilizationMode(DC5000GLConstants.StabilizationMode stabilizationMode) {
        mStabilizationMode = stabilizationMode;
    }

    /**
     * 縫合距離(mm)
     * 何もセットしない場合は5000(5m)がデフォルトとなります。
     * @param distance_mm 縫合距離(mm)
     */
    public void setStitchDistance(int distance_mm) {
        mStitchDistanceMM = distance_mm;
    }

    public void setTextureTransformMatrix(float[] textureTransformMatrix) {
        mTextureTransformMatrix = textureTransformMatrix;
    }

    public void setViewSize(Size viewSize) {
        mViewSize = viewSize;
    }

}
