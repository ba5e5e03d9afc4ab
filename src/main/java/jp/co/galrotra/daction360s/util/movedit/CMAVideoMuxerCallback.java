/*
 * Receives the single outcome of a CMAVideoMuxer conversion.
 */
package jp.co.galrotra.daction360s.util.movedit;

public interface CMAVideoMuxerCallback {
    /**
     * Receives the path of the finished output file.
     */
    void success(String outputPath);
    void failure(Exception e);
}
