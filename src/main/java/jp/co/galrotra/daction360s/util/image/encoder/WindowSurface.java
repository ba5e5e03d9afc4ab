/*
 * Wraps an EGL window surface built either from a SurfaceTexture or from a Surface. Only the
 * Surface form keeps the Surface, which lets recreate build a new EGL surface against another
 * EglCore and lets release optionally release the Surface itself as well.
 */
package jp.co.galrotra.daction360s.util.image.encoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGLのウィンドウサーフェス。
 */
@TargetApi(18)
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    /**
     * When true, release() also releases the Surface passed to the constructor.
     */
    private boolean mReleaseSurface;


    /**
     * SurfaceTextureからウィンドウサーフェスを作成します。
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface){
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public void recreate(EglCore newEglCore) {
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;
        createWindowSurface(mSurface);
    }

    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            // The reference is cleared even when the Surface is not released, so a later recreate
            // throws.
            if (mReleaseSurface) mSurface.release();
            mSurface = null;
        }
    }
}
