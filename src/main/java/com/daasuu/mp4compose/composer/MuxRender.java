/*
 * setOutputFormat drives the start. Each call stores one track's format, and the call that
 * completes the expected set adds every track in expectTrack order. It then starts the muxer and
 * flushes the held samples in the order they arrived. writeSampleData writes straight through once
 * started, and before that it copies the sample into a PendingSample. Every track must be
 * announced through expectTrack before the first setOutputFormat, or the muxer could start without
 * that track.
 */
package com.daasuu.mp4compose.composer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the composers' encoded samples to one MediaMuxer. The muxer can only start once the
 * format of every track is known, so each composer announces its track when it is set up, and
 * samples that come before the start are kept and written once it has started.
 */
class MuxRender {
    enum SampleType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private final List<SampleType> expectedTypes = new ArrayList<>();
    /**
     * Indexed by SampleType ordinal; an entry stays null until that track's format arrives.
     */
    private final MediaFormat[] formats = new MediaFormat[SampleType.values().length];
    /**
     * Muxer track index per SampleType ordinal, valid only once started is true.
     */
    private final int[] trackIndices = new int[SampleType.values().length];
    private final List<PendingSample> pendingSamples = new ArrayList<>();
    private boolean started;

    MuxRender(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    void expectTrack(SampleType sampleType) {
        expectedTypes.add(sampleType);
    }

    void setOutputFormat(SampleType sampleType, MediaFormat format) {
        formats[sampleType.ordinal()] = format;
        // Returns until every expected type has a format. With video and audio both expected, the
        // first of the two calls only stores its format.
        for (SampleType type : expectedTypes) {
            if (formats[type.ordinal()] == null) return;
        }
        for (SampleType type : expectedTypes) {
            trackIndices[type.ordinal()] = muxer.addTrack(formats[type.ordinal()]);
        }
        // MediaMuxer accepts no tracks after start, so every track is added before this call.
        muxer.start();
        started = true;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        for (PendingSample sample : pendingSamples) {
            // Each copy holds exactly its sample from position 0, so offset 0 and its remaining
            // size describe it.
            bufferInfo.set(0, sample.data.remaining(), sample.presentationTimeUs, sample.flags);
            muxer.writeSampleData(trackIndices[sample.sampleType.ordinal()], sample.data, bufferInfo);
        }
        pendingSamples.clear();
    }

    void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (started) {
            muxer.writeSampleData(trackIndices[sampleType.ordinal()], byteBuf, bufferInfo);
            return;
        }
        // Narrows the caller's buffer to this sample so put copies only those bytes; this also
        // moves its position and limit.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        // A copy is needed because the codec may reuse its output buffer once the composer
        // releases it.
        ByteBuffer copy = ByteBuffer.allocateDirect(bufferInfo.size);
        copy.put(byteBuf).flip();
        pendingSamples.add(new PendingSample(sampleType, copy, bufferInfo.presentationTimeUs, bufferInfo.flags));
    }

    private static class PendingSample {
        final SampleType sampleType;
        final ByteBuffer data;
        final long presentationTimeUs;
        final int flags;

        PendingSample(SampleType sampleType, ByteBuffer data, long presentationTimeUs, int flags) {
            this.sampleType = sampleType;
            this.data = data;
            this.presentationTimeUs = presentationTimeUs;
            this.flags = flags;
        }
    }
}
