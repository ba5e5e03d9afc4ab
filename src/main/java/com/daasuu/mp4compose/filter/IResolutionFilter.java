package com.daasuu.mp4compose.filter;

import com.daasuu.mp4compose.Resolution;

/**
 * A filter that needs the size of the frames it renders.
 */
public interface IResolutionFilter {
    void setResolution(Resolution resolution);
}
