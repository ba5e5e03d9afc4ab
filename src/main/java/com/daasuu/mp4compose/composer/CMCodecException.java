/*
 * Unchecked error the transcode engine throws when the input has no tracks.
 */
package com.daasuu.mp4compose.composer;

public class CMCodecException extends IllegalStateException {
    CMCodecException() {
        super("codec not support"); //$NON-NLS-1$
    }
}
