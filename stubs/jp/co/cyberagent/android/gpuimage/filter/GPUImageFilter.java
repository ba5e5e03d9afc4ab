/*
 * Stand-in for GPUImage (the served build renders through native EGL and an Android-only library):
 * the base of a shader filter. No shader is compiled and no pixel is changed; init runs the
 * subclass's onInit and onInitialized, and the setters hand their uniforms to GLES20.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GPUImageFilter {
    private int program;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public final void init() {
        onInit();
        onInitialized();
    }

    public void onInit() {
        program = GLES20.glCreateProgram();
    }

    public void onInitialized() {
    }

    public int getProgram() {
        return program;
    }

    protected void setInteger(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatVec2(int location, float[] value) {
        GLES20.glUniform2fv(location, 1, value, 0);
    }

    protected void setFloatVec3(int location, float[] value) {
        GLES20.glUniform3fv(location, 1, value, 0);
    }

    protected void setFloatVec4(int location, float[] value) {
        GLES20.glUniform4fv(location, 1, value, 0);
    }

    protected void setPoint(int location, PointF point) {
        GLES20.glUniform2f(location, point.x, point.y);
    }

    protected void setUniformMatrix3f(int location, float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected void setUniformMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
