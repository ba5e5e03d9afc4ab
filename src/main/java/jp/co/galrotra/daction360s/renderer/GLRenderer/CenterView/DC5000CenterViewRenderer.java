/*
 * Draws the centre image as one textured flat plane, sized to the CENTER aspect ratio, through
 * DC5000CenterViewCamera and DC5000CenterViewShader. settingScene creates the shader, plane and
 * camera and must run before any other method, since those methods use these fields. Each
 * rendering call passes the view size to the camera, clears the screen, binds the shader, uploads
 * the texture unit, the projection-times-view matrix and the gamma, and draws. Zoom and pan
 * gestures go straight to the camera, fling, scroll end and reverse are ignored, and the rotation
 * is always identity.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.CenterView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Size;
import android.util.SizeF;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSceneRender;
import jp.co.galrotra.daction360s.renderer.opengl.GLObject;
import jp.co.galrotra.daction360s.renderer.opengl.PlainObject;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.util.CMUtil;

public class DC5000CenterViewRenderer implements DC5000GLSceneRender {
    private GLObject mPlane;
    private boolean                   mIsVideo;
    private DC5000CenterViewShader    mShader;
    private DC5000CenterViewCamera    mCamera;
    /**
     * Texture unit index uploaded to the shader every frame; it is 0 until setTextureUnitNo is
     * called.
     */
    private int                 mSourceTexUnitNo;

    private DC5000CenterViewRenderer()
    {
        super();
    }

    /**
     * isVideo is kept until settingScene, where it makes the shader use the OES fragment program.
     */
    public DC5000CenterViewRenderer(boolean isVideo)
    {
        mIsVideo = isVideo;
    }

    /**
     * Reads back the current framebuffer, so it must run on the GL thread after rendering. Returns
     * null when R, G and B of every pixel are zero. On API 24+ a 0 x 0 view also returns null.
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
            // Starts true, so an empty array from a 0 x 0 view also yields null on this path.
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
    public void destroy()
    {
        // Only the plane and the shader are released; both are created in settingScene.
        mPlane.destroy();
        mShader.destroy();
    }

    @Override
    @Deprecated
    public void setReverse(boolean isReverse)
    {
        // なにもしない
    }

    @Override
    public void endScrolling()
    {
        // なにもしない
    }

    @Override
    public Quaternion getQuaternion()
    {
        return Quaternion.IDENTITY();
    }

    @Override
    public float getScale()
    {
        return mCamera.getScale();
    }

    @Override
    public void rendering(DC5000GLRenderParam param)
    {
        Size viewSize = param.getViewSize();
        // Called every frame; the camera returns early for an unchanged size, while a new size
        // resets zoom and pan.
        mCamera.setViewSize(viewSize);

        // Clear画面
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, viewSize.getWidth(), viewSize.getHeight());

        mShader.useProgram();
        mShader.setTextureUnitNo(mSourceTexUnitNo);

        float[] MVPMatrix = new float[16];
        {
            float[] ProjectionMatrix = mCamera.getProjectionMatrix();
            float[] ViewMatrix       = mCamera.getViewMatrix();
            // The MVP is projection x view with no model matrix, because the plane stays at the
            // origin and only the camera moves.
            Matrix.multiplyMM(MVPMatrix, 0, ProjectionMatrix, 0, ViewMatrix  , 0);
        }
        mShader.setMVPMatrix(MVPMatrix);
        mShader.setGamma(param.getGamma());
        mPlane.drawObject(mShader.getAttributes());
    }

    @Override
    public void setFlingVelocity(float velocityX, float velocityY)
    {
        // なにもしない
    }

    @Override
    public void setScale(float scaleFactor)
    {
        mCamera.setScale(scaleFactor);
    }

    @Override
    public void setTextureUnitNo(int unit)
    {
        mSourceTexUnitNo = unit;
    }

    @Override
    public void setTranslate(PointF prevPos, PointF currentPos)
    {
        mCamera.setTranslate(prevPos, currentPos);
    }

    @Override
    public void settingScene(Context context)
    {
        // The plane has the same CENTER size as the camera's base area, so at zoom 1 it exactly
        // fills the fitted view along one axis.
        mShader = new DC5000CenterViewShader(context, mIsVideo);
        SizeF aspectRatio = DC5000Constants.DC5000AspectRatio.CENTER.getSize();
        mPlane   = new PlainObject(aspectRatio.getWidth(), aspectRatio.getHeight());
        mCamera  = new DC5000CenterViewCamera();
    }
}
