/*
 * Builds and runs one video transcode job. The fluent setters store options, and start() queues a
 * task on a single-thread executor. That task opens the source file, fills any unset resolution
 * and bitrate from the file's metadata, configures the GL filter and hands everything to
 * DactionTranscodeEngine. Progress, completion and failure go to the optional Listener on the
 * worker thread. Setters must be called before start(), since the task reads these fields when it
 * runs and writes derived values back into them.
 */
package com.daasuu.mp4compose.composer;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.filter.GlDactionFilter;
import com.daasuu.mp4compose.filter.IDC5000Filter;
import com.daasuu.mp4compose.filter.IResolutionFilter;
import com.daasuu.mp4compose.utils.DC5000VideoInfoReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DactionComposer {
    /**
     * Stitch distance given to every IDC5000Filter in start().
     */
    private static final float STITCH_DISTANCE_MM = 5000f;
    private static final String TAG = DactionComposer.class.getSimpleName();

    private final String srcPath;
    private final String destPath;

    private ExecutorService executorService;
    private Resolution outputVideoResolution;
    /**
     * A negative value means the task reads the bitrate from the source metadata when it runs.
     */
    private int bitrate = -1;
    private boolean mute = false;

    private Listener listener;
    private GlDactionFilter filter;

    public DactionComposer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    /**
     * Reads the container bitrate; a missing or non-numeric value makes parseInt throw
     * NumberFormatException, which start() turns into onFailed. The retriever is released in
     * finally on both paths.
     */
    private int getBitrate(String srcPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(srcPath);
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ex) {
                Log.e(TAG, "Failed to release mediaMetadataRetriever.", ex);
            }
        }
    }

    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close input stream.", e);
        }
    }

    /**
     * Lazily creates the single-thread executor so the job runs off the caller's thread; the field
     * is never reset, so after a shutdown the same executor is returned.
     */
    private ExecutorService getExecutorService() {

        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }

        return executorService;
    }

    /**
     * Always 30 frames per second; the path argument is not read.
     */
    private float getFramerate(String srcPath) {
        return 30;
    }

    /**
     * Width and height come from the source metadata; a missing value makes parseInt throw
     * NumberFormatException, the only exception start() catches around this call.
     */
    private Resolution getResolution(String srcPath) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(srcPath);
            int width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new Resolution(width, height);
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (RuntimeException | IOException ex) {
                    // It's unlikely that we will be unable to release the MediaMetadataRetriever.
                    // Since we're already in the finally block, we'll let the original exception to be rethrown.
                    Log.e(TAG, "Failed to release mediaMetadataRetriever.", ex);
                }
            }
        }
    }

    /**
     * shutdownNow interrupts the running task; inside the engine's wait loop that interrupt
     * becomes a RuntimeException, which start() reports through onFailed.
     */
    public void cancel() {
        getExecutorService().shutdownNow();
    }


    public DactionComposer filter(GlDactionFilter filter) {
        this.filter = filter;
        return this;
    }

    public DactionComposer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public DactionComposer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public DactionComposer setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public DactionComposer setOutputVideoResolution(Resolution outputVideoResolution) {
        this.outputVideoResolution = outputVideoResolution;
        return this;
    }


    public DactionComposer start() {
        // Everything in this lambda runs on the executor thread, so listener callbacks arrive
        // there, not on the caller's thread.
        getExecutorService().execute(() -> {
            DactionTranscodeEngine engine = new DactionTranscodeEngine();
            engine.setProgressCallback(progress -> {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            });

            File inputFile = new File(srcPath);
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(inputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e);
                }
                return;
            }

            try {
                // The engine reads the source through this descriptor, so the stream must stay
                // open until transcode returns; every later exit path closes it.
                engine.setInputFileDescriptor(fileInputStream.getFD());
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e);
                }
                closeQuietly(fileInputStream);
                return;
            }

            // An unset resolution defaults to the source's own size, e.g. a 3840x1920 source is
            // written at 3840x1920.
            if (outputVideoResolution == null) {
                try {
                    outputVideoResolution = getResolution(srcPath);
                } catch (NumberFormatException e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    closeQuietly(fileInputStream);
                    return;
                }
            }

            if (filter == null) {
                filter = new GlDactionFilter();
            }

            // Resolution-aware filters get the output size before any frame is rendered.
            if (filter instanceof IResolutionFilter) {
                ((IResolutionFilter) filter).setResolution(outputVideoResolution);
            }

            // DC5000 filters also get the source's dual-fisheye metadata: stitch distance,
            // orientation quaternion and optical info.
            if (filter instanceof IDC5000Filter) {
                DC5000VideoInfoReader.DC5000VideoInfoForRenderer videoInfo = DC5000VideoInfoReader.DualFisheyeVideoFactory(srcPath);
                ((IDC5000Filter) filter).setStitchDistance(STITCH_DISTANCE_MM);
                ((IDC5000Filter) filter).setQuaternion(DC5000VideoInfoReader.getQuaternionFromOrientation(videoInfo.getOrientation()));
                ((IDC5000Filter) filter).setOpticalInfo(videoInfo.getInfo());
            }

            // By default the output reuses the source's container bitrate.
            if (bitrate < 0) {
                try {
                    bitrate = getBitrate(srcPath);
                } catch (NumberFormatException e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    closeQuietly(fileInputStream);
                    executorService.shutdown();
                    return;
                }
            }


            try {
                // Blocks this thread until the muxer is stopped or an exception escapes; any
                // exception becomes onFailed.
                engine.transcode(destPath, filter, bitrate, getFramerate(srcPath), mute, outputVideoResolution);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e);
                }
                closeQuietly(fileInputStream);
                executorService.shutdown();
                return;
            }

            if (listener != null) {
                listener.onCompleted();
            }

            closeQuietly(fileInputStream);
            executorService.shutdown();
        });

        return this;
    }

    /**
     * Called from the worker thread; onProgress receives a fraction from 0 to 1, or -1.0 when the
     * duration is unknown.
     */
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
