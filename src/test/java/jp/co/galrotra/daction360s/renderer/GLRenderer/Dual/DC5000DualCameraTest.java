package jp.co.galrotra.daction360s.renderer.GLRenderer.Dual;

import static org.junit.Assert.assertArrayEquals;

import android.util.Size;

import org.junit.Test;

/** The orthographic projection that GLOrthoCamera computes from the clipping area that the dual view fits to its size. */
public class DC5000DualCameraTest {

    private static float[] project(float[] projection, float x, float y, float z) {
        float[] ndc = new float[3];
        for (int row = 0; row < 3; row++) {
            ndc[row] = projection[row] * x + projection[4 + row] * y + projection[8 + row] * z + projection[12 + row];
        }
        return ndc;
    }

    @Test
    public void mapsTheWidenedClippingAreaOntoTheUnitCube() {
        DC5000DualCamera camera = new DC5000DualCamera();
        camera.setViewSize(new Size(2000, 1000));
        float[] projection = camera.getProjectionMatrix();

        // A 2:1 view widens the square area to left -2, right 2, bottom -1, top 1; near 0, far 10.
        assertArrayEquals(new float[]{1, 1, -1}, project(projection, 2, 1, 0), 1e-6f);
        assertArrayEquals(new float[]{-1, -1, 1}, project(projection, -2, -1, -10), 1e-6f);
        assertArrayEquals(new float[]{0.5f, -0.5f, 0}, project(projection, 1, -0.5f, -5), 1e-6f);
    }
}
