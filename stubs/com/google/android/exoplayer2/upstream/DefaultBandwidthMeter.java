/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): a
 * bandwidth meter; local files are read, so nothing is measured.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
