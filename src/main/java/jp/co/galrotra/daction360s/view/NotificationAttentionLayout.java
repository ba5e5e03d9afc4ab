/*
 * Builds a one-line notification banner from notification_attention_layout with a close icon. A
 * tap on the icon is passed on, as this banner, to a listener of the nested OnClickListener type.
 * The height is reported as a fixed 40 dp, so NotificationLayout can stack the banner without
 * measuring it.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class NotificationAttentionLayout extends FrameLayout implements View.OnClickListener {

	public interface OnClickListener {
		void onClick(View v);
	}

	public FrameLayout rootLayout;
	private TextView messageTextView;

	private ImageView iconButton;

	private Context mContext;

	private OnClickListener clickListener;

	public NotificationAttentionLayout(Context context) {
		this(context, null);
	}

	public NotificationAttentionLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationAttentionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With this as the root, the inflated views become children of this layout and rootLayout
		// is this same object.
		rootLayout = (FrameLayout) inflater.inflate(R.layout.notification_attention_layout, this);

		iconButton = (ImageView) rootLayout.findViewById(R.id.button);
		iconButton.setOnClickListener(this);

		messageTextView = (TextView) rootLayout.findViewById(R.id.message);
		CMUtil.resizeFont(mContext, messageTextView);
	}

	/**
	 * Returns null only when the message view was not found in the layout; otherwise it returns
	 * the text, which may be empty.
	 */
	public String getMessage() {
		if (messageTextView != null) {
			return messageTextView.getText().toString();
		} else {
			return null;
		}
	}

	public int getRootHeight() {
		return (int) CMUtil.convertDp2Px(40.0f, mContext);
	}

	@Override
	public void onClick(View v) {
		// Only the icon button is wired here, and the listener gets this banner rather than the
		// tapped icon.
		switch (v.getId()) {
			case R.id.button:
				if (clickListener != null) {
					clickListener.onClick(this);
				}
				break;
		}
	}

	public void setMessage(String message) {
		if (messageTextView != null) {
			messageTextView.setText(message);
		}
	}

	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
