/*
 * The constructor initialises the default display, picks a config with 8-bit RGBA that can render
 * GLES 2 to both windows and pbuffers, and creates one context from it. It throws a
 * RuntimeException with the EGL error when initialising, choosing a config or creating the context
 * fails. Every surface is made from that same config, so any of them can be made current with the
 * one context through makeCurrent. GLTexture.getMaximumTextureSize shows the order of calls:
 * createOffscreenSurface, makeCurrent, the GL work, release, releaseSurface.
 */
package jp.co.galrotra.daction360s.util.image.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL14 display with a GLES 2 context, and the window and off-screen surfaces drawn through it.
 */
@TargetApi(18)
public class EglCore {

    private final EGLDisplay mEGLDisplay;
    private final EGLConfig mEGLConfig;
    private final EGLContext mEGLContext;

    public EglCore() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version into slot 0 and the minor version into slot 1.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
        }
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Only one config is asked for, and the first match is kept; eglChooseConfig can succeed
        // with configCount 0 when nothing matches, so both results are checked.
        if (!EGL14.eglChooseConfig(mEGLDisplay, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) {
            throw new RuntimeException("no RGBA8888 GLES2 EGL config: " + EGL14.eglGetError());
        }
        mEGLConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means no textures or buffers are shared with other
        // contexts.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        checkSurfaceOrContext(mEGLContext, "eglCreateContext");
    }

    private static void checkSurfaceOrContext(Object created, String call) {
        // One check serves contexts and surfaces alike by testing null and both failure values.
        if (created == null || created.equals(EGL14.EGL_NO_SURFACE) || created.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException(call + " failed: " + EGL14.eglGetError());
        }
    }

    /**
     * A window surface for a Surface or a SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        checkSurfaceOrContext(eglSurface, "eglCreateWindowSurface");
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        checkSurfaceOrContext(eglSurface, "eglCreatePbufferSurface");
        return eglSurface;
    }

    /**
     * Makes this context current on the calling thread, drawing to and reading from the surface.
     */
    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    /**
     * Releases the context from the calling thread and destroys it. The display stays initialised:
     * it is shared with every other EGL user in the process.
     */
    public void release() {
        // The context is unbound first, so eglDestroyContext removes it at once rather than when
        // it stops being current.
        EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
    }
}
