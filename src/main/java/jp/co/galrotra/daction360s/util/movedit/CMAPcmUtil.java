/*
 * Converts a raw PCM file described by a CMAPcmParameter into a WAV file. toWave reads the PCM
 * file once to learn its length, writes a 44-byte RIFF header in little-endian order through the
 * write helpers, then appends the file's bytes as returned by readFileBytes. The header always
 * declares PCM format 1 and 16 bits per sample, while channel count, sample rate and block size
 * come from the parameter.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.support.annotation.NonNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pcmファイルを操作する
 */
public class CMAPcmUtil {

    CMAPcmParameter pcmParameter;

    private CMAPcmUtil(){}

    public CMAPcmUtil(@NonNull CMAPcmParameter parameter){
        pcmParameter = parameter;
    }

    /**
     * DataOutputStream.write(int) keeps only the low 8 bits, so each shift selects the next byte
     * in little-endian order; 44100 (0x0000AC44) is written as 44 AC 00 00.
     */
    private void writeInt(final DataOutputStream output, final int value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Same little-endian scheme over two bytes; 2 channels are written as 02 00.
     */
    private void writeShort(final DataOutputStream output, final short value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    /**
     * Each char is written as its low byte, which fits the ASCII chunk tags passed in here.
     */
    private void writeString(final DataOutputStream output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }

    byte[] readFileBytes(File file) throws IOException {

        // The whole file goes into one array sized from file.length() at the start.
        int fileSize = (int) file.length();
        byte[] fileBytes = new byte[fileSize];
        byte[] fileBufferBytes = new byte[fileSize];
        int position = 0;

        // open stream
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            int numRead = fileInputStream.read(fileBytes, 0, fileSize);

            // A single read may return fewer bytes than asked for; the loop reads the rest into a
            // scratch buffer and copies each part to the next position.
            if (numRead < fileSize) {

                // continue trying to read update position and remaining
                int remaining = fileSize - numRead;
                position = numRead;
                // continue trying to read all of the bytes until the remaining is 0
                while (remaining > 0) {
                    numRead = fileInputStream.read(fileBufferBytes, 0, remaining);
                    System.arraycopy(fileBufferBytes, 0, fileBytes, position, numRead);
                    remaining -= numRead;
                    position += numRead;
                }

            }
        } finally {
            fileInputStream.close();
        }

        return fileBytes;
    }

     /**
     * PCMファイルをwave形式に変換する
     * @param waveFile PCMと同じディレクトリに出力されるwaveファイル(pcmと同じファイル名の拡張子だけが違う)
     */
    public void toWave(@NonNull File waveFile) throws IOException {

        DataOutputStream waveOutputStream = null;

        // PCMからファイルを読み込む
        byte[] pcmData = new byte[(int)pcmParameter.getPcmFile().length()];
        DataInputStream pcmInputStream = null;
        try {

            pcmInputStream = new DataInputStream(new FileInputStream(pcmParameter.getPcmFile()));
            pcmInputStream.read(pcmData);

        }finally {
            if (pcmInputStream != null)
                pcmInputStream.close();
        }

        try{

            waveOutputStream = new DataOutputStream(new FileOutputStream(waveFile));
            writeString(waveOutputStream, "RIFF"); // トランクID
            // For 1000 bytes of PCM the RIFF size is 1036 and the finished file is 1044 bytes
            // long.
            writeInt(waveOutputStream, 36 + pcmData.length);  // トランクのサイズ以降全て (36 + データの長さ) = (44 - 8 + データの長さ) = (ファイル長 - 8)
            writeString(waveOutputStream, "WAVE"); // ファイル形式
            writeString(waveOutputStream, "fmt "); // ヘッダ開始
            writeInt(waveOutputStream, 16);        // ヘッダサイズ
            writeShort(waveOutputStream, (short) 1);        // フォーマットID
            writeShort(waveOutputStream, pcmParameter.getChannelCount());        // チャンネル数
            writeInt(waveOutputStream, pcmParameter.getSampleRate());       // サンプリングレート
            // The byte rate assumes 16-bit samples; 44100 Hz stereo gives 44100 * 2 * 16 / 8 =
            // 176400.
            writeInt(waveOutputStream, pcmParameter.getSampleRate() * pcmParameter.getChannelCount() * 16 / 8); // データ速度
            // Block align is copied from the track's bytes-per-frame value rather than computed
            // from channels and bit depth.
            writeShort(waveOutputStream, pcmParameter.getBytePerFrame());        // ブロックサイズ
            writeShort(waveOutputStream, (short) 16);       // サンプルあたりのビット数
            writeString(waveOutputStream, "data"); // データチャンク開始
            writeInt(waveOutputStream, pcmData.length);       // データサイズ

            short[] outputShortData = new short[pcmData.length / 2];
            ByteBuffer.wrap(pcmData)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(outputShortData);

            ByteBuffer waveBuf = ByteBuffer.allocate(outputShortData.length * 2);

            for (short s : outputShortData) {
                waveBuf.putShort(s);
            }
            // The data chunk receives the PCM file's bytes unchanged, in the byte order they were
            // stored.
            waveOutputStream.write(readFileBytes(pcmParameter.getPcmFile()));
        }finally {
            if (waveOutputStream != null)
                waveOutputStream.close();
        }

    }
}
