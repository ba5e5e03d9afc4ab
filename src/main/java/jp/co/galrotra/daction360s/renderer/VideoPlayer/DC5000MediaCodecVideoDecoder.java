/*
 * Decodes the first video track of a file with MediaCodec in asynchronous mode and renders it to
 * the Surface of a StabilizationSurfaceTexture. For each input sample it reads gyro and
 * accelerometer floats embedded at a fixed offset in the sample bytes and notifies the
 * DecoderListener. It then feeds those values to an attitude estimator and stores the resulting
 * quaternion in the texture under the sample's presentation time. Callers must call setDataSource
 * and setTexture, then prepare to pick the track and configure the codec, then start; close
 * releases both the codec and the extractor. Setup and codec errors reach the listener as message
 * strings.
 */
package jp.co.galrotra.daction360s.renderer.VideoPlayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.galrotra.daction360s.renderer.Stabilization.AttitudeEstimator;
import jp.co.galrotra.daction360s.renderer.Stabilization.MadgwickFilter;
import jp.co.galrotra.daction360s.renderer.Stabilization.StabilizationData;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;
import jp.co.galrotra.daction360s.renderer.opengl.Vector3D;
import jp.co.galrotra.daction360s.util.CMLog;

public class DC5000MediaCodecVideoDecoder {

    private final static String TAG = DC5000MediaCodecVideoDecoder.class.getSimpleName();

    private MediaCodec mDecoder;

    private MediaExtractor mExtractor;

    private DC5000MediaCodecVideoDecoder() {

    }

    /**
     * errorOccurred receives exception messages; currentStabilizedData receives each sample's
     * sensor values with its extractor time in microseconds.
     */
    public interface DecoderListener {
        void errorOccurred(String error);
        void currentStabilizedData(long pts, StabilizationData data);
    }

    private StabilizationSurfaceTexture mTexture;

    /**
     * Reads 3 gyro floats and 3 accelerometer floats from byte index 29 of a sample. The block is
     * 3 x 4 x 2 = 24 bytes once escape bytes are removed.
     */
    private static class StabilizationDataParser {
        private final static int SENSOR_DIM = 3;
        private final static int FLOAT_BYTE = 4;
        private final static int GYRO_OFFSET_BYTE = 29;
        private final static int STABILIZED_DATA_BYTE_LENGTH = SENSOR_DIM*FLOAT_BYTE*2;

        /**
         * Copies the first two input bytes as they are, then drops any 0x03 that follows two 0x00
         * input bytes. A dropped byte still counts as the previous byte, so 00 00 03 00 00 03 01
         * becomes 00 00 00 00 01. Copying stops at 24 output bytes or at the end of the input, and
         * any bytes not reached stay zero.
         */
        private ByteBuffer unescape03Code(ByteBuffer unescapedSeiNalBuffer) {
            ByteBuffer outBuf = ByteBuffer.allocate(STABILIZED_DATA_BYTE_LENGTH).order(unescapedSeiNalBuffer.order());
            ByteBuffer inBuf = unescapedSeiNalBuffer.duplicate().order(unescapedSeiNalBuffer.order());

            byte inbyte0, inbyte1, inbyte2;
            inbyte0 = inBuf.get();
            outBuf.put(inbyte0);
            inbyte1 = inBuf.get();
            outBuf.put(inbyte1);
            while( outBuf.hasRemaining() && inBuf.hasRemaining()) {
                inbyte2 = inBuf.get();
                if (!( inbyte2 == 0x03 && inbyte1 == 0x00 && inbyte0 == 0x00)) {
                    outBuf.put(inbyte2);
                }
                inbyte0 = inbyte1;
                inbyte1 = inbyte2;
            }
            // clear sets position to 0 and limit to 24 without erasing data, so parse can read
            // floats by absolute index from the start.
            outBuf.clear();
            return outBuf;
        }

        public StabilizationData parse(ByteBuffer seiNalBuffer) {
            // duplicate gives an independent position, so the codec's input buffer is not moved
            // before it is queued.
            ByteBuffer buffer = seiNalBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(GYRO_OFFSET_BYTE);

            ByteBuffer dataBuffer = unescape03Code(buffer);

            float gyroArray[] = new float[SENSOR_DIM];
            float accArray[] = new float[SENSOR_DIM];

            // Gyro values sit at bytes 0, 4 and 8 of the unescaped block, and accelerometer values
            // at bytes 12, 16 and 20.
            for( int i = 0; i < SENSOR_DIM; i++) {
                gyroArray[i] = dataBuffer.getFloat(i*FLOAT_BYTE);
                accArray[i] = dataBuffer.getFloat(SENSOR_DIM*FLOAT_BYTE+i*FLOAT_BYTE);
            }

            // The constructor takes accelerometer first and gyro second, the reverse of the read
            // order above.
            return new StabilizationData(accArray, gyroArray);
        }

        public void testParse(ByteBuffer seiNalBuffer, long pts) {
            ByteBuffer buffer = seiNalBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(GYRO_OFFSET_BYTE);
            byte data[] = new byte[STABILIZED_DATA_BYTE_LENGTH];
            ByteBuffer dataBuffer = unescape03Code(buffer);

            dataBuffer.get(data);
        }
    }

