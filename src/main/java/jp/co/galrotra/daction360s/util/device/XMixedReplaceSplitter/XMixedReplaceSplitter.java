/*
 * Splits a multipart byte stream into parts and hands each part to a listener. start loops over
 * three steps for each part: read the boundary line, read header lines up to the blank line to get
 * Content-Length, then read exactly that many body bytes. Any failure (unreadable or mismatched
 * boundary, missing or bad Content-Length, early end of stream) is logged, reported once through
 * the listener, and ends the loop. When the loop ends without an IOException, finish sends an
 * empty params object so the listener knows no more parts follow. Callbacks run on the thread that
 * called start, and setListener must come before start or callbacks are dropped.
 */
package jp.co.galrotra.daction360s.util.device.XMixedReplaceSplitter;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.galrotra.daction360s.util.CMByteUtil;
import jp.co.galrotra.daction360s.util.CMLog;

public class XMixedReplaceSplitter {
    /**
     * Boundary line exactly as expected on the wire, e.g. boundary "frame" gives "--frame\r\n",
     * which is 9 bytes.
     */
    private String          mBoundaryStr  = null;
    private byte[]          mBoundaryByte = null;

    /**
     * Volatile so that stop() called from another thread is seen by the loop in start; it is
     * checked only between parts.
     */
    private volatile boolean mRun         = true;
    private OnListener      mListener;

    private XMixedReplaceSplitter(){

    }

    /**
     * A null boundary is rejected here, so the public path always has mBoundaryByte set before
     * readBoundary runs.
     */
    public XMixedReplaceSplitter(String boundary){
        if(boundary == null){
            throw new NullPointerException("boundary is null");
        }
        mBoundaryStr    = "--" + boundary + "\r\n";
        mBoundaryByte   = mBoundaryStr.getBytes();
    }

    private void errorOccurred(XMixedReplaceSplitError error){
        CMLog.e("Rcv TCP", error.getMessage());

        if(mListener == null){
            return;
        }

        XMixedReplaceParams mixedReplaceParams = new XMixedReplaceParams(error);
        mListener.callback(mixedReplaceParams);
    }

    private void finish() {

        if(mListener == null){
            return;
        }

        XMixedReplaceParams mixedReplaceParams = new XMixedReplaceParams();
        mListener.callback(mixedReplaceParams);
    }

    /**
     * Reads header lines until the bare CRLF line, keeping the last line that contains
     * "Content-Length". End of stream in the middle of the headers is raised as
     * NumberFormatException so start reports it as a size error and stops.
     */
    private int getImageSize(InputStream reader) throws IOException{

        String strUnit = null;
        String str;
        do {
            str = readNextCRLF(reader);
            if (str == null) {
                throw new NumberFormatException("ヘッダーの途中で終端");
            }
            if (str.contains("Content-Length")) {
                strUnit = str;
            }
        } while (!str.equals("\r\n"));

        if (strUnit == null) {
            throw new NumberFormatException("Content-Lengthが見つかりません");
        }

        return parseImageSize(strUnit);
    }

    /**
     * Removes the exact "Content-Length: " text and CRLF, e.g. "Content-Length: 2048\r\n" gives
     * 2048; other spacing or letter case leaves text that makes parseInt throw, and negative
     * values are rejected too.
     */
    private int parseImageSize(@NonNull String str){
        int size = Integer.parseInt(str.replaceAll("Content-Length: ", "").replaceAll("\r\n", ""));
        if (size < 0) {
            throw new NumberFormatException("Content-Length: " + size);
        }
        return size;
    }

