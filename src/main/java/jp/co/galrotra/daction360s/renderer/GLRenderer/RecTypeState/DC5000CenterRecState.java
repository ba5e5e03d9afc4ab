/*
 * Handles the center recording type by drawing one source texture directly through
 * DC5000CenterViewRenderer, without the preprocessing and stitching stages that the dual state
 * uses. One of the two setup methods must run first; both create the texture on the
 * ORIGINAL_CENTER_TEXTURE unit and build the renderer. The video setup also wraps an OES texture
 * in a StabilizationSurfaceTexture and returns it so the caller can feed frames into it. Scale,
 * translation and fling calls are forwarded unchanged, while view type queries and changes are
 * refused with an error log.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer.RecTypeState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Size;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLRenderParam;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLTexture;
import jp.co.galrotra.daction360s.renderer.GLRenderer.CenterView.DC5000CenterViewRenderer;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.StabilizationSurfaceTexture;
import jp.co.galrotra.daction360s.renderer.opengl.GLConstants;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * センター撮影中の状態クラス
 */
public class DC5000CenterRecState implements DC5000RecTypeState {
	private static final String TAG = DC5000DualFisheyeRecState.class.getSimpleName();
	//region Member
	private DC5000CenterViewRenderer mCenterRenderer;           // センター画像のレンダラ
	/**
	 * Created by either setup method, and checked by setBitmapTexture to ignore bitmaps that
	 * arrive before setup.
	 */
	private DC5000GLTexture mCenterGLTexture;                   // センター画像テクスチャ
	/**
	 * Set only by setupVideoGLRenderer and left null for still images; rendering uses this to tell
	 * the two modes apart.
	 */
	private StabilizationSurfaceTexture mCenterSurfaceTexture;  // センター画像のSurfaceTexture
	//endregion

	//region Override
	@Override
	public Bitmap capture() {
		return mCenterRenderer.capture();
	}

	@Override
	public void destroy() {
		mCenterGLTexture.deleteTexture();
		mCenterRenderer.destroy();
	}

	@Override
	public void endScrolling() {
		mCenterRenderer.endScrolling();
	}

	@Override
	public DC5000Constants.DC5000ViewType getViewType() {
		CMLog.e(TAG, "Center\u8868\u793a\u306fViewType\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093");
		// Returns null, so callers must handle the absence of a view type while center mode is
		// active.
		return null;
	}

	@Override
	public void rendering(DC5000GLRenderParam param) {
		// The center texture stays bound while the surface texture is refreshed and the renderer
		// draws, so both act on its unit.
		mCenterGLTexture.bind();
		if (mCenterSurfaceTexture != null) {
			mCenterSurfaceTexture.updateTexImage();
		}
		mCenterRenderer.rendering(param);
		mCenterGLTexture.unbind();
	}

	@Override
	public void setBitmapTexture(Bitmap bitmap) {
		// テクスチャ未生成の場合は無視する
		if (mCenterGLTexture == null) {
			// Returning early makes calls that arrive before setupImageGLRenderer do nothing.
			return;
		}

		mCenterGLTexture.bind();
		mCenterGLTexture.setTexture(bitmap);
		mCenterGLTexture.unbind();
	}

	@Override
	public void setFlingVelocity(float velocityX, float velocityY) {
		mCenterRenderer.setFlingVelocity(velocityX, velocityY);
	}

	@Override
	public void setScale(float scaleFactor) {
		mCenterRenderer.setScale(scaleFactor);
	}

	@Override
	public void setTranslationCoordinate(PointF lastPoint, PointF newPoint) {
		// The interface's translation call is passed on as setTranslate with the same two points.
		mCenterRenderer.setTranslate(lastPoint, newPoint);
	}

	@Override
	public void setViewType(DC5000Constants.DC5000ViewType viewType) {
		// Centerのレンダラを切り替えることはない
		CMLog.e(TAG, "Center\u8868\u793a\u306f\u5909\u63db\u8868\u793a\u3092\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u305b\u3093");
	}

	@Override
	public void setupImageGLRenderer(Context context, Size textureSize) {
		mCenterGLTexture = new DC5000GLTexture(GLConstants.TextureType.TEXTURE2D, DC5000GLConstants.UsedTextureUnitNo.ORIGINAL_CENTER_TEXTURE);
		// false selects the 2D texture path; setupVideoGLRenderer passes true for the OES path.
		mCenterRenderer = new DC5000CenterViewRenderer(false);
		// The renderer learns which unit to sample before settingScene builds its scene, which is
		// the same order used for the dual fisheye renderers.
		mCenterRenderer.setTextureUnitNo(mCenterGLTexture.getTextureUnitNo());
		mCenterRenderer.settingScene(context);
	}

	@Override
	public StabilizationSurfaceTexture setupVideoGLRenderer(Context context, Size textureSize) {
		mCenterGLTexture = new DC5000GLTexture(GLConstants.TextureType.TEXTURE_EXTERNAL_OES, DC5000GLConstants.UsedTextureUnitNo.ORIGINAL_CENTER_TEXTURE);
		// The surface texture wraps this GL texture id so that incoming video frames land on the
		// center texture unit.
		mCenterSurfaceTexture = new StabilizationSurfaceTexture(mCenterGLTexture.getTextureID());
		mCenterRenderer = new DC5000CenterViewRenderer(true);
		mCenterRenderer.setTextureUnitNo(mCenterGLTexture.getTextureUnitNo());
		mCenterRenderer.settingScene(context);

		return mCenterSurfaceTexture;
	}
	//endregion
}
