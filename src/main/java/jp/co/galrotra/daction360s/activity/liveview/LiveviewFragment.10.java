package jp.co.galrotra.daction360s.activity.liveview;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Locale;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.RecordingState;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;
import jp.co.galrotra.daction360s.view.TimelengthLabel;

/**
 * ライブビュー画像の再生UIを含むFragment
 */
public class LiveviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LiveviewMvpView, LiveviewPresenterImp.LiveviewPresenterListener {
	static final String TAG;

	private ImageView recordButton;
	private ImageView changeRecordModeButton;
	private FrameLayout layoutRecordingInfo;
	private CMFrameLayout layoutCameraSettingButton;
	private CMFrameLayout layoutButtonChangeLiveview;
	private CMLinearLayout layoutButtonGallery;
	private TimelengthLabel timelengthLabel;
	private FrameLayout layoutMenuRecordMode;
	private LinearLayout layoutChangeRecordType;
	private ArrayList<CMLinearLayout> operationModeButtons = new ArrayList<>();
	private LinearLayout cameraRecordingTitleLayout;
	private TextView enableRecordTime;
	private CMLinearLayout layoutButtonChangeExposure;
	private TextView enablePhotoCount;
	private CMFrameLayout recordButtonLayout;
	private CMFrameLayout layoutHelpButton;
	private CMFrameLayout layoutMemoryCardMark;
	private CMLinearLayout layoutButtonChangeRecordMode;


	private static class ButtonRecordMode {
		static int photoMode = 0;
		static int Loop = 1;
	}

	/**
	 * Indexes into operationModeButtons, so that list must hold the drive-mode button at 0 and the
	 * circuit-mode button at 1.
	 */
	private static class ButtonOperationMode {
		static int driveRecModeIndex = 0;
		static int circuitRecModeIndex = 1;
	}

	private MainActivity mainActivity;

	private long mRecCount = 0; /** 録画経過時間 */

	private boolean enabledUdpStatus = false;

	private boolean isManualFolderEmpty = false;
	private boolean isPhotoFolderEmpty = false;

	private ShootingScene circuitModeShootingScene = ShootingScene.Normal;
	private ShootingScene actionModeShootingScene = ShootingScene.Normal;

	private RecordingState manualRecordingState = RecordingState.UNKNOWN;
	private CameraOperationMode cameraOperationMode = CameraOperationMode.DriveRecMode;

