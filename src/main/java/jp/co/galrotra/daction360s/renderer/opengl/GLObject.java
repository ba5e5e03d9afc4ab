package jp.co.galrotra.daction360s.renderer.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base of the drawable models: each builds its vertex and index data into vertexBufferObject and
 * draws it with the attribute locations of the shader in use.
 */
public abstract class GLObject {

    protected GLVertexBufferObject vertexBufferObject;

    /**
     * A direct buffer in native byte order, as GL reads it, holding data from position 0.
     */
    public static FloatBuffer createFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * GLConstants.FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public static ShortBuffer createShortBuffer(short[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * GLConstants.SHORT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public abstract void drawObject(GLAttributeLocation attributeLocation);

    /**
     * Deletes the model's buffers; a GL context must be current.
     */
    public void destroy() {
        vertexBufferObject.deleteObject();
    }
}
