/*
 * Keeps an orthographic camera fixed at +Z, looking at the origin with +Y up, and fits its
 * clipping area to the view so the little planet image fills it. setViewSize is called with each
 * frame's size. Only when that size changes does it rebuild the orientation and base area through
 * init, then apply a zoom-out derived from the view's proportions via setDefoViewScale, which
 * reprojects through updateProjectionMatrixWithViewAspect. Touch scaling, dragging and gyro input
 * are ignored by this camera.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.LittlePlanet;

import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000LittlePlanetCamera extends GLOrthoCamera
{

    private static final String TAG = "DC5000LittlePlanetCamera";

    private static final float Z_NEAR = 0f;
    private static final float Z_FAR = 10f;

    private static final float DEFAULT_SCALE = 1f;

    /**
     * Base area set by init; every projection update derives its edges from it rather than from
     * the area last applied.
     */
    private ClippingArea mClippingArea;

    private float mScale;

    private Size mPreSize = new Size(0,0);


    public DC5000LittlePlanetCamera()
    {
        init();
        updateViewMatrix();
    }

    private void init()
    {
        mScale = DEFAULT_SCALE;

        // カメラの位置 遠近(計算中心点になる)
        Vector3D cam_position = Vector3D.PLUS_Z();
        Vector3D target_position = Vector3D.ZERO();
        Vector3D up_position = Vector3D.PLUS_Y();
        setCameraOrientation( cam_position, target_position, up_position);

        // 初期値の表示領域
        mClippingArea = new ClippingArea(-1.0f, 1.0f,
                -1f, 1f,
                Z_NEAR, Z_FAR);
    }

    /**
     * Multiplies the current scale by the factor and reprojects, repeating with 0.9 while the
     * applied top edge is below 0.5, so the result is the first product that lets top reach 0.5.
     * If getViewAspect gives 1920/1080 and the base aspect is 1, top is 1/scale: the start
     * 2·1920/1080 ≈ 3.556 is cut six times to about 1.89, where top ≈ 0.53.
     */
    public void setDefoViewScale(float scale)
    {
        float new_scale = mScale * scale;

        updateProjectionMatrixWithViewAspect( new_scale);
        mScale = new_scale;

        // 表示領域が狭すぎるなら縮小を繰り返す
        if (getClippingArea().top < 0.5f) {
            setDefoViewScale(0.9f);
        }
        return;
    }

    /**
     * Pinch zoom for this view is kept by the renderer and sent to its shader, so the camera drops
     * it.
     */
    @Override
    public void setScale(float scale) {
        return;
    }

    @Override
    public void setTranslate(PointF previous, PointF coordinate)
    {
        // 空動作
    }

    @Override
    public void setGyro(Vector3D gyroVec)
    {
        // 空動作
    }

    @Override
    public void setViewSize(Size size)
    {
        // サイズ チェック
        if (size.equals(mPreSize)) {
            return;
        }
        super.setViewSize(size);

        // init puts mScale back to 1 before the size-based factor is applied, so that factor never
        // compounds across size changes.
        init();
        updateViewMatrix();
        updateProjectionMatrixWithViewAspect( mScale);

        // 縮小率算出
        float defoScale = (float)Math.max(size.getHeight(), size.getWidth())
                / (float)Math.min(size.getHeight(), size.getWidth());
        // 変形
        setDefoViewScale(defoScale * 2.0f);

        // サイズ設定
        mPreSize = size;
    }

    /**
     * Widens the base area along the axis on which the view is relatively longer, then divides all
     * edges by scale. Example: view aspect 2, area aspect 1, scale 2 gives left −1, right 1,
     * bottom −0.5, top 0.5. A zero view aspect leaves the projection as it was.
     */
    public void updateProjectionMatrixWithViewAspect( float scale)
    {
        // ビューのアスペクト比を求める
        float aspect = super.getViewAspect();
        if (Float.compare( aspect, 0) == 0) {
            return;
        }
        // クリッピング エリアのアスペクト比を求める
        float clipping_aspect = mClippingArea.getAspect();

        // 新しくクリッピング エリアを求める
        //　ビューに合わせてクリッピング エリアを調整(高さを基準にしている)
        ClippingArea new_area = ClippingArea.Copy(mClippingArea);
        if (aspect > clipping_aspect) {
            new_area.left = mClippingArea.left * aspect / clipping_aspect / scale;
            new_area.right = mClippingArea.right * aspect / clipping_aspect / scale;
            new_area.bottom = mClippingArea.bottom / scale;
            new_area.top = mClippingArea.top / scale;
        } else {
            new_area.left = mClippingArea.left / scale;
            new_area.right = mClippingArea.right / scale;
            new_area.bottom = mClippingArea.bottom * clipping_aspect / aspect / scale;
            new_area.top = mClippingArea.top * clipping_aspect / aspect / scale;
        }
        setClippingArea(new_area);
        // プロジェクション マトリックスを更新
        updateProjectionMatrix();
    }
}