    /**
     * Each free input buffer gets the next extractor sample plus an attitude update, and each
     * decoded buffer is rendered to the surface. mLastPtsTimeUs holds the previous sample time so
     * the estimator receives the step between samples.
     */
    private class CodecCallBack extends MediaCodec.Callback {
        private StabilizationDataParser mParser = new DC5000MediaCodecVideoDecoder.StabilizationDataParser();
        private AttitudeEstimator mEstimator = new MadgwickFilter();
        private long mLastPtsTimeUs = 0;

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            if (mListener != null) {
                mListener.errorOccurred(e.getMessage());
            }
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            // The sample is read into the codec's own input buffer at offset 0, so the sensor
            // bytes are parsed straight from it before queueing. readSampleData returns a negative
            // size once no samples remain.
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            long pts = mExtractor.getSampleTime();
            StabilizationData stabilizationData = mParser.parse(inputBuffer);
            if (mListener != null) {
                mListener.currentStabilizedData(pts, stabilizationData);
            }
            Vector3D enuAcc = stabilizationData.getEnuSiAccData();
            Vector3D enuGyro = stabilizationData.getEnuSiGyroData();
            CMLog.i(TAG, String.format("ENUData %2.5f %2.5f %2.5f, %2.5f %2.5f %2.5f",
                    enuAcc.x, enuAcc.y, enuAcc.z, enuGyro.x, enuGyro.y, enuGyro.z));
            // Converts microseconds to seconds: samples at 1,000,000 and 1,033,333 give dt =
            // 0.033333. On the first sample the previous time is 0, so dt equals that sample's own
            // time.
            float dt = ((float) (pts - mLastPtsTimeUs)) / 1_000_000f;
            mEstimator.update(enuGyro, enuAcc, dt);
            Quaternion attQ = mEstimator.getQuaternion();
            CMLog.i(TAG, String.format("EstimateQ %2.5f, %2.5f %2.5f %2.5f",
                    attQ.w, attQ.x, attQ.y, attQ.z));
            // The quaternion is stored under the extractor pts, so getAttitudeQuaternion with the
            // same pts returns it later.
            mTexture.addAttitudeQuaternion(pts, attQ);
            mLastPtsTimeUs = pts;
            // The last sample is queued with the end of stream flag, and end of stream alone is
            // queued when the read returned no data.
            boolean hasNext = mExtractor.advance();
            if (sampleSize > 0) {
                mDecoder.queueInputBuffer(index, 0, sampleSize, pts,
                        hasNext ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // Passing a timestamp renders the buffer to the configured surface instead of
            // discarding it.
            codec.releaseOutputBuffer(index, info.presentationTimeUs);
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
        }
    };

    /**
     * May be null; every call site checks it before use.
     */
    private DecoderListener mListener;

    public DC5000MediaCodecVideoDecoder(DecoderListener listener) {
        mListener = listener;
        mExtractor = new MediaExtractor();
    }

    private void getDecoderInfo(MediaCodec decoder, String mimeType) {
        String name = decoder.getName();
        MediaCodecInfo info = decoder.getCodecInfo();
        MediaCodecInfo.CodecCapabilities codecCapabilities = info.getCapabilitiesForType(mimeType);
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
    }

    private void getMetrics() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PersistableBundle bundle = mExtractor.getMetrics();
        }
    }

    private void getOrientation(MediaFormat format) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int rotation = format.getInteger(MediaFormat.KEY_ROTATION);
        }
    }

    /**
     * Uses only the first track whose MIME type starts with video/, and the loop breaks after it
     * whether setup succeeded or not. setCallback must come before configure for MediaCodec to run
     * asynchronously, and mTexture must already be set because its Surface is the codec output. If
     * the file has no video track, mDecoder stays null.
     */
    private void setupVideoDecoder() {
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) {
                continue;
            }
            mExtractor.selectTrack(i);

            try {
                mDecoder = MediaCodec.createDecoderByType(mime);
                mDecoder.setCallback(new DC5000MediaCodecVideoDecoder.CodecCallBack());
                mDecoder.configure(format, mTexture.getSurface(), null, 0);
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.errorOccurred(e.getMessage());
                }
            } catch (IllegalArgumentException e) {
                if (mListener != null) {
                    mListener.errorOccurred(e.getMessage());
                }
            } catch (IllegalStateException e) {
                if (mListener != null) {
                    mListener.errorOccurred(e.getMessage());
                }
            }
            break;
        }
    }

    /**
     * stop and release run only if prepare created a decoder; the extractor is released in every
     * case, so the object cannot be reused after close.
     */
    public void close() {
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
        }
        mExtractor.release();
    }

    public void prepare() {
        setupVideoDecoder();
    }

    public void setDataSource(String filePath) {
        try {
            mExtractor.setDataSource(filePath);
        } catch ( IOException e) {
            CMLog.e(TAG, e.getMessage());
            if ( mListener != null) {
                mListener.errorOccurred(e.getMessage());
            }
        }
    }

    public void setTexture(StabilizationSurfaceTexture surfaceTexture) {
        mTexture = surfaceTexture;
    }

    public void start() {
        // Needs a prepare that created the decoder; from here on, input and output flow through
        // CodecCallBack.
        mDecoder.start();
    }
}
