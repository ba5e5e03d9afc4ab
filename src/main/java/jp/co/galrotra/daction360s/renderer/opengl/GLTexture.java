package jp.co.galrotra.daction360s.renderer.opengl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Size;

import jp.co.galrotra.daction360s.util.image.encoder.EglCore;

/**
 * A GLES20 texture of one type on a fixed texture unit (0 for GL_TEXTURE0). A GL context must be
 * current on the calling thread.
 */
public class GLTexture {

    /**
     * Filtering and wrapping, set once when the texture is created. The defaults suit every type,
     * external textures included.
     */
    public static class TexParameter {
        public GLConstants.MinFilterParam minFilter = GLConstants.MinFilterParam.LINEAR;
        public GLConstants.MagFilterParam magFilter = GLConstants.MagFilterParam.LINEAR;
        public GLConstants.WrapParam wrapS = GLConstants.WrapParam.CLAMP_TO_EDGE;
        public GLConstants.WrapParam wrapT = GLConstants.WrapParam.CLAMP_TO_EDGE;
    }

    private GLConstants.TextureType mType;
    private int mTextureUnitNo;
    private int mTextureID;

    protected GLTexture() {
    }

    public GLTexture(GLConstants.TextureType type, int unitNo, TexParameter param) {
        mType = type;
        mTextureUnitNo = unitNo;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];

        bind();
        GLES20.glTexParameteri(type.getId(), GLES20.GL_TEXTURE_MIN_FILTER, param.minFilter.getId());
        GLES20.glTexParameteri(type.getId(), GLES20.GL_TEXTURE_MAG_FILTER, param.magFilter.getId());
        GLES20.glTexParameteri(type.getId(), GLES20.GL_TEXTURE_WRAP_S, param.wrapS.getId());
        GLES20.glTexParameteri(type.getId(), GLES20.GL_TEXTURE_WRAP_T, param.wrapT.getId());
        unbind();
    }

    /**
     * GL_MAX_TEXTURE_SIZE. On a thread without a current context (the UI thread or a worker) it
     * is read through a temporary one.
     */
    public static int getMaximumTextureSize() {
        int[] size = new int[1];
        if (!EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
            return size[0];
        }
        EglCore eglCore = new EglCore();
        EGLSurface surface = eglCore.createOffscreenSurface(1, 1);
        eglCore.makeCurrent(surface);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        eglCore.release();
        eglCore.releaseSurface(surface);
        return size[0];
    }

    public void bind() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mTextureUnitNo);
        GLES20.glBindTexture(mType.getId(), mTextureID);
    }

    public void unbind() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mTextureUnitNo);
        GLES20.glBindTexture(mType.getId(), 0);
    }

    public void deleteTexture() {
        GLES20.glDeleteTextures(1, new int[]{mTextureID}, 0);
    }

    public int getTextureID() {
        return mTextureID;
    }

    public int getTextureUnitNo() {
        return mTextureUnitNo;
    }

    /**
     * Uploads the bitmap at its own size into the bound texture (callers bind first).
     */
    public void setTexture(Bitmap bitmap) {
        GLUtils.texImage2D(mType.getId(), 0, bitmap, 0);
    }

    /**
     * Allocates an empty RGBA texture of the size, as a render target.
     */
    public void setBlankTexture(Size size) {
        bind();
        GLES20.glTexImage2D(mType.getId(), 0, GLES20.GL_RGBA, size.getWidth(), size.getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        unbind();
    }
}
