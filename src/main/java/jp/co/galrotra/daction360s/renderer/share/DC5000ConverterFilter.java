/*
 * Runs a GPUImage shader pass that remaps a two-lens image using per-lens centers and image-height
 * coefficients, a rotation matrix, a translation vector, an attitude quaternion, a stitch distance
 * and a texture transform. The setters only store values in fields. onInit looks up each uniform
 * location once the program exists, and onInitialized then queues all values in one batch through
 * updateUniforms. setOpticalInfo must run before initialization, because updateUniforms
 * dereferences the size, rotation matrix and translation vector that only it stores.
 */
package jp.co.galrotra.daction360s.renderer.share;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;
import jp.co.galrotra.daction360s.renderer.opengl.Matrix3D;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class DC5000ConverterFilter extends GPUImageFilter {
    /**
     * Value sent as unifCompositeDistance until setStitchDistance replaces it.
     */
    private static final float DEFAULT_STITCH_DISTANCE = 5000.0f;
    /**
     * Float count of a 4x4 matrix, the size of the texture transform array.
     */
    private static final int MATRIX_ELEMENT_NUM = 16;

    private Size mTextureSize;
    /**
     * Result of calcCoordinateTransCoef for the texture height, sent as unifRealPixelCoef.
     */
    private float mPixelCoef;
    /**
     * 4x4 matrix in 16 floats, stored by reference, so later edits to the caller's array are seen
     * at the next upload.
     */
    private float[] mTexTransformMatrix;
    private int mTexTransformMatrixUniform;

    // "unifResolution"
    private int mTextureSizeUniform;

    // "unifCompositeDistance"
    private int mCompositeDistanceUniform;
    private float mStitchDistance;

    // "unifAttitudeQuaternion"
    private int mAttitudeQuaternionUniform;
    private Quaternion mQuaternion;

    // "unifRealPixelCoef"
    private int mRealPixelCoefUniform;

    // "unifLens1Center", "unifLens2Center"
    private int mLens1CenterUniform;
    private int mLens2CenterUniform;
    private PointF mLens1Center;
    private PointF mLens2Center;

    // "unifLens1ImageHeightCoef", "unifLens2ImageHeightCoef"
    private int mLens1ImageHeightCoefUniform;
    private int mLens2ImageHeightCoefUniform;
    private float mLens1HeightCoef;
    private float mLens2HeightCoef;

    // "unifRotationM"
    private int mRotationUniform;
    /**
     * 3x3 matrix in 9 floats from the optical info, uploaded transposed.
     */
    private float[] mRotationMatrix;

    // "unifTranslationV"
    private int mTranslationVUniform;
    private Vector3D mTranslationVector;

    // "unifNeedTexCoordReverse"
    private int mNeedTexCoordReverseUniform;

    public DC5000ConverterFilter() {
        // Both shader sources come from NDKShaderLoader. A uniform name missing from that program
        // gives location -1, and GL ignores uploads to -1.
        this(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getStitchFragmentShader());
    }

    private DC5000ConverterFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Defaults leave setOpticalInfo as the only call needed before initialization: the stitch
        // distance constant, an identity quaternion and an identity texture transform.
        setStitchDistance(DEFAULT_STITCH_DISTANCE);
        setQuaternion(Quaternion.IDENTITY());

        // テクスチャ変換行列を単位行列で初期化
        float[] tmp =  new float[MATRIX_ELEMENT_NUM];
        Matrix.setIdentityM(tmp, 0);
        setTextureTransformMatrix(tmp);
    }

    /**
     * The GPUImageFilter setters queue each value to run on the GL thread before the next draw.
     * This method is only called from onInitialized, so setter calls made afterwards are stored
     * but reach the shader only when the filter is initialized again.
     */
    private void updateUniforms() {
        setFloat(mCompositeDistanceUniform, mStitchDistance);
        setFloatVec4(mAttitudeQuaternionUniform, mQuaternion.getArray());
        setFloatVec2(mTextureSizeUniform, new float[]{mTextureSize.getWidth(), mTextureSize.getHeight()});
        setFloat(mRealPixelCoefUniform, mPixelCoef);
        setPoint(mLens1CenterUniform, mLens1Center);
        setPoint(mLens2CenterUniform, mLens2Center);
        setFloat(mLens1ImageHeightCoefUniform, mLens1HeightCoef);
        setFloat(mLens2ImageHeightCoefUniform, mLens2HeightCoef);

        // 転置行列に変換
        float[] tmp = new float[9];
        // GL reads the 9 floats column by column, so element (r, c) of mRotationMatrix lands at
        // (c, r) in the shader's matrix.
        Matrix3D.transpose(tmp, 0, mRotationMatrix, 0);
        setUniformMatrix3f(mRotationUniform, tmp);

        setFloatVec3(mTranslationVUniform, mTranslationVector.getArray());
        // The reverse flag is always sent as 1.
        setInteger(mNeedTexCoordReverseUniform, 1);

        setUniformMatrix4f(mTexTransformMatrixUniform, mTexTransformMatrix);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations belong to this program, so they are looked up only after super.onInit has
        // built it.
        int shader = getProgram();

        mTexTransformMatrixUniform = GLES20.glGetUniformLocation(shader, "unifTexTransformMatrix");
        mTextureSizeUniform =  GLES20.glGetUniformLocation(shader, "unifResolution");
        mCompositeDistanceUniform =  GLES20.glGetUniformLocation(shader, "unifCompositeDistance");
        mAttitudeQuaternionUniform =  GLES20.glGetUniformLocation(shader, "unifAttitudeQuaternion");
        mRealPixelCoefUniform =  GLES20.glGetUniformLocation(shader, "unifRealPixelCoef");
        mLens1CenterUniform =  GLES20.glGetUniformLocation(shader, "unifLens1Center");
        mLens2CenterUniform =  GLES20.glGetUniformLocation(shader, "unifLens2Center");
        mLens1ImageHeightCoefUniform =  GLES20.glGetUniformLocation(shader, "unifLens1ImageHeightCoef");
        mLens2ImageHeightCoefUniform =  GLES20.glGetUniformLocation(shader, "unifLens2ImageHeightCoef");
        mRotationUniform =  GLES20.glGetUniformLocation(shader, "unifRotationM");
        mTranslationVUniform =  GLES20.glGetUniformLocation(shader, "unifTranslationV");
        mNeedTexCoordReverseUniform =  GLES20.glGetUniformLocation(shader, "unifNeedTexCoordReverse");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit, so each location field is filled before its value is queued.
        updateUniforms();
    }

    /**
     * Copies references to the calibration data and the size. Nothing is sent to GL here.
     */
    public void setOpticalInfo(DC5000OpticalCorrectionInfo info, Size size) {
        mTextureSize = size;
        // The coefficient depends only on the texture height, so two images of equal height get
        // the same value.
        mPixelCoef = DC5000OpticalCorrectionInfo.calcCoordinateTransCoef(size.getHeight());
        mLens1Center = info.getLens1Center();
        mLens2Center = info.getLens2Center();
        mLens1HeightCoef = info.getLens1ImageHeightCoef();
        mLens2HeightCoef = info.getLens2ImageHeightCoef();
        mRotationMatrix = info.getRotationMatrix();
        mTranslationVector = info.getTranslationVector();
    }

    public void setQuaternion(Quaternion q) {
        mQuaternion = q;
    }

    public void setStitchDistance(float distance) {
        mStitchDistance = distance;
    }

    public void setTextureTransformMatrix(float[] m) {
        mTexTransformMatrix = m;
    }
}
