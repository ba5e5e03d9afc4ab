/*
 * Orthographic camera for the panorama cut view, fixed at +Z looking at the origin, with a 2:1
 * base area (−1..1 by −0.5..0.5) fitted to the view's aspect. setViewSize rebuilds orientation,
 * area and scale through init on each size change, then reprojects. setScale zooms by refitting
 * the projection and rolls back any zoom whose area fails the top-edge check. Drag and gyro input
 * are ignored.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.PanoramaCut;

import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.ClippingArea;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000PanoramaCamera extends GLOrthoCamera
{

    private static final String TAG = "DC5000PanoramaCamera";

    private static final float Z_NEAR = 0f;
    private static final float Z_FAR = 10f;

    private static final float DEFAULT_SCALE = 1f;

    private ClippingArea mClippingArea;

    /**
     * Current zoom, never below 1; init resets it, so a size change drops any zoom.
     */
    private float mScale;

    private Size mPreSize = new Size(0,0);


    public DC5000PanoramaCamera()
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
                -0.5f, 0.5f,
                Z_NEAR, Z_FAR);
    }

    public float getScale() {
        return mScale;
    }

    /**
     * The factor multiplies the current scale, floored at 1, and is tried on the projection; if
     * the top edge falls below 0.5, the old scale is reprojected and kept. When the view aspect
     * exceeds the area's, top is 0.5/scale, so any scale above 1 is rolled back. Otherwise, e.g.
     * view aspect 0.5 and area aspect 2, top is 0.5·2/0.5/scale = 2/scale, so scales up to 4 pass.
     */
    @Override
    public void setScale(float scale) {
        float new_scale = mScale * scale;
        new_scale = (new_scale < DEFAULT_SCALE) ? DEFAULT_SCALE : new_scale;
        updateProjectionMatrixWithViewAspect(new_scale);

        // 縮小する場合は幅を超えてはいけない
        if (getClippingArea().top < 0.5f) {
            updateProjectionMatrixWithViewAspect(mScale);
        } else {
            mScale = new_scale;
        }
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

        init();
        updateViewMatrix();
        updateProjectionMatrixWithViewAspect( mScale);

        // サイズ設定
        mPreSize = size;
    }

    /**
     * Same fitting as the little planet camera, starting from this 2:1 base area; a zero view
     * aspect leaves the projection as it was.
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
