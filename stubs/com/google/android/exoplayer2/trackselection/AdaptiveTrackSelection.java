/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): an
 * adaptive track selection; nothing is decoded, so no track is selected.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
