/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): the
 * media that the player prepares: here the movie's Uri.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
