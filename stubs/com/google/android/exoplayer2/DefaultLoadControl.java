/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served):
 * buffering control; the stand-in player buffers nothing.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
