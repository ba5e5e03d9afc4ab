/*
 * Carries one splitter outcome to the listener: a part's bytes, an error, or neither, which marks
 * the end of the stream.
 */
package jp.co.galrotra.daction360s.util.device.XMixedReplaceSplitter;

public class XMixedReplaceParams {

    private Exception mError           = null;
    private byte[]    mSplitData       = null;

    public XMixedReplaceParams() {}

    public XMixedReplaceParams(byte[] splitData){
        mSplitData = splitData;
    }

    public XMixedReplaceParams(XMixedReplaceSplitError error){
        mError = error;
    }

    public Exception getError() {
        return mError;
    }

    public byte[] getReadData() {
        return mSplitData;
    }

    /**
     * True only when both fields are null, which is the state the no-argument constructor leaves,
     * as sent by the splitter's finish().
     */
    public boolean isFinish() {
        if (mSplitData == null && mError == null) {
            return true;
        }
        return false;
    }
}
