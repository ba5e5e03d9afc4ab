package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.Resolution;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow (through @Config(shadows = ..., instrumentedPackages = this package)) of the
 * composer, whose conversion (MediaExtractor, MediaCodec, an OpenGL filter, MediaMuxer) needs a
 * device: on its own thread, as the composer, it either writes the source movie as its output and
 * reports completion, or reports a failure.
 */
@Implements(DactionComposer.class)
public class ShadowDactionComposer {
    /** Whether the conversions succeed. */
    public static volatile boolean succeeds = true;
    /** The output resolution of each conversion started, in order. */
    public static final List<Resolution> started = new CopyOnWriteArrayList<>();

    @RealObject
    private DactionComposer composer;

    @Implementation
    protected DactionComposer start() {
        started.add(ReflectionHelpers.getField(composer, "outputVideoResolution"));
        String source = ReflectionHelpers.getField(composer, "srcPath");
        String output = ReflectionHelpers.getField(composer, "destPath");
        DactionComposer.Listener listener = ReflectionHelpers.getField(composer, "listener");
        new Thread(() -> {
            try {
                if (!succeeds) {
                    throw new IOException("no codec");
                }
                Files.copy(new File(source).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                listener.onFailed(e);
                return;
            }
            listener.onCompleted();
        }).start();
        return composer;
    }

    @Resetter
    public static void reset() {
        succeeds = true;
        started.clear();
    }
}
