/*
 * Checked exception whose message describes why a multipart part could not be read.
 */
package jp.co.galrotra.daction360s.util.device.XMixedReplaceSplitter;

public class XMixedReplaceSplitError extends Exception {
    public XMixedReplaceSplitError(String message) {
        super(message);
    }
}
