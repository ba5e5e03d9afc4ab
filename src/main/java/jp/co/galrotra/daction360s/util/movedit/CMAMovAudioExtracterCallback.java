/*
 * Receives the outcome of an asynchronous audio extraction, called on the worker thread.
 */
package jp.co.galrotra.daction360s.util.movedit;

public interface CMAMovAudioExtracterCallback {
    void success (String filePath, int sampleRate, short channelNum);
    void failure (Exception e);
}
