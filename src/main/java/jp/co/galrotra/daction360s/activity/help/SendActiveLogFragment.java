/*
 * Collects the camera's activity logs into a zip and hands it to a mail app together with the
 * user's name and phone number, moving the screen through step panels. The step 1 button resets
 * the per-run tally and asks the connection presenter to resume. The listener registered in
 * onCreate reacts to a ready session by requesting the camera's file list. The presenter then
 * reports back through the Listener callbacks here: the list is filtered and downloads start, each
 * downloaded file is copied into a dated folder until a 2 MiB total is reached, and at the end the
 * folder is zipped and step 2 is shown. cameraLogFolder, totalFileSize and
 * downloadedActiveLogFiles are shared across these callbacks, while isVisible and stateSaved gate
 * UI work and fragment removal.
 */
package jp.co.galrotra.daction360s.activity.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleAttentionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * アクティブログ送信画面
 */
public class SendActiveLogFragment extends Fragment implements View.OnClickListener, SendActiveLogPresenterImp.Listener {

    //region [変数]

    private static final String TAG = "SendActiveLogFragment";
    /**
     * Cap on the bytes kept per run: 2 * 1024 * 1024 = 2,097,152. A downloaded file that would
     * push totalFileSize past this is discarded, and the download run is ended.
     */
    private static final long AvailableLogFileSize = 2 * 1024 * 1024;

    /**
     * Running byte total of downloaded files in the current run. Step 1 resets it, so each run
     * counts from zero.
     */
    private long totalFileSize = 0;

    // 親のアクティビティ
    private MainActivity mainActivity;
    // プレゼンター
    private SendActiveLogPresenterImp presenter;
    // カメラログフォルダー
    private File cameraLogFolder;
    /**
     * Names of the files copied in the current run, which the over-size dialog lists. Step 1
     * creates it fresh, and it is set to null once the cap is hit, so later copies are not
     * recorded.
     */
    private ArrayList<String> downloadedActiveLogFiles;

    /**
     * Set true in onResume and false in onPause. The connection callbacks and showLoadingAnimation
     * do nothing while it is false.
     */
    public boolean isVisible = false;

    // バックグラウンドに移ったか
    boolean stateSaved = false;

    //実行中アニメーション
    private ProcessingAnimationWindow loadingAnimation;


    private TextView barTitle;
    private LinearLayout layoutStep0;
    /**
     * Step panels: onFinishDownloadActiveLogFile swaps step 1 for step 2, and the step 2 button
     * swaps step 2 for step 3.
     */
    private LinearLayout layoutStep1;
    private LinearLayout layoutStep2;
    private LinearLayout layoutStep3;
    /**
     * Read only when the confirm button of the step 3 dialog is pressed.
     */
    private EditText textName;
    private EditText textPhoneNumber;

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // オプションメニュー有効
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();

