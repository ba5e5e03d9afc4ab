/*
 * Hosts the OpenGL ES 2.0 renderer in a view, turns touch input into gestures through
 * DC5000GestureDetector, and forwards both gestures and caller settings to DC5000GLRenderer. Most
 * setters wrap the renderer call in queueEvent so it runs on the GL thread in the order issued,
 * while the getters, setListener and setAngleCutDiagonalAngle call the renderer directly on the
 * caller's thread. Taps and long presses skip the renderer and go to the TouchGestureListener.
 * Surface callbacks keep the detector's view size current and queue renderer cleanup when the
 * surface is destroyed.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;

import jp.co.galrotra.daction360s.renderer.Common.DC5000Bitmap;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLConstants;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUnsupportedException;
import jp.co.galrotra.daction360s.renderer.Common.DC5000GLUtils;
import jp.co.galrotra.daction360s.renderer.Common.DC5000VideoInfoReader;
import jp.co.galrotra.daction360s.renderer.GLRenderer.AngleCut.DC5000AngleCutCamera;
import jp.co.galrotra.daction360s.renderer.opengl.Quaternion;

import org.junit.Assert;

public class DC5000GLSurfaceView extends GLSurfaceView {
	public interface ScreenShotListener {
		/**
		 * Called on the GL thread with the captured bitmap, or with null and an
		 * InvalidObjectException when capture returned nothing.
		 */
		void onScreenShot(Bitmap bitmap, Exception e);
	}

	/**
	 * タッチリスナー(MotionEvent向け)
	 */
	public interface TouchGestureListener {
		/**
		 * ロングタップ時
		 *
		 * @param motionEvent motionEvent
		 */
		void onLongPress(MotionEvent motionEvent);

		/**
		 * タップ時
		 *
		 * @param motionEvent motionEvent
		 */
		void onSingleTapConfirmed(MotionEvent motionEvent);

		/**
		 * ダブルタップ時
		 *
		 * @param motionEvent motionEvent
		 */
		void onDoubleTap(MotionEvent motionEvent);
	}

	/**
	 * ジェスチャーリスナー
	 * <p>
	 * ジェスチャーをレンダラーとタッチリスナーへ伝える
	 */
	private class GestureListener implements DC5000GestureDetector.GestureListener {
		@Override
		public void endScrolling() {
			// Camera movements are queued so renderer state changes only on the GL thread.
			queueEvent(() -> mRenderer.endScrolling());
		}

		@Override
		public void fling(float velocityX, float velocityY) {
			queueEvent(() -> mRenderer.setFlingVelocity(velocityX, velocityY));
		}


		@Override
		public void onDoubleTap(MotionEvent motionEvent) {
			// Tap events are delivered on the calling thread and dropped while no touch listener
			// is set.
			if (null != mTouchGestureListener) {
				mTouchGestureListener.onDoubleTap(motionEvent);
			}
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
			if (null != mTouchGestureListener) {
				mTouchGestureListener.onLongPress(motionEvent);
			}
		}

		@Override
		public void onSingleTapConfirmed(MotionEvent motionEvent) {
			if (null != mTouchGestureListener) {
				mTouchGestureListener.onSingleTapConfirmed(motionEvent);
			}

		}

		@Override
		public void scaling(float scale) {
			queueEvent(() -> mRenderer.setScale(scale));
		}

		@Override
		public void scrolling(PointF previous, PointF current) {
			queueEvent(() -> mRenderer.setTranslationCoordinate(previous, current));
		}
	}

	private final static String TAG = DC5000GLSurfaceView.class.getSimpleName();
	/**
	 * Requested EGL client version; GLSurfaceView needs it before setRenderer, as the constructor
	 * does.
	 */
	private final static int OPENGL_ES_VERSION = 2;

	private DC5000GLRenderer mRenderer;
	private DC5000GestureDetector mGestureDetector;
	private TouchGestureListener mTouchGestureListener;
	private ScreenShotListener mScreenShotListener;
	private SurfaceHolder surfaceHolder;

	private Context mContext;

	public DC5000GLSurfaceView(Context context) {
		this(context, null);
	}

	public DC5000GLSurfaceView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setEGLContextClientVersion(OPENGL_ES_VERSION);
		mRenderer = new DC5000GLRenderer(context);
		// setRenderer starts the GL thread that calls the renderer's surface and draw callbacks.
		this.setRenderer(mRenderer);
		mGestureDetector = new DC5000GestureDetector(context, new GestureListener());
	}

	public void capture() {
		// Capture runs on the GL thread where the GL context is current; the listener is read when
		// the event runs, so one set after this call still receives the result.
		queueEvent(() -> {
			Bitmap bitmap = mRenderer.capture();
			if (null == mScreenShotListener) return;
			mScreenShotListener.onScreenShot(bitmap,
					(null == bitmap) ?
							new InvalidObjectException("bitmap is null") : null);
		});
	}

	public DC5000Constants.DC5000RecType getDisplayRecType() {
		return mRenderer.getDisplayRecType();
	}

	public float getGamma() {
		return mRenderer.getGamma();
	}

	public Quaternion getQuaternion(DC5000Constants.DC5000ViewType type) {
		return mRenderer.getQuaternion(type);
	}

	public float getScale(DC5000Constants.DC5000ViewType type) {
		return mRenderer.getScale(type);
	}

	public DC5000GLConstants.StabilizationMode getStabilizationMode() {
		return mRenderer.getStabilizationMode();
	}

	public int getStitchDistance() {
		return mRenderer.getStitchDistance();
	}

	public DC5000Constants.DC5000ViewType getViewType() {
		return mRenderer.getViewType();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		// The superclass handler runs first, but the detector's result decides whether the event
		// counts as consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setAngleCutDiagonalAngle(float angle) {
		// The JUnit assertion throws an AssertionError if the renderer is missing; the call is not
		// queued.
		Assert.assertNotNull(mRenderer);
		mRenderer.setAngleCutDiagonalAngle(angle);
	}

	public void setCenterBitmap(final DC5000Bitmap bitmap) {
		// The bitmap is handed over as is; the renderer clears it once uploaded.
		queueEvent(() -> mRenderer.setCenterBitmap(bitmap));
	}

	public void setDisplayRecType(DC5000Constants.DC5000RecType type) {
		queueEvent(() -> mRenderer.setDisplayRecType(type));
	}

	public void setDualFisheyeBitmap(final DC5000Bitmap bitmap) {
		queueEvent(() -> mRenderer.setDualFisheyeBitmap(bitmap));
	}

	public void setGamma(@FloatRange(from = 1.0, to = 3.0) final float gamma) {
		queueEvent(() -> mRenderer.setGamma(gamma));
	}

	public void setImageRenderer(@NonNull DC5000GLRenderer.DC5000GLRendererImageListener listener, @NonNull DC5000Constants.DC5000ImageType type) {
		// PHOTO is the default dual size, and each type picks its dual and center sizes, with
		// PHOTO having no center image.
		DC5000Constants.DC5000ImageSize dualSize = DC5000Constants.DC5000ImageSize.PHOTO;
		DC5000Constants.DC5000ImageSize centerSize = null;

		switch (type) {
			case PHOTO:
				dualSize = DC5000Constants.DC5000ImageSize.PHOTO;
				centerSize = null;
				break;
			case LIVEVIEW:
				dualSize = DC5000Constants.DC5000ImageSize.DUAL_LIVEVIEW;
				centerSize = DC5000Constants.DC5000ImageSize.CENTER_LIVEVIEW;
				break;
			case STREAMING:
				dualSize = DC5000Constants.DC5000ImageSize.DUAL_STREAMING;
				centerSize = DC5000Constants.DC5000ImageSize.CENTER_STREAMING;
				break;
			default:
				// An unknown type fails through the JUnit assertion, which throws
				// AssertionFailedError.
				junit.framework.Assert.fail("\u7121\u52b9\u306a\u9759\u6b62\u753b\u30b5\u30a4\u30ba\u3067\u3059");
				break;
		}

		// Copies into effectively final locals because the lambda cannot capture variables
		// reassigned in the switch.
		DC5000Constants.DC5000ImageSize finalDualSize = dualSize;
		DC5000Constants.DC5000ImageSize finalCenterSize = centerSize;
		// The renderer stores these sizes and uses them in its onSurfaceChanged setup.
		queueEvent(() -> mRenderer.setImageRenderer(listener, finalDualSize, finalCenterSize));
	}

	public void setListener(DC5000AngleCutCamera.OnListener listener) {
		Assert.assertNotNull(mRenderer);
		mRenderer.setListener(listener);
	}

	public void setOnScreenShotListener(ScreenShotListener listener) {
		mScreenShotListener = listener;
	}

	public void setOnTouchListener(TouchGestureListener listener) {
		mTouchGestureListener = listener;
	}

	public void setOrientation(DC5000Constants.DC5000Orientation orientation) {
		// The orientation is converted to a quaternion inside the queued event, on the GL thread.
		queueEvent(() -> mRenderer.setOrientationQuaternion(DC5000GLUtils.getQuaternionFromOrientation(orientation)));
	}

	public void setStabilizationMode(DC5000GLConstants.StabilizationMode stabilizationMode) {
		queueEvent(() -> mRenderer.setStabilizationMode(stabilizationMode));
	}

	public void setStitchDistance(@IntRange(from = 5000, to = 10000) final int distance) {
		queueEvent(() -> mRenderer.setStitchDistance(distance));
	}

	public void setVideoRenderer(@NonNull DC5000GLRenderer.DC5000GLRendererVideoListener listener, @NonNull String url) throws FileNotFoundException {
		// Video info is read on the caller's thread, which is where FileNotFoundException can
		// arise; the rest runs on the GL thread.
		DC5000VideoInfoReader.DC5000VideoInfoForRenderer video = DC5000VideoInfoReader.DualFisheyeVideoFactory(url);

		queueEvent(() -> {
			try {
				// The renderer is configured before the read result is checked; an unsupported
				// texture size or a failed read only prints a stack trace and does not reach the
				// listener.
				mRenderer.setVideoRenderer(listener, video);
				if (!video.isSuccess()) { throw new IOException("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f"); }
			} catch (DC5000GLUnsupportedException | IOException e) {
				e.printStackTrace();
			}
		});
	}

	public void setViewType(DC5000Constants.DC5000ViewType type) {
		queueEvent(() -> mRenderer.setViewType(type));
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		super.surfaceChanged(surfaceHolder, format, width, height);
		// The detector receives the new surface size after the superclass has handled the change.
		mGestureDetector.setViewSize(new Size(width, height));
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		super.surfaceCreated(surfaceHolder);
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		super.surfaceDestroyed(surfaceHolder);
		// Cleanup is queued so the renderer's manager is destroyed on the GL thread.
		queueEvent(() -> mRenderer.surfaceDestroyed());
	}
}
