/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): a
 * renderer; none is rebuilt here (nothing is decoded).
 */
package com.google.android.exoplayer2;

public interface Renderer {
}
