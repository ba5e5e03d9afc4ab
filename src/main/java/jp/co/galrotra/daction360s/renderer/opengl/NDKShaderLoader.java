/*
 * Returns GLSL shader source text that the native library holds in Base64 form: each public getter
 * calls one native method and decodes its result. The library is loaded in the static initializer,
 * so it must be present before any getter runs. Every call goes to native code and decodes again,
 * and nothing is cached. Most shader kinds come as a plain fragment variant and an OES-suffixed
 * fragment variant, together with one vertex source.
 */
package jp.co.galrotra.daction360s.renderer.opengl;

import android.util.Base64;

public class NDKShaderLoader {

    /**
     * This kind has only an OES fragment variant, and no plain fragment getter exists for it.
     */
    public static String getDC3000EquirectangularFragmentOESShader() {
        return decodeBase64(dc3000EquirectangularFragmentOES());
    }

    public static String getDC3000EquirectangularVertexShader() {
        return decodeBase64(dc3000EquirectangularVertex());
    }

    public static String getGammaFragmentShader() {
        return decodeBase64(gammaFragment());
    }

    public static String getGammaFragmentOESShader() {
        return decodeBase64(gammaFragmentOES());
    }

    public static String getGammaVertexShader() {
        return decodeBase64(gammaVertex());
    }

    public static String getLittlePlanetFragmentShader() {
        return decodeBase64(littlePlanetFragment());
    }

    public static String getLittlePlanetFragmentOESShader() {
        return decodeBase64(littlePlanetFragmentOES());
    }

    /**
     * This variant exists only in OES form, and it pairs with the little-planet vertex source.
     */
    public static String getLittlePlanetStitchFragmentOESShader() {
        return decodeBase64(littlePlanetStitchFragmentOES());
    }

    /**
     * Returns the same decoded text as getPanoramaVertexShader, since both call panoramaVertex.
     */
    public static String getLittlePlanetVertexShader() {
        return decodeBase64(panoramaVertex());
    }

    public static String getPanoramaFragmentShader() {
        return decodeBase64(panoramaFragment());
    }

    public static String getPanoramaFragmentOESShader() {
        return decodeBase64(panoramaFragmentOES());
    }

    public static String getPanoramaVertexShader() {
        return decodeBase64(panoramaVertex());
    }

    public static String getPreprocessingFragmentShader() {
        return decodeBase64(preprocessingFragment());
    }

    public static String getPreprocessingFragmentOESShader() {
        return decodeBase64(preprocessingFragmentOES());
    }

    public static String getPreprocessingVertexShader() {
        return decodeBase64(preprocessingVertex());
    }

    public static String getStandardTextureFragmentShader() {
        return decodeBase64(standardTextureFragment());
    }

    public static String getStandardTextureFragmentOESShader() {
        return decodeBase64(standardTextureFragmentOES());
    }

    public static String getStandardTextureVertexShader() {
        return decodeBase64(standardTextureVertex());
    }

    public static String getStitchFragmentShader() {
        return decodeBase64(stitchFragment());
    }

    public static String getStitchFragmentOESShader() {
        return decodeBase64(stitchFragmentOES());
    }

    public static String getStitchVertexShader() {
        return decodeBase64(stitchVertex());
    }

    /**
     * Base64.DEFAULT accepts line breaks in the input, and malformed Base64 makes Base64.decode
     * throw IllegalArgumentException. The bytes become a String in the platform default charset.
     */
    private static String decodeBase64(String encodeString) {
        return new String(Base64.decode(encodeString, Base64.DEFAULT));
    }

    /**
     * Each native method returns the encoded form of one shader; the Java side uses that text only
     * after decoding it.
     */
    private static native String dc3000EquirectangularFragmentOES();

    private static native String dc3000EquirectangularVertex();

    private static native String gammaFragment();

    private static native String gammaFragmentOES();

    private static native String gammaVertex();

    private static native String littlePlanetFragment();

    private static native String littlePlanetFragmentOES();

    private static native String littlePlanetStitchFragmentOES();

    private static native String panoramaFragment();

    private static native String panoramaFragmentOES();

    private static native String panoramaVertex();

    private static native String preprocessingFragment();

    private static native String preprocessingFragmentOES();

    private static native String preprocessingVertex();

    private static native String standardTextureFragment();

    private static native String standardTextureFragmentOES();

    private static native String standardTextureVertex();

    private static native String stitchFragment();

    private static native String stitchFragmentOES();

    private static native String stitchVertex();

    static {
        // Runs once, when the class is first used; if the library cannot be loaded, class
        // initialization fails and no getter can be called.
        System.loadLibrary("cmrenderer");
    }
}
