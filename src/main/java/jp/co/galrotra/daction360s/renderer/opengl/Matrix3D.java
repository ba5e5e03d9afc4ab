package jp.co.galrotra.daction360s.renderer.opengl;

/**
 * Transposes a 3x3 matrix. Element (row r, column c) at mIndex+3r+c goes to index+3c+r; for
 * example, matrix[mIndex+1] lands in result[index+3]. Reads and writes interleave, so result must
 * not overlap the input range.
 */
public class Matrix3D {

    /**
     * 転置行列の計算を行う
     *
     * @param result 計算結果を適用する配列
     * @param index  計算結果を適用する配列の起点位置
     * @param matrix 入力行列
     * @param mIndex 入力行列配列の起点位置
     */
    public static void transpose(float[] result, int index, float[] matrix, int mIndex) {
        /*
         * スカラ演算での遂行
         */
        for (int dim = 0; dim < 3; dim++) {
            result[dim + index] = matrix[dim * 3 + mIndex];
            result[dim + 3 + index] = matrix[dim * 3 + 1 + mIndex];
            result[dim + 6 + index] = matrix[dim * 3 + 2 + mIndex];
        }
    }
}
