/*
 * Holds the PCM file and its audio format for the WAV writer, with chainable setters that narrow
 * wider library values to the stored field types.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * PCMファイルのパラメータを管理する
 */
public class CMAPcmParameter {
    private File mPcmFile;
    private int mSampleRate;
    private short mChannelCount;
    private short mBytePerFrame;

    private CMAPcmParameter(){}
    public CMAPcmParameter(@NonNull File pcmFile){
        mPcmFile = pcmFile;
        // Defaults are 44100 Hz mono with 0 bytes per frame until the setters run.
        mSampleRate = 44100;
        mChannelCount = 1;
        mBytePerFrame = 0;
    }
    public CMAPcmParameter setBytePerFrame(long bytePerFrame) {
        // Each setter returns this so CMAMovAudioExtracter can chain all three calls.
        mBytePerFrame = (short) bytePerFrame;
        return this;
    }
    public CMAPcmParameter setChannelCount(int channelCount) {
        mChannelCount = (short) channelCount;
        return this;
    }
    public CMAPcmParameter setSampleRate(long sampleRate) {
        mSampleRate = (int) sampleRate;
        return this;
    }
    public short getBytePerFrame() {
        return mBytePerFrame;
    }
    public short getChannelCount() {
        return mChannelCount;
    }
    @NonNull
    public File getPcmFile() {
        return mPcmFile;
    }
    public int getSampleRate() {
        return mSampleRate;
    }
}
