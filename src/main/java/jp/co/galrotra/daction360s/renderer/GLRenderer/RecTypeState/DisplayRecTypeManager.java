package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import android.content.Context;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

import junit.framework.Assert;

/**
 * RecTypeのマネージャクラス
 */
public class DisplayRecTypeManager {
	/**
	 * Both constructor and getCurrentState start from this type.
	 */
	private static final DC5000Constants.DC5000RecType DEFAULT_TYPE = DC5000Constants.DC5000RecType.DUAL_FISHEYE;

	//region Member
	private DC5000Constants.DC5000RecType mCurrentType;
	private DC5000RecTypeState mDual;       // デュアル表示
	private DC5000RecTypeState mCenter;     // センター表示
	//endregion

	//region Constructor
	/**
	 * コンストラクタ
	 * ２つの画面に切り替えるクラス
	 * 各画面の状態を保持、デフォルトはDualFisheye
	 */
	public DisplayRecTypeManager() {
		mCurrentType = DEFAULT_TYPE;
		mDual = new DC5000DualFisheyeRecState();
		// Both states are created now. Their GL resources exist only after settingImageRenderer or
		// settingVideoRenderer.
		mCenter = new DC5000CenterRecState();
	}
	//endregion

	//region Method

	/**
	 * 引数の表示に変更
	 *
	 * @param TYPE セットするタイプ
	 */
	public DC5000RecTypeState changeState(DC5000Constants.DC5000RecType TYPE) {
		// The type is stored before the switch, so an unsupported value also makes getCurrentState
		// fail later.
		mCurrentType = TYPE;
		switch (mCurrentType) {
			case DUAL_FISHEYE:
				return mDual;
			case CENTER:
				return mCenter;
			default:
				// Assert.fail throws, so the return is never reached.
				Assert.fail("\u4e0d\u6b63\u306aDC5000RecType\u3067\u3059");
				return null;
		}
	}

	/**
	 * メモリ解放
	 */
	public void destroy() {
		// Destroys both states whatever the current type, so both must have been set up.
		mCenter.destroy();
		mDual.destroy();
	}

	/**
	 * 現在のレンダラを取得
	 *
	 * @return 現在のレンダラ
	 */
	public DC5000RecTypeState getCurrentState() {
		switch (mCurrentType) {
			case DUAL_FISHEYE:
				return mDual;
			case CENTER:
				return mCenter;
			default:
				Assert.fail("\u4e0d\u6b63\u306aDC5000RecType\u3067\u3059");
				return null;
		}
	}

	/**
	 * 現在のRecTypeを取得
	 *
	 * @return 現在のRecTypeを返す
	 */
	public DC5000Constants.DC5000RecType getCurrentType() {
		return mCurrentType;
	}

	/**
	 * 指定画角のクォータニオンを取得
	 *
	 * @param VIEW_TYPE クォータニオンを取得する画角
	 * @return クォータニオン
	 */
	public Quaternion getQuaternion(DC5000Constants.DC5000ViewType VIEW_TYPE) {
		// Always reads the dual state, even when Center is current.
		return ((DC5000DualFisheyeRecState) mDual).getQuaternion(VIEW_TYPE);
	}

	/**
	 * 指定画角の拡大率を取得
	 *
	 * @param VIEW_TYPE 拡大率を取得する画角
	 * @return 拡大率
	 */
	public float getScale(DC5000Constants.DC5000ViewType VIEW_TYPE) {
		return ((DC5000DualFisheyeRecState) mDual).getScale(VIEW_TYPE);
	}

	/**
	 * 対角のAngleCut画角をセット
	 *
	 * @param diagonalAngle 対角画角
	 */
	public void setAngleCutDiagonalAngle(float diagonalAngle) {
		((DC5000DualFisheyeRecState) mDual).setAngleCutDiagonalAngle(diagonalAngle);
	}

	/**
	 * AngleCut変更リスナーのセット
	 *
	 * @param listener リスナー
	 */
	public void setListener(DC5000AngleCutCamera.OnListener listener) {
		((DC5000DualFisheyeRecState) mDual).setListener(listener);
	}
	//endregion

	//region Surface共通

	/**
	 * 静止画用レンダラーの準備をする
	 *
	 * @param context         コンテキスト
	 * @param DualTextureSize Dualテクスチャのサイズ
	 * @param CenterSize      Centerテクスチャのサイズ
	 */
	public void settingImageRenderer(Context context, Size DualTextureSize, Size CenterSize) {
		// Both states are set up together, so a later changeState needs no GL setup.
		mDual.setupImageGLRenderer(context, DualTextureSize);
		mCenter.setupImageGLRenderer(context, CenterSize);
	}

	/**
	 * 動画用レンダラーの準備をする
	 *
	 * @param context         コンテキスト
	 * @param DUAL_TEX_SIZE   Dualテクスチャのサイズ
	 * @param CENTER_TEX_SIZE Centerテクスチャのサイズ
	 * @return 各Surfaceを保持するオブジェクト
	 */
	public StabilizationTextureTuple settingVideoRenderer(Context context, Size DUAL_TEX_SIZE, Size CENTER_TEX_SIZE) {
		// DUAL用GLRenderの作成
		StabilizationSurfaceTexture stvDualTex = mDual.setupVideoGLRenderer(context, DUAL_TEX_SIZE);
		// CENTER用GLRenderの作成
		StabilizationSurfaceTexture stvCenterTex = mCenter.setupVideoGLRenderer(context, CENTER_TEX_SIZE);

		// The tuple holds the dual surface first and the center surface second.
		return new StabilizationTextureTuple(stvDualTex, stvCenterTex);
	}

	//endregion
}
