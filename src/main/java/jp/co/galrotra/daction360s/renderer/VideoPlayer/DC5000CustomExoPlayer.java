/*
 * Plays a media file through ExoPlayer behind the DC5000VideoPlayer interface, drawing video into
 * the Surface taken from a StabilizationSurfaceTexture. The constructor builds one player with a
 * video renderer and an audio MediaCodec renderer. The expected order is setDataSource and
 * setTexture, then prepare, then start, pause and seekTo, and finally stop, which releases the
 * player for good. prepare hands the stored surface to the video renderer and builds an
 * extractor-based source from the stored path. An inner listener receives player events and passes
 * state changes and errors on to the DC5000PlayerListener given at construction.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Size;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;

import java.io.IOException;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMLog;

public class DC5000CustomExoPlayer implements DC5000VideoPlayer {
    private final static String TAG = DC5000CustomExoPlayer.class.getSimpleName();

    private ExoPlayer mExoPlayer;
    private MediaCodecVideoRenderer mVideoRenderer;
    private MediaCodecAudioRenderer mAudioRenderer;
    private Surface mSurface;
    private DataSource.Factory mDataSourceFactory;
    private ExtractorsFactory mExtractorsFactory;
    private DefaultTrackSelector trackSelector;
    private String mUserAgent;
    private String mDataSource;

    private DC5000PlayerListener mListener;

    /**
     * The no-argument constructor is private, so every instance goes through the public
     * constructor, which builds the player.
     */
    private DC5000CustomExoPlayer() {

    }

    public DC5000CustomExoPlayer(Context context, DC5000PlayerListener listener) {
        mListener = listener;
        // The user agent, built from the app name resource, is stored before setupExoPlayer runs
        // because the data source factory reads it there.
        mUserAgent = Util.getUserAgent(context, context.getResources().getString(R.string.app_name));
        setupExoPlayer(context);
    }

    /**
     * Asks the default AVC decoder for its largest supported width and its largest supported
     * height, each taken from its own range. Returns 0 x 0 when no decoder can be created or when
     * it reports no video capabilities. Once a codec exists, finally releases it on both the
     * return and the fall-through path.
     */
    public static Size getSupportedVideoSize() {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch ( IOException e) {
            e.printStackTrace();
        }

        if ( codec != null) {
            try {
                MediaCodecInfo.CodecCapabilities capabilities =  codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (capabilities != null) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    if (videoCapabilities != null) {
                        return new Size(videoCapabilities.getSupportedWidths().getUpper(), videoCapabilities.getSupportedHeights().getUpper());
                    }
                }
            } finally {
                codec.release();
            }
        }
        return new Size(0, 0);
    }

    /**
     * One bandwidth meter feeds both the data source factory and the adaptive track selection. The
     * renderers are kept in fields so prepare can address the video renderer directly when it
     * sends the surface; the array puts video first and audio second.
     */
    private void setupExoPlayer(Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mDataSourceFactory = new DefaultDataSourceFactory(context, mUserAgent, bandwidthMeter);
        mExtractorsFactory = new DefaultExtractorsFactory();

        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        mVideoRenderer = new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT);
        mAudioRenderer = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT);
        mExoPlayer = ExoPlayerFactory.newInstance(new Renderer[]{mVideoRenderer, mAudioRenderer}, trackSelector, loadControl);
        mExoPlayer.addListener( new ExoPlayerEventListener());
    }

    @Override
    public void setDataSource(String filePath) {
        mDataSource = filePath;
    }

    @Override
    public void prepare() {
        // Needs setDataSource first, because the stored string is parsed as a Uri for the
        // extractor source.
        Uri uri = Uri.parse(mDataSource);
        MediaSource videoSource = new ExtractorMediaSource.Factory(mDataSourceFactory).setExtractorsFactory(mExtractorsFactory).createMediaSource(uri);
        // The surface message goes to the video renderer before prepare, so setTexture must
        // already have run; otherwise the payload sent is null.
        mExoPlayer.createMessage(mVideoRenderer).setType(C.MSG_SET_SURFACE).setPayload(mSurface).send();
        mExoPlayer.prepare(videoSource);
    }

    @Override
    public void start() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long msec) {
        mExoPlayer.seekTo(msec);
    }

    @Override
    public void stop() {
        // release follows stop, so this instance cannot play again, and another file needs a new
        // DC5000CustomExoPlayer.
        mExoPlayer.stop();
        mExoPlayer.release();
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports C.TIME_UNSET while the duration is still unknown, for example before
        // the source is prepared.
        return mExoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready flag, not actual playback: after start it stays true while
        // buffering or after the end is reached, until pause is called.
        return mExoPlayer.getPlayWhenReady();
    }

    @Override
    public void setTexture(StabilizationSurfaceTexture surfaceTexture) {
        // Only the Surface is kept, and only prepare hands it to the renderer, so calling this
        // after prepare does not change the current output.
        mSurface = surfaceTexture.getSurface();
    }

    /**
     * Only state changes and errors reach mListener; the other events are logged or left empty.
     */
    private class ExoPlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(
                Timeline timeline, @Nullable Object manifest, @Player.TimelineChangeReason int reason) {
            CMLog.w(TAG,  "onTimelineChanged: " + timeline);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            CMLog.w(TAG, "onTracksChanged: " + trackGroups);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            CMLog.w(TAG, "onLoadingChanged: " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            CMLog.w(TAG, "onPlayerStateChanged: " + playWhenReady + ", " + playbackState);
            if ( mListener != null) {
                // getState returns null for any ExoPlayer state outside the four mapped ones, so
                // the listener can receive a null state.
                mListener.onPlayerStateChanged(playWhenReady, DC5000PlayerListener.PlayerState.getState(playbackState));
            }
        }

        @Override
        public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            CMLog.w(TAG, "onPlayerError: " + error);
            if ( mListener != null) {
                mListener.onPlayerError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            CMLog.w(TAG, "onPlaybackParametersChanged: " + playbackParameters);
        }

        @Override
        public void onSeekProcessed() {

        }
    }
}
