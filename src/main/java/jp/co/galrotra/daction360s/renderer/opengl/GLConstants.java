/*
 * Constants and enum wrappers for OpenGL ES values, mostly taken from GLES20, each exposing the
 * raw int through getId for passing to GL calls. The trailing int constants describe vertex layout
 * sizes and offsets counted in floats. The class cannot be instantiated.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * OpenGL 用定数クラス
 *
 */
public class GLConstants {

    /**
     * 整数のバイトサイズ
     */
    public static final int INT_SIZE_BYTES = 4;

    /**
     * 浮動小数点のバイトサイズ
     */
    public static final int FLOAT_SIZE_BYTES = 4;

    /**
     * ショートのバイトサイズ
     */
    public static final int SHORT_SIZE_BYTES = 2;

    /**
     * IntPrecision型
     */
    public enum IntPrecision {
        /**
         * Written as hex literals rather than GLES20 names; getId returns the literal unchanged.
         */
        LOW_INT(0x8DF3),
        MEDIUM_INT(0x8DF4),
        HIGH_INT(0x8DF5);

        private final int id;
        IntPrecision(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * FloatPrecision型
     */
    public enum FloatPrecision {
        /**
         * Also hex literals, returned unchanged by getId.
         */
        LOW_FLOAT(0x8DF0),
        MEDIUM_FLOAT(0x8DF1),
        HIGH_FLOAT(0x8DF2);

        private final int id;
        FloatPrecision(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * プログラムオブジェクトのパラメータ
     */
    public enum ProgramObjectParam {
        /**
         * DELETE_STATUS and INFO_LOG_LENGTH appear here and in ShaderObjectParam with the same GL
         * value.
         */
        DELETE_STATUS(GLES20.GL_DELETE_STATUS),
        VALIDATE_STATUS(GLES20.GL_VALIDATE_STATUS),
        LINK_STATUS(GLES20.GL_LINK_STATUS),
        INFO_LOG_LENGTH(GLES20.GL_INFO_LOG_LENGTH),
        ATTACHED_SHADERS(GLES20.GL_ATTACHED_SHADERS),
        ACTIVE_ATTRIBUTES(GLES20.GL_ACTIVE_ATTRIBUTES),
        ACTIVE_ATTRIBUTE_MAX_LENGTH(GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH),
        ACTIVE_UNIFORMS(GLES20.GL_ACTIVE_UNIFORMS),
        ACTIVE_UNIFORM_MAX_LENGTH(GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH);

        private final int id;
        ProgramObjectParam(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * シェーダオブジェクトのパラメータ
     */
    public enum ShaderObjectParam {
        /**
         * Parameters queried on a shader object, as opposed to the program-level set above.
         */
        SHADER_TYPE(GLES20.GL_SHADER_TYPE),
        DELETE_STATUS(GLES20.GL_DELETE_STATUS),
        COMPILE_STATUS(GLES20.GL_COMPILE_STATUS),
        INFO_LOG_LENGTH(GLES20.GL_INFO_LOG_LENGTH),
        SHADER_SOURCE_LENGTH(GLES20.GL_SHADER_SOURCE_LENGTH);

        private final int id;
        ShaderObjectParam(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * シェーダタイプ
     */
    public enum ShaderType {
        VERTEX_SHADER(GLES20.GL_VERTEX_SHADER),
        FRAGMENT_SHADER(GLES20.GL_FRAGMENT_SHADER);

        private final int id;
        ShaderType(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * テクスチャタイプ
     */
    public enum TextureType {
        /**
         * The external OES target comes from GLES11Ext, not GLES20.
         */
        TEXTURE2D(GLES20.GL_TEXTURE_2D),
        TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
        CUBE_MAP(GLES20.GL_TEXTURE_CUBE_MAP);

        private final int id;
        TextureType(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * 拡大化フィルタ
     */
    public enum MagFilterParam {
        /**
         * Only NEAREST and LINEAR exist here, because mipmap filters do not apply to magnification
         * in OpenGL.
         */
        NEAREST(GLES20.GL_NEAREST),
        LINEAR(GLES20.GL_LINEAR);

        private final int id;
        MagFilterParam(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * 縮小化フィルタ
     */
    public enum MinFilterParam {
        /**
         * The mipmap variants sample only when the texture has mipmap levels.
         */
        NEAREST(GLES20.GL_NEAREST),
        LINEAR(GLES20.GL_LINEAR),
        NEAREST_MIPMAP_NEAREST(GLES20.GL_NEAREST_MIPMAP_NEAREST),
        LINEAR_MIPMAP_NEAREST(GLES20.GL_LINEAR_MIPMAP_NEAREST),
        NEAREST_MIPMAP_LINEAR(GLES20.GL_NEAREST_MIPMAP_LINEAR),
        LINEAR_MIPMAP_LINEAR(GLES20.GL_LINEAR_MIPMAP_LINEAR);

        private final int id;
        MinFilterParam(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * テクスチャラップ
     */
    public enum WrapParam {
        REPEAT(GLES20.GL_REPEAT),
        CLAMP_TO_EDGE(GLES20.GL_CLAMP_TO_EDGE),
        MIRRORED_REPEAT(GLES20.GL_MIRRORED_REPEAT);

        private final int id;
        WrapParam(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * フレームバッファアタッチタイプ
     */
    public enum FrameBufferAttachmentType {
        /**
         * Only attachment 0 is offered for color, the one color attachment point in ES 2.0.
         */
        COLOR_ATTACHMENT(GLES20.GL_COLOR_ATTACHMENT0),
        DEPTH_ATTACHMENT(GLES20.GL_DEPTH_ATTACHMENT),
        STENCIL_ATTACHMENT(GLES20.GL_STENCIL_ATTACHMENT);

        private final int id;
        FrameBufferAttachmentType(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * レンダーバッファタイプ
     */
    public enum RenderBufferType {
        /**
         * Fixed storage formats: 16-bit RGBA4 color, 16-bit depth and 8-bit stencil.
         */
        COLOR(GLES20.GL_RGBA4),
        DEPTH(GLES20.GL_DEPTH_COMPONENT16),
        STENCIL(GLES20.GL_STENCIL_INDEX8);

        private final int id;
        RenderBufferType(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * 描画モード
     */
    public enum RenderingMode {

        /**
         * Literal values returned as-is by getId.
         */
        POINTS(0x0000),
        LINES(0x0001),
        LINE_LOOP(0x0002),
        LINE_STRIP(0x0003),
        TRIANGLES(0x0004),
        TRIANGLE_STRIP(0x0005),
        TRIANGLE_FAN(0x0006);

        private final int id;
        RenderingMode(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * Per-vertex component counts: three for position and two for texture coordinates.
     */
    public static final int VERTICES_3D_POSITION_DIM = 3;
    public static final int VERTICES_UV_DIM = 2;

    public static final int VERTICES_POSITION_OFFSET = 0;
    /**
     * The UV offset of 3 equals the position dimension, which fits an interleaved x, y, z, u, v
     * layout of 5 floats, that is 5 * FLOAT_SIZE_BYTES = 20 bytes per vertex.
     */
    public static final int VERTICES_UV_OFFSET = 3;

    public static final int TRIANGLE_VERTEX_NUM = 3;
    /**
     * A square is drawn as two triangles, so 2 * TRIANGLE_VERTEX_NUM = 6 vertices.
     */
    public static final int SQUARE_TRIANGLE_NUM = 2;

    private GLConstants() {}
}
