/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): the
 * error that the stand-in player reports for a file that it can't read.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
