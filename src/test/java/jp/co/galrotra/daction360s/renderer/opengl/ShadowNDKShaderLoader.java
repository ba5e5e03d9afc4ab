package jp.co.galrotra.daction360s.renderer.opengl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow (through @Config(shadows = ..., instrumentedPackages = this package)) of the loader
 * whose native library is not in the tree: the library is not loaded and every shader source is
 * empty, so that the renderer's set-up runs under ShadowGLES20 (which compiles anything).
 */
@Implements(NDKShaderLoader.class)
public class ShadowNDKShaderLoader {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String decodeBase64(String encoded) {
        return "";
    }
}