            if (connectionPresenter != null) {
                // Only three of these callbacks act, and only while the fragment is visible. A
                // ready session requests the log file list, which is how step 1's reconnect leads
                // into the download flow. An incompatible or missing camera hides the spinner and
                // shows a notification with 3000 passed as its duration argument.
                connectionPresenter.addConnectionListener(new ConnectionPresenterImp.ConnectionPresenterListener() {
                    @Override
                    public void onCheckConnection() {
                    }

                    @Override
                    public void onStartOpenSession() {
                    }

                    @Override
                    public void onReadySession(boolean sessionFlag, String cameraModel, String cameraSN) {
                        if (SendActiveLogFragment.this.isVisible) {
                            if (presenter != null) {
                                presenter.getActiveLogFileList();
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception error) {
                    }

                    @Override
                    public void onCameraDisconnected() {
                    }

                    @Override
                    public void onCameraIncompatible() {
                        if (SendActiveLogFragment.this.isVisible) {
                            dismissLoadingAnimation();

                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_attention_camera_incompatible), 3000);
                                        notificationDialog.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCameraNotFound() {
                        if (SendActiveLogFragment.this.isVisible) {
                            dismissLoadingAnimation();

                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_attention_camera_not_found), 3000);
                                        notificationDialog.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFinishOpenSession(boolean previewFlag) {
                    }
                });
            }
        }

        // The presenter reports results back through this fragment's Listener methods.
        presenter = new SendActiveLogPresenterImp(mainActivity, this);

        // The base folder is the saved "AppDataDirectory" setting, falling back to the internal
        // storage directory when nothing is saved.
        String FOLDER_PATH = CMDataSaveUtil.loadString(App.getContext(), "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(App.getContext()));

        cameraLogFolder = new File(FOLDER_PATH + "/LOGDATA/CAMERALOG");

        // Deletes the entries directly under CAMERALOG, such as zips left by earlier runs.
        // File.delete removes a directory only when it is empty.
        if (cameraLogFolder.exists()) {
            File files[] = cameraLogFolder.listFiles();

            for (File file : files) {
                if(file.delete()){
                    CMLog.d(TAG, "delete: " + file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // While this is true, finishFragment does nothing, because committing a fragment
        // transaction after the state is saved throws IllegalStateException. onResume clears it.
        stateSaved = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_active_log, container, false);
        // The view has to hold focus for its key listener to receive Back key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so one press closes the screen once. ACTION_DOWN falls
                // through to return false.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        finishFragment();
                        dismissLoadingAnimation();
                        return true;
                    }
                }

                return false;
            }
        });

        // Cancel Button
        final CMFrameLayout CancelButton = view.findViewById(R.id.cancel_button);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        barTitle = view.findViewById(R.id.bar_title);
        layoutStep1 = view.findViewById(R.id.layout_step1);
        view.findViewById(R.id.button_step1).setOnClickListener(this);
        layoutStep2 = view.findViewById(R.id.layout_step2);
        view.findViewById(R.id.button_step2).setOnClickListener(this);
        layoutStep3 = view.findViewById(R.id.layout_step3);
        view.findViewById(R.id.button_step3).setOnClickListener(this);

        textName = view.findViewById(R.id.text_name);
        textPhoneNumber = view.findViewById(R.id.text_phone_number);


