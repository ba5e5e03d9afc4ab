package jp.co.galrotra.daction360s;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of GLES20 (through @Config(shadows = ...)): answers the queries that the app's
 * renderer asks as a GL ES 2 driver does. Robolectric's own shadow compiles and links every
 * program and hands out names; this one adds a maximum texture size, validates programs and reads
 * back the frame. Nothing is drawn, so the frame read is one grey.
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

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // RGBA bytes 0x80 0x80 0x80 0xFF
        if (pixels instanceof IntBuffer) {
            IntBuffer ints = (IntBuffer) pixels;
            while (ints.hasRemaining()) {
                ints.put(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? 0xFF808080 : 0x808080FF);
            }
        } else if (pixels instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) pixels;
            while (bytes.hasRemaining()) {
                bytes.put((byte) (bytes.position() % 4 == 3 ? 0xFF : 0x80));
            }
        }
    }
}
