/*
 * Holds the shader program and attribute locations that a subclass's constructor fills in; destroy
 * and useProgram only forward to that program, so both need a subclass to have set shaderProgram
 * first.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * OpenGL シェーダベースクラス
 */
public class BaseShader {

    protected GLAttributeLocation attributeLocation;
    protected GLShaderProgram shaderProgram;

    /**
     * シェーダの削除
     */
    public void destroy() {

        shaderProgram.deleteProgram();
    }

    public GLAttributeLocation getAttributes() {
        return attributeLocation;
    }

    /**
     * プログラムの切り替え
     */
    public void useProgram() {

        shaderProgram.useProgram();
    }
}
