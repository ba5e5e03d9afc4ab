/*
 * Builds and validates the little planet shader program from vertex and fragment sources supplied
 * by NDKShaderLoader, then keeps the uniform locations it needs. The constructors pick a plain or
 * OES fragment shader, and createShader runs once per instance. The setters write uniforms through
 * GLES20, and glUniform acts on whichever program is current, so useProgram must be called before
 * them.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.content.Context;
import android.opengl.GLES20;

import junit.framework.Assert;

/**
 * 正距円筒画像用リトルプラネットシェーダ
 */
public class EquirectangularLittlePlanetShader extends BaseShader {

    private int mUnifMVPMatrixHandle;
    private int mUnifTextureHandle;
    private int mUnifQuaternionHandle;
    private int mUnifScaleHandle;
    private int mUnifReverseHandle;


    public EquirectangularLittlePlanetShader(final Context context) {
        createShader(context, false);
    }

    /**
     * When oes is true, the OES fragment variant is paired with the same vertex shader.
     */
    public EquirectangularLittlePlanetShader(final Context context, boolean oes) {
        createShader(context, oes);
    }

    /**
     * The order is fixed: attribute names are registered, the program is linked, the locations are
     * queried, and the program is validated. Locations are only meaningful after a successful
     * link. A failed link or validation throws AssertionFailedError from the constructor.
     */
    private void createShader(final Context context, boolean oes)
    {
        if (oes) {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getLittlePlanetVertexShader(),
                    NDKShaderLoader.getLittlePlanetFragmentOESShader());
        } else {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getLittlePlanetVertexShader(),
                    NDKShaderLoader.getLittlePlanetFragmentShader());
        }

        // Registered before linkProgram, because attribute setup after the link would not change
        // this program's locations.
        shaderProgram.setAttribute("attrPosition");
        shaderProgram.setAttribute("attrTextureCoordinate");

        if (!shaderProgram.linkProgram()) {
            Assert.fail("シェーダのリンクに失敗しました");
        }

        // Called only after the link has succeeded; the linked program keeps the compiled code.
        shaderProgram.deleteShader();

        attributeLocation = new GLAttributeLocation(
                shaderProgram.getAttributeLocation("attrPosition"),
                shaderProgram.getAttributeLocation("attrTextureCoordinate"));

        // A uniform name the shader does not use yields -1, and GLES20 silently ignores uniform
        // writes to location -1.
        mUnifMVPMatrixHandle = shaderProgram.getUniformLocation("unifMVPMatrix");
        mUnifTextureHandle = shaderProgram.getUniformLocation("unifTexture");
        mUnifQuaternionHandle = shaderProgram.getUniformLocation("unifQuaternion");
        mUnifScaleHandle = shaderProgram.getUniformLocation("unifScale");
        mUnifReverseHandle = shaderProgram.getUniformLocation("unifReverse");

        // Vertex attribute array enabling is context state rather than program state, so it also
        // applies to draws made with other programs.
        GLES20.glEnableVertexAttribArray(attributeLocation.getPosition());
        GLES20.glEnableVertexAttribArray(attributeLocation.getTextureCoordinate());

        if (!shaderProgram.validateProgram()) {
            Assert.fail("シェーダが実行できません");
        }
    }

    public void setMVPMatrix(float[] matrix) {

        // Expects 16 floats in column-major order; transpose must be false in OpenGL ES 2.0.
        GLES20.glUniformMatrix4fv(mUnifMVPMatrixHandle, 1, false, matrix, 0);
    }

    public void setTextureUnitNo(final int unitNo) {

        GLES20.glUniform1i(mUnifTextureHandle, unitNo);
    }

    public void setQuaternion(final Quaternion quaternion) {

        // Sends the four floats from quaternion.getArray() as one vec4.
        GLES20.glUniform4fv(mUnifQuaternionHandle, 1, quaternion.getArray(), 0);
    }

    public void setReverse(boolean isReverse) {

        // The boolean is sent as an int, 1 or 0.
        GLES20.glUniform1i(mUnifReverseHandle, isReverse ? 1 : 0);
    }

    public void setScale(final float scale) {

        GLES20.glUniform1f(mUnifScaleHandle, scale);
    }
}
