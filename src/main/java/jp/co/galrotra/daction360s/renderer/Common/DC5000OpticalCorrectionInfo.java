/*
 * Holds two-lens calibration data: a centre point and an image-height coefficient for each lens,
 * plus a 3×3 rotation matrix and a translation vector. Instances come either from defaultData or
 * from an 80-byte parameter block decoded by Factory, which reads it little-endian for still
 * images and big-endian for video. Any NaN in the block makes Factory return the defaults instead
 * of failing. calcCoordinateTransCoef separately scales an image size against the sensor's pixel
 * count.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

/**
 * 光学補正情報
 *
 */
public class DC5000OpticalCorrectionInfo {

    private DC5000LensParam mLens1Param;
    private DC5000LensParam mLens2Param;

    /** 回転行列 */
    private float[] mRotationMatrix;
    /** 平行移動ベクタ */
    private Vector3D mTranslationVector;

    private static final int SENSOR_PIXEL_NUM = 3904;
    private static final float SENSOR_PIXEL_PITCH_MM = 1.2f / 1000f;
    /**
     * Factory consumes 18 floats, or 72 bytes: nine rotation values, three translation values, two
     * lens centres of two floats each and two coefficients. The last 8 of the required 80 bytes
     * are therefore never read.
     */
    private static final int PARAMETER_BYTES = 80;

    public DC5000OpticalCorrectionInfo(DC5000LensParam lens1Param, DC5000LensParam lens2Param, float[] rotationMatrix, Vector3D translationVector) {
        this.mLens1Param = lens1Param;
        this.mLens2Param = lens2Param;

        this.mRotationMatrix = rotationMatrix;
        this.mTranslationVector = translationVector;
    }

