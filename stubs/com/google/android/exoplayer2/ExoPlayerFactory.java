/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): makes
 * the stand-in player; the renderers, track selector and load control are not used, as nothing is
 * decoded.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance(Renderer[] renderers, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new ExoPlayer();
    }
}
