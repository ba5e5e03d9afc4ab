/*
 * Builds and validates the panorama shader program from NDKShaderLoader sources, choosing a plain
 * or OES fragment shader, and stores its matrix, texture and quaternion uniform locations. The
 * setters call glUniform on the current program, so useProgram must run before them on each draw.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.content.Context;
import android.opengl.GLES20;

import junit.framework.Assert;

/**
 * 正距円筒画像用パノラマシェーダ
 */
public class EquirectangularPanoramaShader extends BaseShader {

    private int mUnifMVPMatrixHandle;
    private int mUnifTextureHandle;
    private int mUnifQuaternionHandle;


    public EquirectangularPanoramaShader(final Context context) {
        createShader(context, false);
    }

    public EquirectangularPanoramaShader(final Context context, boolean oes) {
        createShader(context, oes);
    }

    /**
     * Registers the attributes, links, queries the locations, enables the arrays and validates, in
     * that order; a failure throws AssertionFailedError from the constructor.
     */
    private void createShader(final Context context, boolean oes)
    {
        if (oes) {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getPanoramaVertexShader(),
                    NDKShaderLoader.getPanoramaFragmentOESShader());
        } else {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getPanoramaVertexShader(),
                    NDKShaderLoader.getPanoramaFragmentShader());
        }

        shaderProgram.setAttribute("attrPosition");
        shaderProgram.setAttribute("attrTextureCoordinate");

        if (!shaderProgram.linkProgram()) {
            Assert.fail("シェーダのリンクに失敗しました");
        }

        // Runs only once the link has succeeded.
        shaderProgram.deleteShader();

        attributeLocation = new GLAttributeLocation(
                shaderProgram.getAttributeLocation("attrPosition"),
                shaderProgram.getAttributeLocation("attrTextureCoordinate"));

        mUnifMVPMatrixHandle = shaderProgram.getUniformLocation("unifMVPMatrix");
        mUnifTextureHandle = shaderProgram.getUniformLocation("unifTexture");
        mUnifQuaternionHandle = shaderProgram.getUniformLocation("unifQuaternion");

        // These enables are context-wide and stay on after another program is bound.
        GLES20.glEnableVertexAttribArray(attributeLocation.getPosition());
        GLES20.glEnableVertexAttribArray(attributeLocation.getTextureCoordinate());

        if (!shaderProgram.validateProgram()) {
            Assert.fail("シェーダが実行できません");
        }
    }

    public void setMVPMatrix(float[] matrix) {

        // One 4x4 matrix of 16 column-major floats, with transpose false as ES 2.0 requires.
        GLES20.glUniformMatrix4fv(mUnifMVPMatrixHandle, 1, false, matrix, 0);
    }

    public void setTextureUnitNo(final int unitNo) {

        GLES20.glUniform1i(mUnifTextureHandle, unitNo);
    }

    public void setQuaternion(final Quaternion quaternion) {

        // Sends quaternion.getArray() as a single vec4.
        GLES20.glUniform4fv(mUnifQuaternionHandle, 1, quaternion.getArray(), 0);
    }
}
