/*
 * Scene renderer that draws a textured sphere through DC5000AngleCutCamera, passing drags, pinches
 * and angle requests straight to the camera and ignoring fling, scroll end and reverse.
 * settingScene must run first, on the GL thread, since it creates the shader, sphere, camera and
 * model matrix that the other methods use. Each rendering call syncs the camera with the view
 * size, then draws with projection times view times model.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;

import java.nio.IntBuffer;
import java.util.Arrays;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.SphereObject;
import jp.co.galrotra.daction360s.renderer.opengl.StandardShader;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000AngleCutRenderer implements DC5000GLSceneRender {

    private DC5000AngleCutCamera mCamera;
    private StandardShader mViewShader;
    private SphereObject mSphere;

    private float[] mModelMatrix;
    private int mTextureUnitNo;

    @Override
    public void settingScene(Context context) {

        mViewShader = new StandardShader(context);
        mSphere = new SphereObject(1f, 90, 90, true);
        mCamera = new DC5000AngleCutCamera();

        mModelMatrix = new float[16];
        // The model matrix stays identity, so only the camera's view matrix moves the scene.
        Matrix.setIdentityM(mModelMatrix, 0);

    }

    @Override
    public void rendering(DC5000GLRenderParam param) {

        Size viewSize = param.getViewSize();
        // Called every frame; the camera ignores unchanged sizes and resets only on a real resize.
        mCamera.setViewSize(viewSize);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, viewSize.getWidth(), viewSize.getHeight());

        mViewShader.useProgram();
        mViewShader.setTextureUnitNo(mTextureUnitNo);

        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(mvpMatrix, 0, mCamera.getViewMatrix(), 0, mModelMatrix, 0);
        // Projection is applied last; the clone is needed because Matrix.multiplyMM gives
        // undefined results when the result array overlaps an input.
        Matrix.multiplyMM(mvpMatrix, 0, mCamera.getProjectionMatrix(), 0, mvpMatrix.clone(), 0);

        mViewShader.setMVPMatrix(mvpMatrix);

        mViewShader.setMVPMatrix(mvpMatrix);

        mSphere.drawObject(mViewShader.getAttributes());
    }

    @Override
    public void setFlingVelocity(float velocityX, float velocityY) {
        // 使わない
    }

    @Override
    public void setTextureUnitNo(int textureUnitNo) {
        mTextureUnitNo = textureUnitNo;
    }

    @Override
    public void setTranslate(PointF fromF, PointF toF) {
        mCamera.setTranslate(fromF, toF);
    }

    @Override
    public void setScale(float scale) {
        mCamera.setScale(scale);

    }

    @Override
    public void endScrolling() {
        // 使わない
    }

    @Override
    public Quaternion getQuaternion() {
        // Always identity, because this renderer keeps its orientation in the camera's look and up
        // vectors.
        return Quaternion.IDENTITY();
    }

    @Override
    @Deprecated
    public void setReverse(boolean reverse) {
        // 使わない
    }

    // TODO:ここの挙動整理
    @Override
    public void destroy() {

        mViewShader.destroy();
        mSphere.destroy();
    }

    @Override
    public float getScale() {
        return mCamera.getScale();
    }

    @Override
    public Bitmap capture() {

        // glReadPixels reads the framebuffer current on the calling thread, so this must run on
        // the GL thread after rendering.
        int width = mCamera.getViewSize().getWidth();
        int height = mCamera.getViewSize().getHeight();
        int[] pixels = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(pixels);
        ib.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

        boolean isBlankImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A frame counts as blank when every packed pixel is zero outside its top byte; the
            // stream path needs API 24, and older versions use the loop below with an early exit.
            isBlankImage = Arrays.stream(pixels).allMatch(p -> (p & 0x00ffffff) == 0x00000000);
        } else {
            // 全ピクセルを確認する
            isBlankImage = true;
            for (int p : pixels) {
                if ((p & 0x00ffffff) != 0x00000000) {
                    isBlankImage = false;
                    break;
                }
            }
        }

        if (isBlankImage) {
            // Blank frames give null instead of a bitmap, so callers must handle null.
            return null;

        }

        return CMUtil.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void setListener(DC5000AngleCutCamera.OnListener listener) {

        mCamera.setListener(listener);
    }

    public void setDiagonalAngle(float angle) {
        // Goes through the portrait setter whatever the current aspect, which also resets the
        // camera's scale to match the angle.
        mCamera.setDiagonalPortraitAngle(angle);
    }
}
