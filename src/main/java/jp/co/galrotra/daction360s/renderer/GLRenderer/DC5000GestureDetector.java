/*
 * Splits a view's touch stream between three framework detectors and forwards their results to one
 * GestureListener: single-finger drags and flings as pan callbacks, taps and long presses, and
 * pinch scale factors. onTouchEvent gates the pan and tap detectors with two flags so they see
 * events only while a single finger is down and no pinch is active, while the scale detector sees
 * every event. Positions and velocities are divided by the size from setViewSize, which must be
 * set before touch events arrive.
 */
package jp.co.galrotra.daction360s.renderer.GLRenderer;

import android.content.Context;
import android.graphics.PointF;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

// ジェスチャをGLRendererにどう渡すのか整理しておいた方がいいかも
public class DC5000GestureDetector {

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private GestureDetector mTouchGestureDetector;

    /**
     * True from ACTION_DOWN until a second finger lands; it is not restored when that finger
     * lifts, so panning resumes only with a new gesture.
     */
    private boolean mIsSingleDown;
    /**
     * True from a second finger going down until a pointer lifts.
     */
    private boolean mIsScaling;

    private Size mViewSize;
    private static final String TAG = "DC5000GestureDetector";
    private GestureListener mListener;

    private class PanListener extends GestureDetector.SimpleOnGestureListener {

        private final String TAG = PanListener.class.getSimpleName();
        private PointF mPreCoordinateF;

        @Override
        public boolean onDown(MotionEvent e) {
            // The start point is stored in view fractions, e.g. x 500 in a 1000-pixel-wide view
            // becomes 0.5; onScroll uses it as its first from point.
            mPreCoordinateF = new PointF(e.getX() / mViewSize.getWidth(), e.getY() / mViewSize.getHeight());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (mListener != null) {
                float w = (float) mViewSize.getWidth();
                // Both velocities are divided by the width, so on each axis they come out in view
                // widths per second.
                mListener.fling(velocityX / w, velocityY / w);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (mListener != null) {
                // Sends only the step since the previous scroll event, not since onDown, because
                // the start point is moved forward right after.
                mListener.scrolling(mPreCoordinateF, new PointF(e2.getX() / mViewSize.getWidth(), e2.getY() / mViewSize.getHeight()));
            }

            mPreCoordinateF = new PointF(e2.getX() / mViewSize.getWidth(), e2.getY() / mViewSize.getHeight());
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private final String TAG = ScaleListener.class.getSimpleName();


        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mListener != null) {
                // getScaleFactor is the ratio to the previous scale event, so the receiver has to
                // multiply it into its accumulated scale.
                mListener.scaling(detector.getScaleFactor());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private class TouchListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (mListener != null) {
                mListener.onDoubleTap(e);
            }
            // After forwarding, returns the base class result, which leaves the event unconsumed.
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mListener != null) {
                mListener.onLongPress(e);
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mListener != null) {
                mListener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Hidden so that every instance has its detectors and listener set.
     */
    private DC5000GestureDetector() {
    }

    public DC5000GestureDetector(Context ctx, GestureListener listener) {

        mScaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleListener());
        mGestureDetector = new GestureDetector(ctx, new PanListener());
        mTouchGestureDetector = new GestureDetector(ctx, new TouchListener());

        mListener = listener;
    }

    private void finishPanGesture() {
        if (mListener != null) {
            mListener.endScrolling();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsSingleDown = true; // scaleイベントが過ぎてからPanのみの開始
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 2本目のタッチイベント
                // A second finger stops panning and starts pinching; with no break this case falls
                // through, so the current pan is also ended.
                mIsSingleDown = false;
                mIsScaling = true;
            case MotionEvent.ACTION_UP:
                finishPanGesture();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning stays off after this, because only ACTION_DOWN sets mIsSingleDown again.
                mIsScaling = false;
                break;
        }

        // Panの更新
        if (!mIsScaling) {
            // The pan and tap detectors are fed only during single-finger input, so they never see
            // the events of a pinch.
            if (mIsSingleDown) {
                // シングルタッチ時のタッチとパンのイベント
                mGestureDetector.onTouchEvent(event);
                mTouchGestureDetector.onTouchEvent(event);
            }
        }

        // Scaleの更新
        mScaleGestureDetector.onTouchEvent(event);

        // Always true so that the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setViewSize(Size size) {
        mViewSize = size;
    }

    /**
     * Pan callbacks get positions and velocities as fractions of the view size, and scaling gets a
     * pinch scale factor despite its parameter name.
     */
    public interface GestureListener {

        //================================================================================
        // パンイベントのコールバック
        //================================================================================
        public void fling(float velocityX, float velocityY);

        public void scrolling(PointF from, PointF to);

        public void endScrolling();


        //================================================================================
        // タッチイベントのコールバック
        //================================================================================
        void onDoubleTap(MotionEvent e);

        void onLongPress(MotionEvent e);

        void onSingleTapConfirmed(MotionEvent e);

        //================================================================================
        // スケールイベントのコールバック
        //================================================================================
        void scaling(float velocityX);
    }
}
