/*
 * Holds the texture unit numbers used for the original, pre-processed and stitched dual fisheye
 * textures and for the original center texture. It also holds the stabilization modes, with a
 * lookup by id.
 */
package jp.co.galrotra.daction360s.renderer.Common;

public class DC5000GLConstants {

//    region enum

    public static enum UsedTextureUnitNo {
        /**
         * The ids are 0 to 3 and all distinct, so each texture gets its own unit. Reusing an id
         * would make two textures share a unit.
         */
        ORIGINAL_DUAL_FISHEYE_TEXTURE(0),
        PRE_PROCESSED_DUAL_FISHEYE_TEXTURE(1),
        STITCHED_TEXTURE(2),
        ORIGINAL_CENTER_TEXTURE(3);

        private final int id;

        private UsedTextureUnitNo(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static enum StabilizationMode {
        NONE(0),
        ORIENTATION(1),
        ACCELERATION(2);

        private final int id;

        private StabilizationMode(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id outside 0 to 2, so callers must handle null rather than assume
         * NONE.
         */
        public static StabilizationMode getMode(int id) {
            for (StabilizationMode mode : values()) {
                if(mode.getId() == id) {
                    return mode;

                }
            }
            return null;
        }

        public int getId() {
            return id;
        }
    }
//    endregion

//    region Constructor
    private DC5000GLConstants() { }
//    endregion
}
