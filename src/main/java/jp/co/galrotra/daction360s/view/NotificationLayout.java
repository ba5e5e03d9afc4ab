/*
 * Stacks notification banners vertically inside this FrameLayout, newest at the top, and routes
 * their taps to one NotificationListener. The notifications list keeps banners in the order they
 * were added, so its last entry is the newest. addNotification skips a banner whose message
 * matches one already listed, pushes the existing banners down by the new one's height and slides
 * the new one in from the right at offset 0. removeNotification and clearNotification slide
 * banners out to the left and drop them from the list, but the views stay attached as children.
 */
package jp.co.galrotra.daction360s.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class NotificationLayout extends FrameLayout implements NotificationAttention2Layout.OnClickListener,
		NotificationAttentionLayout.OnClickListener, NotificationInfoLayout.OnClickListener {

	public interface NotificationListener {
		void onClick(View v);
		void onClickTextButton(View v);
	}

	private static final String TAG = "NotificationLayout";

	private ArrayList<View> notifications = new ArrayList<>();

	private NotificationListener notificationListener;

	public NotificationLayout(Context context) {
		this(context, null);
	}

	public NotificationLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The three known banner types report a fixed height, so offsets are right even before layout;
	 * any other view gives 0 until it is measured.
	 */
	private int getNotificationHeight(View view) {
		int height = 0;
		if (view instanceof NotificationInfoLayout) {
			height = ((NotificationInfoLayout) view).getRootHeight();
		} else if (view instanceof NotificationAttentionLayout) {
			height = ((NotificationAttentionLayout) view).getRootHeight();
		} else if (view instanceof NotificationAttention2Layout) {
			height = ((NotificationAttention2Layout) view).getRootHeight();
		} else {
			height = view.getHeight();
		}
		return height;
	}

	/**
	 * Despite the name, this holds a single listener, and a second call replaces the first.
	 */
	public void addListener(NotificationListener l) {
		notificationListener = l;
	}

	public void addNotification(View v) {
		int newMessagePositionY = 0;
		int nowMessagePositionY = 0;

		newMessagePositionY = getNotificationHeight(v);

		String textMessage = null;

		// Only the three known banner types get this layout as their click listener and supply a
		// message for the duplicate check; other views skip both.
		if (v instanceof NotificationInfoLayout) {
			NotificationInfoLayout layout = (NotificationInfoLayout) v;
			layout.setOnClickListener(this);
			textMessage = layout.getMessage();
		} else if (v instanceof NotificationAttentionLayout) {
			NotificationAttentionLayout layout = (NotificationAttentionLayout) v;
			layout.setOnClickListener(this);
			textMessage = layout.getMessage();
		} else if (v instanceof NotificationAttention2Layout) {
			NotificationAttention2Layout layout = (NotificationAttention2Layout) v;
			layout.setOnClickListener(this);
			textMessage = layout.getMessage();
		}

		// A duplicate message ends the whole call, so the new view is neither added nor animated.
		if (textMessage != null && notifications.size() > 0) {
			for (View view : notifications) {
				if (view instanceof NotificationInfoLayout) {
					NotificationInfoLayout layout = (NotificationInfoLayout) view;
					String l = layout.getMessage();
					boolean isEqual = l.equals(textMessage);
					if (isEqual) return;
				} else if (view instanceof NotificationAttentionLayout) {
					NotificationAttentionLayout layout = (NotificationAttentionLayout) view;
					String l = layout.getMessage();
					boolean isEqual = l.equals(textMessage);
					if (isEqual) return;
				} else if (view instanceof NotificationAttention2Layout) {
					NotificationAttention2Layout layout = (NotificationAttention2Layout) view;
					String l = layout.getMessage();
					boolean isEqual = l.equals(textMessage);
					if (isEqual) return;
				}
			}
		}

		if (notifications.size() > 0) {
			// Walks from newest to oldest and places each banner below the new one plus all newer
			// banners. For example, with A (40) then B (64) listed and a new 40-pixel banner, B
			// moves to 40 and A to 104.
			for (int i = 0; i < notifications.size(); i++) {
				View clearView = notifications.get(notifications.size() - 1 - i);

				PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", clearView.getTranslationY(), newMessagePositionY + nowMessagePositionY);
				ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(clearView, holderY);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				nowMessagePositionY += getNotificationHeight(clearView);
			}
		}
		addView(v);
		// The new banner starts one full container width to the right and transparent; if this
		// layout has not been laid out yet, its width is 0 and only the fade shows.
		PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", (float) getWidth(), 0.0f);
		PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, holderX, holderAlpha);
		objectAnimator.setDuration(300);
		objectAnimator.start();
		notifications.add(v);
	}

	public void clearNotification() {
		if (notifications != null && notifications.size() > 0) {
			for (View view : notifications) {
				PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", 0, -getWidth());
				PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
				ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderAlpha);
				objectAnimator.setDuration(300);
				objectAnimator.start();
			}
			// This empties the list, but the views stay children of this layout.
			notifications.removeAll(notifications);
		}
	}

	/**
	 * Returns the live list, so a caller's changes to it alter the stacking state used here.
	 */
	public ArrayList<View> getNotifications() {
		return notifications;
	}

	@Override
	public void onClick(View v) {
		removeNotification(v);
		if (notificationListener != null) {
			notificationListener.onClick(v);
		}
	}

	@Override
	public void onClickTextButton(View v) {
		if (notificationListener != null) {
			notificationListener.onClickTextButton(v);
		}
	}

	public void removeNotification(View v) {
		int nowMessagePositionY = 0;

		// A view that is not in the list is not animated, but the remaining banners are still
		// restacked.
		if (notifications.contains(v)) {
			PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", 0, -getWidth());
			PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, holderX, holderAlpha);
			objectAnimator.setDuration(300);
			objectAnimator.start();
			notifications.remove(v);
		}

		if (notifications.size() > 0) {
			// Rebuilds offsets from 0 at the newest banner. For example, removing B from A (40), B
			// (64), C (40) moves C to 0 and A to 40.
			for (int i = 0; i < notifications.size(); i++) {
				View clearView = notifications.get(notifications.size() - 1 - i);

				PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", clearView.getTranslationY(), nowMessagePositionY);
				ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(clearView, holderY);
				objectAnimator.setDuration(300);
				objectAnimator.start();
				nowMessagePositionY += getNotificationHeight(clearView);
			}
		}
	}
}
