package com.daasuu.mp4compose.utils;

import java.io.FileNotFoundException;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUtils;
import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;

/**
 * The movie's orientation and optical correction for the composer's filters. It hands on to the
 * renderer's reader and DC5000GLUtils and only converts their results into this package's types.
 */
public class DC5000VideoInfoReader {
    private DC5000VideoInfoReader() {

    }

    public static class DC5000VideoInfoForRenderer extends jp.co.galrotra.daction360s.renderer.Common.DC5000VideoInfoReader.DC5000VideoInfoForRenderer {
        DC5000VideoInfoForRenderer(DC5000Constants.DC5000VideoSize sizeType, DC5000Constants.DC5000Orientation orientation,
                                   DC5000OpticalCorrectionInfo info, boolean success) {
            super(sizeType, orientation, info, success);
        }
    }

    /**
     * Read errors, and a missing file, give the renderer reader's fallback values with success
     * false.
     */
    public static DC5000VideoInfoForRenderer DualFisheyeVideoFactory(String vidpath) {
        try {
            jp.co.galrotra.daction360s.renderer.Common.DC5000VideoInfoReader.DC5000VideoInfoForRenderer info =
                    jp.co.galrotra.daction360s.renderer.Common.DC5000VideoInfoReader.DualFisheyeVideoFactory(vidpath);
            return new DC5000VideoInfoForRenderer(info.getSizeType(), info.getOrientation(), info.getInfo(), info.isSuccess());
        } catch (FileNotFoundException e) {
            return new DC5000VideoInfoForRenderer(DC5000Constants.DC5000VideoSize.DUAL_FHD,
                    DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL, DC5000OpticalCorrectionInfo.defaultData(), false);
        }
    }

    public static Quaternion getQuaternionFromOrientation(DC5000Constants.DC5000Orientation orientation) {
        jp.co.galrotra.daction360s.renderer.opengl.Quaternion q = DC5000GLUtils.getQuaternionFromOrientation(orientation);
        return Quaternion.Create(q.w, q.x, q.y, q.z);
    }
}
