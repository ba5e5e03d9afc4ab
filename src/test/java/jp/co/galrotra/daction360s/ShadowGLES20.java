package jp.co.galrotra.daction360s;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of GLES20 (through @Config(shadows = ...)): answers the queries that the app's
 * renderer asks as a GL ES 2 driver does. Robolectric's own shadow compiles and links every
 * program and hands out names; this one adds a maximum texture size and validates programs.
 * Nothing is drawn.
 */
@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
    /** A phone's GPU: 8192 texels, enough for the camera's 4K movies. */
    public static final int MAX_TEXTURE_SIZE = 8192;

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_VALIDATE_STATUS) {
            params[offset] = GLES20.GL_TRUE;
        } else {
            org.robolectric.shadows.ShadowGLES20.glGetProgramiv(program, pname, params, offset);
        }
    }
}
