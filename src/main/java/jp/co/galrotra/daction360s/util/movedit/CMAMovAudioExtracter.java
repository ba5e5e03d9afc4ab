/*
 * Pulls the first sound track out of an MP4 parsed at construction and writes it as a WAV file.
 * extractionAudio joins the steps: getAudioTrack finds the track, parseAudioTrack pairs its
 * samples with the first sample description, savePcmFile concatenates the sample bytes into a
 * temporary .pcm file, and CMAPcmUtil wraps that file with a WAV header built from the
 * description. mPcmParam is filled by each extraction and read afterwards by the background
 * runnable for its success callback, so overlapping async extractions on one instance share that
 * field.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.util.CMUtil;

public class CMAMovAudioExtracter {

    private String mWavePath;
    private String mPcmFilePath;
    private Movie mMovie;
    private CMAPcmParameter mPcmParam;

    /**
     * Hidden so that mMovie is always set; the assert in getAudioTrack relies on that.
     */
    private CMAMovAudioExtracter(){}

    /**
     *
     * @param filePath 読み込むMPEG-4のファイルパス
     */
    public CMAMovAudioExtracter(@NonNull String filePath) throws IOException {

        // MovieCreator parses the whole container here, so an unreadable file fails at
        // construction with IOException.
        mMovie = MovieCreator.build(filePath);
    }

    /**
     * オーディオトラックを取得
     */
    private Track getAudioTrack() {
        assert mMovie != null : "正しいイニシャライザを呼んでください";

        List<Track> audioTracks = new ArrayList<>();
        for (Track curTrack : mMovie.getTracks()){
            // The first track whose handler is "soun" wins; later audio tracks are ignored, and
            // null means the file has none.
            if ("soun".equals(curTrack.getHandler())) return curTrack;
        }
        return null;

    }

    /**
     * オーディオトラックからサンプル構造体を取得
     */
    private Pair<List<Sample>, AudioSampleEntry> parseAudioTrack(@NonNull Track audioTrack) {
        if (!(""
                + ""
                + ""
                + ""
                + ""
                + "soun").equals(audioTrack.getHandler())) throw new IllegalArgumentException("オーディオトラックを使用してください");

        List<Sample> audioSamples = audioTrack.getSamples();
        // Only the first box of the sample description is used and cast to AudioSampleEntry; its
        // bytes-per-frame, channel and rate values later form the WAV header.
        AudioSampleEntry audioConfigure = (AudioSampleEntry) audioTrack.getSampleDescriptionBox().getBoxes().get(0);
        return new Pair<>(audioSamples, audioConfigure);
    }

    /**
     * サンプル構造体からFileChannelに書き出す
     */
    private boolean savePcmFile(List<Sample> audioSamples, @NonNull String filePath) throws IOException {

        // Returning false for null or empty samples lets extractionAudio report failure without
        // creating a file.
        if (audioSamples == null) return false;
        if (audioSamples.size() == 0) return false;

        File f = new File(filePath);
        FileChannel fc = new FileOutputStream(f).getChannel();
        try {
            // Sample payloads are written back to back in track order with nothing between them;
            // the channel is closed even when a write throws.
            for (Sample sample : audioSamples) {
                fc.write(sample.asByteBuffer());
            }
        } finally {
            fc.close();
        }
        return true;
    }

    /**
     * 音声ファイルを抽出する（Wave形式)
     * @param filePath 保存先のファイルパス
     * @return 正常終了したか
     */
    public boolean extractionAudio(@NonNull String filePath) throws IOException {

        // The temporary PCM path is derived from the target path by CMUtil.convertSuffix with
        // "pcm".
        mPcmFilePath = CMUtil.convertSuffix(filePath, "pcm");
        mWavePath = filePath;

        Track audioTrack = getAudioTrack();
        if (audioTrack == null) return false;

        Pair<List<Sample>, AudioSampleEntry> audio = parseAudioTrack(audioTrack);

        try {
            if (!savePcmFile(audio.first, mPcmFilePath)) return false;
            File pcmFile = new File(mPcmFilePath);

            AudioSampleEntry config = audio.second;
            mPcmParam = new CMAPcmParameter(pcmFile);
            // The setters narrow the library values to the stored types: short for bytes per frame
            // and channels, int for the sample rate.
            mPcmParam.setBytePerFrame(config.getBytesPerFrame())
                    .setChannelCount(config.getChannelCount())
                    .setSampleRate(config.getSampleRate());

            CMAPcmUtil pcmUtil = new CMAPcmUtil(mPcmParam);
            File waveFile= new File(mWavePath);
            pcmUtil.toWave(waveFile);

        }finally {
            // The PCM file is removed whether conversion succeeded, returned false or threw; the
            // WAV file is left in place.
            File f = new File(mPcmFilePath);
            if (f.exists()) f.delete();
        }
        return true;
    }

    /** 非同期で音声を抽出 **/
    public void asyncExtractionAudio (@NonNull String filePath, CMAMovAudioExtracterCallback listener){
        // Each call starts a new thread, and the callback runs on that thread rather than the
        // caller's.
        Runnable extraction = new ExtractionRunnable(filePath, listener);
        new Thread(extraction).start();
    }

    /** 音声を抽出するスレッド **/
    class ExtractionRunnable implements Runnable {

        private String mWaveFilePath;
        private CMAMovAudioExtracterCallback mCallBack;

        public ExtractionRunnable (String filePath, CMAMovAudioExtracterCallback callback){
            mWaveFilePath = filePath;
            mCallBack = callback;
        }

        @Override
        public void run() {
            // Any exception is caught and reported through the failure callback.
            Exception exception = null;
            boolean result = false;
            try {
                result = extractionAudio(mWaveFilePath);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            // With no listener the outcome is dropped after any exception has been printed.
            if (mCallBack == null) return;
            if (result){
                mCallBack.success(mWaveFilePath, mPcmParam.getSampleRate(), mPcmParam.getChannelCount());
            }else {
                // failure receives null when extraction returned false without throwing, for
                // example when the file has no sound track.
                mCallBack.failure(exception);
            }
        }
    }
}
