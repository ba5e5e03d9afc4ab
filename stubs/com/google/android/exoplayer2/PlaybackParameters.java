/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): playback
 * speed and pitch, a type in the listener's callbacks.
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
