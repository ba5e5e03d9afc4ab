/*
 * Draws the same textured sphere twice per frame in two halves of the surface: side by side when
 * it is wider than tall, stacked otherwise. The second pane uses the camera's point-symmetric
 * view. Each frame the full aspect goes to the camera for drag handling and the camera is sized to
 * one pane. Drag and pinch are forwarded to the camera. capture reads the whole surface back and
 * returns null when every pixel is black. settingScene must run before rendering or destroy.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.TwinCut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.SphereObject;
import jp.co.galrotra.daction360s.renderer.opengl.StandardShader;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000TwinCutRenderer implements DC5000GLSceneRender {

    private DC5000TwinCutCamera mCamera;
    private SphereObject mSphere;
    private StandardShader mViewShader;
    private int mTextureUnitNo;
    /**
     * Written each frame so capture knows which axis the two panes lie along.
     */
    private boolean mIsLandscape;

    /// ランドスケープ描画
    private void landscapeRendering(Size viewSize) {
        // Integer division: a width of 1081 gives 540-pixel panes, leaving the last column
        // undrawn.
        Size halfSize = new Size(viewSize.getWidth() / 2, viewSize.getHeight());
        mCamera.setViewSize(halfSize); // 画面半分の縦横比でカメラを設定

        // 左側描画
        GLES20.glViewport(0, 0, halfSize.getWidth(), halfSize.getHeight());
        // The left pane uses the normal view and the right pane the point-reflected one.
        renderingSphere(false);

        // 右側描画
        GLES20.glViewport(halfSize.getWidth(), 0, halfSize.getWidth(), halfSize.getHeight());
        renderingSphere(true);
    }

    /// ポートレート描画
    private void portraitRendering(Size viewSize) {
        Size halfSize = new Size(viewSize.getWidth(), viewSize.getHeight() / 2);
        mCamera.setViewSize(halfSize); // 画面半分の縦横比でカメラを設定

        // 上側描画
        GLES20.glViewport(0, halfSize.getHeight(), halfSize.getWidth(), halfSize.getHeight());
        renderingSphere(false);

        // 下側描画
        GLES20.glViewport(0, 0, halfSize.getWidth(), halfSize.getHeight());
        renderingSphere(true);
    }

    /// 球体描画
    private void renderingSphere(boolean pointSymmetry) {
        // Both panes share the projection; only the view matrix differs.
        float[] mvp = new float[16];
        /// 点対象が設定された場合は点対象のviewMatrixを利用
        float[] viewMatrix;
        if (pointSymmetry) {
            viewMatrix = mCamera.getPointSymmetryViewMatrix();
        } else {
            viewMatrix = mCamera.getViewMatrix();
        }

        Matrix.multiplyMM(mvp, 0, mCamera.getProjectionMatrix(), 0, viewMatrix, 0);
        mViewShader.setMVPMatrix(mvp);

        mSphere.drawObject(mViewShader.getAttributes());
    }

    @Override
    public void settingScene(Context context) {
        mViewShader = new StandardShader(context);
        mSphere = new SphereObject(1.0f, 90, 90, true);
        mCamera = new DC5000TwinCutCamera();
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mViewShader.useProgram();
        mViewShader.setTextureUnitNo(mTextureUnitNo);

        Size viewSize = renderParam.getViewSize();
        // A zero height makes this infinite or NaN; NaN fails the test below and falls to
        // portrait.
        float aspect = (float)viewSize.getWidth()/(float)viewSize.getHeight();
        mCamera.setScreenAspect(aspect);

        mIsLandscape = aspect > 1.0f;
        if (aspect > 1.0f) {
            landscapeRendering(viewSize);
        }
        else {
            portraitRendering(viewSize);
        }
    }

    @Override
    public void setTextureUnitNo(int texUnit) {
        mTextureUnitNo = texUnit;
    }

    @Override
    public void destroy() {
        mViewShader.destroy();
        mSphere.destroy();
    }

    @Override
    @Deprecated
    public void setReverse(boolean reverse) {
        // 処理なし
    }

    @Override
    public void setTranslate(PointF s, PointF e) {
        mCamera.setTranslate(s, e);
    }

    @Override
    public void setScale(float scale) {
        mCamera.setScale(scale);
    }

    @Override
    public void setFlingVelocity(float vx, float vy) {
        // 処理なし
    }

    @Override
    public void endScrolling() {
        // 処理なし
    }

    @Override
    public float getScale() {
        // Ranges from 1 to 3 and returns to 1 whenever the pane size changes.
        return mCamera.getScale();
    }

    @Override
    public Quaternion getQuaternion() {
        // 処理なし
        return Quaternion.IDENTITY();
    }

    @Override
    public Bitmap capture() {
        // Pane size taken from the camera, doubled along the axis on which the panes lie, so it
        // covers the whole surface.
        int width = mCamera.getViewSize().getWidth() * (mIsLandscape ? 2 : 1);
        int height = mCamera.getViewSize().getHeight() * (mIsLandscape ? 1 : 2);
        // One packed int per RGBA pixel; e.g. a 1080x1920 readback holds 2,073,600 ints.
        int[] bytes = new int[width * height];
        IntBuffer buffer = IntBuffer.wrap(bytes);
        ((Buffer) buffer).position(0);

        // 画面のフレームバッファーを取得
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        // 保存画像が真っ黒か判断
        boolean isArrayTheSameValue = false;
        // Both branches run the same test; the stream form needs API level 24. The mask ignores
        // the top byte of each packed pixel. An empty array, e.g. from a zero-sized pane, also
        // counts as blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isArrayTheSameValue = Arrays.stream(bytes)
                    .allMatch(p -> (p & 0x00ffffff) == 0);
        }
        else {
            isArrayTheSameValue = true;
            for (int p : bytes) {
                if ((p & 0x00ffffff) != 0) {
                    isArrayTheSameValue = false;
                    break;
                }
            }
        }
        // Null tells the caller the frame was blank: R, G and B were zero in every pixel.
        if(isArrayTheSameValue){
            return null;
        }

        // Reached only when at least one pixel has a nonzero masked value.
        return CMUtil.createBitmap(bytes, width, height, Bitmap.Config.ARGB_8888);
    }
}
