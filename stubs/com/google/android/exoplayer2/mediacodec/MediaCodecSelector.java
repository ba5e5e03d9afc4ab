/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): picks
 * the decoders of the renderers; nothing is decoded.
 */
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
