/*
 * Stand-in for GPUImage (the served build renders through native EGL and an Android-only library):
 * no GL rendering; getBitmapWithFilterApplied initializes the filter, so that its uniforms are set,
 * and returns the image passed through, rotated and flipped as set.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;
    private final Matrix transform = new Matrix();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        transform.setRotate(rotation.degrees);
        transform.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (filter != null) {
            filter.init();
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), transform, true);
    }
}
