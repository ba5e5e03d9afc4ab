/*
 * Transcodes one input into an MPEG-4 file with an AVC video track rendered through a GL filter
 * and, unless muted or the source has no audio, an AAC audio track. transcode() opens the
 * extractor, muxer and metadata retriever on the descriptor set earlier, decides which of the
 * first two tracks is video, and builds the composers around a shared MuxRender. It then drives
 * them in a polling loop that reports progress until they finish. setInputFileDescriptor must be
 * called before transcode, and the finally block releases the native resources whether or not the
 * run succeeds.
 */
package com.daasuu.mp4compose.composer;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.filter.GlDactionFilter;

import java.io.FileDescriptor;
import java.io.IOException;

public class DactionTranscodeEngine {
    /**
     * Progress is computed only on every tenth loop iteration.
     */
    private static final long PROGRESS_INTERVAL_STEPS = 10;
    private static final double PROGRESS_UNKNOWN = -1.0;
    private static final String TAG = DactionTranscodeEngine.class.getSimpleName();
    /**
     * Milliseconds to sleep after a pass in which no composer advanced, so the loop does not spin.
     */
    private static final long SLEEP_TO_WAIT_TRACK_TRANSCODERS = 10;
    private MediaExtractor mediaExtractor;
    private MediaMuxer mediaMuxer;
    private MediaMetadataRetriever mediaMetadataRetriever;
    private DactionVideoComposer videoComposer;
    private IAudioComposer audioComposer;
    private FileDescriptor inputFileDescriptor;
    /**
     * Video track duration in microseconds; zero or less means no progress fraction can be
     * computed.
     */
    private long durationUs;

    private IProgressCallback progressCallback;

    /**
     * Rejects an input with no tracks; a null extractor fails the same way.
     */
    private void checkCodec(MediaExtractor extractor) {
        if (extractor == null) throw new CMCodecException();
        if (extractor.getTrackCount() <= 0) throw new CMCodecException();
    }

