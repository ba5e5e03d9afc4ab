package jp.co.galrotra.daction360s.renderer.GLRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

/**
 * One scene drawn by a rec-type state. settingScene prepares drawing and destroy ends it.
 * setTextureUnitNo gives the first texture unit number the scene uses.
 */
public interface DC5000GLSceneRender {
	/**
	 * シーンの描画準備
	 */
	void settingScene(Context context);

	/**
	 * クリーンアップ等で必要な終了処理
	 */
	void destroy();

	/**
	 * テクスチャユニット番号設定
	 * @param startCoordinate 設定の開始番号
	 */
	void setTextureUnitNo(int startCoordinate);

	/**
	 * シーンを描画
	 * @param param 描画パラメータ
	 */
	void rendering(final DC5000GLRenderParam param);

	/**
	 * 拡大率を設定
	 **/
	void setScale(float scale);

	/**
	 * 拡大率を取得
	 **/
	float getScale();

	/**
	 * 回転クオータニオンを取得
	 **/
	Quaternion getQuaternion();

	/**
	 * 移動座標を設定
	 **/
	void setTranslate(PointF previous, PointF current);

	/**
	 * フリング速度を設定
	 **/
	void setFlingVelocity(float xVelocity, float yVelocity);

	/**
	 * スクロール効果の終了
	 **/
	void endScrolling();

	/**
	 * 現在の表示を撮影
	 **/
	Bitmap capture();

	/**
	 * 反転表示用かどうかを設定
	 * @param isReverse 反転表示用かどうか
	 */
	void setReverse(boolean isReverse);
}
