package com.daasuu.mp4compose.filter;

import com.daasuu.mp4compose.utils.Quaternion;

import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;

/**
 * A filter that stitches the two fisheye images of a DC5000 movie: it needs the stitch distance,
 * the camera's orientation and the lenses' optical correction, all read from the source file.
 */
public interface IDC5000Filter {
    void setStitchDistance(float distance);

    void setQuaternion(Quaternion quaternion);

    void setOpticalInfo(DC5000OpticalCorrectionInfo info);
}
