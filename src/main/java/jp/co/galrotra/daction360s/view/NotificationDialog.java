/*
 * Shows a message in a centred custom Toast built from notification_dialog, fading it in and,
 * after a delay, out again; although the class extends PopupWindow, display goes through the
 * Toast. show() marks the dialog shown, shows the Toast and starts a 200 ms fade-in. When the
 * fade-in ends, mHideTimer is posted for intervalTime ms and then runs a 200 ms fade-out that
 * cancels the Toast. Both that fade-out and hideView build a new Toast around the same layout
 * after cancelling, so the next show() has one ready.
 */
package jp.co.galrotra.daction360s.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class NotificationDialog extends PopupWindow {
	/**
	 * Delay in milliseconds between the end of the fade-in and the start of the fade-out.
	 */
	private int intervalTime = 3000;
	/**
	 * True from show() until the fade-out finishes or hideView runs.
	 */
	private boolean mIsShow;
	private Context mContext;
	private View layout;
	private TextView dialogMessage;
	private ObjectAnimator mObjectAnimator;
	Toast toast;
	private Handler mHandler;
	private Runnable mHideTimer;

	public NotificationDialog(@NonNull Context context) {
		this(context, "", 3000);
	}

	public NotificationDialog(Context context, String message, int intervalTime) {
		super(context);
		this.mContext = context;
		this.intervalTime = intervalTime;
		this.layout = LayoutInflater.from(context).inflate(R.layout.notification_dialog, null);

		this.dialogMessage = (TextView) this.layout.findViewById(R.id.text_message);

		this.dialogMessage.setText(message);

		makeToast();
		// The layout starts invisible, and showAnimation makes it visible just as the fade-in
		// begins.
		this.layout.setVisibility(View.INVISIBLE);
		this.mIsShow = false;

		this.mHandler = new Handler();
		this.mHideTimer = new Runnable() {
			@Override
			public void run() {
				// Reads the current toast field, which may hold a rebuilt Toast by the time the
				// timer runs.
				if (toast.getView() != null) {
					hideAnimation(toast.getView());
				}
			}
		};

		for (View view : CMUtil.getAllChildren(layout)) {
			CMUtil.resizeFont(App.getContext(), view);
		}
	}

	/**
	 * Replaces the toast field with a fresh Toast that holds the same inflated layout, centred
	 * with no offset or margin.
	 */
	private void makeToast() {
		// refresh
		this.toast = new Toast(this.mContext);
		this.toast.setView(this.layout);
		this.toast.setGravity(Gravity.CENTER, 0, 0);
		this.toast.setMargin(0, 0);
		this.toast.setDuration(Toast.LENGTH_LONG);
	}

	private void showAnimation(View view) {
		layout.setVisibility(View.VISIBLE);
		PropertyValuesHolder holderMove = PropertyValuesHolder.ofFloat("translationY", -layout.getHeight(), 0.0f);
		PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		// Only alpha is animated, from 0 to 1 over 200 ms.
		mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha);
		mObjectAnimator.setDuration(200);
		mObjectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// With the default 3000 ms the fade-out begins about 3.2 s after show().
				mHandler.postDelayed(mHideTimer, intervalTime);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		mObjectAnimator.start();
	}

	protected void hideAnimation(View view) {
		PropertyValuesHolder holderMove = PropertyValuesHolder.ofFloat("translationY", 0.0f, -layout.getHeight());
		PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);

		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha);
		objectAnimator.setDuration(200);
		objectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (toast != null) {
					toast.cancel();
					makeToast();
				}
				mIsShow = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		objectAnimator.start();

	}

	public void hideView() {
		// Removing the pending timer stops a later fade-out from running against the Toast rebuilt
		// below.
		mHandler.removeCallbacks(mHideTimer);
		if (this.toast != null) {
			this.toast.cancel();
			makeToast();
		}
		mIsShow = false;
	}

	public boolean isShow() {
		return mIsShow;
	}

	public void setMessage(String message) {
		dialogMessage.setText(message);
	}

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		super.setOnDismissListener(onDismissListener);
	}

	public void show() {
		mIsShow = true;
		toast.show();
		showAnimation(toast.getView());
	}
}
