package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;

import jp.co.galrotra.daction360s.util.CMLog;

/**
 * A GLES20 program built from a vertex and a fragment shader source. Use: setAttribute for each
 * attribute, linkProgram, deleteShader, then look up locations, validateProgram and useProgram. A
 * GL context must be current on the calling thread.
 */
public class GLShaderProgram {

    private static final String TAG = GLShaderProgram.class.getSimpleName();

    private final int mProgram;
    private final int mVertexShader;
    private final int mFragmentShader;

    /**
     * The next location that setAttribute binds.
     */
    private int mAttributeCount = 0;

    /**
     * Compiles both shaders and attaches them to a new program. A shader that fails to compile is
     * logged, and linkProgram then reports the failure.
     */
    public GLShaderProgram(String vertexSource, String fragmentSource) {
        mProgram = GLES20.glCreateProgram();
        mVertexShader = compileShader(GLConstants.ShaderType.VERTEX_SHADER, vertexSource);
        mFragmentShader = compileShader(GLConstants.ShaderType.FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
    }

    private static int compileShader(GLConstants.ShaderType type, String source) {
        int shader = GLES20.glCreateShader(type.getId());
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLConstants.ShaderObjectParam.COMPILE_STATUS.getId(), status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CMLog.e(TAG, type + " compile error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Binds the attribute to the next location, in call order; must come before linkProgram.
     */
    public void setAttribute(String name) {
        GLES20.glBindAttribLocation(mProgram, mAttributeCount++, name);
    }

    public boolean linkProgram() {
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLConstants.ProgramObjectParam.LINK_STATUS.getId(), status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CMLog.e(TAG, "link error: " + GLES20.glGetProgramInfoLog(mProgram));
            return false;
        }
        return true;
    }

    /**
     * Detaches and deletes both shaders; a linked program keeps working without them.
     */
    public void deleteShader() {
        GLES20.glDetachShader(mProgram, mVertexShader);
        GLES20.glDetachShader(mProgram, mFragmentShader);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
    }

    /**
     * -1 when the linked program has no such active attribute.
     */
    public int getAttributeLocation(String name) {
        return GLES20.glGetAttribLocation(mProgram, name);
    }

    /**
     * -1 when the linked program has no such active uniform.
     */
    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    /**
     * Whether the program can run in the current GL state.
     */
    public boolean validateProgram() {
        GLES20.glValidateProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLConstants.ProgramObjectParam.VALIDATE_STATUS.getId(), status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            CMLog.e(TAG, "validate error: " + GLES20.glGetProgramInfoLog(mProgram));
            return false;
        }
        return true;
    }

    public void useProgram() {
        GLES20.glUseProgram(mProgram);
    }

    public void deleteProgram() {
        GLES20.glDeleteProgram(mProgram);
    }
}
