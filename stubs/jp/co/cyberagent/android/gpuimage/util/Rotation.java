/*
 * Stand-in for GPUImage (the served build renders through native EGL and an Android-only library):
 * the rotation of the image, in degrees.
 */
package jp.co.cyberagent.android.gpuimage.util;

public enum Rotation {
    NORMAL(0);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
