/*
 * Shows a fixed attention message through NotificationDialog with a showTime of 3000, and drops
 * show() calls made while an earlier showing is still up. show() sets mIsShow before opening, and
 * hideAnimation clears it after the parent's hide has run.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import jp.co.galrotra.daction360s.R;

/**
 * カメラ切断ダイアログ
 */
public class CameraDisconnectionNotificationDialog extends NotificationDialog {
	/** 表示中フラグ. */
	private boolean mIsShow = false;
	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public CameraDisconnectionNotificationDialog(@NonNull Context context) {
		super(context, context.getString(R.string.string_attention_camera_not_found), 3000);
		Log.e("", "ERROR: CameraDisconnectionNotificationDialog");
	}

	/**
	 * Because this constructor is private, outside code cannot choose another message or time.
	 */
	@Deprecated
	private CameraDisconnectionNotificationDialog(Context context, String message, int showTime) {
		super(context, message, showTime);
	}

	@Override
	protected void hideAnimation(View view) {
		super.hideAnimation(view);
		mIsShow = false;
	}

	/**
	 * 前の表示がアニメーション中は開かない
	 */
	@Override
	public void show() {
		if (mIsShow) {
			return;
		}

		mIsShow = true;
		super.show();
	}
}
