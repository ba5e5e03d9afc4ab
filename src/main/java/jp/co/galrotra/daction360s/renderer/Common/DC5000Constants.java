/*
 * Groups the enums for view types, video and image sizes, frame rates, orientation codes, aspect
 * ratios, recording types and operation types, plus one fixed still-image viewing size. Several
 * enums carry an id or code and offer a lookup that scans values() and returns null when nothing
 * matches, so callers must handle null.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.util.Size;
import android.util.SizeF;

public class DC5000Constants {
//    region enum

    public enum DC5000ViewType {
        TWIN_CUT(0),
        CIRCLE_IN(1),
        PANORAMA_CUT(2),
        ANGLE_CUT(3),
        LITTLE_PLANET(4),
        RABBIT_HOLE(5);

        private final int id;

        DC5000ViewType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * This is a linear scan over the six constants. An id outside 0 to 5, such as 6, gives
         * null.
         */
        public static DC5000ViewType getType(int id) {
            for (DC5000ViewType viewType : values()) {
                if(viewType.getId() == id) {
                    return viewType;
                }
            }
            return null;
        }
    }

    public enum DC5000VideoSize {
        /**
         * Both DUAL sizes are 2:1 and CENTER is 16:9, which matches the DUAL_FISHEYE and CENTER
         * ratios in DC5000AspectRatio.
         */
        DUAL_FHD(2880, 1440),
        DUAL_4K(3840, 1920),
        CENTER(1920, 1080);

        private final Size size;

        DC5000VideoSize(int width, int height) {
            this.size = new Size(width, height);
        }

        public Size getSize() {
            return size;
        }

        /**
         * Matching is on width alone, which is unique among the three constants. A width that
         * isn't listed, such as 1440, gives null.
         */
        public static DC5000VideoSize getTypeFromWidth(int width) {
            for (DC5000VideoSize videoSize : values()) {
                if(videoSize.size.getWidth() == width) {
                    return videoSize;
                }
            }
            return null;
        }
    }

    public enum DC5000ImageType {
        PHOTO(0),
        LIVEVIEW(1),
        STREAMING(2);

        private final int id;

        DC5000ImageType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum DC5000ImageSize {
        /**
         * The same ratios hold here. PHOTO and both DUAL entries are exactly 2:1, and both CENTER
         * entries are exactly 16:9 (1360 × 9 / 16 = 765 and 960 × 9 / 16 = 540).
         */
        PHOTO(7808, 3904),
        DUAL_LIVEVIEW(960, 480),
        DUAL_STREAMING(1360, 680),
        CENTER_LIVEVIEW(960, 540),
        CENTER_STREAMING(1360, 765),;

        private final Size size;

        DC5000ImageSize(int width, int height) {
            this.size = new Size(width, height);
        }

        public Size getSize() {
            return size;
        }
    }

    public enum DC5000FrameRate {
        /**
         * These are frames per second as floats, so compare them with a tolerance rather than with
         * ==.
         */
        VERY_HIGH(29.97f),
        HIGH(27.4725f),
        MIDDLE(13.7363f),
        LOW(5.1948f);

        private final float fps;

        DC5000FrameRate(float fps) {
            this.fps = fps;
        }

        public float getFps() {
            return fps;
        }
    }

    public enum DC5000Orientation {
        /**
         * Each constant pairs a stored code with a rotation in degrees. The codes are not in
         * degree order (1, 6, 3, 8), so map values with the two lookups, not with ordinal().
         */
        ORIENTATION_NORMAL(1, 0),
        ORIENTATION_ROTATE_90(6, 90),
        ORIENTATION_ROTATE_180(3, 180),
        ORIENTATION_ROTATE_270(8, 270);

        private final int orientation;
        private final int degree;

        DC5000Orientation(int orientation, int degree) {
            this.orientation = orientation;
            this.degree = degree;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getDegree() {
            return degree;
        }

        /**
         * Returns null for any code other than 1, 3, 6 or 8, and readOpticalStabilizeInfo keeps
         * that null.
         */
        public static DC5000Orientation getOrientation(int orientation) {
            for (DC5000Orientation type : values()) {
                if(type.getOrientation() == orientation) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Only exact values of 0, 90, 180 and 270 match. For example, 360 or -90 gives null, so
         * reduce angles to that range first.
         */
        public static DC5000Orientation getDegree(int degree) {
            for (DC5000Orientation type : values()) {
                if(type.getDegree() == degree) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum DC5000AspectRatio {
        /**
         * Each ratio is stored as a width and height pair. Dividing width by height gives 2.0 for
         * DUAL_FISHEYE and about 1.78 for CENTER.
         */
        DUAL_FISHEYE(2.0f, 1.0f),
        CENTER(16.0f, 9.0f);

        private final SizeF size;

        DC5000AspectRatio(float width, float height) {
            this.size = new SizeF(width, height);
        }

        public SizeF getSize() {
            return size;
        }
    }

    public enum DC5000RecType {
        /**
         * Unlike DC5000ViewType, this enum and the two around it have no id lookup, so turning an
         * int back into a constant needs a scan of values().
         */
        DUAL_FISHEYE(0),
        CENTER(1);

        private final int id;

        DC5000RecType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum DC5000OperationType {
        DRIVE(0),
        PARKING(1),
        ACTION(2),
        CIRCUIT(3);

        private final int id;

        DC5000OperationType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

//    endregion

//    region Constant Value
    public static final Size STILL_IMAGE_VIEWING_SIZE = new Size(4096, 2048);
//    endregion

//    region Constructor
    private DC5000Constants() { }
//    endregion

}