    /**
     * Loops until both composers finish. Because of ||, the audio composer steps only when the
     * video one did not, so video has priority.
     */
    private void runPipelines() {
        if (durationUs <= 0) {
            if (progressCallback != null) progressCallback.onProgress(PROGRESS_UNKNOWN);
        }
        long loopCount = 0;
        while (!(videoComposer.isFinished() && audioComposer.isFinished())) {
            boolean stepped = videoComposer.stepPipeline() || audioComposer.stepPipeline();
            loopCount++;
            if (durationUs > 0 && loopCount % PROGRESS_INTERVAL_STEPS == 0) {
                double videoProgress = videoComposer.isFinished() ? 1.0 : Math.min(1.0, (double) videoComposer.getWrittenPresentationTimeUs() / durationUs);
                double audioProgress = audioComposer.isFinished() ? 1.0 : Math.min(1.0, (double) audioComposer.getWrittenPresentationTimeUs() / durationUs);
                // Mean of each track's written time over the duration, each capped at 1; e.g.
                // video at 6 s and audio at 3 s of a 12 s clip give (0.5 + 0.25) / 2 = 0.375.
                double progress = (videoProgress + audioProgress) / 2.0;
                if (progressCallback != null) progressCallback.onProgress(progress);
            }
            // No composer advanced in this pass, so wait briefly; an interrupt is re-flagged and
            // surfaced as a RuntimeException that ends the transcode.
            if (!stepped) {
                try {
                    Thread.sleep(SLEEP_TO_WAIT_TRACK_TRANSCODERS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Transcoding interrupted.", e);
                }
            }
        }
    }

    /**
     * Same loop as runPipelines for the video composer alone; progress is its written time over
     * the duration.
     */
    private void runPipelinesNoAudio() {
        if (durationUs <= 0) {
            if (progressCallback != null) progressCallback.onProgress(PROGRESS_UNKNOWN);
        }
        long loopCount = 0;
        while (!(videoComposer.isFinished())) {
            boolean stepped = videoComposer.stepPipeline();
            loopCount++;
            if (durationUs > 0 && loopCount % PROGRESS_INTERVAL_STEPS == 0) {
                double videoProgress = videoComposer.isFinished() ? 1.0 : Math.min(1.0, (double) videoComposer.getWrittenPresentationTimeUs() / durationUs);
                double progress = videoProgress;
                if (progressCallback != null) progressCallback.onProgress(progress);
            }
            if (!stepped) {
                try {
                    Thread.sleep(SLEEP_TO_WAIT_TRACK_TRANSCODERS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Transcoding interrupted.", e);
                }
            }
        }
    }

    void setProgressCallback(IProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    void setInputFileDescriptor(FileDescriptor inputFileDescriptor) {
        this.inputFileDescriptor = inputFileDescriptor;
    }

    void transcode(String outputPath, GlDactionFilter filter, int bitrate, float frameRate, boolean mute, Resolution outputResolution) throws IOException {
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(inputFileDescriptor);
            // Fails with CMCodecException before the muxer is constructed on the output path.
            checkCodec(this.mediaExtractor);
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this.inputFileDescriptor);

            MediaFormat outVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    outputResolution.width(), outputResolution.height());
            outVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outVideoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame per second; COLOR_FormatSurface below means the encoder takes its
            // input from a Surface that the GL filter renders into.
            outVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            outVideoFormat.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            MuxRender muxRender = new MuxRender(mediaMuxer);

            // analyse trackIndex
            MediaFormat mediaFormat0 = mediaExtractor.getTrackFormat(0);
            // Only tracks 0 and 1 are considered: if track 0 is not video, track 1 is taken as
            // video and track 0 as audio.
            String mimeType0 = mediaFormat0.getString(MediaFormat.KEY_MIME);
            int videoTrackIndex;
            int audioTrackIndex;
            if (mimeType0.startsWith("video/")) {
                videoTrackIndex = 0;
                audioTrackIndex = 1;
            } else {
                audioTrackIndex = 0;
                videoTrackIndex = 1;
            }

            videoComposer = new DactionVideoComposer(mediaExtractor, videoTrackIndex, outVideoFormat, muxRender, 1);
            videoComposer.setUp(filter);

            mediaExtractor.selectTrack(videoTrackIndex);
            // Duration in microseconds, used as the denominator for progress.
            durationUs = mediaExtractor.getTrackFormat(videoTrackIndex).getLong(MediaFormat.KEY_DURATION);
            Log.d(TAG, "Duration (us): " + durationUs);

            // HAS_AUDIO metadata is null when the source has no audio, and in that case, or when
            // muted, only video is composed and no audio track is written.
            if (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == null || mute) {
                runPipelinesNoAudio();
            } else {
                mediaExtractor.selectTrack(audioTrackIndex);
                MediaFormat audioMediaFormat = mediaExtractor.getTrackFormat(audioTrackIndex);
                int sampleRate = audioMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channelCount = audioMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                audioComposer = new AACAudioComposer(mediaExtractor, audioTrackIndex,
                        sampleRate, channelCount, muxRender);
                audioComposer.setup();

                mediaExtractor.selectTrack(audioTrackIndex);

                runPipelines();
            }
            // Stopping the muxer finalizes the MPEG-4 file; it is reached only when the pipeline
            // loop ends normally.
            mediaMuxer.stop();
        } finally {
            // Composers are released before the extractor they read from; a RuntimeException here
            // becomes an Error and skips the releases below, whereas failures releasing the
            // retriever or muxer are only logged.
            try {
                if (videoComposer != null) {
                    videoComposer.release();
                    videoComposer = null;
                }
                if (audioComposer != null) {
                    audioComposer.release();
                    audioComposer = null;
                }
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                    mediaExtractor = null;
                }
            } catch (RuntimeException e) {
                //noinspection ThrowFromFinallyBlock
                throw new Error("Could not shutdown mediaExtractor, codecs and mediaMuxer pipeline.", e);
            }
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                    mediaMetadataRetriever = null;
                }
            } catch (RuntimeException ex) {
                Log.e(TAG, "Failed to release mediaMetadataRetriever.", ex);
            }
            try {
                if (mediaMuxer != null) {
                    mediaMuxer.release();
                    mediaMuxer = null;
                }
            } catch (RuntimeException ex) {
                Log.e(TAG, "Failed to release mediaMuxer.", ex);
            }
        }
    }
}
