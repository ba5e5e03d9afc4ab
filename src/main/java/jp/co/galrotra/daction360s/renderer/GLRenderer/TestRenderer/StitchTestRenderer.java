/*
 * Draws one textured plane through a StitchTestCamera each frame. settingScene must run first,
 * since it creates the shader, plane and camera that rendering and destroy use. Each frame clears
 * the surface, sizes the viewport and camera from the render parameter, binds the shader with the
 * unit given to setTextureUnitNo, and draws the plane with projection times view. Gesture calls do
 * nothing; the reported scale is fixed at 1, rotation is identity and capture yields no image.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.TestRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.GLOrthoCamera;
import jp.co.galrotra.daction360s.renderer.opengl.PlainObject;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.StandardShader;

// GLSurfaceViewテスト用 シーンレンダラクラス
public class StitchTestRenderer implements DC5000GLSceneRender {
    private StandardShader  mShader;
    private PlainObject     mResultPlane;
    private GLOrthoCamera   mCamera;
    /**
     * Unit index passed to the shader; stays 0 until setTextureUnitNo is called.
     */
    private int         mTextureUnitNo;

    @Override
    public void settingScene(Context context) {
        mShader = new StandardShader(context);
        // The 2.0 and 1.0 arguments match the width and height of the camera's base clipping box.
        mResultPlane = new PlainObject(2.0f, 1.0f,true);
        mCamera = new StitchTestCamera();
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam) {
        Size size = renderParam.getViewSize();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);         // 表示領域を塗りつぶす色を設定
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT); // 実際に表示領域を塗りつぶす

        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
        // Called every frame, so both camera matrices are rebuilt for the current size before they
        // are read below.
        mCamera.setViewSize(size);

        mShader.useProgram();
        mShader.setTextureUnitNo(mTextureUnitNo);

        // 投影変換行列
        float [] mvp = new float[16];
        // android.opengl.Matrix is column-major, so projection times view applies the view
        // transform to vertices first.
        Matrix.multiplyMM(mvp, 0, mCamera.getProjectionMatrix(), 0, mCamera.getViewMatrix(), 0);
        mShader.setMVPMatrix(mvp);

        mResultPlane.drawObject(mShader.getAttributes());
    }

    @Override
    public void setTextureUnitNo(int texUnit) {
        mTextureUnitNo = texUnit;
    }

    @Override
    public void destroy() {
        mShader.destroy();
        mResultPlane.destroy();
    }

    @Override
    @Deprecated
    public void setReverse(boolean reverse) {

    }

    @Override
    public void setTranslate(PointF s, PointF e) {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void setFlingVelocity(float vx, float vy) {

    }

    @Override
    public void endScrolling() {

    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public Quaternion getQuaternion() {
        return Quaternion.IDENTITY();
    }

    /**
     * No readback is done here; callers always get null.
     */
    @Override
    public Bitmap capture() {
        return null;
    }
}
