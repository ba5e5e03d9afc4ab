/*
 * Owns one framebuffer object and up to three renderbuffers, one each for color, depth and
 * stencil. The framebuffer is created in the constructor. The expected sequence is
 * generateRenderBuffer for each needed type, then attachRenderBuffer or attachTextureBuffer, then
 * checkFrameBufferStatus, and finally deleteBuffer. Each method that binds ends by binding
 * framebuffer 0, so the default framebuffer is current afterwards.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;
import android.util.Size;

import junit.framework.Assert;

public class GLFrameBuffer {

    private static final String TAG = GLFrameBuffer.class.getSimpleName();

    private int mFrameBufferID;
    private int mColorRenderBufferID;
    private int mDepthRenderBufferID;
    private int mStencilRenderBufferID;

    public GLFrameBuffer() {
        generateFrameBuffer();
    }

    /**
     * glGenFramebuffers writes the new name into the one-element array; 0 would mean no object was
     * created.
     */
    private void generateFrameBuffer() {

        int[] newFrameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, newFrameBuffer, 0);

        Assert.assertNotSame("フレームバッファの生成に失敗しました", 0, newFrameBuffer[0]);
        mFrameBufferID = newFrameBuffer[0];
    }

    private int generateRenderBuffer() {

        int[] renderBufferObjects = new int[1];
        GLES20.glGenRenderbuffers(1, renderBufferObjects, 0);

        Assert.assertNotSame("レンダーバッファの生成に失敗しました", 0, renderBufferObjects[0]);

        return renderBufferObjects[0];
    }

    /**
     * Binding, allocating storage and then binding 0 again, so no renderbuffer stays bound after
     * the call.
     */
    private void setupBuffer(int bufferID, Size size, GLConstants.RenderBufferType internalFormat ) {

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, bufferID);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, internalFormat.getId(),
                                     size.getWidth(), size.getHeight());
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }


    /**
     * レンダーバッファオブジェクトを添付する
     */
    public void attachRenderBuffer() {

        // A zero ID means that type was never generated, so only the existing renderbuffers are
        // attached.
        bind();
        if (mColorRenderBufferID != 0) {
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mColorRenderBufferID);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                                             GLES20.GL_RENDERBUFFER, mColorRenderBufferID);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
        if (mDepthRenderBufferID != 0) {
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthRenderBufferID);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                                             GLES20.GL_RENDERBUFFER, mDepthRenderBufferID);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
        if (mStencilRenderBufferID != 0) {
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mStencilRenderBufferID);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT,
                                             GLES20.GL_RENDERBUFFER, mStencilRenderBufferID);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        }
        unbind();
    }


    /**
     * テクスチャイメージをフレームバッファに添付する
     */
    public void attachTextureBuffer(int textureID, GLConstants.FrameBufferAttachmentType type) {
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, type.getId(),
                                      GLES20.GL_TEXTURE_2D, textureID, 0);
        // Clears the renderbuffer binding even though only a texture was attached.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        unbind();
    }


    /**
     * フレームバッファを有効にする
     */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferID);
    }

    /**
     * フレームバッファの状態の確認
     */
    public void checkFrameBufferStatus () {

        // glCheckFramebufferStatus checks the bound framebuffer, so this one must be bound first;
        // any status other than complete throws.
        bind();
        int glStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        Assert.assertEquals("フレームバッファが正しくありません GLStatus:" + String.valueOf(glStatus),
                             GLES20.GL_FRAMEBUFFER_COMPLETE, glStatus);

        unbind();
    }


    /**
     * フレームバッファの削除
     */
    public void deleteBuffer() {

        // Binds the default framebuffer before deleting, so this object is no longer current.
        unbind();

        if (mColorRenderBufferID != 0) {
            int[] bufferObjects = {mColorRenderBufferID};
            GLES20.glDeleteRenderbuffers(bufferObjects.length, bufferObjects, 0);
        }
        if (mDepthRenderBufferID != 0) {
            int[] bufferObjects = {mDepthRenderBufferID};
            GLES20.glDeleteRenderbuffers(bufferObjects.length, bufferObjects, 0);
        }
        if (mStencilRenderBufferID != 0) {
            int[] bufferObjects = {mStencilRenderBufferID};
            GLES20.glDeleteRenderbuffers(bufferObjects.length, bufferObjects, 0);
        }

        // The framebuffer is deleted on every call, whether or not renderbuffers were made.
        int[] frameBufferObjects = {mFrameBufferID};
        GLES20.glDeleteFramebuffers(frameBufferObjects.length, frameBufferObjects, 0);
    }


    /**
     * レンダーバッファの作成
     */
    public void generateRenderBuffer (Size size, GLConstants.RenderBufferType bufferType) {

        int renderBufferID;

        switch (bufferType) {
            case COLOR :
                mColorRenderBufferID = generateRenderBuffer();
                renderBufferID = mColorRenderBufferID;
                break;

            case DEPTH :
                mDepthRenderBufferID = generateRenderBuffer();
                renderBufferID = mDepthRenderBufferID;
                break;

            case STENCIL :
                mStencilRenderBufferID = generateRenderBuffer();
                renderBufferID = mStencilRenderBufferID;
                break;

            default :
                Assert.fail("FrameBufferTypeと一致しません");
                return;
        }

        setupBuffer(renderBufferID, size, bufferType);
    }


    /**
     * フレームバッファを無効にする
     */
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
