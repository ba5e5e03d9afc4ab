package com.daasuu.mp4compose.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;

/**
 * Draws each decoded frame, an OES texture, over the whole output surface with a shader pair.
 * Without shaders it copies the frame with the standard texture shaders of NDKShaderLoader.
 * Subclasses upload their own uniforms in onDraw(), which runs just before each draw.
 */
public class GlDactionFilter {
    /**
     * x, y, z, u, v of a full-screen quad in triangle-strip order: top left, bottom left, top
     * right, bottom right.
     */
    private static final float[] QUAD_VERTICES = {
            -1f, 1f, 0f, 0f, 1f,
            -1f, -1f, 0f, 0f, 0f,
            1f, 1f, 0f, 1f, 1f,
            1f, -1f, 0f, 1f, 0f,
    };
    private static final int FLOAT_SIZE = 4;
    private static final int VERTEX_STRIDE = 5 * FLOAT_SIZE;
    private static final int POSITION_LOCATION = 0;
    private static final int TEXTURE_COORDINATE_LOCATION = 1;

    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    private final HashMap<String, Integer> handleMap = new HashMap<>();
    private final float[] identityMatrix = new float[16];
    private float[] texTransformMatrix;
    private int program;
    private int vertexShader;
    private int fragmentShader;
    private int vertexBufferName;

    public GlDactionFilter() {
        this(NDKShaderLoader.getStandardTextureVertexShader(), NDKShaderLoader.getStandardTextureFragmentOESShader());
    }

    public GlDactionFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
        Matrix.setIdentityM(identityMatrix, 0);
        texTransformMatrix = identityMatrix;
    }

    /**
     * Builds the program and the quad; the composer's EGL context must be current. The position
     * and texture coordinate are bound under the names that both shader families use.
     */
    public void setup() {
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glBindAttribLocation(program, POSITION_LOCATION, "position");
        GLES20.glBindAttribLocation(program, POSITION_LOCATION, "attrPosition");
        GLES20.glBindAttribLocation(program, TEXTURE_COORDINATE_LOCATION, "inputTextureCoordinate");
        GLES20.glBindAttribLocation(program, TEXTURE_COORDINATE_LOCATION, "attrTextureCoordinate");
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }

        FloatBuffer vertices = ByteBuffer.allocateDirect(QUAD_VERTICES.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(QUAD_VERTICES).position(0);
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vertexBufferName = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferName);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, QUAD_VERTICES.length * FLOAT_SIZE, vertices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }

    /**
     * Draws the frame in texName (GL_TEXTURE_EXTERNAL_OES, on unit 0); texTransformMatrix is the
     * SurfaceTexture's transform of that frame.
     */
    public void draw(int texName, float[] texTransformMatrix) {
        this.texTransformMatrix = texTransformMatrix;
        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferName);
        GLES20.glEnableVertexAttribArray(POSITION_LOCATION);
        GLES20.glVertexAttribPointer(POSITION_LOCATION, 3, GLES20.GL_FLOAT, false, VERTEX_STRIDE, 0);
        GLES20.glEnableVertexAttribArray(TEXTURE_COORDINATE_LOCATION);
        GLES20.glVertexAttribPointer(TEXTURE_COORDINATE_LOCATION, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, 3 * FLOAT_SIZE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texName);

        onDraw();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(POSITION_LOCATION);
        GLES20.glDisableVertexAttribArray(TEXTURE_COORDINATE_LOCATION);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * Uploads the uniforms of the frame about to be drawn. A name that the shader lacks has
     * location -1, and GL ignores uploads to it.
     */
    protected void onDraw() {
        GLES20.glUniformMatrix4fv(getHandle("unifMVPMatrix"), 1, false, identityMatrix, 0);
        GLES20.glUniformMatrix4fv(getHandle("unifTexTransformMatrix"), 1, false, texTransformMatrix, 0);
    }

    /**
     * The location of a uniform, or else of an attribute, of the given name; -1 when the program
     * has neither.
     */
    protected int getHandle(String name) {
        Integer handle = handleMap.get(name);
        if (handle == null) {
            handle = GLES20.glGetUniformLocation(program, name);
            if (handle == -1) {
                handle = GLES20.glGetAttribLocation(program, name);
            }
            handleMap.put(name, handle);
        }
        return handle;
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        GLES20.glDeleteBuffers(1, new int[]{vertexBufferName}, 0);
        handleMap.clear();
    }
}
