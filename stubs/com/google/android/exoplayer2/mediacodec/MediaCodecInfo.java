/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): a
 * decoder's description, whose size-and-rate check asks the platform's capabilities.
 */
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.VideoCapabilities;

public final class MediaCodecInfo {
    private final CodecCapabilities capabilities;

    private MediaCodecInfo(CodecCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public static MediaCodecInfo newInstance(String name, String mimeType, CodecCapabilities capabilities) {
        return new MediaCodecInfo(capabilities);
    }

    public boolean isVideoSizeAndRateSupportedV21(int width, int height, double frameRate) {
        VideoCapabilities video = capabilities == null ? null : capabilities.getVideoCapabilities();
        return video != null && video.areSizeAndRateSupported(width, height, frameRate);
    }
}
