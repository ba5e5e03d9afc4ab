package com.daasuu.mp4compose.composer;

import java.io.IOException;

/**
 * One step of the audio track's pipeline at a time, driven by DactionTranscodeEngine beside the
 * video composer.
 */
interface IAudioComposer {
    void setup() throws IOException;

    /**
     * Returns true when the step moved any data.
     */
    boolean stepPipeline();

    long getWrittenPresentationTimeUs();

    boolean isFinished();

    void release();
}
