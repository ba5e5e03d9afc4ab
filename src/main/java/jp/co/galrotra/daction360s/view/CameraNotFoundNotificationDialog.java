/*
 * Shows a fixed attention message through NotificationDialog with a showTime of 3000, and ignores
 * show() while an earlier showing is still active. The mIsShow flag is set in show() before the
 * parent opens and cleared in hideAnimation once the parent's hide has run.
 */
package jp.co.galrotra.daction360s.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import jp.co.galrotra.daction360s.R;

/**
 * カメラ未検出ダイアログ
 */
public class CameraNotFoundNotificationDialog extends NotificationDialog {
	/** 表示中フラグ. */
	private boolean mIsShow = false;
	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public CameraNotFoundNotificationDialog(@NonNull Context context) {
		super(context, context.getString(R.string.string_attention_camera_not_found), 3000);
		Log.e("", "ERROR: CameraNotFoundNotificationDialog");
	}

	/**
	 * Being private, this constructor keeps outside code from passing another message or time.
	 */
	@Deprecated
	private CameraNotFoundNotificationDialog(Context context, String message, int showTime) {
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