        // Shows the attention notice each time the view is created.
        if (mainActivity != null && !mainActivity.isDestroyed()) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DactionSingleAttentionDialog dialog = new DactionSingleAttentionDialog(mainActivity,null, null);
                    dialog.setMessage(R.string.string_attention_send_active_log);
                    dialog.setPositiveButton(null);
                    dialog.show();
                }
            });
        }

        // Applies the font resizing to every descendant view of the layout.
        for (View v : CMUtil.getAllChildren(view)) {
            CMUtil.resizeFont(App.getContext(), v);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turning this off silences the connection callbacks and the spinner while the screen is
        // paused.
        isVisible = false;

        // キーボード非表示
        if (getView() != null) {

            // Hides the soft keyboard through the view's window token, then drops focus so the
            // keyboard does not come back.
            InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getView().clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;

        // Re-enables finishFragment after an onSaveInstanceState.
        stateSaved = false;

        // 縦画面固定にする
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * fragmentへのアクセス、画面遷移が終了する
     */
    public void finishFragment() {

        // 状態保存中は終了を無視
        if (stateSaved) {
            return;
        }

        // On Marshmallow and later, the removal slides out toward the end edge over 300 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // アニメーション設定
            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(Gravity.END);
            slideTransition.setDuration(300);

            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slideTransition);

            setExitTransition(transitionSet);
        }

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        // Runs after the removal is applied, calling the target fragment's onResume directly so it
        // redraws.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                // Targetを再描画する
                if (getTargetFragment() != null) {
                    getTargetFragment().onResume();
                }
            }
        });
        transaction.commit();

    }

    public void showLoadingAnimation() {
        // Invisible fragments never show the spinner. The window is created lazily and shown only
        // when not already showing, so repeated calls do not stack.
        if (!SendActiveLogFragment.this.isVisible) {
            return;
        }

        if (loadingAnimation == null) {
            loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_camera_control);
        }

        // 処理中のアニメーションを表示
        if (mainActivity != null && !mainActivity.isDestroyed()) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnimation == null) {
                        return;
                    }

                    if (!loadingAnimation.isShowing()) {
                        loadingAnimation.show();
                    }

                }
            });
        }
    }

    /**
     * Does nothing when the window was never created or is already hidden, so it is fine to call
     * from every exit path.
     */
    public void dismissLoadingAnimation() {

        // 処理中のアニメーションを非表示
        if (mainActivity != null && !mainActivity.isDestroyed()) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingAnimation == null) {
                        return;
                    }

                    if (loadingAnimation.isShowing()) {
                        loadingAnimation.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_step1: {
                // Resets the per-run tally before reconnecting. The listing itself starts later,
                // when onReadySession fires.
                showLoadingAnimation();
                downloadedActiveLogFiles = new ArrayList<>();
                totalFileSize = 0;
                ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                if (connectionPresenter != null) {
                    connectionPresenter.onResume();
                }
                break;
            }

            case R.id.button_step2: {
                // Step 2 only switches panels; the zip was already built when step 2 appeared.
                if (mainActivity != null && !mainActivity.isDestroyed()) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (barTitle != null) {
                                barTitle.setText(mainActivity.getString(R.string.string_step3_bar_title));
                            }

                            if (layoutStep2 != null) {
                                layoutStep2.setVisibility(View.GONE);
                            }

                            if (layoutStep3 != null) {
                                layoutStep3.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
                break;
            }

            case R.id.button_step3: {
                if (mainActivity != null && !mainActivity.isDestroyed()) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DactionSingleAttentionDialog dialog = new DactionSingleAttentionDialog(mainActivity,null, null);
                            dialog.setMessage(R.string.string_attention_disconnect_to_camera);
                            dialog.setPositiveButton(new View.OnClickListener()  {
                                @Override
                                public void onClick(View v) {

                                    // Input passes only with a name of at least 2 characters and a
                                    // phone number of at least 10 characters, all digits. For
                                    // example, "0312345678" passes, and "03-1234-5678" fails at
                                    // the '-'. An empty phone number leaves tel true but fails the
                                    // length test.
                                    String name = textName.getText().toString();
                                    String phone_number = textPhoneNumber.getText().toString();

                                    boolean tel = true;

                                    // Stops at the first non-digit. Character.isDigit accepts any
                                    // Unicode digit, not only ASCII 0-9.
                                    for(int i = 0;i < phone_number.length();i++){
                                        tel = Character.isDigit(phone_number.charAt(i));
                                        if(!tel){
                                            break;
                                        }
                                    }

                                    if(!(name.length() > 1) || !(phone_number.length() > 9) || !tel){
                                        DactionSingleDialog singleDialog = new DactionSingleDialog(mainActivity,null,null);
                                        singleDialog.setMessage(mainActivity.getString(R.string.string_attention_input_information));
                                        singleDialog.setPositiveButton(null);
                                        singleDialog.show();
                                    }else{
                                        // The firmware version comes from saved settings and is
                                        // empty when none was stored.
                                        String FW_version = CMDataSaveUtil.loadString(App.getContext(), "FirmwareVersion", "");

                                        String title = mainActivity.getString(R.string.support_mail_title_1) + name + mainActivity.getString(R.string.support_mail_title_2);
                                        String text = mainActivity.getString(R.string.support_mail_message_1)
                                                + mainActivity.getString(R.string.support_mail_message_2) + name + mainActivity.getString(R.string.support_mail_message_3) + phone_number + mainActivity.getString(R.string.support_mail_message_4)
                                                + Build.MODEL + mainActivity.getString(R.string.support_mail_message_5)
                                                + Build.VERSION.RELEASE + mainActivity.getString(R.string.support_mail_message_6)
                                                + CMUtil.getVersionName(App.getContext()) + mainActivity.getString(R.string.support_mail_message_7)
                                                + FW_version
                                                + "\n\n" + mainActivity.getString(R.string.string_attention_privacy_policy);
                                        // Matches the zip path built in
                                        // onFinishDownloadActiveLogFile, because cameraLogFolder
                                        // by then points to the dated subfolder. The attachment is
                                        // therefore CAMERALOG/<date>.zip.
                                        File file = new File(cameraLogFolder.getAbsolutePath() + ".zip");

                                        Intent intent = new Intent();
                                        // ACTION_SENDTO with a bare mailto: URI limits the chooser
                                        // to apps that handle mail.
                                        intent.setAction(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:"));
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mainActivity.getString(R.string.support_mail_address) });
                                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                        startActivity(Intent.createChooser(intent, null));

                                        // Closes the screen right after launching the chooser,
                                        // without waiting for the mail to be sent.
                                        finishFragment();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onGetActiveLogFileList(List<String> fileList) {

        CMLog.e(TAG,"onGetActiveLogFileList: " + fileList.toString());

        // 現在の日付を取得
        String today = CMUtil.getDate();

        // ActiveLog を保存するフォルダーを作成
        cameraLogFolder = new File(cameraLogFolder.getAbsolutePath() + "/" + today);

        if (!cameraLogFolder.exists()) {
            if(cameraLogFolder.mkdirs()) {
                CMLog.d(TAG, "mkdirs: " + cameraLogFolder.getAbsolutePath());
            }
        }

        // ActiveLog ファイルのみ
        ArrayList<String> activeLogFileList = new ArrayList<>();

        // ActiveLog ファイル一覧を取得
        for (int i = fileList.size() - 1; i >= 0; i--) {
            String file = fileList.get(i);
            if (file.contains("/OP")) {
                if (CMUtil.isLogFile(file)) {
                    activeLogFileList.add(file);
                }
            }
        }

        if (presenter != null) {
            // Hands the filtered list to the presenter. Each file and the end of the run are
            // reported through the callbacks below.
            presenter.startDownloadActiveLogFile(activeLogFileList);
        }
    }

    @Override
    public void onDownloadActiveLogFile(String fromFilePath, String toFilePath) {
        CMLog.e(TAG,"onDownloadActiveLogFile: " + fromFilePath + ", " + toFilePath);

        if (cameraLogFolder != null) {
            if (cameraLogFolder.exists()) {

                // toFilePath is a temporary download. It is copied into the dated folder under its
                // camera-side name and then deleted.
                File downloadedFile = new File(toFilePath);
                CMLog.e(TAG,"fileSize: " + totalFileSize + ", " + downloadedFile.length());

                // Example: a total of 1,900,000 plus a 300,000-byte file gives 2,200,000, which is
                // above 2,097,152, so the file is dropped and the run stops. A total exactly equal
                // to the cap is still accepted.
                if ((totalFileSize + downloadedFile.length()) > AvailableLogFileSize) {

                    if(downloadedFile.delete()){
                        CMLog.e(TAG,"clear cache: " + downloadedFile.getAbsolutePath());
                    }

                    if (presenter != null) {
                        // Ends the run early. Files already copied stay in the folder and are
                        // zipped.
                        presenter.finishDownloadActiveLogFile();
                    }

                    // Lists the kept files, each on its own line after a blank line. When the very
                    // first file is already too big, the list is empty and no dialog appears.
                    if (downloadedActiveLogFiles != null && downloadedActiveLogFiles.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("\n");

                        for (int i = 0; i < downloadedActiveLogFiles.size(); i++) {
                            sb.append("\n");
                            sb.append(downloadedActiveLogFiles.get(i));
                        }

                        final String fileListText = sb.toString();

                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity,null,null);
                                    dialog.setMessage(mainActivity.getString(R.string.string_attention_over_active_log_file_size) + fileListText);
                                    dialog.setPositiveButton(null);
                                    dialog.show();
                                }
                            });
                        }
                    }

                    // Nulling the list keeps any later callbacks from this run from recording
                    // names.
                    downloadedActiveLogFiles = null;
                    return;
                }

                // The size is counted before the copy, so a file whose copy fails still counts
                // toward the cap.
                totalFileSize += downloadedFile.length();

                // Takes the text after the last '/'. With no slash, lastIndexOf returns -1 and the
                // whole path is used.
                String fileName = fromFilePath.substring(fromFilePath.lastIndexOf("/") + 1);

                File destFile = new File(cameraLogFolder.getAbsolutePath(), fileName);

                if (CMDataSaveUtil.copyFile(downloadedFile, destFile)) {
                    CMLog.d(TAG, "file copy: " + downloadedFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());

                    if (downloadedActiveLogFiles != null) {
                        downloadedActiveLogFiles.add(fileName);
                    }

                } else {
                    CMLog.d(TAG, "failed file copy: " + downloadedFile.getAbsolutePath() + " >>> " + destFile.getAbsolutePath());
                }

                // The temporary file is deleted whether or not the copy succeeded.
                if(downloadedFile.delete()){
                    CMLog.e(TAG,"clear cache: " + downloadedFile.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onFailedDownloadActiveLogFile() {
        CMLog.e(TAG,"onFailedDownloadActiveLogFile");

        // The panels stay on step 1, so the user can press step 1 again to retry.
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity,null,null);
                    dialog.setMessage(R.string.string_attention_failed_active_log_file);
                    dialog.setPositiveButton(null);
                    dialog.show();
                }
            });
        }

        dismissLoadingAnimation();
    }

    @Override
    public void onFinishDownloadActiveLogFile() {
        CMLog.e(TAG,"onFinishDownloadActiveLogFile");

        if (cameraLogFolder != null) {
            if (cameraLogFolder.exists()) {

                // Gathers the absolute path of each file in the dated folder. listFiles is called
                // again on every pass through the loop.
                ArrayList<String> fileArrayList = new ArrayList<>();

                for (int i = 0; i < cameraLogFolder.listFiles().length; i++) {
                    fileArrayList.add(cameraLogFolder.listFiles()[i].getAbsolutePath());
                }

                // The zip is written as a sibling of the folder with ".zip" appended, and step 3
                // attaches this same path.
                String zipFilePath = cameraLogFolder.getAbsolutePath() + ".zip";

                boolean result = CMUtil.zipFile(fileArrayList, zipFilePath);

                // The zip result is only logged. The screen moves to step 2 either way.
                if (result) {
                    CMLog.d(TAG, "zip file: " + zipFilePath);
                } else {
                    CMLog.d(TAG, "failed zip file: " + zipFilePath);
                }

                // Deletes the copied logs and then the emptied folder, leaving only the zip
                // behind.
                File files[] = cameraLogFolder.listFiles();

                for (File file : files) {
                    if(file.delete()){
                        CMLog.d(TAG, "delete: " + file.getAbsolutePath());
                    }
                }

                if(cameraLogFolder.delete()){
                    CMLog.d(TAG, "delete: " + cameraLogFolder.getAbsolutePath());
                }
            }
        }

        // Advances the panels from step 1 to step 2.
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (barTitle != null) {
                        barTitle.setText(mainActivity.getString(R.string.string_step2_bar_title));
                    }

                    if (layoutStep1 != null) {
                        layoutStep1.setVisibility(View.GONE);
                    }

                    if (layoutStep2 != null) {
                        layoutStep2.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        dismissLoadingAnimation();
    }


}
