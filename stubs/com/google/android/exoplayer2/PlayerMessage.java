/*
 * Stand-in for ExoPlayer 2 (the 2.7-2.9 API that the app is written against; not served): a
 * message to a renderer. No renderer is rebuilt here, so a sent message has no receiver.
 */
package com.google.android.exoplayer2;

public class PlayerMessage {
    public PlayerMessage setType(int messageType) {
        return this;
    }

    public PlayerMessage setPayload(Object payload) {
        return this;
    }

    public PlayerMessage send() {
        return this;
    }
}
