/*
 * Wraps the stitch shader program. It builds the program from the stitch vertex shader and one of
 * two fragment shaders, chosen by whether the source is an external OES texture. It then looks up
 * every uniform location once and enables the position attribute array. The setters write uniforms
 * through glUniform calls, which act on the program currently in use. So
 * DC5000OffScreenStitchRenderer calls useProgram before setting any of them on each frame.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.Stitching;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;
import jp.co.galrotra.daction360s.renderer.opengl.BaseShader;
import jp.co.galrotra.daction360s.renderer.opengl.GLAttributeLocation;
import jp.co.galrotra.daction360s.renderer.opengl.GLShaderProgram;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

/**
 *         DC5000ImageProcessingRendererシリーズでの
 *         Stitch処理を行う為のシェーダー
 */

public class DC5000StitchShader extends BaseShader{

    /**
     * Uniform locations cached in createShader and reused by the setters on every frame.
     */
    private int mUnifTextureHandle;
    private int mUnifViewSizeHandle;
    private int mUnifLens1CenterHandle;
    private int mUnifLens2CenterHandle;
    private int mUnifLens1ImageHeightCoefHandle;
    private int mUnifLens2ImageHeightCoefHandle;
    private int mUnifRotationMHandle;
    private int mUnifTranslationVHandle;
    private int mUnifCompositeDistanceHandle;
    private int mUnifAttitudeQuaternionHandle;
    private int mUnifRealPixelCoefHandle;
    private int mUnifNeedTexCoordReverseHandle;
    private int mUnifTexTransformMatrixHandle;

    // コンストラクタ
    private DC5000StitchShader(){ }

    /**
     * Same as passing false for isOES, which selects the fragment shader for an ordinary 2D
     * texture.
     */
    public DC5000StitchShader(Context context){
        createShader(context, false);
    }

    /**
     * With isOES true, the fragment shader that samples an external OES texture is chosen, the
     * kind a SurfaceTexture-fed video source provides.
     */
    public DC5000StitchShader(Context context, boolean isOES){
        createShader(context, isOES);
    }


    // シェーダーをリンクさせる
    private void createShader(Context context, boolean isOES){

        // NDKShaderLoaderからシェーダーのコードを読み込んで、
        // シェーダープログラムにアタッチしている
        shaderProgram = (isOES)
                ? new GLShaderProgram(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getStitchFragmentOESShader())
                : new GLShaderProgram(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getStitchFragmentShader());
        // The attribute name is registered before linking, because attribute binding only takes
        // effect when the program links.
        shaderProgram.setAttribute("position");
        // A link failure throws AssertionError, so the constructor never returns a half-built
        // shader.
        if(!shaderProgram.linkProgram()){
            throw new AssertionError("シェーダのリンクに失敗しました");
        }
        // Once linked, the program keeps the compiled code, so the individual shader objects can
        // be released.
        shaderProgram.deleteShader();
        
        // シェーダーの変数のIDを取得する
        attributeLocation = new GLAttributeLocation(shaderProgram.getAttributeLocation("position"));
        // Each name must match a uniform in the GLSL source, and each location is fetched once
        // here.
        mUnifTextureHandle = shaderProgram.getUniformLocation("inputImageTexture");
        mUnifViewSizeHandle = shaderProgram.getUniformLocation("unifResolution");
        mUnifLens1CenterHandle = shaderProgram.getUniformLocation("unifLens1Center");
        mUnifLens2CenterHandle = shaderProgram.getUniformLocation("unifLens2Center");
        mUnifLens1ImageHeightCoefHandle = shaderProgram.getUniformLocation("unifLens1ImageHeightCoef");
        mUnifLens2ImageHeightCoefHandle = shaderProgram.getUniformLocation("unifLens2ImageHeightCoef");
        mUnifRotationMHandle = shaderProgram.getUniformLocation("unifRotationM");
        mUnifTranslationVHandle = shaderProgram.getUniformLocation("unifTranslationV");
        mUnifCompositeDistanceHandle = shaderProgram.getUniformLocation("unifCompositeDistance");
        mUnifAttitudeQuaternionHandle = shaderProgram.getUniformLocation("unifAttitudeQuaternion");
        mUnifRealPixelCoefHandle = shaderProgram.getUniformLocation("unifRealPixelCoef");
        mUnifNeedTexCoordReverseHandle = shaderProgram.getUniformLocation("unifNeedTexCoordReverse");
        mUnifTexTransformMatrixHandle = shaderProgram.getUniformLocation("unifTexTransformMatrix");

        // 頂点属性の配列を有効にする
        GLES20.glEnableVertexAttribArray(attributeLocation.getPosition());

        // シェーダーの設定をチェックする
        if(!shaderProgram.validateProgram()){
            throw new AssertionError("シェーダが実行できません");
        }
    }

