/*
 * Builds and drives the gamma-correcting shader program that draws the centre plane. The
 * constructor picks the OES fragment shader for video and the regular one otherwise. It then binds
 * the attrPosition and attrUVCoordinate attributes, links, looks up the three uniform locations,
 * enables both vertex arrays and validates, with Assert.fail throwing on a link or validation
 * failure. The setters upload uniforms to whichever program is current, so useProgram must be
 * called before them, as the renderer does.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.CenterView;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.galrotra.daction360s.renderer.opengl.BaseShader;
import jp.co.galrotra.daction360s.renderer.opengl.GLAttributeLocation;
import jp.co.galrotra.daction360s.renderer.opengl.GLShaderProgram;
import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;

import junit.framework.Assert;

public class DC5000CenterViewShader extends BaseShader {
    ///
    /// Constructor
    ///
    private DC5000CenterViewShader()
    {
    }

    /**
     * Same as passing isVideo = false.
     */
    public DC5000CenterViewShader(Context context)
    {
        super();
        createShader(context, false);
    }

    public DC5000CenterViewShader(Context context, boolean isVideo)
    {
        super();
        createShader(context, isVideo);
    }

    ///
    /// GLProgramの作成
    ///
    private void createShader(Context context, boolean isVideo) {
        shaderProgram = isVideo
                ? new GLShaderProgram(NDKShaderLoader.getGammaVertexShader(), NDKShaderLoader.getGammaFragmentOESShader())
                : new GLShaderProgram(NDKShaderLoader.getGammaVertexShader(), NDKShaderLoader.getGammaFragmentShader());
        shaderProgram.setAttribute("attrPosition");
        shaderProgram.setAttribute("attrUVCoordinate");
        if (!shaderProgram.linkProgram()) {
            Assert.fail("シェーダのリンクに失敗しました");
        }
        shaderProgram.deleteShader();

        this.attributeLocation = new GLAttributeLocation(
                shaderProgram.getAttributeLocation("attrPosition"),
                shaderProgram.getAttributeLocation("attrUVCoordinate"));

        mUnifTextureHandle  = shaderProgram.getUniformLocation("unifTexture");
        mUnifMVPMatrixHandle = shaderProgram.getUniformLocation("unifMVPMatrix");
        mUnifGammaHandle = shaderProgram.getUniformLocation("unifGamma");
        // Vertex array enables belong to the GL context, not the program, so they stay on for
        // later draws.
        GLES20.glEnableVertexAttribArray(this.attributeLocation.getPosition());
        GLES20.glEnableVertexAttribArray(this.attributeLocation.getTextureCoordinate());
        if (!shaderProgram.validateProgram()) {
            Assert.fail("シェーダが実行できません");
        }
    }

    ///
    /// Uniform locations
    ///
    private int     mUnifMVPMatrixHandle;
    private int     mUnifTextureHandle;
    private int     mUnifGammaHandle;

    ///
    /// Uniform
    ///
    public void setTextureUnitNo(final int textureNumber)
    {
        GLES20.glUniform1i(mUnifTextureHandle, textureNumber);
    }

    public void setMVPMatrix(final float[] mat) {
        // Not transposed: the matrix must be in the column-major layout that android.opengl.Matrix
        // produces.
        GLES20.glUniformMatrix4fv(mUnifMVPMatrixHandle, 1, false, mat, 0);
    }

    public void setGamma(final float gamma) {
        GLES20.glUniform1f(mUnifGammaHandle, gamma);
    }
}
