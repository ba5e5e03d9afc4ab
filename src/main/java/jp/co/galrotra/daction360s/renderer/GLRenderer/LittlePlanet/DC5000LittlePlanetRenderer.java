/*
 * Draws an equirectangular image as a little planet: a single plane goes through the little-planet
 * shader, with an orthographic camera fitted to the view and a rotation quaternion, scale and
 * reverse flag handed to the shader. settingScene must run first to create the shader, plane and
 * camera. rendering then passes the view size to the camera, resets the rotation whenever that
 * size changes, and draws. Drags turn the image around the point (0.5, 0.5) by folding small
 * rotations into mEQuaternion until endScrolling, pinches change a clamped scale, and capture
 * reads the drawn frame back.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.LittlePlanet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.EquirectangularLittlePlanetShader;
import jp.co.galrotra.daction360s.renderer.opengl.PlainObject;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000LittlePlanetRenderer implements DC5000GLSceneRender
{

    private PlainObject mResultPlane;                    // 仮想画面用の表示オブジェクト

    private DC5000LittlePlanetCamera mCamera;
    private EquirectangularLittlePlanetShader mShader;

    private int mTextureUnitNo;                        // テクスチャ ユニット No

    /**
     * Pivot of drag rotation; the angle of each touch point is measured around it.
     */
    private static PointF ORIGIN_POINT = new PointF(0.5f, 0.5f);
    private Size mPreSize;
    private Quaternion mEQuaternion;


    /**
     * Zoom sent to the shader each frame, kept within 0.1–3.0 by setScale; view size changes do
     * not reset it.
     */
    private float mScale = 0.7f;
    private boolean mReverse = false;

    /**
     * Angle of the last drag point; Float.MAX_VALUE marks that no drag is in progress.
     */
    private float _preShiftThetaRad = Float.MAX_VALUE;



    /**
     * Returns the direction from p1 to p2, negated and moved into [0, 2π). Example: p1 (0.5, 0.5),
     * p2 (0.5, 1.0) gives atan2 = π/2, negated −π/2, plus 2π = 3π/2.
     */
    private float angle( PointF p1, PointF p2)
    {
        float theta = (float)Math.atan2((double)(p2.y - p1.y), (double)(p2.x - p1.x));

        // 逆回転にする
        theta = -1f * theta;
        if (theta < 0) {
            theta = (float)(theta + Math.PI * 2);
        }
        return theta;
    }


    private void initQuaternion()
    {
        mEQuaternion = Quaternion.IDENTITY();
    }


    @Override
    public void settingScene(Context context)
    {
        mShader = new EquirectangularLittlePlanetShader( context);

        // オブジェクトを作成
        mResultPlane = new PlainObject(1.0f, 1.0f, true) ;

        mCamera = new DC5000LittlePlanetCamera();
        // 0×0 makes the first non-empty frame count as a size change, so rendering starts from the
        // identity rotation.
        mPreSize = new Size(0, 0);

        initQuaternion();
    }

    @Override
    public Bitmap capture()
    {
        // Must follow settingScene and run on the thread holding the GL context; it reads whatever
        // the bound framebuffer holds at the size the camera last accepted.
        int w = mCamera.getViewSize().getWidth();
        int h = mCamera.getViewSize().getHeight();

        int[] pixelData = new int[w * h];

        IntBuffer pixelBuffer = IntBuffer.wrap(pixelData);

        pixelBuffer.position(0);

        // 画面のピクセルを読み取る
        GLES20.glReadPixels(0 , 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        boolean isAllBlack;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The three low bytes of each int, R, G and B, are tested and alpha is ignored. A frame
            // with those bytes zero everywhere therefore counts as black. With a 0×0 view, allMatch
            // over no pixels is true and null is returned.
            isAllBlack = Arrays.stream(pixelData).allMatch(color -> (color & 0x00FFFFFF) == 0x00000000);
        }
        else {
            List<Integer> list = new ArrayList<>(pixelData.length);
            for (int color : pixelData) {
                list.add(color);
            }
            // This path also requires every pixel to hold the same value; a 0×0 view yields null.
            boolean all_same = list.isEmpty() || Collections.frequency(list, list.get(0)) == list.size(); // 全部同じ色

            //　先頭のRGBが黒か？
            if(all_same == true && (list.isEmpty() || (pixelData[0] & 0x00FFFFFF) == 0x00000000)) isAllBlack = true;
            else isAllBlack = false;
        }
        // すべて黒色か確認
        if (isAllBlack) {
            // Callers get null rather than a bitmap for an all-black frame.
            return null;
        }

        return CMUtil.createBitmap(pixelData, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void setTextureUnitNo( int textureUnitNo)
    {
        mTextureUnitNo = textureUnitNo;
    }

    @Override
    public void setReverse( boolean flag)
    {
        mReverse = flag;
    }

    /**
     * The first call of a drag only records its angle; each later call rotates by the change since
     * the previous point.
     */
    @Override
    public void setTranslate( PointF previous, PointF coordinate)
    {
        // 原点からの角度を算出
        float theta = angle( ORIGIN_POINT, coordinate);

        // プリが 無いなら保存して終わり
        if (_preShiftThetaRad == Float.MAX_VALUE) {
            _preShiftThetaRad = theta;
            return;
        }

        // その瞬間の 移動差の角度を算出
        double rad_m = _preShiftThetaRad - theta;

        // 移動差を二分した値
        rad_m *= mReverse? 1.0f : -1.0f;
        // Half the angle change, sign-flipped unless mReverse is set, feeds the cosine and sine.
        // Example: previous 0.3 rad, now 0.1 rad, mReverse false: 0.2 × −1 / 2 = −0.1, giving cos
        // ≈ 0.995 and sin ≈ −0.0998.
        rad_m /= 2.0f;

        // 回転クォータニオン
        Quaternion q = Quaternion.Create(
                (float)Math.cos(rad_m),
                0f ,
                (float)Math.sin(rad_m),
                0.0f);

        // クォータニオンとかけ合わせる
        mEQuaternion = mEQuaternion.multiply(q).normalize();

        // 角度を保存
        _preShiftThetaRad = theta;
        return;
    }

    @Override
    public void setFlingVelocity( float velocityX, float velocityY)
    {
        // 空動作
    }

    /**
     * Treats the argument as a factor on the current scale, then clamps: from 0.7, a factor of 2
     * gives 1.4 and a factor of 5 gives 3.5, stored as 3.0.
     */
    @Override
    public void setScale( float scale)
    {
        scale *= mScale;
        scale = Math.max( 0.1f, scale);
        scale = Math.min( 3.0f, scale);

        mScale = scale;
    }

    @Override
    public float getScale()
    {
        return mScale;
    }

    @Override
    public Quaternion getQuaternion()
    {
        return mEQuaternion;
    }

    @Override
    public void endScrolling()
    {
        // Clearing the stored angle lets the next drag start without a jump from where the last
        // one ended.
        _preShiftThetaRad = Float.MAX_VALUE;
    }

    @Override
    public void destroy() {
        // Releases objects created in settingScene, which must have run.
        mResultPlane.destroy();
        mShader.destroy();
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam)
    {
        // ビューポート情報を取得
        Size view_size = renderParam.getViewSize();
        // The camera ignores a size it already has, so calling this every frame reprojects only on
        // a change.
        mCamera.setViewSize( view_size);

        // ビューのサイズが変わっていたらクォータニオンを初期化
        if (false == view_size.equals( mPreSize)) {
            // A new size discards any drag rotation.
            initQuaternion();
            mPreSize = view_size;
        }

        // 画面をクリア
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        // ビューポートを設定。(画面全体)
        GLES20.glViewport(0, 0, view_size.getWidth(), view_size.getHeight());

        mShader.useProgram();
        mShader.setTextureUnitNo( mTextureUnitNo);
        mShader.setQuaternion( mEQuaternion);
        // Zoom reaches this image only through the shader, since the camera ignores setScale.
        mShader.setScale( mScale);
        mShader.setReverse( mReverse);

        // mvpMatrixにプロジェクション行列とビュー行列の積をセット
        float[] mvpMatrix = new float[16];
        // The product is projection × view, so the view transform applies first; no model matrix
        // is used.
        Matrix.multiplyMM(mvpMatrix, 0, mCamera.getProjectionMatrix(), 0, mCamera.getViewMatrix(), 0);

        // シェーダーで使うMVP行列をセット
        mShader.setMVPMatrix( mvpMatrix);

        // 作成したオブジェクトの描画開始
        mResultPlane.drawObject(mShader.getAttributes());
    }
}
