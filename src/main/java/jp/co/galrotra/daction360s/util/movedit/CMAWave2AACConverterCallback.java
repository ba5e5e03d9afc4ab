/*
 * Receives the single outcome of a CMAWave2AACConverter run.
 */
package jp.co.galrotra.daction360s.util.movedit;

public interface CMAWave2AACConverterCallback {
    /**
     * Receives the path of the finished AAC file.
     */
    void success(String outputFile);
    void failure(Exception e);
}
