/*
 * Encodes the raw bytes of a file to AAC-LC and stores them in an MPEG-4 container. Callers
 * configure the converter through the chained setters, then call start, which records the channel
 * count, sample rate and output path and runs the conversion synchronously on the calling thread.
 * The loop alternates between feeding file bytes to a MediaCodec encoder and draining its output
 * into a MediaMuxer. The muxer starts only once the encoder announces its output format. After
 * cleanup, the callback hears success or failure on that same thread, and the input file is
 * optionally deleted.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Process;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CMAWave2AACConverter {
    /**
     * Size of the byte array each file read goes through.
     */
    public static final int BUFFER_SIZE = 44100;
    public static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";
    /**
     * MediaCodec dequeue timeouts are given in microseconds, so this value waits 5 ms per dequeue
     * call.
     */
    public static final int CODEC_TIMEOUT_IN_MS = 5000;
    private String mWaveFilePath;
    private int mSampleRate;
    private int mChannelCount;
    private String mAacFilePath;
    /**
     * Default bit rate of 512000 bits per second, changed through setBitRate before start.
     */
    private int mAudioBitRate = 512 * 1000;
    /**
     * When true, the input file is deleted after the conversion ends, on success or failure alike.
     */
    private boolean mIsDeleteInputFile = false;
    private CMAWave2AACConverterCallback mCallback;

    public CMAWave2AACConverter(@NonNull String wavFilePath) {
        mWaveFilePath = wavFilePath;
    }

    public CMAWave2AACConverter isDeleteInputFile(boolean isDeleteInputFile) {
        mIsDeleteInputFile = isDeleteInputFile;
        return this;
    }

    public CMAWave2AACConverter setBitRate(int bitRate) {
        mAudioBitRate = bitRate;
        return this;
    }

    public CMAWave2AACConverter setCallback(CMAWave2AACConverterCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * start() invokes run() directly, so this Runnable never runs on a thread of its own here.
     */
    private Runnable convert = new Runnable() {
        @TargetApi(18)
        @Override
        public void run() {
            // This lowers the priority of the thread that called start() until the conversion
            // ends.
            final int threadPriority = Process.getThreadPriority(Process.myTid());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            final File inputFile = new File(mWaveFilePath);
            FileInputStream fis = null;
            MediaMuxer mediaMuxer = null;
            MediaCodec codec = null;
            // Only the two caught IOException types clear this flag; any other exception leaves
            // run() after the finally block without a callback.
            boolean is_success = true;
            Exception exception = null;
            try {
                fis = new FileInputStream(inputFile);
                File outputFile = new File(mAacFilePath);

                if (outputFile.exists()) {
                    // A file already at the output path is removed first, so stale content never
                    // remains.
                    outputFile.delete();
                }

                mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(),
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                MediaFormat outputFormat = MediaFormat.createAudioFormat(
                        COMPRESSED_AUDIO_FILE_MIME_TYPE, mSampleRate, mChannelCount);
                outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitRate);
                // 16384 bytes is the largest input buffer requested from the encoder.
                outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

                codec = MediaCodec.createEncoderByType(
                        COMPRESSED_AUDIO_FILE_MIME_TYPE);
                codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();

                final ByteBuffer[] encoderInputBuffers = codec.getInputBuffers();
                final ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
                MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
                byte[] pcmBuffer = new byte[BUFFER_SIZE];

                boolean doneSubmittingInput = false;
                int inputIndex;
                // track index for audio
                int trackIndex = 0;

                // presentation time of the next input buffer, from the bytes read so far
                double readTime = 0;
                int totalBytes = 0;

                while (true) {
                    // feed input until no input buffer is free or the end of the file is queued
                    inputIndex = 0;
                    // Input is fed until no input buffer frees up within the timeout or the
                    // end-of-stream marker has been queued; after that, only draining continues.
                    while (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !doneSubmittingInput) {
                        inputIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
                        if (inputIndex >= 0) {
                            final ByteBuffer buffer = encoderInputBuffers[inputIndex];
                            buffer.clear();
                            final int bytesRead;
                            // Reads at most as many bytes as the codec buffer can hold, so one
                            // read fits in one input buffer.
                            bytesRead = fis.read(pcmBuffer, 0, buffer.limit());
                            // The end-of-stream buffer is empty and carries the timestamp just
                            // past the last real data.
                            if (bytesRead == -1) {
                                // -1 implies EOS
                                codec.queueInputBuffer(inputIndex, 0, 0, (long) readTime,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                doneSubmittingInput = true;
                            } else {
                                // there are still bytes to read so handle them
                                totalBytes += bytesRead;
                                buffer.put(pcmBuffer, 0, bytesRead);
                                // Each buffer is stamped with the time of the bytes read before
                                // it, so the first buffer gets 0.
                                codec.queueInputBuffer(inputIndex, 0, bytesRead, (long) readTime, 0);
                                // totalBytes / 2 counts samples at two bytes each; for example,
                                // after 88200 bytes at 44100 Hz this gives 1000000 * 44100 / 44100
                                // = 1000000 us for the next buffer.
                                readTime = 1000000L * (totalBytes / 2) / mSampleRate;
                            }
                        }
                    }

                    // drain output until no output is available
                    int outputBufferIndex = 0;
                    while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        outputBufferIndex = codec.dequeueOutputBuffer(outBuffInfo,
                                CODEC_TIMEOUT_IN_MS);
                        if (outputBufferIndex >= 0) {
                            ByteBuffer outBuff = encoderOutputBuffers[outputBufferIndex];
                            outBuff.position(outBuffInfo.offset);
                            outBuff.limit(outBuffInfo.offset + outBuffInfo.size);
                            // Non-empty codec-config output is dropped, because the format passed
                            // to addTrack already carries it, and writing it as a sample would
                            // corrupt the stream.
                            if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                                    && outBuffInfo.size != 0) {
                                codec.releaseOutputBuffer(outputBufferIndex, false);
                            } else {
                                // Write
                                mediaMuxer.writeSampleData(trackIndex,
                                        encoderOutputBuffers[outputBufferIndex], outBuffInfo);
                                codec.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // Subsequent data will conform to new format.
                            final MediaFormat format = codec.getOutputFormat();
                            // start the muxer once the output format is known
                            trackIndex = mediaMuxer.addTrack(format);
                            // The muxer is started here because the track can only be added once
                            // the encoder's real output format is known, and writes need a started
                            // muxer.
                            mediaMuxer.start();
                        }
                    }
                    // The whole flags value of the last drained buffer is compared, and the outer
                    // loop ends once the encoder emits its end-of-stream buffer.
                    if (outBuffInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        break;
                    }
                }

                fis.close();
                // The muxer must be stopped to finalize the MPEG-4 file; until then the output is
                // not a playable container.
                mediaMuxer.stop();
                mediaMuxer.release();
            } catch (FileNotFoundException e) {
                exception = e;
                is_success = false;
            } catch (IOException e) {
                exception = e;
                is_success = false;
            } finally {
                if (codec != null) {
                    codec.release();
                }
                if (mediaMuxer != null) {
                    try {
                        // On success the muxer was already stopped and released above; this call
                        // covers the exit by exception, and any IllegalStateException it throws is
                        // ignored.
                        mediaMuxer.release();
                    } catch (IllegalStateException e) {
                        // the muxer could not be stopped cleanly
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // nothing more to do
                    }
                }
                // The thread's priority is restored before the callback runs, so the caller's code
                // is not left at background priority.
                Process.setThreadPriority(threadPriority);
                if (inputFile.exists() && mIsDeleteInputFile) {
                    inputFile.delete();
                }
            }
            // Call Callback;
            if (mCallback == null) return;
            if (is_success) {
                mCallback.success(mAacFilePath);
            } else {
                mCallback.failure(exception);
            }
        }
    };

    /**
     * Sets the stream parameters and converts synchronously; the callback has fired by the time
     * this returns.
     */
    public void start(int channnelCount, int sampleRate, @NonNull String aacFilePath) {
        mSampleRate = sampleRate;
        mChannelCount = channnelCount;
        mAacFilePath = aacFilePath;
        convert.run();
    }
}
