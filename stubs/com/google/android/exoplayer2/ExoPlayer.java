/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): a
 * player over the movie's duration. No renderer is rebuilt and nothing is decoded: prepare reads
 * the duration from the movie header (mvhd) with metadata-extractor's stock QuickTime reader, then
 * the position runs on the clock while the player is ready and set to play, up to the end. A file
 * that can't be read gives onPlayerError and the idle state. Listeners are called on the looper of
 * the thread that made the player. (isoparser 1.1.22 is not used here: on a box that runs past the
 * end of the file, as in a cut-off download, it reads forever.)
 */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drew.imaging.quicktime.QuickTimeMetadataReader;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(Player.STATE_ENDED);
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    /** The position at startedAtMs, on SystemClock.elapsedRealtime. */
    private long positionMs;
    private long startedAtMs;

    ExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public PlayerMessage createMessage(Renderer target) {
        return new PlayerMessage();
    }

    public void prepare(MediaSource mediaSource) {
        setState(Player.STATE_BUFFERING);
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(() -> load(mediaSource.getUri()));
    }

    private void load(Uri uri) {
        try {
            QuickTimeDirectory movie = QuickTimeMetadataReader.readMetadata(new File(uri.getPath()))
                    .getFirstDirectoryOfType(QuickTimeDirectory.class);
            durationMs = movie.getLong(QuickTimeDirectory.TAG_DURATION) * 1000 / movie.getLong(QuickTimeDirectory.TAG_TIME_SCALE);
        } catch (Exception e) {
            // a missing file, or no movie header in it
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(new ExoPlaybackException(e));
            }
            setState(Player.STATE_IDLE);
            return;
        }
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setState(Player.STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            startedAtMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = durationMs == C.TIME_UNSET ? positionMs : Math.max(0, Math.min(positionMs, durationMs));
        startedAtMs = SystemClock.elapsedRealtime();
        if (state == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        } else {
            scheduleEnd();
        }
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setState(Player.STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state != Player.STATE_READY || !playWhenReady) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - startedAtMs);
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        startedAtMs = SystemClock.elapsedRealtime();
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == Player.STATE_READY && playWhenReady) {
            handler.postDelayed(end, durationMs - getCurrentPosition());
        }
    }
}
