/*
 * Shows an inflated layout as a full-screen popup with a frame animation, and optionally a cancel
 * button wired to a listener. The listener must be set before show(), since show() is where the
 * cancel button gets its click handler; without a listener the button is made invisible. show()
 * starts the background animation of the first ImageView found and stops it when the popup is
 * dismissed.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class ProcessingAnimationWindow extends PopupWindow {
	private static final String TAG = "ProcessingAnimationWindow";
	public interface ProcessingAnimationWindowListener {
		void onCancelButtonClick();
	}

	private View layout;
	private View.OnClickListener onClickListener;

	@SuppressWarnings("unused")
	private ProcessingAnimationWindow() {}

	public ProcessingAnimationWindow(Context context, int resourceId) {
		super(context);

		this.layout = LayoutInflater.from(context).inflate(resourceId, null);
		this.setContentView(this.layout);

		// Clear background
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(null);

		for (View view : CMUtil.getAllChildren(layout)) {
			CMUtil.resizeFont(App.getContext(), view);
		}

	}

	public void setProcessingAnimationWindowListener(@NonNull final ProcessingAnimationWindowListener listener) {
		// The listener is only wrapped here, and it reaches the button on the next show().
		this.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancelButtonClick();
			}

		};
	}

	public void show() {
		if (layout != null && layout.getRootView() != null) {
			this.showAtLocation(layout, Gravity.CENTER, 0, 0);

			if (this.layout.findViewById(R.id.cancel_connection_button) != null) {
				if (this.onClickListener != null) {
					this.layout.findViewById(R.id.cancel_connection_button).setVisibility(View.VISIBLE);
					this.layout.findViewById(R.id.cancel_connection_button).setOnClickListener(this.onClickListener);
				} else {
					this.layout.findViewById(R.id.cancel_connection_button).setVisibility(View.INVISIBLE);
				}
			}

			ImageView imageView = null;
			for (View view : CMUtil.getAllChildren(this.layout)) {
				if (view instanceof ImageView) {
					imageView = (ImageView) view;
					break;
				}
			}

			if (imageView != null) {
				// The first ImageView's background must be an AnimationDrawable, or this cast
				// fails.
				final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
				animation.start();

				// This replaces any dismiss listener that was set earlier on this popup.
				this.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						animation.stop();
					}
				});
			}
		}
	}
}