    /**
     * Fills buf with exactly boundary-length bytes, looping because a single read may return
     * fewer; returns false if the stream ends first. Comparing the bytes with the boundary is left
     * to start.
     */
    private boolean readBoundary(@NonNull InputStream reader, @NonNull byte[] buf) throws IOException{
        if(mBoundaryByte == null)   return false;

        final int boundaryLen = mBoundaryByte.length;
        int boundaryIndex = 0;
        int read;

        while(boundaryLen > boundaryIndex){
            read = reader.read(buf, boundaryIndex, boundaryLen - boundaryIndex);
            if(read >= 0){
                boundaryIndex += read;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one byte at a time until the collected bytes contain CRLF, then returns the whole line
     * including the CRLF, decoded with the platform default charset. Returns null if the stream
     * ends first, dropping any partial line. The whole buffer is rescanned after every byte, so
     * cost grows with the square of the line length.
     */
    private String readNextCRLF(@NonNull InputStream reader) throws IOException{

        byte[] crln = "\r\n".getBytes();
        boolean run = true;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String ret = null;
        int i;

        while(run){
            i = reader.read();
            if(i >= 0){
                outputStream.write(i);
                if(CMByteUtil.indexOf(outputStream.toByteArray(), crln) >= 0){
                    ret = outputStream.toString();
                    outputStream.reset();
                    break;
                }
            }else{
                run = false;
            }
        }

        return ret;
    }

    private void splitData(byte[] splitData){
        if(mListener == null){
            return;
        }

        XMixedReplaceParams mixedReplaceParams = new XMixedReplaceParams(splitData);
        mListener.callback(mixedReplaceParams);
    }

    /**
     * Returns this so it can be chained with the constructor; a null listener makes every callback
     * a silent no-op.
     */
    public XMixedReplaceSplitter setListener(OnListener listener){
        mListener = listener;
        return this;
    }

    public void start(@NonNull InputStream reader) throws IOException {

        byte[] base = mBoundaryStr.getBytes();
        // Sized to the boundary line so readBoundary fills it exactly and Arrays.equals can
        // compare it byte for byte.
        byte[] read = new byte[base.length];

        int     n;
        int     readSize;
        int     bufferSize;
        int     imageSize;
        boolean error;

        // Reset on entry, so a stop() made before start is ignored and a stopped splitter can be
        // started again.
        mRun = true;
        while(mRun) {
            error = false;
            if (readBoundary(reader, read)) {
                if (Arrays.equals(base, read)) {

                    //イメージサイズ読み込み
                    try {
                        imageSize = getImageSize(reader);
                    }catch (NumberFormatException e){
                        errorOccurred(new XMixedReplaceSplitError("静止画のサイズを取得できない : " + e.getLocalizedMessage()));
                        break;
                    }

                    //データ受信バッファ準備
                    byte[] readBuffer          = new byte[1024 * 10];
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    n          = 0;
                    readSize   = 0;
                    // First read asks for at most 10 KiB, or the whole body if it is smaller; a
                    // body of 0 skips the read loop and delivers an empty array.
                    bufferSize = Math.min(1024 * 10, imageSize);

                    //データ受信
                    while ((readSize != imageSize)) {
                        // Example with imageSize 25000: two reads of 10240 reach 20480, then
                        // 20480+10240 exceeds 25000 so bufferSize drops to 4520 and the third read
                        // finishes; short reads just leave bufferSize unchanged until the
                        // remainder is smaller.
                        n = reader.read(readBuffer, 0, bufferSize);
                        if(n >= 0) {
                            dataStream.write(readBuffer, 0, n);
                            readSize += n;
                            //次回読み込みバイト数更新
                            if (readSize + bufferSize > imageSize) {
                                bufferSize = imageSize - readSize;
                            }
                        }else {
                            error = true;
                            errorOccurred(new XMixedReplaceSplitError("静止画のリードエラー"));
                            break;
                        }
                    }

                    if(error){
                        break;
                    }else {
                        //データ通知
                        splitData(dataStream.toByteArray());
                    }

                    //CRLF読み飛ばし
                    readNextCRLF(reader);
                } else {
                    // Reports the received bytes in hex next to the expected boundary text.
                    errorOccurred(new XMixedReplaceSplitError("boundaryが不一致 read : " + CMByteUtil.bytesToHex(read) + "   base : " + mBoundaryStr));
                    break;
                }
            }else {
                errorOccurred(new XMixedReplaceSplitError("boundaryが読めない" + read.toString()));
                break;
            }
        }
        finish();
    }

    /**
     * Only clears the flag: a part already being read is finished, and the stream is not closed
     * here.
     */
    public void stop(){
        mRun = false;
    }


    public interface OnListener {
        void callback(final XMixedReplaceParams params);
    }
}
