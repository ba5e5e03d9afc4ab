/*
 * Rotates three-axis sensor values by a 4x4 matrix chosen from the screen orientation. The matrix
 * is identity until setScreenOrientation first builds it, so readings before that pass through
 * unchanged.
 */
package jp.co.galrotra.daction360s.renderer.util;

import android.hardware.SensorEvent;
import android.opengl.Matrix;

import junit.framework.Assert;

public class SensorOrientationConverter {
    private float[] mRotateMatrix;

    public SensorOrientationConverter() {
        mRotateMatrix = new float[16];
        Matrix.setIdentityM(mRotateMatrix, 0);
    }

    /**
     * ジャイロの値を回転行列で変換
     * @param event ジャイロのイベント
     * @return      変換後のジャイロ情報
     */
    public float[] convertGyroData(SensorEvent event) {
        final float[] source = new float[4];
        source[0] = event.values[0];
        source[1] = event.values[1];
        source[2] = event.values[2];
        // w = 1 makes a homogeneous point. The matrix holds only rotations, so w stays 1 and does
        // not change x, y or z.
        source[3] = 1.0f;

        final float[] result = new float[4];
        Matrix.multiplyMV(result, 0, mRotateMatrix, 0, source, 0);
        return result;
    }

    public void setScreenOrientation(DisplayUtil.ScreenOrientation orientation) {
        Matrix.setIdentityM(mRotateMatrix, 0);
        // rotateM multiplies on the right, so the matrix becomes Rx(90)·Rz(angle), and a vector is
        // turned about Z first, then about X. In portrait (a, b, c) becomes about (a, -c, b). In
        // landscape Rz(90) first gives (-b, a, c), then Rx gives (-b, -c, a).
        Matrix.rotateM(mRotateMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
        switch (orientation) {
            case SCREEN_ORIENTATION_PORTRAIT:
                break;

            case SCREEN_ORIENTATION_LANDSCAPE:
                Matrix.rotateM(mRotateMatrix, 0, 90.0f, 0.0f, 0.0f, 1.0f);
                break;

            case SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                Matrix.rotateM(mRotateMatrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
                break;

            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                Matrix.rotateM(mRotateMatrix, 0, 270.0f, 0.0f, 0.0f, 1.0f);
                break;

            default:
                // Assert.fail throws AssertionFailedError, leaving the matrix with only the X
                // rotation applied.
                Assert.fail("正しい向きを設定してください");
                break;
        }
    }
}
