/*
 * Runs the camera settings screen: each tapped row opens a selection, network or confirmation
 * dialog, and the chosen value goes to CameraSettingPresenterImp, which reports current values
 * back through updateUI and the show/dismiss animation methods. Listeners registered in onCreate
 * drive the screen's life. A ready session reloads all preferences, while a disconnect, a UDP
 * error or a missing camera closes it. Leaving takes two steps: back or cancel asks the presenter
 * to stop setting mode and arms a 3-second timeout, and either the camera's stopSettingMode status
 * callback or that timeout calls finishFragment. The flags isVisible, finishByUser,
 * fragmentFinished and stateSaved decide which late callbacks still act.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.FirmwareUpdatePresenterImp;
import jp.co.galrotra.daction360s.activity.FwVersionParser;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.camera_setting.camera_data.CameraPreferenceData;
import jp.co.galrotra.daction360s.activity.camera_setting.camera_data.CameraPreferenceDataFactory;
import jp.co.galrotra.daction360s.activity.dialog.DactionNetworkSettingDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleSelectionDialog;
import jp.co.galrotra.daction360s.activity.enums.CameraPreference;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

public class CameraSettingFragment extends Fragment implements View.OnClickListener, CameraSettingMvpView {
    private static final String TAG = "CameraSettingFragment";

    /**
     * True only between onResume and onPause. The listeners registered in onCreate are not removed
     * in this class, so every callback and every show*Animation method checks this flag to stay
     * silent while the screen is off-screen.
     */
    private boolean isVisible = false;
    /**
     * Marks an intended close. onPause stops setting mode itself only when this is false, and the
     * commit callback in finishFragment resumes the target fragment only when it is true. onCreate
     * and onResume reset it to false.
     */
    private boolean finishByUser = false;
    /**
     * One-shot guard. The timeout, the camera status callback and the connection listeners can all
     * call finishFragment, and this flag lets only the first call commit the removal.
     */
    private boolean fragmentFinished = false;

    /**
     * Created in onCreate and never replaced. It sends setting changes to the camera and calls
     * back into this fragment's view methods.
     */
    private CameraSettingPresenterImp presenter;
    /**
     * The four processing windows are created lazily on their first show and then reused.
     */
    private ProcessingAnimationWindow getCameraSettingAnimation;
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow firmwareSendingWindow;
    private ProcessingAnimationWindow firmwareUpdateWindow;

    /**
     * Holds whichever confirmation dialog was built last (partition, firmware, format or reset),
     * so onPause can dismiss it.
     */
    private Dialog confirmDialog;
    private DactionSingleSelectionDialog selectionDialog;
    private DactionSingleDialog dactionSingleDialog;
    private DactionNetworkSettingDialog dactionNetworkSettingDialog;
    private DactionCameraStatus mDactionCameraStatus;

    private MainActivity mainActivity;
    private View rootView;

    private TextView valueSsid;
    private TextView valuePassword;

    /**
     * Taken from the arguments bundle, with "" when the key is missing. It stays null when there
     * is no bundle at all.
     */
    private String connectedFirmwareVersion;

    /**
     * Caches per-preference data: updateUI fills it from camera values, and showSelectDialog reads
     * it to build the choice lists.
     */
    private CameraPreferenceDataFactory mDataFactory;

    /**
     * Bound to the looper of the thread that builds the fragment. It delays timeoutRunnable, and
     * stopSettingMode cancels it.
     */
    private Handler timeoutCheckHandler = new Handler();
    /**
     * Fallback close used when the camera does not confirm leaving setting mode within 3000 ms of
     * back or cancel. run first removes any other queued copies (pressing back twice posts it
     * twice), so the close sequence happens once.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutCheckHandler.removeCallbacks(timeoutRunnable);
            dismissGetCameraSettingAnimation();
            dismissConnectingAnimation();
            finishByUser = true;
            finishFragment();
        }
    };

    /**
     * Tap debounce for onClick: set on each handled click and cleared 200 ms later.
     */
    private boolean isActionProcessing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");
        // Resetting here, together with the reset in onResume, means a new instance never starts
        // out in the closing state.
        setHasOptionsMenu(true);
        finishByUser = false;

        // This cast fails with ClassCastException if the fragment is attached to any activity
        // other than MainActivity.
        mainActivity = (MainActivity) getActivity();

        if(mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
            if (connectionPresenter != null) {
                // Connection events are registered once per fragment creation. Events other than
                // errors close the screen, but only while it is visible.
                connectionPresenter.addConnectionListener(new ConnectionPresenterImp.ConnectionPresenterListener() {
                    @Override
                    public void onCameraDisconnected() {
                        if (isVisible) {
                            dismissGetCameraSettingAnimation();
                            dismissConnectingAnimation();
                            finishByUser = true;
                            finishFragment();
                        }
                    }

                    @Override
                    public void onCameraIncompatible() {
                        if (isVisible) {
                            dismissGetCameraSettingAnimation();
                            dismissConnectingAnimation();
                            finishByUser = true;
                            finishFragment();
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception e) {
                        if (isVisible) {
                            // A connection error only shows a notice and keeps the screen open,
                            // unlike the UDP error below, which closes it.
                            new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_info_failed_command), 3000).show();
                        }
                    }

                    @Override
                    public void onCameraNotFound() {
                        if (isVisible) {
                            dismissGetCameraSettingAnimation();
                            dismissConnectingAnimation();
                            finishByUser = true;
                            finishFragment();
                        }
                    }

                    @Override
                    public void onCheckConnection() {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onReadySession(boolean isWifiChanged, String ipaddress, String ssid) {
                        // The Wi-Fi change flag, address and SSID are ignored: every ready session
                        // shows the loading window, resumes the presenter and reloads every
                        // preference.
                        if (isVisible) {
                            showGetCameraSettingAnimation();
                            if (presenter != null) {
                                presenter.onResume();
                            }
                            if (presenter != null) {
                                presenter.loadPreferences();
                            }
                        }
                    }

                    @Override
                    public void onFinishOpenSession(boolean sessionOpened) {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onStartOpenSession() {
                        if (isVisible) {
                        }
                    }
                });
                // Camera status arrives over UDP. An error here closes the screen, and each status
                // update is passed to the DactionCameraStatus built in onResume.
                connectionPresenter.addUdpStatusListener(new ConnectionPresenterImp.UdpStatusListener() {
                    @Override
                    public void onErrorOccur(Exception e) {
                        if (isVisible) {
                            dismissGetCameraSettingAnimation();
                            dismissConnectingAnimation();
                            finishByUser = true;
                            finishFragment();
                        }
                    }

                    @Override
                    public void onUpdateStatus(XCCamStatusMsg status) {
                        if (isVisible) {
                            // mDactionCameraStatus is null until the first onResume, and status
                            // can arrive before then.
                            if(mDactionCameraStatus != null) {
                                mDactionCameraStatus.checkCameraStatus(status.getCameraStatus());
                            }
                        }
                    }
                });
            }
        }

        // パラメータ取得
        Bundle args = getArguments();
        // A missing bundle leaves connectedFirmwareVersion null, and that null is what the
        // presenter receives.
        if (args != null) {
            connectedFirmwareVersion = args.getString("ConnectedFirmwareVersion", "");
        }

        // Built after the version is read so the presenter gets the argument value. Building it in
        // onCreate rather than onCreateView keeps one presenter for the fragment's whole life.
        presenter = new CameraSettingPresenterImp(this, connectedFirmwareVersion);
        presenter.setParentFragment(this);

        // The factory starts empty, so it has no values until updateUI has been called for each
        // preference.
        mDataFactory = new CameraPreferenceDataFactory();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_setting, container, false);
        // The root view must hold focus for its key listener to receive BACK. The focus request is
        // repeated after the fonts are resized and again in onResume.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of BACK is consumed; the DOWN event returns false. The screen is
                // not removed here. It closes when the camera reports leaving setting mode, or
                // after the 3000 ms timeout.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        finishByUser = true;
                        timeoutCheckHandler.postDelayed(timeoutRunnable, 3000);

                        if(presenter != null) {
                            presenter.stopSettingMode();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        ((CMFrameLayout)view.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot post another timeout or stop request.
                // Nothing in this class enables it again, because the fragment is removed
                // afterwards.
                v.setEnabled(false);

                finishByUser = true;
                timeoutCheckHandler.postDelayed(timeoutRunnable, 3000);

                if(presenter != null) {
                    presenter.stopSettingMode();
                }
            }
        });

        view.findViewById(R.id.setting_firmware_version).setOnClickListener(this);

        view.findViewById(R.id.setting_drive_mode_event_sensitivity).setOnClickListener(this);
        view.findViewById(R.id.setting_drive_mode_wide_dynamic_range).setOnClickListener(this);
        // The shock-detect rows are hidden and get no click listener, in both drive mode and
        // parking mode.
        view.findViewById(R.id.line_drive_mode_shock_detect_switch_mode).setVisibility(View.GONE);
        view.findViewById(R.id.setting_drive_mode_shock_detect_switch_mode).setVisibility(View.GONE);

        view.findViewById(R.id.setting_circuit_mode_video_resolution).setOnClickListener(this);
        view.findViewById(R.id.setting_circuit_mode_scene).setOnClickListener(this);
        view.findViewById(R.id.setting_circuit_mode_wide_dynamic_range).setOnClickListener(this);

        view.findViewById(R.id.setting_parking_mode_event_sensitivity).setOnClickListener(this);
        view.findViewById(R.id.setting_parking_mode_led_mode).setOnClickListener(this);
        view.findViewById(R.id.setting_parking_mode_template_mode).setOnClickListener(this);
        view.findViewById(R.id.setting_parking_mode_wide_dynamic_range).setOnClickListener(this);
        view.findViewById(R.id.line_parking_mode_shock_detect_switch_mode).setVisibility(View.GONE);
        view.findViewById(R.id.setting_parking_mode_shock_detect_switch_mode).setVisibility(View.GONE);

        // The parking wait-time row is shown and made clickable only when the firmware version
        // saved in preferences, parsed to a long, is at least that of "1.1.6". Below that, the row
        // keeps the visibility set in the layout. This reads the saved value, not
        // connectedFirmwareVersion.
        long fwVer = CMDataSaveUtil.loadLong(App.getContext(), "ConnectedFirmwareVersion");
        if(fwVer >= FwVersionParser.parse("1.1.6")) {
            view.findViewById(R.id.setting_parking_mode_wait_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.setting_parking_mode_wait_time).setOnClickListener(this);
        }

        view.findViewById(R.id.setting_action_mode_video_resolution).setOnClickListener(this);
        view.findViewById(R.id.setting_action_mode_scene).setOnClickListener(this);
        view.findViewById(R.id.setting_action_mode_wide_dynamic_range).setOnClickListener(this);

        view.findViewById(R.id.setting_sound_level).setOnClickListener(this);
        view.findViewById(R.id.setting_sound_recording).setOnClickListener(this);

        view.findViewById(R.id.setting_ssid_password).setOnClickListener(this);

        view.findViewById(R.id.setting_language).setOnClickListener(this);

        view.findViewById(R.id.setting_partition_pattern).setOnClickListener(this);
        view.findViewById(R.id.setting_format_sdcard).setOnClickListener(this);

        view.findViewById(R.id.setting_system_reset).setOnClickListener(this);

        // The texts shown in these two views are the starting values for the SSID/password dialog
        // in onClick.
        valueSsid = (TextView) view.findViewById(R.id.value_ssid);
        valuePassword = (TextView) view.findViewById(R.id.value_password);

        if(CMUtil.isNewFirmwareReleased()) {
            view.findViewById(R.id.new_firmware_version_released).setVisibility(View.VISIBLE);
        }

        // Scales the font of every descendant view. The confirmation dialogs repeat this for their
        // own views.
        for (View v : CMUtil.getAllChildren(view)) {
            CMUtil.resizeFont(App.getContext(), v);
        }
        view.requestFocus();

        // Kept so updateUI can find value views by id and onResume can restore focus.
        rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");
        if(presenter != null) {
            // The presenter is released only here, at destroy. Pause only calls its onPause.
            presenter.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "[FragmentLifecycle] onPause");
        // Cleared first so callbacks that arrive during teardown are ignored.
        isVisible = false;

        // A pause that was not a requested close (for example the app going to the background)
        // removes the screen at once and asks the camera to leave setting mode. finishFragment
        // still returns early if state has already been saved.
        if(!finishByUser) {
            finishFragment();
            if(presenter != null) {
                presenter.stopSettingMode();
            }
        }

        if(presenter != null) {
            presenter.onPause();
        }

        // Each open dialog is dismissed so none is left showing over the paused screen.
        if(selectionDialog!=null && selectionDialog.isShow()){
            selectionDialog.dismiss();
        }

        if(dactionSingleDialog!=null && dactionSingleDialog.isShow()){
            dactionSingleDialog.dismiss();
        }

        if(dactionNetworkSettingDialog!=null && dactionNetworkSettingDialog.isShow()){
            dactionNetworkSettingDialog.dismiss();
        }

        if(confirmDialog != null  && confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CMLog.d(TAG, "[FragmentLifecycle] onResume");
        // Clearing stateSaved lets finishFragment commit again once the fragment is back in the
        // foreground.
        stateSaved = false;

        finishByUser = false;
        isVisible = true;

        // This screen forces portrait on the hosting activity each time it resumes.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (rootView != null) {
            rootView.requestFocus();
        }

        // A fresh status tracker is built on every resume, which replaces the callbacks of the
        // previous one. The UDP listener from onCreate feeds camera status into whichever tracker
        // is current.
        mDactionCameraStatus = new DactionCameraStatus();
        mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {
            @Override
            public void startRec() {}

            @Override
            public void stopRec() {}

            @Override
            public void startPlayMode() {}

            @Override
            public void stopPlayMode() {}

            // The camera has confirmed leaving setting mode, so the pending timeout is cancelled
            // before the normal close runs.
            @Override
            public void stopSettingMode() {
                timeoutCheckHandler.removeCallbacks(timeoutRunnable);

                if (isVisible) {
                    dismissGetCameraSettingAnimation();
                    dismissConnectingAnimation();
                    finishByUser = true;
                    finishFragment();
                }
            }

            @Override
            public void startSettingMode() {
                if(presenter != null) {
                    presenter.loadPreferences();
                }
            }
        });

        ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
        if(connectionPresenter != null) {
            connectionPresenter.onResume();
        }
    }

    /**
     * Set in onSaveInstanceState and cleared in onResume. finishFragment returns early while it is
     * true, because commit() after state is saved throws IllegalStateException. fragmentFinished
     * stays false in that case, so a later call can still finish.
     */
    boolean stateSaved = false;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Builds a single-choice list from the factory's cached data for one preference. The value
     * sent to the camera is the entry at the same index in values, not the displayed text.
     */
    private void showSelectDialog(final CameraPreference preference) {
        CameraPreferenceData cameraPreferenceData = mDataFactory.get(preference);

        // With nothing cached for the preference, an error message dialog is shown and no
        // selection list opens.
        if(cameraPreferenceData == null) {
            dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
            dactionSingleDialog.setMessage(R.string.string_error_cannot_get_value);
            dactionSingleDialog.setPositiveButton(null);
            dactionSingleDialog.show();
            return;
        }

        final String title = getString(cameraPreferenceData.getDetailViewTitleResId());
        final List<String> entries = cameraPreferenceData.getEntries();
        final List<String> descriptions = cameraPreferenceData.getDescriptions();
        final List<String> values = cameraPreferenceData.getValues();
        String selectedValue = cameraPreferenceData.getSelectedEntryValue();

        final List<PreferenceListItem> items = new ArrayList<>();
        // Items are built from entries, so descriptions must be at least as long as entries or get
        // throws. An item is marked as selected when its entry text equals the selected value; for
        // example, entries ["Low","High"] with selectedValue "High" marks the second item.
        for (int index = 0; index < entries.size(); index++) {
            items.add(new PreferenceListItem(entries.get(index), entries.get(index),
                    descriptions.get(index), entries.get(index).equals(selectedValue)));
        }
        selectionDialog = new DactionSingleSelectionDialog(mainActivity);
        selectionDialog.setTitle(title);
        // Only the parking wait-time dialog gets an extra description under its title.
        if(preference.equals(CameraPreference.PARKING_MODE_WAIT_TIME)) {
            selectionDialog.setTitleDescription(App.getContext().getString(R.string.string_parking_mode_wait_time_description));
        }
        selectionDialog.setListItems(items);
        selectionDialog.setOnItemClickListener(new DactionSingleSelectionDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index guard protects against entries and values of different lengths; for
                // such an index the tap is ignored.
                if (entries.size() > index && values.size() > index) {
                    CMLog.e(TAG, title + " selected " + entries.get(index) + "( " + values.get(index) + " )");

                    final String value;
                    if (values.size() > index) {
                        value = values.get(index);
                    } else {
                        value = null;
                    }

                    if (value == null) {
                        return;
                    }

                    // Each preference maps to one presenter setter. The partition pattern is the
                    // only one that asks for confirmation before it is sent.
                    switch (preference) {
                        case DRIVE_MODE_EVENT_SENSITIVITY:
                            presenter.setDriveModeEventSensitivity(value);
                            break;

                        case DRIVE_MODE_WIDE_DYNAMIC_RANGE:
                            presenter.setDriveModeWideDynamicRange(value);
                            break;

                        case DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE:
                            presenter.setDriveModeShockDetectSwitchMode(value);
                            break;

                        case CIRCUIT_MODE_VIDEO_RESOLUTION:
                            presenter.setCircuitModeVideoResolution(value);
                            break;

                        case CIRCUIT_MODE_SCENE:
                            presenter.setCircuitModeScene(value);
                            break;

                        case CIRCUIT_MODE_WIDE_DYNAMIC_RANGE:
                            presenter.setCircuitModeWideDynamicRange(value);
                            break;

                        case PARKING_MODE_EVENT_SENSITIVITY:
                            presenter.setParkingModeVideoSensitivity(value);
                            break;

                        case PARKING_MODE_LED_MODE:
                            presenter.setParkingModeLEDMode(value);
                            break;

                        case PARKING_MODE_TEMPLATE_MODE:
                            presenter.setParkingModeTemplateMode(value);
                            break;

                        case PARKING_MODE_WIDE_DYNAMIC_RANGE:
                            presenter.setParkingModeWideDynamicRange(value);
                            break;

                        case PARKING_MODE_SHOCK_DETECT_SWITCH_MODE:
                            presenter.setParkingModeShockDetectSwitchMode(value);
                            break;

                        case PARKING_MODE_WAIT_TIME:
                            presenter.setParkingModeWaitTime(value);
                            break;

                        case ACTION_MODE_VIDEO_RESOLUTION:
                            presenter.setActionModeVideoResolution(value);
                            break;

                        case ACTION_MODE_SCENE:
                            presenter.setActionModeScene(value);
                            break;

                        case ACTION_MODE_WIDE_DYNAMIC_RANGE:
                            presenter.setActionModeWideDynamicRange(value);
                            break;

                        case SOUND_LEVEL:
                            presenter.setSoundLevel(value);
                            break;

                        case SOUND_RECORDING:
                            presenter.setSoundRecording(value);
                            break;

                        case LANGUAGE:
                            presenter.setLanguage(value);
                            break;

                        case PARTITION_PATTERN:
                            // Changing the partition pattern shows the format-card message and
                            // sends the value only if the positive button is pressed.
                            confirmDialog = new Dialog(mainActivity);
                            confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            confirmDialog.setContentView(R.layout.custom_alert_dialog);
                            confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            confirmDialog.getWindow().setDimAmount(0.85f);

                            // The dialog is 20 px narrower than the screen; for example, a display
                            // 1080 px wide gives a dialog 1060 px wide.
                            int width = getResources().getDisplayMetrics().widthPixels - 20;
                            WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                            params.width = width;
                            confirmDialog.getWindow().setAttributes(params);

                            // With cancelable off, back and outside touches do nothing, so only
                            // the two buttons close the dialog.
                            confirmDialog.setCancelable(false);
                            TextView title = (TextView) confirmDialog.findViewById(R.id.title);
                            title.setText(R.string.string_partition_pattern);

                            TextView message = (TextView) confirmDialog.findViewById(R.id.message);
                            message.setText(R.string.string_message_format_sdcard);

                            confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    presenter.setPartitionPattern(value);
                                }
                            });

                            confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });

                            for (View v : CMUtil.getAllChildren(confirmDialog.getWindow().getDecorView())) {
                                CMUtil.resizeFont(App.getContext(), v);
                            }

                            confirmDialog.show();
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        selectionDialog.show();
    }

    @Override
    public void onClick(View v) {
        // A tap within 200 ms of the previous handled tap is dropped. For example, a tap at 0 ms
        // opens a dialog, a tap at 150 ms is ignored, and a tap at 250 ms is handled.
        if (isActionProcessing) {
            return;
        }

        isActionProcessing = true;
        switch (v.getId()) {
            case R.id.setting_drive_mode_event_sensitivity:
                showSelectDialog(CameraPreference.DRIVE_MODE_EVENT_SENSITIVITY);
                break;

            case R.id.setting_drive_mode_wide_dynamic_range:
                showSelectDialog(CameraPreference.DRIVE_MODE_WIDE_DYNAMIC_RANGE);
                break;

            case R.id.setting_drive_mode_shock_detect_switch_mode:
                showSelectDialog(CameraPreference.DRIVE_MODE_SHOCK_DETECT_SWITCH_MODE);
                break;

            case R.id.setting_circuit_mode_video_resolution:
                showSelectDialog(CameraPreference.CIRCUIT_MODE_VIDEO_RESOLUTION);
                break;

            case R.id.setting_circuit_mode_scene:
                showSelectDialog(CameraPreference.CIRCUIT_MODE_SCENE);
                break;

            case R.id.setting_circuit_mode_wide_dynamic_range:
                showSelectDialog(CameraPreference.CIRCUIT_MODE_WIDE_DYNAMIC_RANGE);
                break;

            case R.id.setting_parking_mode_event_sensitivity:
                showSelectDialog(CameraPreference.PARKING_MODE_EVENT_SENSITIVITY);
                break;

            case R.id.setting_parking_mode_led_mode:
                showSelectDialog(CameraPreference.PARKING_MODE_LED_MODE);
                break;

            case R.id.setting_parking_mode_template_mode:
                showSelectDialog(CameraPreference.PARKING_MODE_TEMPLATE_MODE);
                break;

            case R.id.setting_parking_mode_wide_dynamic_range:
                showSelectDialog(CameraPreference.PARKING_MODE_WIDE_DYNAMIC_RANGE);
                break;

            case R.id.setting_parking_mode_shock_detect_switch_mode:
                showSelectDialog(CameraPreference.PARKING_MODE_SHOCK_DETECT_SWITCH_MODE);
                break;

            case R.id.setting_parking_mode_wait_time:
                showSelectDialog(CameraPreference.PARKING_MODE_WAIT_TIME);
                break;

            case R.id.setting_action_mode_video_resolution:
                showSelectDialog(CameraPreference.ACTION_MODE_VIDEO_RESOLUTION);
                break;

            case R.id.setting_action_mode_scene:
                showSelectDialog(CameraPreference.ACTION_MODE_SCENE);
                break;

            case R.id.setting_action_mode_wide_dynamic_range:
                showSelectDialog(CameraPreference.ACTION_MODE_WIDE_DYNAMIC_RANGE);
                break;

            case R.id.setting_sound_level:
                showSelectDialog(CameraPreference.SOUND_LEVEL);
                break;

            case R.id.setting_sound_recording:
                showSelectDialog(CameraPreference.SOUND_RECORDING);
                break;

            case R.id.setting_ssid_password:
                // The dialog is filled from the SSID and password currently shown on screen. The
                // update button reads the edited values back after dismissing the dialog and sends
                // both to the presenter together.
                dactionNetworkSettingDialog = new DactionNetworkSettingDialog(mainActivity);
                dactionNetworkSettingDialog.setTitle(mainActivity.getResources().getString(R.string.string_ssid_password));
                dactionNetworkSettingDialog.setSsid(valueSsid.getText().toString());
                dactionNetworkSettingDialog.setPassword(valuePassword.getText().toString());
                dactionNetworkSettingDialog.setOnUpdateButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dactionNetworkSettingDialog.dismiss();
                        if(presenter != null) {
                            presenter.setSsidPassword(dactionNetworkSettingDialog.getSSid(), dactionNetworkSettingDialog.getPassword());
                        }
                    }
                });
                dactionNetworkSettingDialog.show();
                break;

            case R.id.setting_firmware_version:
                // The firmware row does nothing unless CMUtil reports that an update is required.
                // In that case, a confirmation dialog starts the file transfer.
                if(CMUtil.firmwareUpdateRequired()) {
                    confirmDialog = new Dialog(mainActivity);
                    confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    confirmDialog.setContentView(R.layout.custom_alert_confirm_firmware_update_dialog);
                    confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    confirmDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    confirmDialog.getWindow().setDimAmount(0.85f);

                    int width = getResources().getDisplayMetrics().widthPixels - 20;
                    WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                    params.width = width;
                    confirmDialog.getWindow().setAttributes(params);

                    confirmDialog.setCancelable(false);

                    confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();

                            // The sending window goes up before the transfer starts. Both listener
                            // outcomes dismiss it before checking whether the screen is still
                            // visible.
                            showFirmwareSendingAnimation();

                            FirmwareUpdatePresenterImp firmwareUpdatePresenterImp = new FirmwareUpdatePresenterImp(mainActivity, new FirmwareUpdatePresenterImp.FirmwareUpdateListener() {
                                @Override
                                public void onFinishSendFirmware() {
                                    dismissFirmwareSendingAnimation();
                                    if(!isVisible) {
                                        return;
                                    }
                                    // After a successful send, the update window is shown. It
                                    // dismisses itself on touch or after 20 seconds.
                                    showFirmwareUpdateAnimation();
                                }

                                @Override
                                public void onFailedSendFirmware() {
                                    dismissFirmwareSendingAnimation();
                                    if(!isVisible) {
                                        return;
                                    }

                                    if(mainActivity != null && !mainActivity.isDestroyed()) {
                                        // The error dialog is posted to the UI thread so it is
                                        // created there, whichever thread the listener is called
                                        // on.
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                                                dactionSingleDialog.setMessage(R.string.string_error_firmware_send);
                                                dactionSingleDialog.setPositiveButton(null);
                                                dactionSingleDialog.show();
                                            }
                                        });
                                    }
                                }
                            });
                            // The transfer is started with the file path from CMUtil. Its result
                            // comes back only through the two listener methods above.
                            firmwareUpdatePresenterImp.sendFirmwareFile(CMUtil.getFirmwareFilePath());
                        }
                    });

                    confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.show();
                }
                break;

            case R.id.setting_language:
                showSelectDialog(CameraPreference.LANGUAGE);
                break;

            case R.id.setting_partition_pattern:
                showSelectDialog(CameraPreference.PARTITION_PATTERN);
                break;

            case R.id.setting_format_sdcard:
                confirmDialog = new Dialog(mainActivity);
                confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.custom_alert_dialog);
                confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                confirmDialog.getWindow().setDimAmount(0.85f);

                // width, params, title and message are declared in this case. The system reset
                // case below assigns them again without declaring them, which works because switch
                // cases share one scope. Adding braces around this case or moving it after the
                // reset case would break compilation.
                int width = getResources().getDisplayMetrics().widthPixels - 20;
                WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
                params.width = width;
                confirmDialog.getWindow().setAttributes(params);

                confirmDialog.setCancelable(false);
                TextView title = (TextView) confirmDialog.findViewById(R.id.title);
                title.setText(R.string.string_format_sdcard);

                TextView message = (TextView) confirmDialog.findViewById(R.id.message);
                message.setText(R.string.string_message_format_sdcard);

                confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Formatting the SD card runs only after the positive button is pressed.
                        if(presenter != null) {
                            presenter.formatSdcard();
                        }
                    }
                });

                confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });

                for (View view : CMUtil.getAllChildren(confirmDialog.getWindow().getDecorView())) {
                    CMUtil.resizeFont(App.getContext(), view);
                }

                confirmDialog.show();
                break;

            case R.id.setting_system_reset:
                confirmDialog = new Dialog(mainActivity);
                confirmDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.custom_alert_dialog);
                confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                confirmDialog.getWindow().setDimAmount(0.85f);

                // Reuses the variables declared in the format case above.
                width = getResources().getDisplayMetrics().widthPixels - 20;
                params = confirmDialog.getWindow().getAttributes();
                params.width = width;
                confirmDialog.getWindow().setAttributes(params);

                confirmDialog.setCancelable(false);
                title = (TextView) confirmDialog.findViewById(R.id.title);
                title.setText(R.string.string_system_reset);

                message = (TextView) confirmDialog.findViewById(R.id.message);
                message.setText(R.string.string_message_system_reset);

                confirmDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // A system reset is requested only after the positive button is pressed.
                        if(presenter != null) {
                            presenter.systemReset();
                        }
                    }
                });

                confirmDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });

                for (View view : CMUtil.getAllChildren(confirmDialog.getWindow().getDecorView())) {
                    CMUtil.resizeFont(App.getContext(), view);
                }

                confirmDialog.show();
                break;

            default:
                break;
        }
        // Clears the debounce 200 ms after the tap on the main looper, whichever branch ran,
        // including branches that opened nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

    @Override
    public void updateUI(CameraPreference preference, String value) {
        // Stores the camera value in the factory, which is what later selection dialogs read, and
        // returns that preference's data. It returns null when the preference cannot be created.
        CameraPreferenceData cameraPreferenceData = mDataFactory.createAndUpdate(preference, value);

        if (cameraPreferenceData == null) {
            return;
        }

        if (rootView != null) {
            // Each preference names its own display view. The text is updated only if that id
            // exists in the inflated layout.
            TextView valueText = (TextView) rootView.findViewById(cameraPreferenceData.getDisplayViewResId());
            if (valueText != null) {
                valueText.setText(cameraPreferenceData.getSelectedDisplayValue());
            }
        }
    }

    @Override
    public void showGetCameraSettingAnimation() {
        // Skipped while off-screen. The window is created once and shown on the UI thread, and the
        // isShowing check stops a repeated call from showing it twice.
        if(!isVisible) {
            return;
        }

        if (getCameraSettingAnimation == null) {
            getCameraSettingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_get_camera_setting);
        }
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCameraSettingAnimation != null && !getCameraSettingAnimation.isShowing()) {
                        getCameraSettingAnimation.show();
                    }
                }
            });
        }
    }

    @Override
    public void dismissGetCameraSettingAnimation() {
        // Hiding is not gated by isVisible, so windows can still be dismissed during close or
        // after pause. The work only runs while the activity is alive.
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCameraSettingAnimation != null && getCameraSettingAnimation.isShowing()) {
                        getCameraSettingAnimation.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void showConnectingAnimation() {
        // Follows the same pattern as the settings loading window: shows only while visible, is
        // created lazily, and shows at most once at a time.
        if(!isVisible) {
            return;
        }

        if (connectingAnimation == null) {
            connectingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_connecting_animation);
        }
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null && !connectingAnimation.isShowing()) {
                        connectingAnimation.show();
                    }
                }
            });
        }
    }

    @Override
    public void dismissConnectingAnimation() {
        if( mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null && connectingAnimation.isShowing()) {
                        connectingAnimation.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Shown after the firmware confirmation. Both outcomes of sendFirmwareFile dismiss it.
     */
    public void showFirmwareSendingAnimation() {
        if(!isVisible) {
            return;
        }

        if(firmwareSendingWindow == null) {
            firmwareSendingWindow = new ProcessingAnimationWindow(mainActivity, R.layout.popup_firmware_sending_animation);
        }

        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(firmwareSendingWindow != null) {
                        firmwareSendingWindow.show();
                    }
                }
            });
        }
    }


    public void dismissFirmwareSendingAnimation() {
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(firmwareSendingWindow != null && firmwareSendingWindow.isShowing()) {
                        firmwareSendingWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Dismissed by any touch through the interceptor, or after 20000 ms. Each call posts its own
     * 20-second dismiss on a new main-thread Handler.
     */
    public void showFirmwareUpdateAnimation() {
        if(!isVisible) {
            return;
        }

        if(firmwareUpdateWindow == null) {
            firmwareUpdateWindow = new ProcessingAnimationWindow(mainActivity, R.layout.popup_firmware_update_animation);
            firmwareUpdateWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissFirmwareUpdateAnimation();
                    return false;
                }
            });
        }
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(firmwareUpdateWindow != null && !firmwareUpdateWindow.isShowing()) {
                        firmwareUpdateWindow.show();
                    }
                }
            });
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissFirmwareUpdateAnimation();
            }
        }, 20000);
    }

    public void dismissFirmwareUpdateAnimation() {
        if(mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(firmwareUpdateWindow != null && firmwareUpdateWindow.isShowing()) {
                        firmwareUpdateWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Only hides the loading window; the values themselves have already been applied through
     * updateUI.
     */
    public void finishUpdateUI() {
        dismissGetCameraSettingAnimation();
    }

    @Override
    public void finishFragment() {
        if(stateSaved) {
            return;
        }

        if (fragmentFinished) {
            return;
        }

        fragmentFinished = true;

        // The 300 ms exit slide toward the END edge is set only on Android M and later. Older
        // versions remove the fragment without the transition.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.END);
            slide.setDuration(300);

            TransitionSet setExit = new TransitionSet();
            setExit.addTransition(slide);
            setExitTransition(setExit);
        }

        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        // Runs after the removal is applied. The target fragment's onResume is called directly,
        // and only for closes marked with finishByUser.
        fragmentTransaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (finishByUser) {
                    if (getTargetFragment() != null) {
                        getTargetFragment().onResume();
                    }
                }
            }
        });

        // commit() is asynchronous, so the fragment is still attached when finishFragment returns.
        // fragmentFinished is what blocks repeat calls in the meantime.
        fragmentTransaction.commit();
    }
}
