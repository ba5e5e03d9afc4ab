/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): the
 * audio renderer; nothing is decoded.
 */
package com.google.android.exoplayer2.audio;

import android.content.Context;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecAudioRenderer implements Renderer {
    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
    }
}
