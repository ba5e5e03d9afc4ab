/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served):
 * constants that the app and the stand-in player use.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int MSG_SET_SURFACE = 1;
    /** A duration not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
