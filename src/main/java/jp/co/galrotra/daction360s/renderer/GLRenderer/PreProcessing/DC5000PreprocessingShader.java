/*
 * Builds and drives the GPU program for the preprocessing pass. Construction picks a vertex and
 * fragment pair from NDKShaderLoader, with one fragment variant for OES textures and one for
 * regular 2D textures. It then registers the two vertex attributes, links the program, and caches
 * the attribute and uniform locations. The setters push per-frame values into those cached uniform
 * slots through glUniform calls, which write to whichever program is current, so callers must call
 * useProgram first.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.PreProcessing;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.BaseShader;
import jp.co.galrotra.daction360s.renderer.opengl.GLAttributeLocation;
import jp.co.galrotra.daction360s.renderer.opengl.GLShaderProgram;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;

import junit.framework.Assert;

/**
 * プレプロセッシングのシェーダークラス
 */
public class DC5000PreprocessingShader extends BaseShader {
	//region Member
	private int mUnifTextureHandle;                 // テクスチャ
	/**
	 * Each uniform location below is looked up once in createShader and reused by its setter on
	 * every frame.
	 */
	private int mUnifViewSizeHandle;                // プレビュー側のサイズ
	private int mUnifGammaHandle;                   // ガンマ値
	private int mUnifTexTransformMatrixHandle;      // 動画用UV座標変換行列
	//endregion

	//region Constructor

	private DC5000PreprocessingShader() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public DC5000PreprocessingShader(Context context) {
		// Takes the regular 2D texture fragment shader path, the same as passing false to the
		// other constructor.
		createShader(context, false);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context     コンテキスト
	 * @param USE_OES_TEX trueの場合はOESテクスチャを使う
	 */
	public DC5000PreprocessingShader(Context context, boolean USE_OES_TEX) {
		createShader(context, USE_OES_TEX);
	}
	//endregion

	//region Method
	private void createShader(Context context, boolean USE_OES_TEX) {
		if (USE_OES_TEX) {
			shaderProgram = new GLShaderProgram(
					NDKShaderLoader.getPreprocessingVertexShader(),
					NDKShaderLoader.getPreprocessingFragmentOESShader());
		} else {
			shaderProgram = new GLShaderProgram(
					NDKShaderLoader.getPreprocessingVertexShader(),
					NDKShaderLoader.getPreprocessingFragmentShader());
		}

		// Set Attribute LocationParameter
		shaderProgram.setAttribute("attrPosition");
		// The same two attribute names are looked up again after linking to build
		// attributeLocation, so they must match the vertex shader's inputs.
		shaderProgram.setAttribute("attrUVCoordinate");

		// Linking
		if (!shaderProgram.linkProgram()) {
			// Assert.fail throws an AssertionFailedError, so construction aborts here instead of
			// continuing with an unlinked program.
			Assert.fail("\u30b7\u30a7\u30fc\u30c0\u306e\u30ea\u30f3\u30af\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
		}

		// シェーダーの削除
		shaderProgram.deleteShader();

		// Lock Attribute LocationParameter
		attributeLocation = new GLAttributeLocation(
				shaderProgram.getAttributeLocation("attrPosition"),
				shaderProgram.getAttributeLocation("attrUVCoordinate"));

		//GET
		mUnifTextureHandle = shaderProgram.getUniformLocation("unifTexture");
		mUnifViewSizeHandle = shaderProgram.getUniformLocation("unifViewSize");
		mUnifGammaHandle = shaderProgram.getUniformLocation("unifGamma");
		mUnifTexTransformMatrixHandle = shaderProgram.getUniformLocation("unifTexTransformMatrix");

		// 変数のアクティベート
		GLES20.glEnableVertexAttribArray(attributeLocation.getPosition());
		// Enabling the vertex attribute arrays is context-wide GL state, set once here at
		// construction rather than before each draw.
		GLES20.glEnableVertexAttribArray(attributeLocation.getTextureCoordinate());

		if (!shaderProgram.validateProgram()) {
			Assert.fail("\u30b7\u30a7\u30fc\u30c0\u304c\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093");
		}
	}

	/**
	 * ガンマ値をセット
	 *
	 * @param BRIGHTNESS 設定する値
	 */
	public void setGamma(float BRIGHTNESS) {
		GLES20.glUniform1f(mUnifGammaHandle, BRIGHTNESS);
	}

	/**
	 * テクスチャUV座標の変換行列をセット
	 *
	 * @param TRANSFORM_MATRIX 設定する値
	 */
	public void setTextureTransformMatrix(float[] TRANSFORM_MATRIX) {
		// Reads 16 floats from offset 0 as one column-major 4x4 matrix (transpose false). For
		// video, this is the SurfaceTexture UV matrix that the dual fisheye state copies into the
		// render param.
		GLES20.glUniformMatrix4fv(mUnifTexTransformMatrixHandle, 1, false, TRANSFORM_MATRIX, 0);
	}

	/**
	 * テクスチャをセット
	 *
	 * @param TEXTURE_NO 設定するテクスチャId
	 */
	public void setTextureUnitNo(int TEXTURE_NO) {
		// The value is a texture unit index sampled by unifTexture, not a texture object id.
		// Callers pass a unit number obtained from getTextureUnitNo.
		GLES20.glUniform1i(mUnifTextureHandle, TEXTURE_NO);
	}

	/**
	 * VIEW SIZEをセット
	 *
	 * @param viewSize 設定する値
	 */
	public void setViewSize(Size viewSize) {
		// Integer pixel dimensions are converted to floats. The renderer passes its output texture
		// size, which is also the size it uses for the viewport.
		GLES20.glUniform2f(mUnifViewSizeHandle, viewSize.getWidth(), viewSize.getHeight());
	}
	//endregion
}
