/*
 * Builds a centered rectangle in the z = 0 plane, with texture coordinates interleaved into the
 * same vertex buffer, and draws it as a four-vertex triangle strip. The constructor flag chooses
 * which way the V texture coordinate runs. The layout written in createPlain and the strides and
 * offsets in drawObject must stay in step.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;

public class PlainObject extends GLObject {
    final private static String TAG = PlainObject.class.getSimpleName();

    final private static int PLAIN_VERTEX_NUM = 4;

    public PlainObject(float width, float height) {
        this(width, height, false);
    }

    public PlainObject(float width, float height, boolean isVerticalFlip) {
        createPlain(width, height, isVerticalFlip);
    }

    private PlainObject() {
        /*
         * 使用不可
         */
    }

    private void createPlain(float width, float height, boolean isVerticalFlip) {
        final int VERTEX_ELEMENT_NUM = 3/* 頂点の成分数(X,Y,Z). 4以上とならないようにすること */;
        final int UV_ELEMENT_NUM = 2/* UV座標の成分数. 4以上とならないようにすること */;
        final int INTERLEAVE_VERTEX_ELEMENT_NUM = VERTEX_ELEMENT_NUM + UV_ELEMENT_NUM/* インターリーブ配列に頂点とUV座標を格納するので、合算した値とする */;
        // Each vertex takes five floats: X, Y, Z at 5k to 5k+2 and U, V at 5k+3 and 5k+4, giving
        // 20 floats for four vertices.
        float[] vertexData = new float[PLAIN_VERTEX_NUM * INTERLEAVE_VERTEX_ELEMENT_NUM]/* const: 変更しない */;

        short[] indexData = new short[PLAIN_VERTEX_NUM]/* const: 変更しない */;

        /*
         * 頂点
         */
        vertexData[0] = -width / 2f;
        // Corners follow the order a strip needs (top-left, bottom-left, top-right, bottom-right)
        // and start at elements 0, 5, 10 and 15.
        vertexData[1] = height / 2f;
        vertexData[2] = 0f;

        vertexData[5] = -width / 2f;
        vertexData[6] = -height / 2f;
        vertexData[7] = 0f;

        vertexData[10] = width / 2f;
        vertexData[11] = height / 2f;
        vertexData[12] = 0f;

        vertexData[15] = width / 2f;
        vertexData[16] = -height / 2f;
        vertexData[17] = 0f;

        /*
         * テクスチャ座標
         */
        if (isVerticalFlip) {
            // Flipped: the top corners get V = 1 and the bottom corners get V = 0, so a texture
            // appears upside down compared with the unflipped case.
            vertexData[3] = 0f;
            vertexData[4] = 1f;

            vertexData[8] = 0f;
            vertexData[9] = 0f;

            vertexData[13] = 1f;
            vertexData[14] = 1f;

            vertexData[18] = 1f;
            vertexData[19] = 0f;
        } else {
            // Unflipped: the top corners get V = 0 and the bottom corners get V = 1. In both cases
            // U runs from 0 on the left to 1 on the right.
            vertexData[3] = 0f;
            vertexData[4] = 0f;

            vertexData[8] = 0f;
            vertexData[9] = 1f;

            vertexData[13] = 1f;
            vertexData[14] = 0f;

            vertexData[18] = 1f;
            vertexData[19] = 1f;
        }

        // Indices 0 to 3 in order reuse the corner order directly as the strip order.
        indexData[0] = 0;
        indexData[1] = 1;
        indexData[2] = 2;
        indexData[3] = 3;

        vertexBufferObject = new GLVertexBufferObject();
        vertexBufferObject.setData(createFloatBuffer(vertexData), createShortBuffer(indexData));
    }

    @Override
    public void drawObject(GLAttributeLocation attributeLocation) {
        // One vertex spans 5 floats of 4 bytes, so the stride is 20 bytes; texture coordinates
        // start 12 bytes in, after X, Y, Z.
        final int VERTEX_DIM = 3 + 2;
        final int BYTE_SIZE = 4/* const: 変更しない */;

        vertexBufferObject.bind();
        GLES20.glVertexAttribPointer(/* 頂点位置 */attributeLocation.getPosition()/* 頂点シェーダ内のattribute変数のアドレス */,
                3/* 頂点の成分数. 4以上としないこと */,
                GLES20.GL_FLOAT/* 各成分のデータ型 */,
                /* 整数型の場合のみ */false/* 固定小数点として使う場合はtrue */,
                BYTE_SIZE * VERTEX_DIM/* 頂点1つ分のstride幅 */,
                BYTE_SIZE * 0/* 頂点0のオフセット数 */);
        GLES20.glVertexAttribPointer(/* テクスチャ座標 */attributeLocation.getTextureCoordinate(),
                2/* 頂点の成分数. 4以上としないこと */,
                GLES20.GL_FLOAT/* 各成分のデータ型 */,
                /* 整数型の場合のみ */false/* 固定小数点として使う場合はtrue */,
                BYTE_SIZE * VERTEX_DIM/* 頂点1つ分のstride幅 */,
                BYTE_SIZE * 3/* 頂点0のオフセット数 */);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, vertexBufferObject.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        vertexBufferObject.unbind();
    }
}
