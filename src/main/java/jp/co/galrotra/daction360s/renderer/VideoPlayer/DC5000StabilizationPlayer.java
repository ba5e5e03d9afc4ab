/*
 * Implements DC5000VideoPlayer on top of DC5000MediaCodecVideoDecoder, which decodes into the
 * texture and feeds attitude data to it. setDataSource, setTexture, prepare and start are passed
 * straight through, and stop closes the decoder. Pause and seek do nothing, duration and position
 * always read 0, and isPlaying is always false. Decoder error messages are wrapped in an Exception
 * for the player listener, and the decoder's per-sample stabilization data is dropped here.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

import android.content.Context;

import jp.co.galrotra.daction360s.renderer.Stabilization.StabilizationData;

public class DC5000StabilizationPlayer implements DC5000VideoPlayer {
    private DC5000MediaCodecVideoDecoder mDecoder;
    Context context;
    DC5000PlayerListener listener;

    private DC5000StabilizationPlayer() {

    }

    public DC5000StabilizationPlayer(Context context, DC5000PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        mDecoder = new DC5000MediaCodecVideoDecoder(new DecoderListener());
    }

    @Override
    public void setDataSource(String filePath) {
        mDecoder.setDataSource(filePath);
    }

    @Override
    public void prepare() {
        mDecoder.prepare();
    }

    @Override
    public void start() {
        mDecoder.start();
    }

    @Override
    public void pause() {

    }

    @Override
    public void seekTo(long msec) {

    }

    @Override
    public void stop() {
        // close also releases the extractor, so this player cannot be started again after stop.
        mDecoder.close();
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setTexture(StabilizationSurfaceTexture surfaceTexture) {
        mDecoder.setTexture(surfaceTexture);
    }

    private class DecoderListener implements DC5000MediaCodecVideoDecoder.DecoderListener {

        @Override
        public void errorOccurred(String error) {
            if (listener != null) {
                listener.onPlayerError(new Exception(error));
            }
        }

        @Override
        public void currentStabilizedData(long pts, StabilizationData data) {
        }
    }
}
