/*
 * Builds a flat rectangle in the z = 0 plane, centered on the origin, that carries positions only
 * and no texture coordinates. It draws the rectangle as a four-vertex triangle strip from its own
 * vertex buffer.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;

public class NonUVPlaneObject extends GLObject {
    final private static String TAG = NonUVPlaneObject.class.getSimpleName();

    final private static int PLAIN_VERTEX_NUM = 4;

    public NonUVPlaneObject(float width, float height) {
        createPlain(width, height);
    }

    private NonUVPlaneObject() {
        /*
         * 使用不可
         */
    }

    private void createPlain(float width, float height) {

        final int VERTEX_ELEMENT_NUM = 3/* 頂点の成分数(X,Y,Z). 4以上とならないようにすること */;
        float[] vertexData = new float[PLAIN_VERTEX_NUM * VERTEX_ELEMENT_NUM]/* const: 変更しない */;

        final short[] indexData = {
                0, 1, 2, 3
        }/* const: 変更しない */;

        // Order is top-left, bottom-left, top-right, bottom-right, which a triangle strip splits
        // into two triangles that share the diagonal. For width 2 and height 1 the corners are
        // (-1, 0.5), (-1, -0.5), (1, 0.5) and (1, -0.5).
        vertexData[0] = -width / 2f;
        vertexData[1] = height / 2f;
        vertexData[2] = 0f;

        vertexData[3] = -width / 2f;
        vertexData[4] = -height / 2f;
        vertexData[5] = 0f;

        vertexData[6] = width / 2f;
        vertexData[7] = height / 2f;
        vertexData[8] = 0f;

        vertexData[9] = width / 2f;
        vertexData[10] = -height / 2f;
        vertexData[11] = 0f;

        vertexBufferObject = new GLVertexBufferObject();
        vertexBufferObject.setData(createFloatBuffer(vertexData), createShortBuffer(indexData));
    }

    @Override
    public void drawObject(GLAttributeLocation attributeLocation) {
        vertexBufferObject.bind();
        // A stride of 12 bytes is three floats, matching the tightly packed X, Y, Z layout; only
        // the position attribute is pointed here.
        GLES20.glVertexAttribPointer(/* 頂点位置 */attributeLocation.getPosition()/* 頂点シェーダ内のattribute変数のアドレス */,
                3/* 頂点の成分数. 4以上としないこと */,
                GLES20.GL_FLOAT/* 各成分のデータ型 */,
                /* 整数型の場合のみ */false/* 固定小数点として使う場合はtrue */,
                3 * 4/* 頂点1つ分のstride幅 */,
                0/* 頂点0のオフセット数 */);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, vertexBufferObject.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        vertexBufferObject.unbind();
    }
}
