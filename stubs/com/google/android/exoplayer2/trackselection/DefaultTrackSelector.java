/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): the
 * track selector; nothing is decoded, so no track is selected.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
