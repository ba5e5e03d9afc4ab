package com.daasuu.mp4compose.composer;

/**
 * Receives the transcoding progress: a fraction from 0 to 1, or -1 when the duration is unknown.
 */
interface IProgressCallback {
    void onProgress(double progress);
}
