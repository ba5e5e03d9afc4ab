/*
 * Hands every touch on this layout to a GestureDetector and reports the detector's result as
 * whether the touch was consumed.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PagerLinearLayout extends LinearLayout {
	private Context mContext;
	private GestureDetector mGestureDetector;

	public PagerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// setGestureListener must be called before the first touch, because the detector is used
		// here without a null check.
		return mGestureDetector.onTouchEvent(event);
	}

	public void setGestureListener(GestureDetector.OnGestureListener onGestureListener) {
		mGestureDetector = new GestureDetector(this.mContext, onGestureListener);
	}
}
