/*
 * Keeps a pipeline of extractor, decoder, GL render and encoder, stepped without blocking except
 * while a rendered frame is awaited. setUp creates the encoder's input surface and makes an EGL
 * context current on it. Only after that does it build the external texture, the SurfaceTexture
 * and the decoder that draws into them. The frame callback runs on another thread and hands each
 * frame to awaitNewImage through frameSyncObject and frameAvailable. End of stream passes from the
 * extractor to the decoder, then to the encoder via signalEndOfInputStream, and isFinished reports
 * the encoder's end.
 */
package com.daasuu.mp4compose.composer;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.daasuu.mp4compose.filter.GlDactionFilter;

import java.io.IOException;

/**
 * Re-encodes the video track: the decoder renders each frame into a SurfaceTexture, the filter
 * draws it with OpenGL ES onto the encoder's input surface, and the encoded samples go to the
 * MuxRender. Every call must come from the thread that called setUp, which holds the EGL context.
 */
class DactionVideoComposer {
    /**
     * If the decoder rendered a frame but none arrives within ten seconds, awaitNewImage throws
     * instead of waiting forever.
     */
    private static final long FRAME_WAIT_TIMEOUT_MS = 10000;

    private final MediaExtractor mediaExtractor;
    private final int trackIndex;
    private final MediaFormat outputFormat;
    private final MuxRender muxRender;
    /**
     * Presentation times are divided by this; 1 keeps the source's speed.
     */
    private final int timeScale;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Filled by getTransformMatrix for each frame and handed to the filter, which uploads it as
     * the texture transform.
     */
    private final float[] texTransformMatrix = new float[16];
    private final Object frameSyncObject = new Object();
    /**
     * Set by the frame listener and cleared by awaitNewImage when it takes a frame; it is touched
     * only under frameSyncObject.
     */
    private boolean frameAvailable;

    private MediaCodec decoder;
    private MediaCodec encoder;
    private GlDactionFilter filter;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface encoderSurface;
    private SurfaceTexture surfaceTexture;
    private Surface decoderSurface;
    /**
     * GL name of the external OES texture that the SurfaceTexture writes decoded frames into.
     */
    private int textureName;

    private boolean isExtractorEOS;
    private boolean isDecoderEOS;
    private boolean isEncoderEOS;
    /**
     * Timestamp of the last sample handed to the muxer; it stays 0 until the first one.
     */
    private long writtenPresentationTimeUs;

