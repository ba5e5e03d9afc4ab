/*
 * Maps the default display's current rotation to a ScreenOrientation value, and converts numeric
 * ids 1 to 4 back into those values. getScreenRotationOnPhone reads Display.getRotation through
 * the WindowManager system service. An unknown rotation fails a JUnit assertion rather than
 * falling back.
 */
package jp.co.galrotra.daction360s.util;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import junit.framework.Assert;

public class DisplayUtil {
    public enum ScreenOrientation {
        SCREEN_ORIENTATION_PORTRAIT(1),
        SCREEN_ORIENTATION_LANDSCAPE(2),
        SCREEN_ORIENTATION_REVERSE_PORTRAIT(3),
        SCREEN_ORIENTATION_REVERSE_LANDSCAPE(4);

        private final int id;

        ScreenOrientation(int id) {
            this.id = id;
        }

        /**
         * Linear search over values(). An id outside 1 to 4, such as 0, throws
         * IllegalArgumentException with no message.
         */
        public static ScreenOrientation convert(int orientationId) {
            for (ScreenOrientation orientation :
                    ScreenOrientation.values()) {
                if (orientation.getId() == orientationId) {
                    return orientation;
                }
            }
            throw new IllegalArgumentException();
        }

        public int getId() {
            return id;
        }
    }

    /**
     * 現在の画面の向きを返します。
     * フラグがあるとconfig.Orientationと向きが異なります。
     */
    public static ScreenOrientation getScreenRotationOnPhone(Context activity) {
        final Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        ScreenOrientation orientation = ScreenOrientation.SCREEN_ORIENTATION_PORTRAIT;

        // getRotation reports the turn from the display's natural orientation, and the switch
        // treats natural as portrait. On a device whose natural orientation is landscape,
        // ROTATION_0 still maps to PORTRAIT.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                orientation =  ScreenOrientation.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = ScreenOrientation.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation =  ScreenOrientation.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation =  ScreenOrientation.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                // junit.framework.Assert.assertTrue with false throws AssertionFailedError here,
                // so an unexpected rotation does not return the portrait default.
                Assert.assertTrue("正しい画面向きが取得できませんでした", false);
                break;

        }

        return orientation;
    }
}