    /**
     * A null block, or one whose length is not exactly 80, throws IllegalArgumentException; a
     * block of the right length that contains NaN values does not throw but yields defaultData.
     */
    private static DC5000OpticalCorrectionInfo Factory(byte[] extraMeta, ByteOrder byteOrder) {
        if (extraMeta == null || extraMeta.length != PARAMETER_BYTES) {
            throw new IllegalArgumentException("正しい光学補正情報を入力してください");
        }

        boolean readOk = true;

        float[] rotationMatrix = new float[9];
        Vector3D tranVec = Vector3D.ZERO();

        PointF lens1Center = new PointF();
        PointF lens2Center = new PointF();
        float lens1HeightCoef;
        float lens2HeightCoef;
        DC5000LensParam lens1Param, lens2Param;

        // wrap shares the caller's array without copying, and the duplicate starts at position 0
        // with its own byte order. Each getFloat advances 4 bytes, so the order of the reads below
        // defines the layout.
        ByteBuffer byteBuffer = ByteBuffer.wrap(extraMeta).duplicate().order(byteOrder);

        //　回転行列
        rotationMatrix[0] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[0]);
        rotationMatrix[1] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[1]);
        rotationMatrix[2] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[2]);

        // 平行移動ベクタ
        tranVec.x = byteBuffer.getFloat();
        readOk &= !Float.isNaN(tranVec.x);
        // The block is read row by row as a 3×4 [R | t]: three rotation entries, then one
        // translation component. So the translation x just read sits between rotationMatrix[2] and
        // rotationMatrix[3].
        rotationMatrix[3] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[3]);
        rotationMatrix[4] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[4]);

        rotationMatrix[5] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[5]);

        tranVec.y = byteBuffer.getFloat();
        readOk &= !Float.isNaN(tranVec.y);
        rotationMatrix[6] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[6]);
        rotationMatrix[7] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[7]);
        rotationMatrix[8] = byteBuffer.getFloat();
        readOk &= !Float.isNaN(rotationMatrix[8]);
        tranVec.z = byteBuffer.getFloat();
        readOk &= !Float.isNaN(tranVec.z);

        // レンズ中心
        lens1Center.set(byteBuffer.getFloat(), byteBuffer.getFloat());
        readOk &= !Float.isNaN(lens1Center.x);
        readOk &= !Float.isNaN(lens1Center.y);
        // Java evaluates the arguments left to right, so for each lens the first float read is x
        // and the second is y.
        lens2Center.set(byteBuffer.getFloat(), byteBuffer.getFloat());
        readOk &= !Float.isNaN(lens2Center.x);
        readOk &= !Float.isNaN(lens2Center.y);

        // レンズ像高係数
        lens1HeightCoef = byteBuffer.getFloat();
        readOk &= !Float.isNaN(lens1HeightCoef);
        lens2HeightCoef = byteBuffer.getFloat();
        readOk &= !Float.isNaN(lens2HeightCoef);

        lens1Param = new DC5000LensParam(lens1Center, lens1HeightCoef);
        lens2Param = new DC5000LensParam(lens2Center, lens2HeightCoef);

        // A single NaN discards every value read, not only the bad one; infinities are not checked
        // and are kept.
        if (readOk) {
            return new DC5000OpticalCorrectionInfo(lens1Param, lens2Param, rotationMatrix, tranVec);
        } else {
            return defaultData();
        }
    }

    /**
     * 静止画用の光学補正情報を生成する
     * @param extraMeta 光学補正情報
     * @return 光学補正クラス
     */
    public static DC5000OpticalCorrectionInfo ImageFactory(byte[] extraMeta) {
        return Factory(extraMeta, ByteOrder.LITTLE_ENDIAN);
    }

    public static DC5000OpticalCorrectionInfo VideoFactory(byte[] extraMeta){
        return Factory(extraMeta, ByteOrder.BIG_ENDIAN);
    }

    /**
     * 833.3333 is the reciprocal of SENSOR_PIXEL_PITCH_MM (1/0.0012). An image 3904 pixels across
     * gives 833.33, and one 1952 across gives 416.67.
     */
    public static float calcCoordinateTransCoef(int imageSize) {
        // センサ画素数に対する比率 × 画素ピッチ(mm)の逆数
        return imageSize / (float) SENSOR_PIXEL_NUM * 833.3333f;
    }

    public static DC5000OpticalCorrectionInfo defaultData() {

        DC5000LensParam lens1Param = new DC5000LensParam(new PointF(0.5f, 0.5f), 1f);
        DC5000LensParam lens2Param = new DC5000LensParam(new PointF(0.5f, 0.5f), 1f);

        Vector3D tranVec = Vector3D.Create(0f, 0f, 50.7f);
        float[] rotationMatrix = new float[9];
        // 零で初期化
        for (int i = 0; i < rotationMatrix.length; i++) {
            rotationMatrix[i] = 0f;
        }
        // 単位行列なので斜めに1入れとく
        for (int i = 0; i < rotationMatrix.length; i += 4) {
            // Stepping by 4 through a row-major 3×3 array touches indices 0, 4 and 8, which form
            // the diagonal.
            rotationMatrix[i] = 1f;
        }

        return new DC5000OpticalCorrectionInfo(lens1Param, lens2Param, rotationMatrix, tranVec);
    }

    /**
     * The lens getters return the stored PointF itself, so changing it alters this calibration.
     */
    public PointF getLens1Center() {
        return mLens1Param.getCenter();
    }

    public float getLens1ImageHeightCoef() {
        return mLens1Param.getImageHeightCoef();
    }

    public PointF getLens2Center() {
        return mLens2Param.getCenter();
    }

    public float getLens2ImageHeightCoef() {
        return mLens2Param.getImageHeightCoef();
    }

    public float[] getRotationMatrix() {
        return mRotationMatrix;
    }

    public Vector3D getTranslationVector() {
        return mTranslationVector;
    }

    private DC5000OpticalCorrectionInfo() {

    }

    /**
     * Pairs one lens's centre point with its image-height coefficient; neither value has a setter
     * after construction.
     */
    public static class DC5000LensParam {
        private PointF mCenter;
        private float mImageHeightCoef;

        public DC5000LensParam(PointF center, float imageHeightCoef) {
            this.mCenter = center;
            this.mImageHeightCoef = imageHeightCoef;
        }

        public PointF getCenter() {
            return mCenter;
        }

        public float getImageHeightCoef() {
            return mImageHeightCoef;
        }

    }

}
