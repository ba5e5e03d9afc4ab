/*
 * Builds a notification banner from notification_attention2_layout with a close icon and an
 * optional underlined text button, and turns a tap on either into a call on one listener of the
 * nested OnClickListener type. Both taps pass through this class's View.OnClickListener
 * implementation, which hands the whole banner, not the tapped child, to that listener. The text
 * button stays hidden until setTextButtonTitle is called. The reported height is a fixed 64 dp
 * rather than a measured value, and NotificationLayout uses it when stacking banners.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMUtil;

public class NotificationAttention2Layout extends FrameLayout implements View.OnClickListener {

	public interface OnClickListener {
		void onClick(View v);

		void onClickTextButton(View v);
	}

	public FrameLayout rootLayout;
	private TextView messageTextView;

	private ImageView iconButton;
	private CMFrameLayout layoutTextButton;
	private TextView textButton;

	private Context mContext;

	private OnClickListener clickListener;

	public NotificationAttention2Layout(Context context) {
		this(context, null);
	}

	public NotificationAttention2Layout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationAttention2Layout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this as the root attaches the layout's views as children, so the returned
		// rootLayout is this same object.
		rootLayout = (FrameLayout) inflater.inflate(R.layout.notification_attention2_layout, this);

		iconButton = (ImageView) rootLayout.findViewById(R.id.button);
		iconButton.setOnClickListener(this);

		messageTextView = (TextView) rootLayout.findViewById(R.id.message);
		CMUtil.resizeFont(mContext, messageTextView);

		layoutTextButton = (CMFrameLayout) rootLayout.findViewById(R.id.layout_text_button);
		layoutTextButton.setOnClickListener(this);
		layoutTextButton.setVisibility(View.GONE);
		textButton = (TextView) rootLayout.findViewById(R.id.text_button);
		CMUtil.resizeFont(mContext, textButton);
	}

	public String getMessage() {
		if (messageTextView != null) {
			return messageTextView.getText().toString();
		} else {
			return null;
		}
	}

	/**
	 * Always 64 dp converted to pixels, whatever the laid-out size, so it returns the same value
	 * before and after layout.
	 */
	public int getRootHeight() {
		return (int) CMUtil.convertDp2Px(64.0f, mContext);
	}

	public String getTextButtonTitle() {
		if (textButton != null) {
			return textButton.getText().toString();
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by child id, and the listener receives this banner so a container can match
		// it against its own list.
		switch (v.getId()) {
			case R.id.button:
				if (clickListener != null) {
					clickListener.onClick(this);
				}
				break;
			case R.id.layout_text_button:
				if (clickListener != null) {
					clickListener.onClickTextButton(this);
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

	/**
	 * Any call, even with an empty title, reveals the button, and OR-ing in the underline flag
	 * keeps the paint flags already set.
	 */
	public void setTextButtonTitle(String title) {
		if (layoutTextButton != null) {
			layoutTextButton.setVisibility(View.VISIBLE);
		}
		if (textButton != null) {
			textButton.setText(title);
			textButton.setPaintFlags(textButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}
}
