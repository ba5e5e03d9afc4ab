/*
 * Renders the dual-sphere view by drawing the same sphere mesh twice with StandardShader through
 * DC5000DualCamera. The first draw is at full size; the second is a smaller copy turned 180
 * degrees about Y and lowered so the two bottoms meet. settingScene creates the shader, mesh and
 * camera and must run before anything else. Drags rotate both model matrices together:
 * horizontally about the world Y axis, and vertically about a tracked right axis with a limit on
 * tilt. Zoom is fixed at 1, and a change of view size discards the rotation.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.Dual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.SphereObject;
import jp.co.galrotra.daction360s.renderer.opengl.StandardShader;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000DualSphereRenderer implements DC5000GLSceneRender {
    private final static float SPHERE_RADIUS        = 1.0f;
    private final static Vector3D Y_UP_VECTOR            = Vector3D.PLUS_Y();
    /**
     * Size of the mini sphere relative to the main sphere; it also scales the translation applied
     * in init.
     */
    private final static float MINI_SPHERE_SCALE    = 0.38195f;
    private final static float Y_UP_THRESHOLD       = 0.001f;

    private SphereObject             mSphere; // mini sphereも同じ球体で描画する
    private StandardShader           mViewShader;
    private DC5000DualCamera         mCamera;

    private int                 mTextureUnitNo;

    // View
    private Size mPreSize;

    /**
     * Model matrices for the main and mini spheres; every drag rotation is appended to both, and
     * init resets them.
     */
    private float[] mSphereModelMatrix;
    private float[] mMiniSphereModelMatrix;
    /**
     * Axes updated with each rotation applied to the model matrices: mRightVector is the axis for
     * vertical drags, and mUpVector is the vector tested against Y_UP_THRESHOLD.
     */
    private Vector3D mUpVector;
    private Vector3D mRightVector;

    private void init()
    {
        mSphereModelMatrix = new float[16];
        Matrix.setIdentityM(mSphereModelMatrix, 0);

        mMiniSphereModelMatrix = new float[16];
        Matrix.setIdentityM(mMiniSphereModelMatrix, 0);

        // ミニスフィアは縮小し、Y軸周りに180度回転させる
        Matrix.scaleM(mMiniSphereModelMatrix, 0, MINI_SPHERE_SCALE, MINI_SPHERE_SCALE, MINI_SPHERE_SCALE);
        // scaleM, rotateM and translateM each post-multiply, so vertices are translated first,
        // then turned 180 degrees about Y, then scaled.
        Matrix.rotateM(mMiniSphereModelMatrix, 0, 180, 0, 1, 0);

        // 底面が大きい球の底面に揃うようにTranslateする
        Matrix.translateM(mMiniSphereModelMatrix, 0, 0, -1.61805f, 0);

        mRightVector = Vector3D.PLUS_X();
        mUpVector = Vector3D.PLUS_Y();
    }

    /**
     * Same framebuffer read-back as the centre view: returns null when the low 24 bits of every
     * read pixel are zero, including an empty 0 x 0 read.
     */
    @Override
    public Bitmap capture() {
        int w = mCamera.getViewSize().getWidth();
        int h = mCamera.getViewSize().getHeight();
        int[] pixels = new int[w * h];
        IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
        boolean zero;
        pixelBuffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            zero = Arrays.stream(pixels).allMatch(i -> ((i & 0xffffff) == 0));
        }
        else {
            zero = true;
            for (int p : pixels) {
                if ((p & 0xffffff) != 0) {
                    zero = false;
                    break;
                }
            }
        }
        if (zero) {
            return null;
        }
        return CMUtil.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void destroy() {
        mSphere.destroy();
        mViewShader.destroy();
    }

    @Override
    @Deprecated
    public void setReverse(boolean isReverse) {
        // なにもしない
    }

    @Override
    public void endScrolling() {
        // なにもしない
    }

    @Override
    public Quaternion getQuaternion() {
        return Quaternion.IDENTITY();
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public void rendering(DC5000GLRenderParam renderParam) {
        Size viewSize = renderParam.getViewSize();
        mCamera.setViewSize(viewSize);

        // A changed view size resets both model matrices and the tracked axes, so any drag
        // rotation is lost on resize.
        if (!viewSize.equals(mPreSize)) {
            init();
            mPreSize = viewSize;
        }

        // Clear画面
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, viewSize.getWidth(), viewSize.getHeight());

        {
            mViewShader.useProgram();
            mViewShader.setTextureUnitNo(mTextureUnitNo);
            float[] MVPMatrix        = new float[16];

            {
                // android.opengl.Matrix.multiplyMM gives undefined results when the output
                // overlaps an input, hence the clone in the second step; the result is projection
                // x view x model.
                Matrix.multiplyMM(MVPMatrix, 0, mCamera.getViewMatrix(), 0, mSphereModelMatrix, 0);
                Matrix.multiplyMM(MVPMatrix, 0, mCamera.getProjectionMatrix(), 0, MVPMatrix.clone(), 0);
            }
            mViewShader.setMVPMatrix(MVPMatrix);
            mSphere.drawObject(mViewShader.getAttributes());

            float[] MVPMatrixDebug        = new float[16];
            {
                // The same sphere mesh is drawn again with the mini sphere's matrix.
                Matrix.multiplyMM(MVPMatrixDebug, 0, mCamera.getViewMatrix(), 0, mMiniSphereModelMatrix, 0);
                Matrix.multiplyMM(MVPMatrixDebug, 0, mCamera.getProjectionMatrix(), 0, MVPMatrixDebug.clone(), 0);
            }
            mViewShader.setMVPMatrix(MVPMatrixDebug);
            mSphere.drawObject(mViewShader.getAttributes());
        }
    }

    @Override
    public void setFlingVelocity(float velocityX, float velocityY) {
        // なにもしない
    }

    @Override
    public void setScale(float scaleFactor) {

    }

    @Override
    public void setTextureUnitNo(int unit)
    {
        mTextureUnitNo = unit;
    }

    @Override
    public void setTranslate(PointF prevPos, PointF currentPos) {
        float dx = currentPos.x - prevPos.x;
        float dy = currentPos.y - prevPos.y;
        // A horizontal drag turns both spheres about the world Y axis by -dx x 3.1415927, so a dx
        // of 0.5 gives an angle of about -1.571.
        Quaternion yRotateQuaternion = Quaternion.Create(Y_UP_VECTOR, -dx * 3.1415927f);

        // Post-multiplying applies the drag rotation before each sphere's own scale and offset, so
        // each sphere turns about its own centre and the mini sphere stays at the bottom.
        Matrix.multiplyMM(mSphereModelMatrix, 0, mSphereModelMatrix.clone(), 0, yRotateQuaternion.getRotateMatrix(), 0);
        Matrix.multiplyMM(mMiniSphereModelMatrix, 0, mMiniSphereModelMatrix.clone(), 0, yRotateQuaternion.getRotateMatrix(), 0);
        mUpVector       = yRotateQuaternion.conjugate().rotateVector(mUpVector);
        mRightVector    = yRotateQuaternion.conjugate().rotateVector(mRightVector);

        // A vertical drag turns about the tracked right axis, but only if the resulting up vector
        // keeps a y above 0.001. Otherwise the whole vertical step is dropped, so the spheres
        // never tilt to where up becomes horizontal.
        Quaternion xRotateQuaternion = Quaternion.Create(mRightVector, dy * 3.1415927f);
        Vector3D rotateUp = xRotateQuaternion.rotateVector(mUpVector);
        if (rotateUp.y > Y_UP_THRESHOLD) {
            Matrix.multiplyMM(mSphereModelMatrix, 0, mSphereModelMatrix.clone(), 0, xRotateQuaternion.getRotateMatrix(), 0);
            Matrix.multiplyMM(mMiniSphereModelMatrix, 0, mMiniSphereModelMatrix.clone(), 0, xRotateQuaternion.getRotateMatrix(), 0);
            mUpVector       = rotateUp;
            mRightVector    = xRotateQuaternion.rotateVector(mRightVector);
        }
    }


    @Override
    public void settingScene(Context context) {
        mViewShader  = new StandardShader(context);
        mSphere      = new SphereObject(SPHERE_RADIUS, 90, 90, true);
        mCamera      = new DC5000DualCamera();
        mPreSize     = new Size(0, 0);
        // Setting mPreSize to 0 x 0 makes the first rendering call run init again once the real
        // size is known.
        init();
    }
}
