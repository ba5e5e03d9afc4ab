package com.daasuu.mp4compose.filter;

import android.opengl.GLES20;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.utils.Quaternion;

import jp.co.galrotra.daction360s.renderer.Common.DC5000OpticalCorrectionInfo;
import jp.co.galrotra.daction360s.renderer.opengl.Matrix3D;

/**
 * Stitches a DC5000 movie's two fisheye images into one equirectangular frame with the stitch
 * shaders, whose uniforms it fills as the renderer's stitch shader and DC5000ConverterFilter do.
 * Set the stitch distance, the quaternion, the optical info and the resolution before the first
 * frame is drawn.
 */
public class GlDC5000StitchingFilter extends GlDactionFilter implements IDC5000Filter, IResolutionFilter {
    private float stitchDistance;
    private Quaternion quaternion = Quaternion.IDENTITY();
    private DC5000OpticalCorrectionInfo opticalInfo;
    private Resolution resolution;

    public GlDC5000StitchingFilter(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        GLES20.glUniform2f(getHandle("unifResolution"), resolution.width(), resolution.height());
        GLES20.glUniform1f(getHandle("unifRealPixelCoef"), DC5000OpticalCorrectionInfo.calcCoordinateTransCoef(resolution.height()));
        GLES20.glUniform1f(getHandle("unifCompositeDistance"), stitchDistance);
        GLES20.glUniform4fv(getHandle("unifAttitudeQuaternion"), 1, quaternion.getArray(), 0);
        GLES20.glUniform2f(getHandle("unifLens1Center"), opticalInfo.getLens1Center().x, opticalInfo.getLens1Center().y);
        GLES20.glUniform2f(getHandle("unifLens2Center"), opticalInfo.getLens2Center().x, opticalInfo.getLens2Center().y);
        GLES20.glUniform1f(getHandle("unifLens1ImageHeightCoef"), opticalInfo.getLens1ImageHeightCoef());
        GLES20.glUniform1f(getHandle("unifLens2ImageHeightCoef"), opticalInfo.getLens2ImageHeightCoef());
        // GLES 2.0 takes no transpose flag, so the matrix is transposed here.
        float[] rotation = new float[9];
        Matrix3D.transpose(rotation, 0, opticalInfo.getRotationMatrix(), 0);
        GLES20.glUniformMatrix3fv(getHandle("unifRotationM"), 1, false, rotation, 0);
        GLES20.glUniform3fv(getHandle("unifTranslationV"), 1, opticalInfo.getTranslationVector().getArray(), 0);
        // Decoded frames come through a SurfaceTexture, as in the renderer's video stitching.
        GLES20.glUniform1i(getHandle("unifNeedTexCoordReverse"), 0);
    }

    @Override
    public void setStitchDistance(float distance) {
        stitchDistance = distance;
    }

    @Override
    public void setQuaternion(Quaternion quaternion) {
        this.quaternion = quaternion;
    }

    @Override
    public void setOpticalInfo(DC5000OpticalCorrectionInfo info) {
        opticalInfo = info;
    }

    @Override
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }
}
