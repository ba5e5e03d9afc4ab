package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;

/**
 * Dualとcenterレンダリングの状態インターフェース
 */
public interface DC5000RecTypeState {
	/**
	 * 現在の画面をbitmapでキャプチャーする
	 *
	 * @return 画面
	 */
	Bitmap capture();

	/**
	 * メモリ解放
	 */
	void destroy();

	/**
	 * Flingが終了した事を伝える
	 */
	void endScrolling();

	/**
	 * 現在のViewTypeを取得
	 *
	 * @return 現在のViewType
	 */
	DC5000Constants.DC5000ViewType getViewType();

	/**
	 * レンダリング処理
	 *
	 * @param param レンダリング用パラメータ
	 */
	void rendering(DC5000GLRenderParam param);

	/**
	 * 静止画時の画像をテクスチャにセットする
	 *
	 * @param bitmap セットするbitmap
	 */
	void setBitmapTexture(Bitmap bitmap);

	/**
	 * flingされた時の速度をセット
	 *
	 * @param velocityX X軸
	 * @param velocityY Y軸
	 */
	void setFlingVelocity(float velocityX, float velocityY);

	/**
	 * 拡大縮小率をセット
	 *
	 * @param scale 拡大率
	 */
	void setScale(float scale);

	/**
	 * 移動量をセット
	 *
	 * @param lastPoint 移動前ポイント
	 * @param newPoint  移動後ポイント
	 */
	void setTranslationCoordinate(PointF lastPoint, PointF newPoint);

	/**
	 * 引数の表示に変更
	 *
	 * @param viewType セットするタイプ
	 */
	void setViewType(DC5000Constants.DC5000ViewType viewType);

	/**
	 * 静止画レンダラ初期設定
	 *
	 * @param context     コンテキスト
	 * @param textureSize テクスチャサイズ
	 */
	void setupImageGLRenderer(Context context, Size textureSize);

	/**
	 * 録画中レンダラ初期設定
	 *
	 * @param context     コンテキスト
	 * @param textureSize テクスチャサイズ
	 * @return 録画中のSurfaceTexture
	 */
	StabilizationSurfaceTexture setupVideoGLRenderer(Context context, Size textureSize);
}
