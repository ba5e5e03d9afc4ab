/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): the
 * container readers; the stand-in player reads the movie with isoparser.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
