package jp.co.galrotra.daction360s.util.image.encoder;

import android.annotation.TargetApi;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore; subclasses say what it draws to.
 */
@TargetApi(18)
public class EglSurfaceBase {

    protected EglCore mEglCore;

    private EGLSurface mEGLSurface;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    /**
     * Creates the window surface for a Surface or a SurfaceTexture.
     */
    public void createWindowSurface(Object surface) {
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = null;
    }
}
