/*
 * Renders two fisheye images as one little-planet projection through the stitching filter's OpenGL
 * pipeline, using stitch shaders loaded from native code by default. Every frame, onDraw adds two
 * uniforms after the base drawing: a scale, and a reverse sign that subclasses can override.
 * Rotations reach the superclass as the incoming quaternion with its y and z swapped, multiplied
 * by a fixed renderer quaternion.
 */
package jp.co.galrotra.daction360s.util.movedit;

import android.opengl.GLES20;

import com.daasuu.mp4compose.filter.GlDC5000StitchingFilter;
import com.daasuu.mp4compose.utils.Quaternion;

import jp.co.galrotra.daction360s.renderer.opengl.NDKShaderLoader;

/**
 * Filter to convert dual fisheye into one little planet with OES texture.
 */

public class GlDC5000LittlePlanetStitchingFilter extends GlDC5000StitchingFilter {

    private Quaternion rendlerQ = Quaternion.IDENTITY();
    /**
     * Sent to the shader as unifScale each frame; setScale changes it for later frames.
     */
    private float mScale = 0.7f;

    public GlDC5000LittlePlanetStitchingFilter() {
        super(NDKShaderLoader.getStitchVertexShader(), NDKShaderLoader.getLittlePlanetStitchFragmentOESShader());
    }

    public GlDC5000LittlePlanetStitchingFilter(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        int unifScale = getHandle("unifScale");
        GLES20.glUniform1f(unifScale, mScale);
        int reverse = getHandle("unifReverse");
        // The value comes from the overridable getReverse, so a subclass can flip the projection
        // without touching onDraw.
        GLES20.glUniform1f(reverse, getReverse());
    }

    protected float getReverse() {
        return 1.0f; // LittlePlanet: 1.0, RabbitHole: -1.0f;
    }

    @Override
    public void setQuaternion(Quaternion quaternion) {
        // rendlerQ is folded in when this is called, so a later setRendlerQuaternion affects only
        // the next setQuaternion call, not the rotation already set.
        super.setQuaternion(Quaternion.multiply(Quaternion.Create(quaternion.w, quaternion.x, quaternion.z, quaternion.y), rendlerQ));
    }

    public GlDC5000LittlePlanetStitchingFilter setRendlerQuaternion(jp.co.galrotra.daction360s.renderer.opengl.Quaternion quaternion) {
        // Copies the components from the renderer's own Quaternion type into the mp4compose type
        // in the same order, with no axis swap.
        rendlerQ = Quaternion.Create(quaternion.w, quaternion.x, quaternion.y, quaternion.z);
        return this;
    }

    public GlDC5000LittlePlanetStitchingFilter setScale(float scale) {
        mScale = scale;
        return this;
    }


}