    /**
     * 姿勢のクォータニオンを渡す
     * @param quaternion　実際のモードに対応したライブビューの生成に必要なクォータニオン
     */
    public void setAttitudeQuaternion(Quaternion quaternion){
        // Sent as one vec4 taken from the quaternion's array form.
        GLES20.glUniform4fv(mUnifAttitudeQuaternionHandle, 1, quaternion.getArray(), 0);
    }

    /**
     * 撮影対象物との距離を設定するパラメータを渡す
     * @param compositeDistance　撮影対象物との距離を設定するパラメータ
     */
    public void setCompositeDistance(float compositeDistance) {
        // A single float for the stitch compositing distance, set once per draw.
        GLES20.glUniform1f(mUnifCompositeDistanceHandle, compositeDistance);
    }

    /**
     * OpenGLに送り込むテクスチャ座標を逆さまにするかどうかのフラグを設定する
     * @param reverse テクスチャ座標を逆さまにするかどうかのフラグ
     */
    public void setNeedTexCoordReverse(boolean reverse){
        // Sent as an int uniform, 1 for true and 0 for false.
        int r = (reverse)? 1 : 0;
        GLES20.glUniform1i(mUnifNeedTexCoordReverseHandle, r);
    }

    /**
     * オプティカル情報を送る
     * @param opticalInfo レンズ中心・像高係数・回転行列・並進ベクトルを持つ光学補正情報
     */
    public void setOpticalInfo(final DC5000OpticalCorrectionInfo opticalInfo){
        // Each lens center is sent as a vec2, followed by one image-height coefficient for each
        // lens.
        GLES20.glUniform2f(mUnifLens1CenterHandle, opticalInfo.getLens1Center().x ,opticalInfo.getLens1Center().y);
        GLES20.glUniform2f(mUnifLens2CenterHandle, opticalInfo.getLens2Center().x ,opticalInfo.getLens2Center().y);
        GLES20.glUniform1f(mUnifLens1ImageHeightCoefHandle, opticalInfo.getLens1ImageHeightCoef());
        GLES20.glUniform1f(mUnifLens2ImageHeightCoefHandle, opticalInfo.getLens2ImageHeightCoef());
        GLES20.glUniformMatrix3fv(mUnifRotationMHandle, 1, true, opticalInfo.getRotationMatrix(), 0);
        // The translation goes in as a vec3, next to the 3x3 rotation matrix sent just before it.
        GLES20.glUniform3fv(mUnifTranslationVHandle, 1, opticalInfo.getTranslationVector().getArray(), 0);
    }

    /**
     * 実ピクセル位置に変換する為の係数を送り込む
     * @param coef 実ピクセル座標変換用係数
     */
    public void setRealPixelCoef(float coef){
        // The renderer derives this value from the offscreen height.
        GLES20.glUniform1f(mUnifRealPixelCoefHandle, coef);
    }

    /**
     * テクスチャ座標変換に必要な行列を設定する
     * @param matrix テクスチャ座標変換用の行列
     */
    public void setTexTransformMatrix(float[] matrix){
        // The transpose argument is false, so the array is read column-major, the layout
        // android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(mUnifTexTransformMatrixHandle, 1, false, matrix, 0);
    }


    /**
     * カメラテクスチャをどのテクスチャユニットから取得するかを設定する
     * @param textureUnitNo 　カメラテクスチャのテクスチャユニット番号
     */
    public void setTextureUnitNo(int textureUnitNo) {
        // The sampler takes the texture unit index, such as 0 for GL_TEXTURE0, not a texture ID.
        GLES20.glUniform1i(mUnifTextureHandle, textureUnitNo);
    }

    /**
     * @param viewSize 　シェーダーに送り込むviewサイズ
     */
    public void setViewSize(Size viewSize) {
        // Width and height go in as floats, in pixels, as a vec2.
        GLES20.glUniform2f(mUnifViewSizeHandle, viewSize.getWidth(), viewSize.getHeight());
    }
}
