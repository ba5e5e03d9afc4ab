/*
 * Builds a textured-draw shader program from the native shader sources, choosing the OES or the
 * plain fragment variant. It keeps handles for the program's MVP matrix and texture sampler
 * uniforms. Construction links the program, looks up attribute and uniform locations, enables both
 * attribute arrays and validates; any failure ends in Assert.fail.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.content.Context;
import android.opengl.GLES20;

import junit.framework.Assert;

public class StandardShader extends BaseShader {

    private int mUnifMVPMatrixHandle;
    private int mUnifTextureHandle;

    public StandardShader(Context context) {
        createShader(context, false);
    }

    public StandardShader(Context context, boolean isOES) {
        createShader(context, isOES);
    }

    /**
     * Attributes are registered before linking, locations are read only after a successful link,
     * and validation comes last. Assert.fail throws AssertionFailedError, so a failed link or
     * validation stops construction.
     */
    private void createShader(Context context, boolean isOES) {
        if (isOES) {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getStandardTextureVertexShader(),
                    NDKShaderLoader.getStandardTextureFragmentOESShader());
        } else {
            shaderProgram = new GLShaderProgram(NDKShaderLoader.getStandardTextureVertexShader(),
                    NDKShaderLoader.getStandardTextureFragmentShader());
        }

        final String ATTRIBUTE_POSITION_NAME = "attrPosition"/* const: 変更しないこと */;
        final String ATTRIBUTE_TEXTURE_COORDINATE_NAME = "attrTextureCoordinate"/* const: 変更しないこと */;

        shaderProgram.setAttribute(ATTRIBUTE_POSITION_NAME);
        shaderProgram.setAttribute(ATTRIBUTE_TEXTURE_COORDINATE_NAME);
        if (shaderProgram.linkProgram() == false) {
            Assert.fail("シェーダのリンクに失敗しました");
        }
        shaderProgram.deleteShader();

        attributeLocation = new GLAttributeLocation(shaderProgram.getAttributeLocation(ATTRIBUTE_POSITION_NAME),
                shaderProgram.getAttributeLocation(ATTRIBUTE_TEXTURE_COORDINATE_NAME));

        {
            final String UNIF_MVP_MATRIX = "unifMVPMatrix"/* const: 変更しないこと */;

            mUnifMVPMatrixHandle = shaderProgram.getUniformLocation(UNIF_MVP_MATRIX);
        }

        {
            final String UNIF_TEXTURE = "unifTexture"/* const: 変更しないこと */;

            mUnifTextureHandle = shaderProgram.getUniformLocation(UNIF_TEXTURE);
        }

        // Enabled attribute arrays are context state, not program state, so these arrays stay
        // enabled for other programs as well.
        GLES20.glEnableVertexAttribArray(attributeLocation.getPosition());
        GLES20.glEnableVertexAttribArray(attributeLocation.getTextureCoordinate());

        if (shaderProgram.validateProgram() == false) {
            Assert.fail("シェーダが実行できません");
        }
    }

    public void setMVPMatrix(float[] mvpMatrix) {
        // Expects 16 floats in column-major order, uploaded without transposing; the program must
        // be in use when this is called.
        GLES20.glUniformMatrix4fv(mUnifMVPMatrixHandle, 1, false, mvpMatrix, 0);
    }

    public void setTextureUnitNo(int activeTexture) {
        // Takes the unit number, for example 0 for GL_TEXTURE0, not the GL_TEXTUREn constant.
        GLES20.glUniform1i(mUnifTextureHandle, activeTexture);
    }
}
