/*
 * Moves audio through four non-blocking stages, each called with a zero timeout. The extractor
 * feeds the decoder, and the decoded PCM is held in pendingBuffer and copied piece by piece into
 * encoder input. Encoder output goes to the MuxRender. End of stream passes down the chain through
 * the four flags, from isExtractorEOS to isEncoderEOS, and isFinished reports only the last. setup
 * must run before stepPipeline, and each feed takes only samples of its own track, because the
 * video composer reads from the same extractor.
 */
package com.daasuu.mp4compose.composer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the source audio track to 16-bit PCM and encodes it to AAC-LC with the given sample
 * rate and channel count, handing the encoded samples to the MuxRender.
 */
class AACAudioComposer implements IAudioComposer {
    private static final int BIT_RATE = 128 * 1000;
    /**
     * 16-bit PCM, so one sample of one channel takes two bytes; feedEncoder uses this to turn a
     * byte count into a duration.
     */
    private static final int BYTES_PER_SAMPLE = 2;

    private final MediaExtractor mediaExtractor;
    private final int trackIndex;
    private final int sampleRate;
    private final int channelCount;
    private final MuxRender muxRender;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec decoder;
    private MediaCodec encoder;
    /**
     * The decoder's output buffer whose PCM is being handed to the encoder, or null.
     */
    private ByteBuffer pendingBuffer;
    private int pendingIndex;
    /**
     * Timestamp of the next chunk copied from pendingBuffer. It advances by each chunk's duration
     * and also stamps the encoder's end-of-stream buffer.
     */
    private long pendingPresentationTimeUs;

    private boolean isExtractorEOS;
    private boolean isDecoderEOS;
    private boolean isEncoderInputEOS;
    private boolean isEncoderEOS;
    private long writtenPresentationTimeUs;

    AACAudioComposer(MediaExtractor mediaExtractor, int trackIndex, int sampleRate, int channelCount, MuxRender muxRender) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.muxRender = muxRender;
    }

    @Override
    public void setup() throws IOException {
        // Announced before any output, so MuxRender waits for this track's format before it starts
        // the muxer.
        muxRender.expectTrack(MuxRender.SampleType.AUDIO);

        MediaFormat inputFormat = mediaExtractor.getTrackFormat(trackIndex);
        decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();

        // The decoded PCM reaches the encoder unchanged, so nothing here resamples or remixes it
        // to these values.
        MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    @Override
    public boolean stepPipeline() {
        boolean stepped = false;
        while (drainEncoder()) {
            stepped = true;
        }
        // drainDecoder fills pendingBuffer and feedEncoder empties it, and drainDecoder returns
        // false while a buffer is pending. Alternating the two lets one decoded buffer span
        // several encoder input buffers.
        while (drainDecoder() || feedEncoder()) {
            stepped = true;
        }
        while (feedDecoder()) {
            stepped = true;
        }
        return stepped;
    }

    private boolean feedDecoder() {
        if (isExtractorEOS) return false;
        int sampleTrackIndex = mediaExtractor.getSampleTrackIndex();
        // The sample belongs to the video track: the video composer takes it.
        if (sampleTrackIndex >= 0 && sampleTrackIndex != trackIndex) return false;
        // With a zero timeout this returns a negative index at once when no input buffer is free,
        // and the sample stays in the extractor for a later step.
        int inputIndex = decoder.dequeueInputBuffer(0);
        if (inputIndex < 0) return false;
        // A negative track index means the extractor is out of samples; an empty buffer flagged
        // end of stream passes that on to the decoder.
        if (sampleTrackIndex < 0) {
            isExtractorEOS = true;
            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return false;
        }
        int sampleSize = mediaExtractor.readSampleData(decoder.getInputBuffer(inputIndex), 0);
        decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
        mediaExtractor.advance();
        return true;
    }

    private boolean drainDecoder() {
        // Only one decoded buffer is held at a time, so the next is dequeued only after
        // feedEncoder has released the last one.
        if (isDecoderEOS || pendingBuffer != null) return false;
        int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return false;
        // Other negative codes, such as a format change, need no action but count as progress, so
        // the loop polls again.
        if (outputIndex < 0) return true;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            isDecoderEOS = true;
        }
        // An end-of-stream buffer may still carry PCM and is kept like any other; an empty one is
        // released at once.
        if (bufferInfo.size > 0) {
            pendingIndex = outputIndex;
            pendingBuffer = decoder.getOutputBuffer(outputIndex);
            pendingPresentationTimeUs = bufferInfo.presentationTimeUs;
        } else {
            decoder.releaseOutputBuffer(outputIndex, false);
        }
        return true;
    }

    /**
     * Copies as much pending PCM as one encoder input buffer holds; once the decoder has ended and
     * nothing is pending, ends the encoder's input.
     */
    private boolean feedEncoder() {
        if (isEncoderInputEOS || (pendingBuffer == null && !isDecoderEOS)) return false;
        int inputIndex = encoder.dequeueInputBuffer(0);
        if (inputIndex < 0) return false;
        if (pendingBuffer == null) {
            isEncoderInputEOS = true;
            encoder.queueInputBuffer(inputIndex, 0, 0, pendingPresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return false;
        }
        ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
        // Copies as many bytes as both sides allow. For example, 8192 pending bytes into a
        // 4096-byte input buffer take two calls.
        int size = Math.min(inputBuffer.remaining(), pendingBuffer.remaining());
        // A duplicate with its own limit leaves pendingBuffer's limit intact, so the rest stays
        // for the next call.
        ByteBuffer chunk = pendingBuffer.duplicate();
        chunk.limit(chunk.position() + size);
        inputBuffer.put(chunk);
        encoder.queueInputBuffer(inputIndex, 0, size, pendingPresentationTimeUs, 0);

        pendingBuffer.position(pendingBuffer.position() + size);
        // For stereo at 44100 Hz, a 4096-byte chunk is 4096 / (2 * 2) = 1024 frames. The next
        // timestamp is therefore 1000000 * 1024 / 44100 = 23219 µs later, with integer division.
        pendingPresentationTimeUs += 1000000L * (size / (BYTES_PER_SAMPLE * channelCount)) / sampleRate;
        if (!pendingBuffer.hasRemaining()) {
            decoder.releaseOutputBuffer(pendingIndex, false);
            pendingBuffer = null;
        }
        return true;
    }

    private boolean drainEncoder() {
        if (isEncoderEOS) return false;
        int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return false;
        // Arrives before the first data buffer. MuxRender starts the muxer once every expected
        // track's format has come in this way.
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            muxRender.setOutputFormat(MuxRender.SampleType.AUDIO, encoder.getOutputFormat());
            return true;
        }
        if (outputIndex < 0) return true;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            isEncoderEOS = true;
        }
        // The codec config is in the output format already.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
            muxRender.writeSampleData(MuxRender.SampleType.AUDIO, encoder.getOutputBuffer(outputIndex), bufferInfo);
            writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
        }
        // Released whether or not it was written; MuxRender copies any sample it has to hold back.
        encoder.releaseOutputBuffer(outputIndex, false);
        return true;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return isEncoderEOS;
    }

    /**
     * release is valid in every state of a codec, stop only while it runs.
     */
    @Override
    public void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
