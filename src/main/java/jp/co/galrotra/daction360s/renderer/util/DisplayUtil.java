/*
 * Turns the default display's rotation into a ScreenOrientation, and turns stored integer ids back
 * into that enum. ScreenOrientation is the type that
 * SensorOrientationConverter.setScreenOrientation takes to pick its rotation.
 */
package jp.co.galrotra.daction360s.renderer.util;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import junit.framework.Assert;

public class DisplayUtil {
    /**
     * Maps the four Surface rotations in 90-degree steps: 0 to portrait, 90 to landscape, 180 to
     * reverse portrait, 270 to reverse landscape.
     */
    public static ScreenOrientation getScreenRotationOnPhone(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ScreenOrientation ret = ScreenOrientation.SCREEN_ORIENTATION_PORTRAIT;

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                ret = ScreenOrientation.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case Surface.ROTATION_90:
                ret = ScreenOrientation.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_180:
                ret = ScreenOrientation.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case Surface.ROTATION_270:
                ret = ScreenOrientation.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            default:
                // Any other value fails the assertion, which throws AssertionFailedError, so the
                // portrait default is never returned for it.
                Assert.assertTrue("正しい画面向きが取得できませんでした", false);
        }
        return ret;
    }

    /**
     * Ids run from 1 to 4 in the same order as the rotations.
     */
    public enum ScreenOrientation {
        SCREEN_ORIENTATION_PORTRAIT(1),
        SCREEN_ORIENTATION_LANDSCAPE(2),
        SCREEN_ORIENTATION_REVERSE_PORTRAIT(3),
        SCREEN_ORIENTATION_REVERSE_LANDSCAPE(4);

        private final int id;
        private ScreenOrientation(int id){
            this.id = id;
        }

        /**
         * Linear search over the four values. An unknown id such as 0 or 5 throws
         * IllegalArgumentException rather than returning null.
         */
        public static ScreenOrientation convert(int id) {
            ScreenOrientation[] values = ScreenOrientation.values();

            for(ScreenOrientation value: values) {
                if (value.getId() == id) {
                    return value;
                }
            }

            throw new IllegalArgumentException();
        }

        public int getId() {
            return this.id;
        }
    }
}