    DactionVideoComposer(MediaExtractor mediaExtractor, int trackIndex, MediaFormat outputFormat, MuxRender muxRender, int timeScale) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;
        this.outputFormat = outputFormat;
        this.muxRender = muxRender;
        this.timeScale = timeScale;
    }

    void setUp(GlDactionFilter filter) throws IOException {
        this.filter = filter;
        // Announced before either codec starts, so MuxRender also waits for the video format.
        muxRender.expectTrack(MuxRender.SampleType.VIDEO);

        encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface has to come between configure and start. The EGL window surface is
        // built on it, so GL draws become encoder input.
        encoderSurface = encoder.createInputSurface();
        // The context must be current before the GL calls below, since glGenTextures and
        // filter.setup act on the current context.
        setUpEgl(encoderSurface);
        encoder.start();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureName = textures[0];
        // A SurfaceTexture writes into an external OES texture, and external textures allow only
        // clamp-to-edge wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureName);
        // Without a Looper on this thread the callback arrives on the main thread.
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            synchronized (frameSyncObject) {
                frameAvailable = true;
                frameSyncObject.notifyAll();
            }
        });
        decoderSurface = new Surface(surfaceTexture);
        filter.setup();

        MediaFormat inputFormat = mediaExtractor.getTrackFormat(trackIndex);
        decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        // With decoderSurface as output, releasing a buffer with render true sends its frame to
        // the SurfaceTexture instead of exposing pixels.
        decoder.configure(inputFormat, decoderSurface, null, 0);
        decoder.start();
    }

    private void setUpEgl(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can consume.
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, and the first match is used.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find a recordable ES2 EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        // Window surface on the encoder's input Surface: each eglSwapBuffers submits one frame to
        // the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Drains the encoder, renders at most one decoded frame and feeds the decoder. Returns true
     * when any of them moved data.
     */
    boolean stepPipeline() {
        boolean stepped = false;
        while (drainEncoder()) {
            stepped = true;
        }
        // Called once rather than looped, so each step renders at most one frame and the encoder
        // is drained before the next.
        if (drainDecoder()) {
            stepped = true;
        }
        while (feedDecoder()) {
            stepped = true;
        }
        return stepped;
    }

    private boolean feedDecoder() {
        if (isExtractorEOS) return false;
        int sampleTrackIndex = mediaExtractor.getSampleTrackIndex();
        // The sample belongs to the audio track: the audio composer takes it.
        if (sampleTrackIndex >= 0 && sampleTrackIndex != trackIndex) return false;
        int inputIndex = decoder.dequeueInputBuffer(0);
        if (inputIndex < 0) return false;
        // A negative track index means the extractor is out of samples; an empty flagged buffer
        // tells the decoder so.
        if (sampleTrackIndex < 0) {
            isExtractorEOS = true;
            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return false;
        }
        int sampleSize = mediaExtractor.readSampleData(decoder.getInputBuffer(inputIndex), 0);
        // Sync samples are passed on to the decoder as key frames.
        boolean isKeyFrame = (mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        mediaExtractor.advance();
        return true;
    }

    private boolean drainDecoder() {
        if (isDecoderEOS) return false;
        int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return false;
        // Format and buffer change codes need no handling here, because output goes to a surface;
        // they still count as progress.
        if (outputIndex < 0) return true;
        // Only buffers with data are drawn; an empty one, such as a bare end-of-stream buffer, is
        // released without rendering.
        boolean render = bufferInfo.size > 0;
        // Copied into locals before the release, because drainEncoder reuses bufferInfo.
        long presentationTimeUs = bufferInfo.presentationTimeUs;
        boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // With render true the frame goes through decoderSurface to the SurfaceTexture, whose
        // listener then wakes awaitNewImage.
        decoder.releaseOutputBuffer(outputIndex, render);
        if (render) {
            awaitNewImage();
            // The viewport matches the encoder's frame size from outputFormat, so the quad fills
            // the whole output.
            GLES20.glViewport(0, 0, outputFormat.getInteger(MediaFormat.KEY_WIDTH), outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.draw(textureName, texTransformMatrix);
            // Converts to nanoseconds and divides by timeScale. With timeScale 2, a frame at
            // 1,000,000 µs gets 500,000,000 ns, so playback runs twice as fast.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTimeUs * 1000 / timeScale);
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        if (endOfStream) {
            isDecoderEOS = true;
            // The encoder takes its input from a surface, so its end is signalled here rather than
            // by a flagged buffer. This comes after the final frame has been swapped in.
            encoder.signalEndOfInputStream();
        }
        return true;
    }

    private void awaitNewImage() {
        synchronized (frameSyncObject) {
            // A fixed deadline keeps repeated wakeups from stretching the total wait past the
            // timeout.
            long deadline = System.currentTimeMillis() + FRAME_WAIT_TIMEOUT_MS;
            while (!frameAvailable) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) throw new RuntimeException("frame wait timed out");
                try {
                    frameSyncObject.wait(remaining);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared under the lock, so the next wait needs a fresh callback.
            frameAvailable = false;
        }
        // Runs on this thread, which holds the EGL context, and latches the newest frame into
        // textureName.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texTransformMatrix);
    }

    private boolean drainEncoder() {
        if (isEncoderEOS) return false;
        int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) return false;
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, encoder.getOutputFormat());
            return true;
        }
        if (outputIndex < 0) return true;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            isEncoderEOS = true;
        }
        // The codec config is in the output format already.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
            muxRender.writeSampleData(MuxRender.SampleType.VIDEO, encoder.getOutputBuffer(outputIndex), bufferInfo);
            writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
        }
        encoder.releaseOutputBuffer(outputIndex, false);
        return true;
    }

    long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    boolean isFinished() {
        return isEncoderEOS;
    }

    void release() {
        // release is valid in every state of a codec, stop only while it runs.
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        // GL objects are deleted only while the context still exists, before it is destroyed
        // below.
        if (filter != null && eglContext != EGL14.EGL_NO_CONTEXT) {
            filter.release();
            GLES20.glDeleteTextures(1, new int[]{textureName}, 0);
        }
        if (decoderSurface != null) {
            decoderSurface.release();
            surfaceTexture.release();
            decoderSurface = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is detached from this thread before the surface and the context are
            // destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
        // Released last, after the EGL surface built on it has been destroyed.
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }
}
