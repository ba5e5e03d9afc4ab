package jp.co.galrotra.daction360s.activity.viewer;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.galrotra.daction360s.ShadowGLES20;
import jp.co.galrotra.daction360s.activity.gallery.PhoneFilesTestBase;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLRenderer;
import jp.co.galrotra.daction360s.renderer.opengl.ShadowNDKShaderLoader;

/**
 * Test helper for the viewer's tests: opens a downloaded file from the phone tab and brings up the
 * GL surface of the viewer's view. Under Robolectric the GL thread runs the events queued to it,
 * but no window surface ever reaches it; surfaceUp calls the renderer on that thread as GLThread
 * does once EGL has a surface (onSurfaceCreated, onSurfaceChanged, onDrawFrame), with GLES20
 * answering as a driver (ShadowGLES20) and empty shader sources (ShadowNDKShaderLoader). Nothing
 * is drawn.
 */
@Config(shadows = {ShadowGLES20.class, ShadowNDKShaderLoader.class},
        instrumentedPackages = "jp.co.galrotra.daction360s.renderer.opengl")
public abstract class ViewerTestBase extends PhoneFilesTestBase {

    /** Taps the item (in list order) on the phone tab and waits until its viewer shows it, its surface up. */
    protected ViewerFragment openViewer(int index) {
        touch(phoneCells().get(index), 50);
        runUntil("the viewer opens", () -> viewer() != null && viewer().glSurfaceView != null);
        surfaceUp();
        return viewer();
    }

    protected ViewerFragment viewer() {
        return fragment(ViewerFragment.class);
    }

    /** The viewer's (new) GL view gets its surface; then the main looper runs what that set off. */
    protected void surfaceUp() {
        DC5000GLRenderer renderer = renderer();
        onGlThread(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1080, 1920);
        });
        idle(500);
        drawFrame();
    }

    /** The GL thread draws a frame of what the view shows now (GLThread draws one after another). */
    protected void drawFrame() {
        DC5000GLRenderer renderer = renderer();
        onGlThread(() -> renderer.onDrawFrame(null));
    }

    /** Runs the code on the GL thread of the viewer's view, after the events queued before it. */
    protected void onGlThread(Runnable code) {
        onGlThread(() -> {
            code.run();
            return null;
        });
    }

    protected <T> T onGlThread(Supplier<T> code) {
        CountDownLatch done = new CountDownLatch(1);
        List<T> result = new ArrayList<>();
        viewer().glSurfaceView.queueEvent(() -> {
            result.add(code.get());
            done.countDown();
        });
        try {
            assertTrue("the GL thread runs", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result.get(0);
    }

    protected DC5000GLRenderer renderer() {
        return ReflectionHelpers.getField(viewer().glSurfaceView, "mRenderer");
    }

    /** What the renderer draws with (read on the GL thread, after the events queued before). */
    protected DC5000GLRenderParam renderParam() {
        return onGlThread(() -> ReflectionHelpers.getField(renderer(), "mRenderParam"));
    }
}
