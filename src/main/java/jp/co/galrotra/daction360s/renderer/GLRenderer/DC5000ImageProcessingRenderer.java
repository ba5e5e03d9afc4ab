/*
 * Contract for a renderer that draws a textured image into a view: source size, scene setup,
 * texture binding and unit selection, per-frame rendering, teardown, and capture of the drawn
 * frame as a bitmap.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;

public interface DC5000ImageProcessingRenderer {

    public void setSourceSize(Size size);

    public void settingScene(Context context);

    public void bindTexture();

    public void setTextureUnitNo(int textureUnitNo);

    public int getTextureUnitNo();

    public void rendering(DC5000GLRenderParam param);

    public void unbindTexture();

    public void destroy();

    public Bitmap capture();
}
