/*
 * Defines the callbacks that the video players send to their owner, plus PlayerState, an enum view
 * of ExoPlayer's four integer playback states. getState finds an ExoPlayer state number's constant
 * by a linear search over all four and returns null when none matches.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

import com.google.android.exoplayer2.Player;

import jp.co.galrotra.daction360s.renderer.Stabilization.StabilizationData;

public interface DC5000PlayerListener {

    enum PlayerState {
        STATE_IDLE(Player.STATE_IDLE),
        STATE_BUFFERING(Player.STATE_BUFFERING),
        STATE_READY(Player.STATE_READY),
        STATE_ENDED(Player.STATE_ENDED);

        private final int id;

        PlayerState(final int state) {
            id = state;
        }

        public int getId() {
            return id;
        }

        public static PlayerState getState(int id) {
            for ( PlayerState state : PlayerState.values()) {
                if ( state.getId() == id) {
                    return state;
                }
            }
            return null;
        }
    }

    void onPlayerError(Exception error);
    void onPlayerStateChanged(boolean playWhenReady, PlayerState playbackState);
    void onStabilizationDataChanged(long pts, StabilizationData data);
}
