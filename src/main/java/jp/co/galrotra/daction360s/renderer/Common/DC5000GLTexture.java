/*
 * Wraps GLTexture so that callers pick the texture unit from the DC5000 unit enum, whose id is
 * passed on as the unit number; the two-argument form supplies a new default TexParameter.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import jp.co.galrotra.daction360s.renderer.opengl.GLConstants;
import jp.co.galrotra.daction360s.renderer.opengl.GLTexture;

/**
 * テクスチャ
 *
 */
public class DC5000GLTexture extends GLTexture {
    /**
     * コンストラクタ
     * @param type テクスチャ種別
     * @param unitNo ユニットナンバー
     */
    public DC5000GLTexture(GLConstants.TextureType type, DC5000GLConstants.UsedTextureUnitNo unitNo) {
        super(type, unitNo.getId(), new GLTexture.TexParameter());
    }

    public DC5000GLTexture(GLConstants.TextureType type, DC5000GLConstants.UsedTextureUnitNo unitNo, GLTexture.TexParameter param) {
        super(type, unitNo.getId(), param);
    }

    private DC5000GLTexture() {

    }

}
