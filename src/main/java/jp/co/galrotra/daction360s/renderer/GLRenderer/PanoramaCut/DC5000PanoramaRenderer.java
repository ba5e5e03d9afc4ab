/*
 * Draws an equirectangular image as a flat panorama strip: one 2×1 plane goes through the panorama
 * shader with an orthographic camera and a rotation quaternion. settingScene must run first;
 * rendering then passes the view size to the camera, resets the rotation when that size changes,
 * and draws. Each drag step uses only the horizontal change dx and turns the quaternion by −dx ×
 * clipping width × π/2; for example, dx 0.1 with an area 4 wide gives about −0.628 rad. Zoom is
 * held and clamped by the camera, so it reaches the image only through the projection, and capture
 * reads the drawn frame back.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.PanoramaCut;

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
import jp.co.galrotra.daction360s.renderer.opengl.EquirectangularPanoramaShader;
import jp.co.galrotra.daction360s.renderer.opengl.PlainObject;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000PanoramaRenderer implements DC5000GLSceneRender
{

    private DC5000PanoramaCamera mCamera;
    private EquirectangularPanoramaShader mShader;
    private PlainObject mResultPlane;                    // 仮想画面用の表示オブジェクト

    private Quaternion mEQuaternion;

    /**
     * Size of the last rendered frame, used only to decide when to reset the rotation; the camera
     * keeps its own.
     */
    private Size mPreSize;

    private int mTextureUnitNo;                        // テクスチャ ユニット No





    private void initQuaternion()
    {
        mEQuaternion = Quaternion.IDENTITY();
    }


    @Override
    public void settingScene(Context context)
    {
        mShader = new EquirectangularPanoramaShader( context);

        // オブジェクトを作成
        mResultPlane = new PlainObject(2.0f, 1.0f, true);

        mCamera = new DC5000PanoramaCamera();
        // Starting at 0×0 makes the first non-empty frame reset the rotation.
        mPreSize = new Size(0, 0);

        initQuaternion();
    }

    @Override
    public Bitmap capture()
    {
        // Needs settingScene to have run and the GL context current on this thread; reads the
        // bound framebuffer at the camera's size.
        int w = mCamera.getViewSize().getWidth();
        int h = mCamera.getViewSize().getHeight();

        int[] pixelData = new int[w * h];

        IntBuffer pixelBuffer = IntBuffer.wrap(pixelData);

        pixelBuffer.position(0);

        // 画面のピクセルを読み取る
        GLES20.glReadPixels(0 , 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        boolean isAllBlack;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same test as the little planet capture: R, G and B are checked, and a 0×0 view
            // yields null.
            isAllBlack = Arrays.stream(pixelData).allMatch(color -> (color & 0x00FFFFFF) == 0x00000000);
        }
        else {
            List<Integer> list = new ArrayList<>(pixelData.length);
            for (int color : pixelData) {
                list.add(color);
            }
            boolean all_same = list.isEmpty() || Collections.frequency(list, list.get(0)) == list.size(); // 全部同じ色

            //　先頭のRGBが黒か？
            if(all_same == true && (list.isEmpty() || (pixelData[0] & 0x00FFFFFF) == 0x00000000)) isAllBlack = true;
            else isAllBlack = false;
        }
        // すべて黒色か確認
        if (isAllBlack) {
            // An all-black frame yields null, not a bitmap.
            return null;
        }

        return CMUtil.createBitmap(pixelData, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void setTextureUnitNo( int textureUnitNo)
    {
        mTextureUnitNo = textureUnitNo;
    }

    /**
     * The reverse flag has no effect on this view.
     */
    @Override
    @Deprecated
    public void setReverse( boolean flag)
    {
        // 空動作
    }

    // パノラマはタッチの動きを分析し計算する
    @Override
    public void setTranslate( PointF previous, PointF coordinate)
    {
        // タッチ座標の変化量を角度に対応させる
        float dx = coordinate.x - previous.x;

        // 移動差を二分した値
        final double rad_m = -dx * mCamera.getClippingArea().getWidth() * (float) Math.PI / 2.0f;

        // 回転クォータニオン
        Quaternion q = Quaternion.Create(
                (float) Math.cos(rad_m),
                0f,
                (float) Math.sin(rad_m),
                0.0f);

        // クォータニオンとかけ合わせる
        mEQuaternion = mEQuaternion.multiply(q).normalize();
    }

    @Override
    public void setFlingVelocity( float velocityX, float velocityY)
    {
        // 空動作
    }

    @Override
    public void setScale( float scale)
    {
        // The camera clamps the result to at least 1 and may refuse the zoom outright.
        mCamera.setScale(scale);
    }

    @Override
    public float getScale()
    {
        return mCamera.getScale();
    }

    @Override
    public Quaternion getQuaternion()
    {
        return mEQuaternion;
    }

    /**
     * Each drag step carries its own previous point, so nothing needs clearing when scrolling
     * ends.
     */
    @Override
    public void endScrolling()
    {
        // 空動作
    }

    @Override
    public void destroy() {
        // Releases the objects created in settingScene.
        mResultPlane.destroy();
        mShader.destroy();
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam)
    {
        // ビューポート情報を取得
        Size view_size = renderParam.getViewSize();
        // The camera skips unchanged sizes, so this reprojects only when the view size changes.
        mCamera.setViewSize( view_size);

        // ビューのサイズが変わっていたらクォータニオンを初期化
        if (false == view_size.equals( mPreSize)) {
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
        // No scale is set on the shader; zoom comes solely from the camera's projection.
        mShader.setQuaternion( mEQuaternion);

        // mvpMatrixにプロジェクション行列とビュー行列の積をセット
        float[] mvpMatrix = new float[16];
        // Projection × view, so the view transform applies first.
        Matrix.multiplyMM(mvpMatrix, 0, mCamera.getProjectionMatrix(), 0, mCamera.getViewMatrix(), 0);

        // シェーダーで使うMVP行列をセット
        mShader.setMVPMatrix( mvpMatrix);

        // 作成したオブジェクトの描画開始
        mResultPlane.drawObject(mShader.getAttributes());
    }
}
