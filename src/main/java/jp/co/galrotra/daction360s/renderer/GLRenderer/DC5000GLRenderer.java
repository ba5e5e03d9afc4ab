/*
 * Drives the OpenGL frames for a dual-fisheye or center view by delegating to a recording-type
 * state obtained from DisplayRecTypeManager. A shared DC5000GLRenderParam collects gamma, stitch
 * distance, stabilization, optical info and quaternions, and is handed to the state on every draw.
 * onSurfaceCreated builds the manager. onSurfaceChanged takes the manager's current state, sets up
 * video or image textures with the sizes stored earlier by setVideoRenderer or setImageRenderer,
 * and reports completion to the matching listener. Gesture and bitmap setters return early while
 * the state or manager is still null.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.Size;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUnsupportedException;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUtils;
import jp.co.galrotra.daction360s.renderer.Common.DC5000VideoInfoReader;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState.DC5000RecTypeState;
import jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState.DisplayRecTypeManager;
import jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState.StabilizationTextureTuple;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.opengl.GLTexture;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.util.CMLog;

public class DC5000GLRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = DC5000GLRenderer.class.getSimpleName();

	/**
	 * パフォーマンスの 計測感覚
	 **/
	private static final int SAMPLING_PERIOD = 10;

	/**
	 * リスナー
	 **/
	private DC5000GLRendererVideoListener mVideoListener;
	private DC5000GLRendererImageListener mImageListener;

	/**
	 * 90度画角変更リスナー
	 **/
	private DC5000AngleCutCamera.OnListener mAngleCutlistener = null;

	/**
	 * Parameter
	 **/
	private Context mContext;
	/**
	 * Texture sizes stored by setVideoRenderer or setImageRenderer and handed to the state manager
	 * in onSurfaceChanged; mCenterSize stays null for a photo.
	 */
	private Size mDualFisheyeSize;
	private Size mCenterSize;
	/**
	 * Single parameter object changed by the setters and passed to the current state on each
	 * onDrawFrame.
	 */
	private DC5000GLRenderParam mRenderParam;

	/**
	 * フレームレート測定に使用
	 **/
	private long mFrameCount;
	/**
	 * Zero means no sample window has started yet; the first measurement call only records the
	 * start time.
	 */
	private long mPreRenderingTimeMs;

	/**
	 * 描画関連
	 **/
	private DisplayRecTypeManager mStateManager;
	/**
	 * Null until onSurfaceChanged or setDisplayRecType assigns it, which is why most forwarding
	 * methods check it first.
	 */
	private DC5000RecTypeState mState;

	DC5000GLRenderer(Context context) {
		mContext = context;
		mRenderParam = new DC5000GLRenderParam();
	}

	/**
	 * フレームレートを通知するデバッグ用インタフェース
	 */
	public interface DC5000GLRendererDebugListener {
		void update(final float fps);
	}

	/**
	 * ビデオ再生の結果を保持するインタフェース
	 */
	public interface DC5000GLRendererVideoListener extends DC5000GLRendererDebugListener {
		void rendererSetupComplete(StabilizationSurfaceTexture dualStVideoTexture, StabilizationSurfaceTexture centerStVideoTexture);
	}

	/**
	 * 画像表示の結果を保持するインタフェース
	 */
	public interface DC5000GLRendererImageListener extends DC5000GLRendererDebugListener {
		void rendererSetupComplete();
	}

	/**
	 * フレームレート測定（開発時のデバッグ用）
	 */
	private void frameRateMeasurement() {
		long time = System.currentTimeMillis();
		if(mPreRenderingTimeMs == 0){
			mPreRenderingTimeMs = time;
			return;
		}

		// After SAMPLING_PERIOD counted frames, the elapsed time is averaged per frame with
		// integer division, e.g. 330 ms gives 33 ms and 1000/33 ≈ 30.3 fps; counting then restarts
		// from this time.
		if(mFrameCount == SAMPLING_PERIOD) {
			long millis = (time - mPreRenderingTimeMs) / SAMPLING_PERIOD;
			float fps = 1000.0f / (float)millis;
			if (null != mVideoListener) { mVideoListener.update(fps); }
			if (null != mImageListener) { mImageListener.update(fps); }
			mFrameCount = 0;
			mPreRenderingTimeMs = time;
		}else{
			mFrameCount ++;
		}
	}

	/**
	 * 現在の表示を撮影
	 */
	public Bitmap capture() {
		// Expects mState to have been assigned by onSurfaceChanged.
		return mState.capture();
	}

	/**
	 * スクロール効果の終了（時間経過で緩やかにスクロールが止まる現象）
	 **/
	public void endScrolling() {
		if (null == mState) return;
		mState.endScrolling();
	}

	/**
	 * タイプ別現在の描画状態を取得
	 *
	 * @return DisplayRecType
	 */
	public DC5000Constants.DC5000RecType getDisplayRecType() {
		// The manager is null before onSurfaceCreated has built it.
		if (null == mStateManager) return null;
		return mStateManager.getCurrentType();
	}

	/**
	 * gammaを取得
	 *
	 * @return 現在のgamma値
	 */
	public float getGamma() {
		return mRenderParam.getGamma();
	}

	/**
	 * 360度から切り取られた映像空間の回転を取得
	 *
	 * @return 回転クオータニオン
	 */
	public Quaternion getQuaternion(DC5000Constants.DC5000ViewType type) {
		// Reads per view type from the manager, so it expects onSurfaceCreated to have run.
		return mStateManager.getQuaternion(type);
	}

	/**
	 * カメラ位置の拡大縮小倍率を取得
	 *
	 * @return 現在の拡大率倍率
	 */
	public float getScale(DC5000Constants.DC5000ViewType type) {
		return mStateManager.getScale(type);
	}

	/**
	 * 手ぶれ補正モードを取得
	 *
	 * @return 手ぶれ補正モード
	 */
	public DC5000GLConstants.StabilizationMode getStabilizationMode() {
		return mRenderParam.getStabilizationMode();
	}

	/**
	 * スティッチ距離を取得
	 *
	 * @return スティッチ距離
	 */
	public int getStitchDistance() {
		return mRenderParam.getStitchDistance();
	}

	/**
	 * 現在の表示タイプを取得
	 *
	 * @return ViewType
	 */
	public DC5000Constants.DC5000ViewType getViewType() {
		if (null == mState) return null;
		return mState.getViewType();
	}

	/**
	 * 描画
	 * <p>onSurfaceChangedが呼ばれたあとに呼ばれる
	 *
	 * @param unused
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		// Passes the shared parameters, including values set since the last frame, to the current
		// state.
		mState.rendering(mRenderParam);
	}

	/**
	 * Surface生成後、生成や回転して描画領域が変化したとき呼ばれる
	 *
	 * @param unused
	 * @param width  　surfaceViewの幅
	 * @param height surfaceViewの高さ
	 */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		CMLog.i(TAG, "onSurfaceChanged");

		// The view size is stored before setup so the state sees the new dimensions; refetching
		// the state keeps mState tied to the manager created in onSurfaceCreated.
		mRenderParam.setViewSize(new Size(width, height));
		mState = mStateManager.getCurrentState();

		// The video listener takes precedence, and the image path runs only when no video listener
		// is set; setup uses the stored sizes, so setVideoRenderer or setImageRenderer must come
		// before this callback.
		if (null != mVideoListener) {
			StabilizationTextureTuple textures = mStateManager.settingVideoRenderer(mContext, mDualFisheyeSize, mCenterSize);
			// The created surface textures are passed out so the caller can feed video frames into
			// them.
			mVideoListener.rendererSetupComplete(textures.dualTexture(), textures.centerTexture());
		} else if (null != mImageListener) {
			mStateManager.settingImageRenderer(mContext, mDualFisheyeSize, mCenterSize);
			mImageListener.rendererSetupComplete();
		}
	}

	/**
	 * サーフェスの初期化
	 * EGL状態の生成あとに呼ばれる
	 *
	 * @param unused
	 * @param config
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		CMLog.i(TAG, "onSurfaceCreated");

		// Back faces are culled with counter-clockwise winding treated as front, so drawn geometry
		// must be wound CCW as seen from the camera.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glCullFace(GLES20.GL_BACK);

		// A new manager is built each time the surface is created, and a listener kept by
		// setListener before this point is applied to it.
		mStateManager = new DisplayRecTypeManager();
		if (null != mAngleCutlistener) {
			mStateManager.setListener(mAngleCutlistener);
		}
	}

	/**
	 * AngleCutの対角画角を設定
	 *
	 * @param angle 対角画角
	 */
	public void setAngleCutDiagonalAngle(float angle) {
		// Expects the manager from onSurfaceCreated to exist.
		mStateManager.setAngleCutDiagonalAngle(angle);
	}


	/**
	 * 画像をテクスチャに設定
	 *
	 * @param bitmap bitmap
	 */
	public void setCenterBitmap(DC5000Bitmap bitmap) {
		if (null == mState) return;
		if (null == mStateManager) return;
		// A center bitmap is ignored unless the manager is in CENTER mode, and on that early
		// return it is not cleared; otherwise it is uploaded, its optical info copied into the
		// shared parameters, and then cleared.
		if (DC5000Constants.DC5000RecType.CENTER != mStateManager.getCurrentType()) return;
		mState.setBitmapTexture(bitmap.getBitmap());
		mRenderParam.setOpticalInfo(bitmap.getInfo());
		bitmap.clear();
	}

	/**
	 * DisplayRecTypeを設定
	 *
	 * @param type 変更先のタイプ
	 */
	public void setDisplayRecType(DC5000Constants.DC5000RecType type) {
		if (null == mStateManager) return;
		// Adopts the state the manager returns, so later forwarders act on the new type.
		mState = mStateManager.changeState(type);
	}

	/**
	 * 画像をテクスチャに設定
	 *
	 * @param bitmap bitmap
	 */
	public void setDualFisheyeBitmap(DC5000Bitmap bitmap) {
		if (null == mState) return;
		if (null == mStateManager) return;
		// Same flow as setCenterBitmap for DUAL_FISHEYE, but it also copies the orientation and
		// attitude quaternions carried by the bitmap.
		if (DC5000Constants.DC5000RecType.DUAL_FISHEYE != mStateManager.getCurrentType()) return;
		mState.setBitmapTexture(bitmap.getBitmap());
		mRenderParam.setOpticalInfo(bitmap.getInfo());
		mRenderParam.setOrientationQuaternion(bitmap.getOrientationQuaternion());
		mRenderParam.setAttitudeQuaternion(bitmap.getAttitudeQuaternion());
		bitmap.clear();
	}

	/**
	 * フリング速度を設定
	 **/
	public void setFlingVelocity(float velocityX, float velocityY) {
		if (null == mState) return;
		mState.setFlingVelocity(velocityX, velocityY);
	}

	/**
	 * ガンマー値を設定
	 *
	 * @param gamma ガンマ値（1.0〜3.0）
	 */
	public void setGamma(@FloatRange(from = 1.0, to = 3.0) final float gamma) {
		// Only stored; the value reaches the state on the next onDrawFrame.
		mRenderParam.setGamma(gamma);
	}

	/**
	 * 静止画再描画
	 *
	 * @param dualSize  デュアル画像サイズ
	 * @param listener  リスナー
	 * @param centerSize センター画像サイズ
	 */
	public void setImageRenderer(DC5000GLRendererImageListener listener, DC5000Constants.DC5000ImageSize dualSize, @Nullable DC5000Constants.DC5000ImageSize centerSize) {
		mImageListener = listener;
		// Photo sizes go through getRestrictImageSize, while live view and streaming sizes are
		// used as given; a null centerSize leaves mCenterSize null.
		mDualFisheyeSize = (dualSize == DC5000Constants.DC5000ImageSize.PHOTO) ? DC5000GLUtils.getRestrictImageSize(dualSize.getSize()) : dualSize.getSize();
		mCenterSize = (null == centerSize) ? null : centerSize.getSize();
	}

	/**
	 * AngleCutリスナーを設定（StateManager生成前は保持しておく）
	 */
	public void setListener(DC5000AngleCutCamera.OnListener listener) {
		// Before onSurfaceCreated the listener is kept and applied when the manager is built;
		// afterwards it goes straight to the manager.
		if (null == mStateManager) {
			mAngleCutlistener = listener;
		} else {
			mStateManager.setListener(listener);
		}
	}

	/**
	 * オリジナルOrientationクオータニオン(パノラマ画像向け)
	 * RendererParamに格納している
	 **/
	public void setOrientationQuaternion(Quaternion quaternion) {
		mRenderParam.setOrientationQuaternion(quaternion);
	}

	/**
	 * 姿勢クォータニオン設定
	 */
	public void setQuaternion(final Quaternion quaternion) {
		mRenderParam.setAttitudeQuaternion(quaternion);
	}

	/**
	 * スケール値を変更する
	 *
	 * @param scale カメラの拡大率
	 */
	public void setScale(float scale) {
		if (null == mState) return;
		mState.setScale(scale);
	}

	/**
	 * 手ぶれ補正モードを設定
	 */
	public void setStabilizationMode(DC5000GLConstants.StabilizationMode stabilizationMode) {
		mRenderParam.setStabilizationMode(stabilizationMode);
	}

	/**
	 * スティッチ距離設定
	 * RenderParamに格納している
	 *
	 * @param distance スティッチ距離
	 */
	public void setStitchDistance(final int distance){
		mRenderParam.setStitchDistance(distance);
	}

	/**
	 * カメラ位置の移動座標を移動する
	 *
	 * @param previous 直前の座標
	 * @param current  現在の座標
	 */
	public void setTranslationCoordinate(PointF previous, PointF current) {
		if (null == mState) return;
		mState.setTranslationCoordinate(previous, current);
	}

	/**
	 * 動画描画の設定
	 *
	 * @param listener listener
	 * @param video    video
	 */
	public void setVideoRenderer(final DC5000GLRendererVideoListener listener, final DC5000VideoInfoReader.DC5000VideoInfoForRenderer video) throws DC5000GLUnsupportedException {
		mVideoListener = listener;
		// Optical info and the quaternion derived from the video's orientation are stored before
		// the texture-size check, so they stay set even when it throws.
		mRenderParam.setOpticalInfo(video.getInfo());
		mRenderParam.setOrientationQuaternion(DC5000GLUtils.getQuaternionFromOrientation(video.getOrientation()));

		mCenterSize = DC5000Constants.DC5000VideoSize.CENTER.getSize();
		mDualFisheyeSize = video.getSize();
		// If the device's maximum texture size is below 4096, a fallback of maxSize by maxSize/2
		// is stored, e.g. 2048 gives 2048x1024, before throwing; listener and sizes remain set, so
		// onSurfaceChanged still runs video setup with the fallback.
		int maxSize = GLTexture.getMaximumTextureSize();
		if (maxSize < 4096) {
			mDualFisheyeSize = new Size(maxSize, maxSize / 2); // 非対応デバイス用サイズ
			throw new DC5000GLUnsupportedException(maxSize);
		}

	}

	/**
	 * タイプ別現在の描画状態を設定
	 *
	 * @param type 変更ターゲットとなるタイプ
	 */
	public void setViewType(DC5000Constants.DC5000ViewType type) {
		if (null == mState) return;
		mState.setViewType(type);
	}

	/**
	 * サーフェスが破棄された場合に呼び出される
	 */
	public void surfaceDestroyed() {
		CMLog.i(TAG, "surfaceDestroyed");
		// Releases the manager's resources; expects onSurfaceCreated to have built it.
		mStateManager.destroy();
	}
}
