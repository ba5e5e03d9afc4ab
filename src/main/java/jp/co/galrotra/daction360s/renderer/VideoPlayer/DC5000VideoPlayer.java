/*
 * Playback contract shared by both players: set a path and a texture, prepare, then start, pause,
 * seek and stop.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

public interface DC5000VideoPlayer {
    void setDataSource(String filePath);
    void prepare();
    void start();
    void pause();
    void seekTo(long msec);
    void stop();
    long getDuration();
    long getCurrentPosition();
    boolean isPlaying();
    void setTexture(StabilizationSurfaceTexture surfaceTexture);
}
