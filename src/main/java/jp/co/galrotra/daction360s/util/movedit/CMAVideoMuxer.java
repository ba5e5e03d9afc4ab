/*
 * Turns a movie file into an MPEG-4 file, or swaps a video's audio for audio taken from another
 * file, by chaining three steps through callbacks. The extracter writes the audio out
 * asynchronously, CMAWave2AACConverter encodes it to AAC in an m4a container, and muxing copies
 * track 0 of the video file and track 0 of the encoded audio into the output. Every step reports
 * failure through the one shared mCallback, and muxing reports success. Each public entry point
 * replaces that callback, so two runs overlapping on the same instance report to whichever
 * callback was set last.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.galrotra.daction360s.util.CMUtil;

public class CMAVideoMuxer {
    /**
     * Receives the result of whichever conversion ran last; null is allowed and simply silences
     * reports.
     */
    private CMAVideoMuxerCallback mCallback;

    /**
     * Every failure in the chain, whether from extraction, encoding or muxing, arrives here.
     */
    private void callFailure(Exception e) {
        if (mCallback != null)
            mCallback.failure(e);
    }

    private void callSuccess(String file) {
        if (mCallback != null)
            mCallback.success(file);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void convertMov2Mp4(@NonNull final String inputPath, CMAVideoMuxerCallback callback) {
        // The callback is stored before any work starts, so failures raised synchronously below
        // are already reported to it.
        this.setCallback(callback);
        try {
            // The constructor or the extraction call can throw IOException; that is caught below
            // and reported as a failure instead of being thrown to the caller.
            CMAMovAudioExtracter extracter = new CMAMovAudioExtracter(inputPath);
            final String wavPath = CMUtil.convertSuffix(inputPath, "wav");
            // The path the extracter reports on success, not wavPath itself, is what the encoder
            // reads.
            extracter.asyncExtractionAudio(wavPath, new CMAMovAudioExtracterCallback() {
                @Override
                public void failure(Exception e) {
                    callFailure(e);
                }

                @Override
                public void success(String aacPath, int sampleRate, short channel) {
                    // Wave 2 AAC
                    final CMAWave2AACConverter converter = new CMAWave2AACConverter(aacPath);
                    converter.setCallback(new CMAWave2AACConverterCallback() {
                        @Override
                        public void failure(Exception e) {
                            callFailure(e);
                        }

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                        public void success(final String aacPath) {
                            // Muxing
                            muxing(inputPath, aacPath, CMUtil.convertSuffix(aacPath, "mp4"));
                            File f = new File(aacPath); // remove aac file
                            if (f.exists()) f.delete();
                        }
                    }).isDeleteInputFile(true);
                    // The m4a path is derived from the extracted path, and the final mp4 path is
                    // derived from the m4a path in turn.
                    converter.start(channel, sampleRate, CMUtil.convertSuffix(aacPath, "m4a"));
                }
            });
        } catch (IOException e) {
            callFailure(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void muxing(@NonNull String movFile, @NonNull String audioFile, @NonNull final String outputFile) {
        // Only an IOException is captured and reported; other exceptions escape after the finally
        // block and skip both callbacks.
        Exception exception = null;
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(movFile);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioFile);

            // Track 0 of the audio file is taken as the audio track, and its channel count is read
            // here before the track is selected.
            MediaFormat audioMediaFormat = audioExtractor.getTrackFormat(0);
            int channelCount = audioMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            final MediaMuxer muxer = new MediaMuxer(outputFile,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            // Both tracks must be added before muxer.start(); MediaMuxer rejects addTrack once it
            // has started.
            int videoTrack = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            int audioTrack = muxer.addTrack(audioFormat);

            // Each sample must fit in its 2 MiB buffer, because readSampleData fills the buffer in
            // one call.
            ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024 * 2);
            ByteBuffer audioBuffer = ByteBuffer.allocate(1024 * 1024 * 2);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // Video samples are all written first and audio samples after them, each stream in its
            // own loop.
            muxer.start();

            boolean finishedVideo = false;
            while (!finishedVideo) {
                videoBufferInfo.offset = 100;
                videoBufferInfo.size = videoExtractor.readSampleData(inputBuffer, 100);
                // audioBufferInfo.size is still 0 from construction at this point, so only a
                // negative read, which marks the end of the video track, ends this loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    finishedVideo = true;
                    videoBufferInfo.size = 0;
                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrack, inputBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            boolean finishedAudio = false;
            while (!finishedAudio) {
                audioBufferInfo.offset = 100;
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuffer, 100);
                // videoBufferInfo.size was set to 0 when the video loop ended, so here only the
                // end of the audio track stops the loop.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    finishedAudio = true;
                    audioBufferInfo.size = 0;
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime() / channelCount;
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audioBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            // The muxer is stopped and released only when both loops complete; on an exception
            // only the extractors are released in finally.
            muxer.stop();
            muxer.release();
        } catch (IOException e) {
            exception = e;
        } finally {
            if (videoExtractor != null) videoExtractor.release();
            if (audioExtractor != null) audioExtractor.release();
        }
        // Success is reported only if no IOException was captured.
        if (exception == null) {
            callSuccess(outputFile);
        } else {
            callFailure(exception);
        }
    }

    /**
     * Keeps the video track of videoPath and replaces its audio with audio extracted from
     * sourcePath, using the same extract, encode and mux chain as convertMov2Mp4. The result is
     * written to outputPath.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void replaceAudioTrack(@NonNull final String videoPath,
                                  @NonNull final String sourcePath,
                                  @NonNull final String outputPath,
                                  CMAVideoMuxerCallback callback) {
        this.setCallback(callback);

        try {
            // The extraction writes next to sourcePath, not videoPath, so the intermediate files
            // live beside the audio source.
            final CMAMovAudioExtracter extracter = new CMAMovAudioExtracter(sourcePath);
            extracter.asyncExtractionAudio(CMUtil.convertSuffix(sourcePath, "wav"),
                    new CMAMovAudioExtracterCallback() {
                        @Override
                        public void failure(Exception e) {
                            callFailure(e);
                        }

                        @Override
                        public void success(String outputFile, int sampleRate, short channel) {
                            CMAWave2AACConverter converter = new CMAWave2AACConverter(outputFile);
                            converter.setCallback(new CMAWave2AACConverterCallback() {
                                @Override
                                public void failure(Exception e) {
                                    callFailure(e);
                                }

                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                                public void success(String outputFile) {
                                    // Muxing
                                    muxing(videoPath, outputFile, outputPath);
                                    File f = new File(outputFile); // remove aac file
                                    if (f.exists()) f.delete();
                                }
                            }).isDeleteInputFile(true);
                            converter.start(channel, sampleRate,
                                    CMUtil.convertSuffix(outputFile, "m4a"));
                        }
                    });
        } catch (IOException e) {
            callFailure(e);
        }
    }

    /**
     * Returns this so it can be chained; the convert methods call it themselves with their
     * callback argument.
     */
    public CMAVideoMuxer setCallback(CMAVideoMuxerCallback callback) {
        mCallback = callback;
        return this;
    }

}
