/*
 * Owns a pair of GL buffer names, one for vertex floats and one for 16-bit indices, generated
 * together at construction, so a current GL context is needed then. setData uploads both arrays
 * and records the index count that draw code reads through getIndexCount; callers then bind, draw
 * and unbind.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLVertexBufferObject {
    private int mVertexBufferObject;
    private int mIndexBufferObject;
    private int mIndexCount;

    public GLVertexBufferObject() {
        createVertexBuffer();
    }

    private void createVertexBuffer() {
        int[] vertexBuffers = new int[2];
        // One call generates both names; element 0 becomes the vertex buffer and element 1 the
        // index buffer.
        GLES20.glGenBuffers(vertexBuffers.length, vertexBuffers, 0);
        mVertexBufferObject = vertexBuffers[0];
        mIndexBufferObject = vertexBuffers[1];
    }

    public void bind() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferObject);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferObject);
    }

    public void deleteObject() {
        unbind();
        int[] bufferObjects = new int[]{
                mVertexBufferObject,
                mIndexBufferObject
        };
        GLES20.glDeleteBuffers(bufferObjects.length, bufferObjects, 0);
    }

    public int getIndexCount() {
        return mIndexCount;
    }

    public void setData(FloatBuffer vertexBuffer, ShortBuffer indexBuffer) {
        // Counts come from capacity, not remaining or limit, so each buffer's whole backing store
        // is uploaded and counted.
        mIndexCount = indexBuffer.capacity();

        final int FLOAT_BYTE_SIZE = 4/* 一般的にfloatは4byteサイズ */;
        final int SHORT_BYTE_SIZE = 2/* 一般的にshortは2byteサイズ */;

        bind();
        int totalBufferByte = FLOAT_BYTE_SIZE * vertexBuffer.capacity();
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, totalBufferByte, vertexBuffer, GLES20.GL_STATIC_DRAW);
        totalBufferByte = SHORT_BYTE_SIZE * indexBuffer.capacity();
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, totalBufferByte, indexBuffer, GLES20.GL_STATIC_DRAW);
        // Leaves both targets bound to zero, so a later draw must call bind first.
        unbind();
    }

    public void unbind() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
