/*
 * Turns a stream of raw camera status codes into start and stop callbacks. checkCameraStatus
 * compares each code with the one kept from the previous call. Only when both map to a
 * CameraStatus and differ does it call the stop callback for the old state and then the start
 * callback for the new one. Callbacks go to the single registered listener, and each is skipped
 * while none is set.
 */
package jp.co.galrotra.daction360s.view;

import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraStatus;
import jp.co.galrotra.daction360s.util.CMLog;

public class DactionCameraStatus {
	private static final String TAG = DactionCameraStatus.class.getSimpleName();
	private DactionCameraStatusCallbacks mCallbacks = null;
	/**
	 * The first call compares against -1 through CameraStatus.getValue, and no callback fires
	 * unless that yields a status.
	 */
	private int mPreCameraStatus = -1;

	public void setCallbacks(DactionCameraStatusCallbacks callback) {
		mCallbacks = callback;
	}

	/**
	 * カメラの状態を受け取り適切なコールバックを呼ぶ。
	 * 条件が合わない場合は何も行わない。
	 * @param status カメラの状態
	 */
	public void checkCameraStatus(int status) {
		CameraStatus preStatus = CameraStatus.getValue(mPreCameraStatus);
		CameraStatus curStatus = CameraStatus.getValue(status);

		// Returning before the store keeps the status from before the wait. So REMOTE_REC,
		// CONNECT_WAIT, REMOTE_REC in a row fires no stop or start.
		if (curStatus == CameraStatus.CONNECT_WAIT) {
			// 接続待ちの場合は何もしない
			return;
		}

		// 状態が変化した場合
		if (preStatus != null && curStatus != null && preStatus != curStatus) {
			// 呼び出し時点の状態の終了処理を呼び出す
			switch (preStatus) {
				case SET_MODE:
					// セットモードの停止を呼び出す
					callbackStopSettingMode();
					break;

				// PLAY_MODE and REMOTE_PLAY count as one play mode. PLAY_MODE to REMOTE_PLAY fires
				// neither stop nor start, while PLAY_MODE to SET_MODE fires stopPlayMode then
				// startSettingMode.
				case PLAY_MODE:
				case REMOTE_PLAY:
					// 次の状態がリモート再生またはプレイモードでない場合、再生モード停止をコール
					if (curStatus != CameraStatus.PLAY_MODE && curStatus != CameraStatus.REMOTE_PLAY) {
						callbackStopPlayMode();
					}
					break;

				case REMOTE_REC:
					// 録画状態終了を呼び出す
					callbackStopRec();
					break;
			}

			// 次ステータスの開始処理を呼び出す
			switch (curStatus) {
				case SET_MODE:
					// セットモードを呼び出す
					callbackStartSettingMode();
					break;

				case PLAY_MODE:
				case REMOTE_PLAY:
					// 前状態がリモート再生またはプレイモードでない場合、再生モード開始をコール
					if (preStatus != CameraStatus.PLAY_MODE && preStatus != CameraStatus.REMOTE_PLAY) {
						callbackStartPlayMode();
					}
					break;

				case REMOTE_REC:
					// カメラの状態が録画状態になった時
					callbackStartRec();
					break;
			}
		}

		// 前回の状態を保管
		mPreCameraStatus = status;
	}

	private void callbackStartRec() {
		CMLog.e(TAG, "callbackStartRec");
		if (mCallbacks != null) {
			mCallbacks.startRec();
		}
	}

	private void callbackStartSettingMode() {
		CMLog.e(TAG, "callbackStartSettingMode");
		if (mCallbacks != null) {
			mCallbacks.startSettingMode();
		}
	}

	private void callbackStartPlayMode() {
		CMLog.e(TAG, "callbackStartPlayMode");
		if (mCallbacks != null) {
			mCallbacks.startPlayMode();
		}
	}

	private void callbackStopRec() {
		CMLog.e(TAG, "callbackStopRec");
		if (mCallbacks != null) {
			mCallbacks.stopRec();
		}
	}

	private void callbackStopSettingMode() {
		CMLog.e(TAG, "callbackStopSettingMode");
		if (mCallbacks != null) {
			mCallbacks.stopSettingMode();
		}
	}

	private void callbackStopPlayMode() {
		CMLog.e(TAG, "callbackStopPlayMode");
		if (mCallbacks != null) {
			mCallbacks.stopPlayMode();
		}
	}

	public interface DactionCameraStatusCallbacks {
		void startRec();
		void stopRec();
		void startSettingMode();
		void stopSettingMode();
		void startPlayMode();
		void stopPlayMode();
	}

}
