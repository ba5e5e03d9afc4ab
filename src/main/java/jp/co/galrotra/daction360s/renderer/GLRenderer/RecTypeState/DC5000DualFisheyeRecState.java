/*
 * Runs the dual fisheye pipeline in three stages. The raw dual fisheye texture is preprocessed
 * offscreen, the result is stitched offscreen, and the stitched texture is drawn by the per-view
 * renderer that DisplayViewTypeManager currently supplies. Each stage samples the texture unit
 * reported by the previous one, and settingGLRenderer wires up that chain. rendering skips the
 * first two stages when their inputs have not changed since their last run, tracked through
 * mIsTextureUpdated and the mPre fields. A setup method must run before rendering, gesture calls
 * or destroy.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLTexture;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.GLRenderer.PreProcessing.DC5000TexturePreprocessingRenderer;
import jp.co.galrotra.daction360s.renderer.GLRenderer.Stitching.DC5000OffScreenStitchRenderer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.opengl.GLConstants;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

public class DC5000DualFisheyeRecState implements DC5000RecTypeState {
	private static final String TAG = "DC5000DualFisheyeRecState";

	//region Member
	private DC5000TexturePreprocessingRenderer mPreProcessRenderer; // プレ処理を開始するレンダラ
	private DC5000GLTexture mDualFisheyeGLTexture;                  // デュアルフィッシュアイのテクスチャ
	private StabilizationSurfaceTexture mDualFisheyeSurfaceTexture; // 録画中のデュアルフィッシュアイのテクスチャ
	private DC5000OffScreenStitchRenderer mStitchRenderer;          // 画像結合用のレンダラ
	private DisplayViewTypeManager mViewManager;                    // 各ビューを切り替えるマネージャ

	/**
	 * Set when a new bitmap or video frame arrives, and cleared once preprocessing has consumed
	 * it.
	 */
	private boolean mIsTextureUpdated;                              // テクスチャが更新されたかどうか

	private DC5000GLSceneRender mCurrentRenderer;                   // 現在のレンダラ

	/**
	 * These fields hold the inputs each stage last ran with, and a change in any of them re-runs
	 * that stage. Gamma starts at 1.0 and distance at 0, and these values are compared against the
	 * first frame.
	 */
	private float mPreGamma;                                        // 一つ前のガンマ値
	private Quaternion mPreQuaternion;                              // 一つ前のクォータニオン
	private int mPreDistance;                                       // 一つ前の距離情報
	private DC5000GLConstants.StabilizationMode mPreMode;           // 一つ前の補正モード

	/**
	 * Holds a listener given before the view manager exists, and is handed over to the manager in
	 * settingGLRenderer.
	 */
	private DC5000AngleCutCamera.OnListener mAngleCutlistener = null;
	//endregion

	//region Constructor
	public DC5000DualFisheyeRecState() {
		mPreGamma = 1.0f;
		mPreDistance = 0;
		mPreQuaternion = Quaternion.Create(0, 0, 0, 0);
	}
	//endregion

	//region Method

	/**
	 * 各レンダラの生成処理,初期化
	 *
	 * @param context      コンテキスト
	 * @param textureSize  テクスチャサイズ
	 */
	private void settingGLRenderer(Context context, Size textureSize) {
		// テクスチャプリレンダラの作成
		mPreProcessRenderer.setTextureUnitNo(mDualFisheyeGLTexture.getTextureUnitNo());
		// Preprocessing and stitching share textureSize, so the stitch input matches the
		// preprocessed output.
		mPreProcessRenderer.setSourceSize(textureSize);
		mPreProcessRenderer.settingScene(context);

		// 画像結合用のレンダラ作成
		mStitchRenderer = new DC5000OffScreenStitchRenderer();
		// The stitcher samples the preprocessing output's unit, which links stage one to stage
		// two.
		mStitchRenderer.setTextureUnitNo(mPreProcessRenderer.getTextureUnitNo());
		mStitchRenderer.setSourceSize(textureSize);
		mStitchRenderer.settingScene(context);

		// 各画角のレンダラの作成
		mViewManager = new DisplayViewTypeManager(context, mStitchRenderer.getTextureUnitNo());
		// Applies a listener that was stored by setListener before the manager existed.
		if (mAngleCutlistener != null) {
			mViewManager.setListener(mAngleCutlistener);
		}
		mCurrentRenderer = mViewManager.getCurrentState();

		// With the mode reset to NONE and distance 0, a first frame with distance 0, mode NONE and
		// no texture, gamma or orientation change runs neither offscreen stage.
		mPreMode = DC5000GLConstants.StabilizationMode.NONE;
	}

	//endregion

	//region Override
	@Override
	public Bitmap capture() {
		return mCurrentRenderer.capture();
	}

	@Override
	public void destroy() {
		mViewManager.destroy();
		mStitchRenderer.destroy();
		mPreProcessRenderer.destroy();
		mDualFisheyeGLTexture.deleteTexture();
	}

	@Override
	public void endScrolling() {
		mCurrentRenderer.endScrolling();
	}

	public Quaternion getQuaternion(DC5000Constants.DC5000ViewType type) {
		return mViewManager.getQuaternion(type);
	}

	public float getScale(DC5000Constants.DC5000ViewType type) {
		return mViewManager.getScale(type);
	}

	@Override
	public DC5000Constants.DC5000ViewType getViewType() {
		return mViewManager.getCurrentType();
	}

	@Override
	public void rendering(DC5000GLRenderParam param) {
		mDualFisheyeGLTexture.bind();
		if (mDualFisheyeSurfaceTexture != null) {
			// For video, the flag is replaced by the result of updateTexImage on every frame. This
			// overrides anything set by setBitmapTexture, so only frames that report a new image
			// trigger preprocessing.
			mIsTextureUpdated = mDualFisheyeSurfaceTexture.updateTexImage();
			// The UV matrix is placed on the param before preprocessing reads it via
			// getTextureTransformMatrix.
			param.setTextureTransformMatrix(mDualFisheyeSurfaceTexture.getUvTransformMatrix());
		}

		boolean isProcessPreProcessed = false;

		// テクスチャ変更時、ガンマ値変更時、姿勢変更時はプレ処理をする
		if (mIsTextureUpdated || Float.compare(mPreGamma, param.getGamma()) != 0 || !mPreQuaternion.isEquals(param.getOrientationQuaternion())) {
			//レンダリング
			mPreProcessRenderer.rendering(param);

			//一つ前のガンマ値とクォータニオンのセット
			mPreGamma = param.getGamma();
			// The next frame's isEquals check compares against the quaternion object stored here.
			mPreQuaternion = param.getOrientationQuaternion();

			//更新フラグを戻す
			mIsTextureUpdated = false;
			// Forces the stitch stage below, because its input has just changed.
			isProcessPreProcessed = true;
		}
		// The raw texture is needed only by preprocessing, so it is unbound before stitching.
		mDualFisheyeGLTexture.unbind();

		// プレ処理実行時、距離変更時、補正モード変更時以外は実行しない
		if (isProcessPreProcessed || mPreDistance != param.getStitchDistance() || mPreMode != param.getStabilizationMode()) {
			// The preprocessed texture is bound as the stitch input only for the stitch pass.
			mPreProcessRenderer.bindTexture();
			mStitchRenderer.rendering(param);
			mPreProcessRenderer.unbindTexture();

			mPreDistance = param.getStitchDistance();
			mPreMode = param.getStabilizationMode();
		}
		// The stitched texture is bound on every frame, even when stitching was skipped, because
		// the view renderer draws from it each time.
		mStitchRenderer.bindTexture();

		mCurrentRenderer.rendering(param);

		mStitchRenderer.unbindTexture();
	}

	public void setAngleCutDiagonalAngle(float diagonalAngle) {
		mViewManager.setAngleCutDiagonalAngle(diagonalAngle);
	}

	@Override
	public void setBitmapTexture(Bitmap bitmap) {
		// テクスチャ未生成、bitmapがnullまたは解放済の場合は処理を終える
		if (mDualFisheyeGLTexture == null || bitmap == null || bitmap.isRecycled()) {
			// Returns early when there is no texture yet, or when the bitmap is null or has been
			// recycled.
			return;
		}

		mDualFisheyeGLTexture.bind();
		mDualFisheyeGLTexture.setTexture(bitmap);
		mDualFisheyeGLTexture.unbind();
		// Makes the next rendering call run preprocessing and, as a result, stitching.
		mIsTextureUpdated = true;
	}

	@Override
	public void setFlingVelocity(float velocityX, float velocityY) {
		mCurrentRenderer.setFlingVelocity(velocityX, velocityY);
	}

	public void setListener(DC5000AngleCutCamera.OnListener listener) {
		if (mViewManager == null) {
			// Stores the listener until settingGLRenderer creates the view manager.
			mAngleCutlistener = listener;
		} else {
			mViewManager.setListener(listener);
		}
	}

	@Override
	public void setScale(float scaleFactor) {
		mCurrentRenderer.setScale(scaleFactor);
	}

	@Override
	public void setTranslationCoordinate(PointF lastPoint, PointF newPoint) {
		mCurrentRenderer.setTranslate(lastPoint, newPoint);
	}

	@Override
	public void setViewType(DC5000Constants.DC5000ViewType viewType) {
		// From now on, gestures, capture and the final draw in rendering go to the renderer
		// returned for the new view type.
		mCurrentRenderer = mViewManager.changeState(viewType);
	}

	@Override
	public void setupImageGLRenderer(Context context, Size textureSize) {
		// The still image path uses a 2D texture on the ORIGINAL_DUAL_FISHEYE_TEXTURE unit, and
		// settingGLRenderer reads that unit for preprocessing.
		mDualFisheyeGLTexture = new DC5000GLTexture(GLConstants.TextureType.TEXTURE2D, DC5000GLConstants.UsedTextureUnitNo.ORIGINAL_DUAL_FISHEYE_TEXTURE);
		mPreProcessRenderer = new DC5000TexturePreprocessingRenderer(false);
		settingGLRenderer(context, textureSize);
	}

	@Override
	public StabilizationSurfaceTexture setupVideoGLRenderer(Context context, Size textureSize) {
		mDualFisheyeGLTexture = new DC5000GLTexture(GLConstants.TextureType.TEXTURE_EXTERNAL_OES, DC5000GLConstants.UsedTextureUnitNo.ORIGINAL_DUAL_FISHEYE_TEXTURE);
		// The surface texture wraps the OES texture id so that incoming video frames update the
		// dual fisheye texture.
		mDualFisheyeSurfaceTexture = new StabilizationSurfaceTexture(mDualFisheyeGLTexture.getTextureID());
		mPreProcessRenderer = new DC5000TexturePreprocessingRenderer(true);
		settingGLRenderer(context, textureSize);

		return mDualFisheyeSurfaceTexture;
	}
	//endregion
}
