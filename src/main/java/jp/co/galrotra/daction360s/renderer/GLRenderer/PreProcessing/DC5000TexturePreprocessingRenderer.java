/*
 * Performs one offscreen pass that draws the source texture through the preprocessing shader into
 * a same-sized 2D texture, applying gamma and, for video, the UV transform. setSourceSize and
 * setTextureUnitNo must be called before settingScene, because settingScene allocates the blank
 * output texture from mTextureSize and attaches it to a new framebuffer. Each rendering call then
 * redraws into that same framebuffer. The output sits on the PRE_PROCESSED_DUAL_FISHEYE_TEXTURE
 * unit, which the next stage reads via getTextureUnitNo and bindTexture.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.PreProcessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLTexture;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000ImageProcessingRenderer;
import jp.co.galrotra.daction360s.renderer.opengl.GLConstants;
import jp.co.galrotra.daction360s.renderer.opengl.GLFrameBuffer;
import jp.co.galrotra.daction360s.renderer.opengl.GLObject;
import jp.co.galrotra.daction360s.renderer.opengl.PlainObject;

/**
 * プレプロセッシング済のテクスチャを返すクラス
 */
public class DC5000TexturePreprocessingRenderer implements DC5000ImageProcessingRenderer {
	//region Member
	private DC5000PreprocessingShader mPreprocessShader;        // プレ処理シェーダー
	/**
	 * Selects both the OES fragment shader and the video variant of the plane.
	 */
	private boolean mIsVideo;                                   // 動画フラグ
	private GLObject mPlane;                                    // プレーンモデル
	private DC5000GLTexture mProcessedTexture;                  // プレプロセッシング済テクスチャ
	private int mTexUnitNo;                                     // 入力テクスチャのユニット番号
	private GLFrameBuffer mPreprocessFrameBuffer;               // プレ処理用FBO
	/**
	 * Used both to allocate the output texture and as the viewport, so the output always matches
	 * the source dimensions.
	 */
	private Size mTextureSize;
	//endregion

	//region Constructor
	private DC5000TexturePreprocessingRenderer() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param IS_VIDEO 動画モード
	 */
	public DC5000TexturePreprocessingRenderer(boolean IS_VIDEO) {
		mIsVideo = IS_VIDEO;
	}
	//endregion

	//region Override
	@Override
	public void bindTexture() {
		mProcessedTexture.bind();
	}

	/**
	 * Always returns null; this stage never produces a capture.
	 */
	@Override
	public Bitmap capture() {
		// プリプロセス時には中間テクスチャのキャプチャはしない
		return null;
	}

	@Override
	public void destroy() {
		// Every object released here is created in settingScene, so destroy assumes settingScene
		// has run.
		mPlane.destroy();
		mPreprocessShader.destroy();
		mProcessedTexture.deleteTexture();
		mPreprocessFrameBuffer.deleteBuffer();
	}

	@Override
	public int getTextureUnitNo() {
		// Reports the output texture's unit rather than mTexUnitNo, so the next stage samples the
		// processed result.
		return mProcessedTexture.getTextureUnitNo();
	}

	@Override
	public void rendering(DC5000GLRenderParam param) {
		// Binding the FBO first sends the clear and the draw into mProcessedTexture instead of the
		// screen.
		mPreprocessFrameBuffer.bind();

		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// The viewport must cover the whole output texture. For example, a 3840x1920 source gives
		// a 3840x1920 viewport that fills every texel.
		GLES20.glViewport(0, 0, mTextureSize.getWidth(), mTextureSize.getHeight());

		// Must come before the setters, because glUniform writes to the current program.
		mPreprocessShader.useProgram();

		mPreprocessShader.setViewSize(mTextureSize);
		mPreprocessShader.setTextureUnitNo(mTexUnitNo);
		mPreprocessShader.setGamma(param.getGamma());
		mPreprocessShader.setTextureTransformMatrix(param.getTextureTransformMatrix());

		mPlane.drawObject(mPreprocessShader.getAttributes());

		// Unbinds the FBO so that later passes do not draw into the preprocessed texture.
		mPreprocessFrameBuffer.unbind();
	}

	@Override
	public void setSourceSize(Size size) {
		mTextureSize = size;
	}

	@Override
	public void setTextureUnitNo(int unitNo) {
		mTexUnitNo = unitNo;
	}

	@Override
	public void settingScene(Context context) {
		mPreprocessShader = new DC5000PreprocessingShader(context, mIsVideo);
		//2で最大値
		mPlane = new PlainObject(2.0f, 2.0f, mIsVideo);

		mProcessedTexture = new DC5000GLTexture(GLConstants.TextureType.TEXTURE2D, DC5000GLConstants.UsedTextureUnitNo.PRE_PROCESSED_DUAL_FISHEYE_TEXTURE);
		// This relies on mTextureSize having been set through setSourceSize before this call.
		mProcessedTexture.setBlankTexture(mTextureSize);

		mPreprocessFrameBuffer = new GLFrameBuffer();
		mPreprocessFrameBuffer.attachTextureBuffer(mProcessedTexture.getTextureID(), GLConstants.FrameBufferAttachmentType.COLOR_ATTACHMENT);
		// Checks completeness only after the texture has been attached as the color attachment.
		mPreprocessFrameBuffer.checkFrameBufferStatus();
	}

	@Override
	public void unbindTexture() {
		mProcessedTexture.unbind();
	}
	//endregion
}
