/*
 * Static helpers that turn a device orientation into a Y-axis rotation and cap an image size at
 * the GL maximum texture size.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.util.Size;

import jp.co.galrotra.daction360s.renderer.opengl.GLTexture;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;

public class DC5000GLUtils {
    public static Quaternion getQuaternionFromOrientation(DC5000Constants.DC5000Orientation orientation) {
        // Null gives the zero quaternion, not the identity; otherwise the degrees become a
        // rotation about +Y, so 180 gives π radians.
        if (orientation==null){
            return Quaternion.ZERO();
        } else {
            int degree = orientation.getDegree();
            return Quaternion.Create(Vector3D.PLUS_Y(), (float)Math.toRadians(degree));
        }
    }

    public static Size getRestrictImageSize(Size videoSize) {
        // 最大テクスチャサイズを超える場合は、
        // 2:1を維持するため、縦方向はWIDTHの1/2にする

        int max = GLTexture.getMaximumTextureSize();
        // Only the width is compared. With a maximum of 4096, a 7680-wide video gives 4096×2048,
        // and any width at or below the maximum returns the fixed still-image size.
        if (videoSize.getWidth() > max) {
            return new Size(max, max / 2);
        } else {
            return DC5000Constants.STILL_IMAGE_VIEWING_SIZE;
        }

    }

    private DC5000GLUtils() {

    }

}
