package jp.co.galrotra.daction360s.activity.gallery;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.view.NotificationDialog;

/**
 * Gallery screen with two storage tabs: 0 is camera storage and 1 is phone storage. Dialogs and
 * view changes are posted to the activity's UI thread, and each entry point first returns early
 * when the activity is null or destroyed.
 */
public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DownloadItemAdapter.OnRecyclerListener, GalleryMvpView, RecordItemAdapter.OnRecyclerListener {
    View rootView;
    private MainActivity mainActivity;

    private ImageView selectDataImage;
    private FrameLayout fileNotFoundLayout;
    private FrameLayout topGroupBar;
    /**
     * Its ordinal selects the camera pager page.
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();
    public boolean isVisible = false;
    public boolean isConnectedToCamera = true;
    private ViewPager contentsViewPager;
    private GalleryDataPagerAdapter mediaStorageAdapter;
    private GalleryDataPagerAdapter cameraStorageAdapter;
    private FrameLayout cameraNotFoundLayout;
    private DactionSingleDialog dactionSingleDialog;

    /**
     * 0 means camera storage, 1 means phone storage; other values only end selection mode.
     */
    private int selectedStorageTab = 0;
    private boolean isCancelDownloadTapped = false;

    private void selectTab(int selectedTabNumber) {
        selectedStorageTab = selectedTabNumber;

        switch (selectedStorageTab) {
            case 0: {
                // カメラストレージ
                if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) {
                    break;
                }

                mainActivity.runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        if (fileNotFoundLayout != null) fileNotFoundLayout.setVisibility(View.GONE);
                        // The camera-not-found layout follows isConnectedToCamera, while the
                        // file-not-found layout is always hidden on this tab.
                        if (!isConnectedToCamera) {
                            if (cameraNotFoundLayout != null) cameraNotFoundLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (cameraNotFoundLayout != null) cameraNotFoundLayout.setVisibility(View.GONE);
                        }
                        selectDataImage.setImageResource(R.drawable.btn_memory_on);
                        contentsViewPager.setAdapter(cameraStorageAdapter);
                        // Pager page indices match SearchItem ordinals. When the pager already
                        // sits on that page, setCurrentItem would not move it, so the connection
                        // presenter is resumed directly to refresh the camera list.
                        if (contentsViewPager.getCurrentItem() == selectedSearchItem.ordinal()) {
                            ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                            if (connectionPresenter != null) connectionPresenter.onResume();
                        } else {
                            // SearchItemに従いViewPagerのページ表示を変更
                            contentsViewPager.setCurrentItem(selectedSearchItem.ordinal());
                        }
                        topGroupBar.setVisibility(View.VISIBLE);
                    }
                });
                break;
            }

            case 1: {   // モバイルストレージ

                // サムネイルダウンロード中止
                ThumbnailDownloadManager thumbnailDownloadManager = ThumbnailDownloadManager.getInstance(getContext());
                if (thumbnailDownloadManager != null) thumbnailDownloadManager.abortDownload();

                // モバイルストレージデータ表示
                if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) {
                    break;
                }

                mainActivity.runOnUiThread(new Runnable()  {
                    @Override
                    public void run() {
                        if (fileNotFoundLayout != null) fileNotFoundLayout.setVisibility(View.GONE);
                        if (cameraNotFoundLayout != null) cameraNotFoundLayout.setVisibility(View.GONE);
                        selectDataImage.setImageResource(R.drawable.btn_memory_off);

                        contentsViewPager.setAdapter(mediaStorageAdapter);
                        // The group bar is used only with camera storage.
                        topGroupBar.setVisibility(View.GONE);
                        showLoadingAnimation();
                        // Loading runs off the UI thread. The adapter and the empty-state layout
                        // are set in onPostExecute on the UI thread, and an empty result shows the
                        // "file not found" layout.
                        AsyncTask<String, Void, DownloadItemAdapter> loadData = new AsyncTask<String, Void, DownloadItemAdapter>() {
                            @Override
                            protected DownloadItemAdapter doInBackground(String... mediaStrings) {
                                DownloadItemAdapter downloadItemAdapter = loadDownloadItemData();
                                return downloadItemAdapter;
                            }

                            protected void onPostExecute(DownloadItemAdapter downloadItemAdapter) {
                                super.onPostExecute(downloadItemAdapter);

                                setDownloadItemAdapter(downloadItemAdapter);

                                if (downloadItemAdapter.getItemCount() > 0) {
                                    fileNotFoundLayout.setVisibility(View.GONE);
                                } else {
                                    fileNotFoundLayout.setVisibility(View.VISIBLE);
                                }
                                dismissLoadingAnimation();
                            }
                        };
                        loadData.execute("loadMediaStorageDataTask");
                    }
                });
                break;
            }

            default: {
                break;
            }
        }

        // Selection mode is ended on every tab change, including an unknown tab number or a
        // missing activity.
        finishSelectMode();
    }

    private void showAbortedDownloadAnimation(final int downloadIndex, final int itemsCount) {
        // An index of 0 shows no retry dialog.
        if (downloadIndex == 0) {

            // アニメーションを開始しない

        } else if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) {  // メインアクティビティがnull

            // アニメーションを開始しない

        } else {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final DactionDialog dialog = new DactionDialog(mainActivity, null, null);

                    dialog.setMessage(makeMessageFailedDownload(downloadIndex));

                    dialog.setPositiveButtonWithBtnTitle(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();

                                    // ダウンロード処理を行う場合は画面オフにしない　
                                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    // ダウンロード中フラグを立てる
                                    ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                                    if (connectionPresenter != null) {
                                        ((ConnectionPresenterImp) connectionPresenter).setDownloading(true);
                                    }

                                    isCancelDownloadTapped = false;
                                    // A null argument is passed to restart the download for the
                                    // current search item.
                                    getPresenter(selectedSearchItem).startDownloadStorageDataProcess(null);
                                }
                            },
                            getResources().getString(R.string.string_ok_btn_failed_download));
                    dialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishSelectMode();

                            // The retry dialog stays open here, and the view returns to camera
                            // storage only when items remain. For example, 5 items aborted at
                            // index 3 leaves 2, so tab 0 is selected; when the index equals the
                            // count, the tab is left as it is.
                            if (itemsCount - downloadIndex != 0) {
                                selectTab(0);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    private void showAbortedDownloadByConnection()
    {
        // Selection mode ends before the activity check, so it happens even when no dialog can be
        // shown.
        finishSelectMode();

        if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) { // メインアクティビティがnull

            // アニメーションを行わない

        } else {
            mainActivity.runOnUiThread(new Runnable()  {
                @Override
                public void run() {
                    final DactionSingleDialog singleDialog = new DactionSingleDialog(mainActivity, null, null);
                    singleDialog.setMessage(R.string.string_finish_download_gallary_error_alert_title);
                    singleDialog.setPositiveButton(null);
                    singleDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleDialog.dismiss();

                            // ギャラリー画面おわり
                            finishFragment();
                        }
                    });

                    singleDialog.show();
                }
            });
        }
    }

    // ストレージ先の変更アラート表示
    private void showChangeFileDirectoryAlert(final double fileSize) {
        if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                String internalDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
                final String currentDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalDirectory);
                dialog.setTitle(R.string.string_title_movingStorage);
                // The message names the direction of the move: toward external when data is
                // currently internal, otherwise toward internal.
                dialog.setMessage(currentDirectory.equals(internalDirectory) ? R.string.string_message_moving_file_to_external : R.string.string_message_moving_file_to_internal);
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // 移動先のディレクトリの取得
                        String internalDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
                        final String currentDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalDirectory);
                        ArrayList<String> before = new ArrayList<>();
                        // The destination is the opposite of the current location: the first
                        // external directory when data is internal, otherwise the internal
                        // directory. "AppDataDirectory" falls back to the internal directory when
                        // nothing was saved.
                        if (currentDirectory.equals(internalDirectory)) {
                            List<String> externalDirectory = CMDataSaveUtil.getExternalStorageDirectories(mainActivity);
                            if (externalDirectory != null) {
                                internalDirectory = externalDirectory.get(0);
                                before.add(internalDirectory);
                            }
                        } else {
                            before.add(internalDirectory);
                        }
                        final String destinationDirectory = before.get(0);

                        // 空き容量のチェック
                        File file = new File(destinationDirectory);
                        double freeSpace = file.getFreeSpace();
                        if (freeSpace < fileSize) {
                            dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                            dactionSingleDialog.setMessage(R.string.string_error_free_size);
                            dactionSingleDialog.setPositiveButton(null);
                            dactionSingleDialog.show();
                            return;
                        }

                        // ステータスの設定
                        showChangingFileDirectoryAnimation();
                        // The failure message is stored before the move starts and cleared only
                        // when the task finishes or fails. If the move never completes, the stored
                        // message is still there.
                        CMDataSaveUtil.saveString(mainActivity, "StartMessage", getString(R.string.string_result_app_data_moving_failed));

                        // ファイル移動
                        AsyncTask<String, Void, DownloadItemAdapter> loadData = new AsyncTask<String, Void, DownloadItemAdapter>() {
                            @Override
                            protected DownloadItemAdapter doInBackground(String... mediaStrings) {
                                try {
                                    movingFile(fileSize, currentDirectory, destinationDirectory);
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final NotificationDialog notificationDialog = new NotificationDialog(mainActivity, getString(R.string.string_title_movingStorage_failed_alert), 3000);
                                                notificationDialog.show();
                                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                            }
                                        });
                                    }
                                }

                                // The selection is dropped before the list is rebuilt from the new
                                // location. The rebuild runs even after a failed move.
                                mediaSelectDataList.clear();
                                DownloadItemAdapter downloadItemAdapter = loadDownloadItemData();
                                return downloadItemAdapter;
                            }

                            protected void onPostExecute(DownloadItemAdapter downloadItemAdapter) {
                                super.onPostExecute(downloadItemAdapter);

                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);

                                // 編集モードの終了
                                finishSelectMode();
                                setDownloadItemAdapter(downloadItemAdapter);

                                if (downloadItemAdapter.getItemCount() > 0) {
                                    fileNotFoundLayout.setVisibility(View.GONE);
                                } else {
                                    fileNotFoundLayout.setVisibility(View.VISIBLE);
                                }

                                dismissChangingDirectoryAnimation();

                                // The success notice appears only while the fragment is visible
                                // and the activity is still alive.
                                if (isVisible && mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_result_app_data_moving_successful), 3000);
                                            notificationDialog.show();
                                        }
                                    });
                                }
                            }
                        };
                        loadData.execute("loadMediaStorageDataTask");
                    }
                });
                dialog.setNegativeButton(null);
                dialog.show();
            }
        });
    }
}
