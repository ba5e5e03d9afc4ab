/*
 * Runs the stitch shader into an offscreen framebuffer whose color attachment is a texture, so
 * later passes can bind the stitched image as a source. The order of calls matters: setSourceSize
 * must come before settingScene, because the blank texture is sized from it, and settingScene must
 * come before rendering, bindTexture or destroy. Each rendering call binds the framebuffer, clears
 * it, sets the viewport to the source size and loads all shader uniforms from the render
 * parameters. It then draws one plane and unbinds.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.Stitching;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLTexture;
import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000ImageProcessingRenderer;
import jp.co.galrotra.daction360s.renderer.opengl.GLConstants;
import jp.co.galrotra.daction360s.renderer.opengl.GLFrameBuffer;
import jp.co.galrotra.daction360s.renderer.opengl.GLObject;
import jp.co.galrotra.daction360s.renderer.opengl.NonUVPlaneObject;

/**
 *
 * stitch処理をOffScreen処理で実行するクラス
 */

public class DC5000OffScreenStitchRenderer implements DC5000ImageProcessingRenderer{

    /**
     * Number of floats in a 4x4 matrix, the layout that setTexTransformMatrix sends as a mat4
     * uniform.
     */
    private static final int MATRIX_ELEMENT_NUM = 16;

    private DC5000StitchShader mStitchShader;
    private GLObject mStitchPlane;

    private GLFrameBuffer mStitchFrameBuffer;
    private DC5000GLTexture mStitchedTexture;
    private int mSourceTexUnitNo;

    /**
     * Starts as identity, so texture coordinates pass through unchanged until
     * setTexTransformMatrix replaces it.
     */
    private float mTexTransformMatrix[];

    private Size mOffScreenSize;
    /**
     * Derived from the offscreen height in setSourceSize.
     */
    private float mRealPixelCoef;        // 実ピクセル座標計算用の係数

    // 動画用のオフスクリーン処理用レンダラーか否か
    private boolean mIsVideo;


    /**
     * コンストラクタ
     */
    public DC5000OffScreenStitchRenderer(){
        this(false);
    }

    /**
     * コンストラクタ
     * @param isVideo 動画用のオフスクリーンStitch処理用か否か
     */
    public DC5000OffScreenStitchRenderer(boolean isVideo){
        // The flag is passed on to the shader as isOES, which picks the external-texture fragment
        // shader for video sources.
        mIsVideo = isVideo;
        mTexTransformMatrix = new float[MATRIX_ELEMENT_NUM];
        // The identity matrix keeps the still-image path correct even when no transform is ever
        // set.
        Matrix.setIdentityM(mTexTransformMatrix, 0);
    }


    @Override
    public void bindTexture() {
        mStitchedTexture.bind();
    }

    @Override
    public Bitmap capture() {
        // This renderer offers no readback and always returns null.
        return null;
    }

    @Override
    public void destroy() {
        // Each of these fields is created only in settingScene, so calling destroy before
        // settingScene throws NullPointerException.
        mStitchShader.destroy();
        mStitchPlane.destroy();
        mStitchedTexture.deleteTexture();
        mStitchFrameBuffer.deleteBuffer();
    }

    @Override
    public int getTextureUnitNo() {
        return mStitchedTexture.getTextureUnitNo();
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam){
        // Binding first sends the clear and draw below into mStitchedTexture instead of the
        // screen; the unbind at the end restores the default target.
        mStitchFrameBuffer.bind();

        // 画面のクリア
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The viewport matches the size the offscreen texture was created with, so the plane fills
        // the whole texture.
        GLES20.glViewport(0, 0, mOffScreenSize.getWidth(), mOffScreenSize.getHeight());

        // シェーダの準備
        mStitchShader.useProgram();
        mStitchShader.setViewSize(mOffScreenSize);
        mStitchShader.setTextureUnitNo(mSourceTexUnitNo);
        mStitchShader.setOpticalInfo(renderParam.getOpticalInfo());
        mStitchShader.setCompositeDistance(renderParam.getStitchDistance());
        mStitchShader.setAttitudeQuaternion(renderParam.getQuaternionFromMode());
        mStitchShader.setRealPixelCoef(mRealPixelCoef);
        // The offscreen pass always passes false for reversing texture coordinates.
        mStitchShader.setNeedTexCoordReverse(false);
        mStitchShader.setTexTransformMatrix(mTexTransformMatrix);

        // レンダリング
        mStitchPlane.drawObject(mStitchShader.getAttributes());
        mStitchFrameBuffer.unbind();
    }

    /**
     * The coefficient is computed from the height alone, as
     * DC5000OpticalCorrectionInfo.calcCoordinateTransCoef defines it.
     */
    @Override
    public void setSourceSize(Size sourceSize) {
        mOffScreenSize = sourceSize;
        mRealPixelCoef = DC5000OpticalCorrectionInfo.calcCoordinateTransCoef(mOffScreenSize.getHeight());
    }

    /**
     * テクスチャ座標変換用の行列を設定する
     * @param texTransformMatrix テクスチャ座標変換用の行列
     */
    public void setTexTransformMatrix(float[] texTransformMatrix){
        // The caller's array is stored by reference, so later changes to it show up in the next
        // rendering call.
        mTexTransformMatrix = texTransformMatrix;
    }

    @Override
    public void setTextureUnitNo(int unitNo) {
        // This is the unit of the source image the shader samples, not the unit of
        // mStitchedTexture, which is fixed at STITCHED_TEXTURE.
        mSourceTexUnitNo = unitNo;
    }

    @Override
    public void settingScene(Context context) {
        // stitchシェーダーの設定
        mStitchShader = new DC5000StitchShader(context, mIsVideo);

        // 描画用の板ポリゴンの設定
        mStitchPlane = new NonUVPlaneObject(2f, 2f);

        // オフスクリーンテクスチャの設定
        mStitchedTexture = new DC5000GLTexture(
                GLConstants.TextureType.TEXTURE2D,
                DC5000GLConstants.UsedTextureUnitNo.STITCHED_TEXTURE);
        // mOffScreenSize must already be set by setSourceSize at this point, or the blank texture
        // has no size.
        mStitchedTexture.setBlankTexture(mOffScreenSize);

        // フレームバッファの設定
        mStitchFrameBuffer = new GLFrameBuffer();
        // Attaching the texture as the color target is what makes the stitched output readable
        // through bindTexture.
        mStitchFrameBuffer.attachTextureBuffer(
                mStitchedTexture.getTextureID(),
                GLConstants.FrameBufferAttachmentType.COLOR_ATTACHMENT
        );

        // フレームバッファが正しく設定されたかどうかのチェック
        mStitchFrameBuffer.checkFrameBufferStatus();
    }

    @Override
    public void unbindTexture() {
        mStitchedTexture.unbind();
    }
}