	@Override
	public void updateManualButton() {
		// Does nothing once the activity is gone. Otherwise the work is posted with runOnUiThread,
		// so the views are touched on the UI thread whichever thread calls this.
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Drive mode and the other modes treat the controls differently while
					// recording. In drive mode the record button is disabled, and the side
					// controls turn INVISIBLE, so they keep their layout space. In other modes the
					// record button stays enabled unless the manual folder is empty, and the side
					// controls turn GONE.
					if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
						ConnectionPresenter cp = mainActivity.getConnectionPresenter();
						// When not connected, only the record button is changed: it shows the rec
						// image and is disabled. Every other control keeps whatever state it last
						// had.
						if (cp != null && cp.isConnecting()) {

							if (manualRecordingState == RecordingState.RECORDING) {
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_drive_mood_stop);
								}
								if (recordButtonLayout != null) {
									recordButtonLayout.disabled();
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.setVisibility(View.VISIBLE);
									// Fades between full and 20% opacity, taking 1 second each way
									// and reversing forever. A new animation replaces the old one
									// on each refresh, and the idle branch clears it.
									final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
									alpha.setDuration(1000); //Animation Time
									alpha.setRepeatCount(AlphaAnimation.INFINITE);
									alpha.setRepeatMode(AlphaAnimation.REVERSE);
									cameraRecordingTitleLayout.startAnimation(alpha);
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.VISIBLE);
								}
								if (timelengthLabel != null) {
									timelengthLabel.setVisibility(View.INVISIBLE);
								}
								//Hide Button
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.INVISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.INVISIBLE);
								}
								if (layoutButtonChangeLiveview != null) {
									layoutButtonChangeLiveview.disabled();
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.disabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.disabled();
								}
							} else {
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_drive_mood_rec);
								}
								// An empty manual folder keeps the record button disabled even
								// while idle.
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.VISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeLiveview != null) {
									layoutButtonChangeLiveview.enabled();
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.enabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.enabled();
								}

							}
						} else {
							if (recordButton != null) {
								recordButton.setImageResource(R.drawable.btn_drive_mood_rec);
							}
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						}

					} else {
						ConnectionPresenter cp = mainActivity.getConnectionPresenter();
						if (cp != null && cp.isConnecting()) {
							if (manualRecordingState == RecordingState.RECORDING) {
								// The recording timer follows manualRecordingState. It is started
								// when recording and stopped otherwise, and this runs again on
								// every refresh.
								startCameraRecTimer();
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_stop);
								}
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.VISIBLE);
								}
								if (timelengthLabel != null) {
									timelengthLabel.setVisibility(View.VISIBLE);
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.GONE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.GONE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.GONE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.GONE);
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.disabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.disabled();
								}
							} else {
								stopCameraRecTimer();
								if (recordButton != null) {
									recordButton.setImageResource(R.drawable.btn_rec_1);
								}
								if (isManualFolderEmpty) {
									if (recordButtonLayout != null) {
										recordButtonLayout.disabled();
									}
								} else {
									if (recordButtonLayout != null) {
										recordButtonLayout.enabled();
									}
								}
								if (layoutRecordingInfo != null) {
									layoutRecordingInfo.setVisibility(View.GONE);
								}
								if (cameraRecordingTitleLayout != null) {
									cameraRecordingTitleLayout.clearAnimation();
									cameraRecordingTitleLayout.setVisibility(View.GONE);
								}
								if (layoutButtonGallery != null) {
									layoutButtonGallery.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeRecordMode != null) {
									layoutButtonChangeRecordMode.setVisibility(View.VISIBLE);
								}
								if (layoutButtonChangeExposure != null) {
									layoutButtonChangeExposure.setVisibility(View.VISIBLE);
								}
								if (layoutChangeRecordType != null) {
									layoutChangeRecordType.setVisibility(View.VISIBLE);
								}
								if (layoutCameraSettingButton != null) {
									layoutCameraSettingButton.enabled();
								}
								if (layoutHelpButton != null) {
									layoutHelpButton.enabled();
								}
							}
						} else {
							if (recordButton != null) {
								recordButton.setImageResource(R.drawable.btn_rec_1);
							}
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						}
					}

				}
			});
		}
	}

	@Override
	public void updateManualRecordingState(RecordingState recordingStatus) {
		// Stores the state before redrawing, because the posted runnable reads the field rather
		// than the argument.
		this.manualRecordingState = recordingStatus;
		updateManualButton();
	}

	@Override
	public void updateManualRecordingTime(long recordingTime) {
		// Only stores the value and refreshes no view.
		this.mRecCount = recordingTime;
	}

	@Override
	public void updateOperationMode(final CameraOperationMode operationMode) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The mode is assigned on the UI thread before any branch below reads it. It
					// is also set before the redraw that updateManualRecordingState posts.
					cameraOperationMode = operationMode;
					if (cameraOperationMode == CameraOperationMode.CircuitRecMode) {
						// The notice is shown on every call that sets circuit mode, even if
						// circuit mode was already active.
						showInfoNotification(mainActivity.getString(R.string.string_info_circuit_mode), 3000);
					}

					if (cameraOperationMode == CameraOperationMode.DriveRecMode) {
						changeRecordModeButton.setImageResource(R.drawable.btn_bottom_video_auto);
						if (layoutButtonChangeLiveview != null) {
							layoutButtonChangeLiveview.setVisibility(View.VISIBLE);
						}
					} else {
						if (layoutButtonChangeLiveview != null) {
							layoutButtonChangeLiveview.setVisibility(View.INVISIBLE);
						}
					}

					// メニューモード設定
					if (layoutMenuRecordMode.getVisibility() == View.VISIBLE) {
						// Both buttons are re-enabled first so that each case starts from the same
						// state. The current mode's button is then selected and made unclickable,
						// and in ActionRecMode both are disabled. This runs only while the
						// record-mode menu is visible.
						operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(true);
						operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(true);
						switch (cameraOperationMode) {
							case ActionRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).disabled();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).disabled();
								updateActionModeShootingScene(actionModeShootingScene);
								break;
							case CircuitRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).enabled();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).selected();
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).setEnabled(false);
								updateCircuitModeShootingScene(circuitModeShootingScene);
								break;
							case DriveRecMode:
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).selected();
								operationModeButtons.get(ButtonOperationMode.driveRecModeIndex).setEnabled(false);
								operationModeButtons.get(ButtonOperationMode.circuitRecModeIndex).enabled();
								updateDriveModeShootingScene();
								break;
							default:
								break;
						}
					}

					// Redraws the record button and controls for the new mode, using the last
					// known recording state.
					updateManualRecordingState(manualRecordingState);
					// Marks that at least one operation-mode update has been applied.
					enabledUdpStatus = true;
					(new android.os.Handler()).postDelayed(
							new Runnable() {
								@Override
								public void run() {
									// Runs 1000 ms after the mode update. The Handler is created
									// inside the UI-thread runnable, so this also runs on the main
									// thread.
									dismissSettingAnimation();
								}
							},
							1000);

				}
			});
		}
	}

	@Override
	public void updatePhotoButton() {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (recordButton != null) {
						// The photo button always shows the still image. It is enabled only when
						// connected and when the photo folder is not empty.
						recordButton.setImageResource(R.drawable.btn_still);
					}
					ConnectionPresenter cp = mainActivity.getConnectionPresenter();
					if (cp != null && cp.isConnecting()) {
						if (isPhotoFolderEmpty) {
							if (recordButtonLayout != null) {
								recordButtonLayout.disabled();
							}
						} else {
							if (recordButtonLayout != null) {
								recordButtonLayout.enabled();
							}
						}
					} else {
						if (recordButtonLayout != null) {
							recordButtonLayout.disabled();
						}
					}
				}
			});
		}
	}


	@Override
	public void updatePhotoStorage(final long photoLeft) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Caps the count at 9999 so the label never grows past four digits. A value of
					// 12000 is shown as 9999, followed by the photo_count text.
					long count = Math.min(photoLeft, 9999);
					String enablePhotoCountString = count + mainActivity.getString(R.string.photo_count);
					if (enablePhotoCount != null) {
						enablePhotoCount.setText(enablePhotoCountString);
					}
					if (layoutMemoryCardMark != null) {
						// The memory card mark is enabled as soon as any photo-storage figure
						// arrives.
						layoutMemoryCardMark.enabled();
					}
				}
			});
		}
	}

	@Override
	public void updateVideoStorage(final long recordedSeconds) {
		if (mainActivity != null && !mainActivity.isDestroyed()) {

			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long second = Math.min(recordedSeconds, Long.MAX_VALUE);
					//割り算で時、分に分ける
					long hour = second / 3600;
					// Splits the seconds into whole hours and the minutes left over, dropping
					// seconds. For 3725 seconds, hour is 1 and min is 2, so the label reads 01:02.
					long min = second / 60 % 60;

					//00:00形式に合わせる
					String enableRecordTimeString = String
							.format(Locale.getDefault(), "%01d%01d:%01d%01d", (int) Math.floor(hour / 10), hour % 10,
									(int) Math.floor(min / 10), min % 10);

					if (enableRecordTime != null) {
						enableRecordTime.setText(enableRecordTimeString);
					}
					if (layoutMemoryCardMark != null) {
						// The memory card mark is enabled on any video-storage update as well, not
						// only on photo-storage updates.
						layoutMemoryCardMark.enabled();
					}
				}
			});
		}
	}

}
