/*
 * Repeats a task on a Handler. start() creates the Handler on the calling thread's Looper and
 * posts the wrapper at once, and each run reschedules itself after intervalMillis until cancel()
 * clears the Handler.
 */
package jp.co.galrotra.daction360s.view;

import android.os.Handler;

public class CameraRecTimer {
	private Runnable mRunnable;
	private Handler mHandler = null;

	private CameraRecTimer() {
		// nop
	}

	/**
	 * カメラ録画状態取得の周期繰り返し
	 */
	public CameraRecTimer(final Runnable task, final int intervalMillis) {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				task.run();
				// A run already underway when cancel() nulls mHandler does not reschedule.
				if (mHandler != null) {
					mHandler.postDelayed(this, intervalMillis);
				}
			}
		};
	}

	public void cancel() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
		}
	}

	public boolean start() {
		if (mHandler != null) {
			return false;
		}

		mHandler = new Handler();
		mHandler.post(mRunnable);
		return true;
	}
}
