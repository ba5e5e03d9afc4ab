/*
 * Generates a UV sphere as a grid of (slices + 1) by (stacks + 1) vertices, each with its position
 * and texture coordinate interleaved. Each grid cell gets an index list of two triangles, and both
 * arrays are uploaded into a GLVertexBufferObject. drawObject binds that buffer, points the
 * position and texture attributes into it, and draws the list as separate triangles.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.opengl.GLES20;

public class SphereObject extends GLObject {

    /**
     * Five floats per vertex; this value sets both the layout in createSphere and the stride in
     * drawObject.
     */
    private static int ATTRIBUTE_DIM = 3/* position */ + 2/* textureCoordinate */;

    private SphereObject() {
        /*
         * 使用不可
         */
    }

    public SphereObject(float radius, int vertexSlices, int vertexStacks) {
        this(radius, vertexSlices, vertexStacks, false);
    }

    public SphereObject(float radius, int vertexSlices, int vertexStacks, boolean isFlip) {
        createSphere(radius, vertexSlices, vertexStacks, isFlip);
    }

    private void createSphere(float radius, int vertexSlices, int vertexStacks, boolean isFlip) {


        // One extra column and one extra row duplicate the seam and the last ring, so U and V
        // reach both 0 and 1 there. For 4 slices and 2 stacks this gives 5 by 3 = 15 vertices, 75
        // floats and 48 indices. Slices and stacks must be at least 1, because each pitch divides
        // 1 by them.
        int vertexColumns = vertexSlices + 1;
        int vertexRows = vertexStacks + 1;

        float[] vertexData = new float[vertexColumns * vertexRows * ATTRIBUTE_DIM];
        short[] indexData = new short[vertexSlices * vertexStacks * 3/* triangle rendering */ * 2/* two triangle */];
        float vertexColumnPitch = 1f / vertexSlices;
        float vertexRowPitch = 1f / vertexStacks;

        /*
         * generate vertex info
         */
        for (int vCnt = 0; vCnt < vertexRows; vCnt++) {
            for (int hCnt = 0; hCnt < vertexColumns; hCnt++) {
                int target = hCnt + vCnt * vertexColumns/* 列方向のオフセット */;

                // angleX runs from -pi to pi across the columns and angleY runs from -pi/2 to pi/2
                // down the rows. At hCnt = 0, vCnt = 0 the vertex is about (0, -radius, 0), one
                // pole.
                double angleX = Math.PI * 2d * ((double) hCnt * vertexColumnPitch) - Math.PI;
                double angleY = Math.PI * (double) vCnt * (double) vertexRowPitch - Math.PI / 2d;
                vertexData[target * ATTRIBUTE_DIM + 0] = (float) (Math.sin(angleX) * Math.cos(angleY)) * radius;
                vertexData[target * ATTRIBUTE_DIM + 1] = (float) Math.sin(angleY) * radius;
                vertexData[target * ATTRIBUTE_DIM + 2] = (float) (Math.cos(angleX) * Math.cos(angleY)) * radius;

                /*
                 * generate texture coordinate
                 */
                vertexData[target * ATTRIBUTE_DIM + 3] = 1f - (hCnt * vertexColumnPitch);
                // U falls from 1 to 0 as hCnt grows. V rises with the row index when flipped and
                // falls from 1 to 0 otherwise.
                if (isFlip) {
                    vertexData[target * ATTRIBUTE_DIM + 4] = vCnt * vertexRowPitch;
                } else {
                    vertexData[target * ATTRIBUTE_DIM + 4] = 1f - (vCnt * vertexRowPitch);
                }
            }
        }

        /*
         * triangles
         */
        int indexCnt = 0;
        for (int vCnt = 0; vCnt < vertexStacks; ++vCnt) {

            for (int hCnt = 0; hCnt < vertexSlices; ++hCnt) {
                // Indices are cast to short. Values above 32767 wrap negative but
                // GL_UNSIGNED_SHORT reads them as unsigned, so up to 65536 vertices can be
                // addressed. With 5 columns, the cell at hCnt = 0, vCnt = 0 uses vertices 0, 5, 1
                // and 6.
                short v1 = (short) (hCnt + vertexColumns * vCnt);
                short v2 = (short) (hCnt + vertexColumns * (vCnt + 1));
                short v3 = (short) ((hCnt + 1) + vertexColumns * vCnt);
                short v4 = (short) ((hCnt + 1) + vertexColumns * (vCnt + 1));

                indexData[indexCnt + 0] = v1;
                indexData[indexCnt + 1] = v2;
                indexData[indexCnt + 2] = v3;

                indexData[indexCnt + 3] = v4;
                indexData[indexCnt + 4] = v3;
                indexData[indexCnt + 5] = v2;
                indexCnt += 6;
            }
        }

        vertexBufferObject = new GLVertexBufferObject();
        vertexBufferObject.setData(createFloatBuffer(vertexData), createShortBuffer(indexData));
    }

    @Override
    public void drawObject(GLAttributeLocation attributeLocation) {
        vertexBufferObject.bind();
        GLES20.glVertexAttribPointer(/* 頂点位置 */attributeLocation.getPosition()/* 頂点シェーダ内のattribute変数のアドレス */,
                3/* 頂点の成分数. 4以上としないこと */,
                GLES20.GL_FLOAT/* 各成分のデータ型 */,
                /* 整数型の場合のみ */false/* 固定小数点として使う場合はtrue */,
                4 * ATTRIBUTE_DIM/* 頂点1つ分のstride幅 */,
                0/* 頂点0のオフセット数 */);
        GLES20.glVertexAttribPointer(/* テクスチャ座標 */attributeLocation.getTextureCoordinate(),
                2/* 頂点の成分数. 4以上としないこと */,
                GLES20.GL_FLOAT/* 各成分のデータ型 */,
                /* 整数型の場合のみ */false/* 固定小数点として使う場合はtrue */,
                4 * ATTRIBUTE_DIM/* 頂点1つ分のstride幅 */,
                3 * 4/* 頂点0のオフセット数 */);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexBufferObject.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        vertexBufferObject.unbind();
    }
}
