package jp.co.galrotra.daction360s.activity.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMTimeClass;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMTabBarFrameLayout;
import jp.co.galrotra.daction360s.view.GetFileList2AnimationWindow;
import jp.co.galrotra.daction360s.view.GetFileListAnimationWindow;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

public class GalleryFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener, GalleryMvpView,
        RecordItemAdapter.OnRecyclerListener {

    private MainActivity mainActivity;

    private GetFileListAnimationWindow getFileListAnimation;
    private GetFileList2AnimationWindow getFileList2Animation;
    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow deletingAnimation;
    private ProcessingAnimationWindow downloadAbortingAnimation;
    private ProcessingAnimationWindow loadingAnimation;

    private DactionDialog cancelDownloadDialog;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private FrameLayout itemsInfoLayout;

    private DownloadItemAdapter downloadItemAdapter;

    private RelativeLayout downloadLayout;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;

    private ImageView selectAllFileImage;

    /**
     * The order of these buttons must match the SearchItem ordinals, because
     * updateSelectSearchItemButton indexes this list by ordinal.
     */
    private ArrayList<CMTabBarFrameLayout> selectGroupButtons = new ArrayList<>();
    private ImageView groupTitleIndicator;
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;

    private boolean editing = false;

    /**
     * On the downloaded-storage tab this holds DownloadItem objects only, because
     * showSelectedItemsInfo casts each entry to DownloadItem.
     */
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();

    private int selectedStorageTab = 0; // 0:CAM, 1:APP

    /**
     * This is created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();

    private boolean isCancelDownloadTapped = false;

    View rootView;

    
    private void showSelectedItemsInfo() {
        // ダウンロード済みストレージが選択されている場合
        if (selectedStorageTab == 1) {
            // The summary panel may be missing, for example before the view is created, so nothing
            // is drawn.
            if (itemsInfoLayout == null) {
                return;
            }

            itemsInfoLayout.setVisibility(View.VISIBLE);

            TextView itemCount = itemsInfoLayout.findViewById(R.id.item_count);
            TextView itemSize = itemsInfoLayout.findViewById(R.id.item_size);

            // 消しとく
            itemsInfoLayout.findViewById(R.id.download_info_layout).setVisibility(View.GONE);

            // ファイルが選択された時
            itemCount.setText(String.format(Locale.getDefault(),
                    "%d", mediaSelectDataList.size()));

            // fileSize is summed in bytes and then shown in megabytes with one decimal. For
            // example, 3,145,728 bytes shows as "3.0".
            long size = 0;
            for (int i = 0; i < mediaSelectDataList.size(); i++) {
                // Every entry is cast to DownloadItem here, so on the downloaded-storage tab the
                // selection list must hold only DownloadItem objects, or this throws
                // ClassCastException.
                size += ((DownloadItem)mediaSelectDataList.get(i)).fileSize;
            }
            // MByteで表示
            itemSize.setText(String.format(Locale.getDefault(),
                    "%.1f", size / (1024.0 * 1024.0)));

            // ストレージデバイスの取得
            String internalDir = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
            String path = CMDataSaveUtil.loadString(mainActivity,
                    "AppDataDirectory", internalDir);
            List<String> externalDirList = CMDataSaveUtil.getExternalStorageDirectories(mainActivity);
            ImageView downloadButton = itemsInfoLayout.findViewById(R.id.layout_button_download)
                    .findViewById(R.id.download_button);

            // 現在のストレージ先
            itemsInfoLayout.findViewById(R.id.layout_button_download).setVisibility(View.VISIBLE);
            // The icon shows the storage the files would move to, not the current one: when the
            // saved directory is internal, the external icon is shown.
            downloadButton.setImageResource(path.equals(internalDir) ?
                    R.drawable.btn_bottom_external_storage_on : R.drawable.btn_bottom_internal_storage_on);

            if (externalDirList == null || externalDirList.isEmpty()) {
                // 外部ストレージが使えないという処理
                downloadButton.setEnabled(false);
                downloadButton.setAlpha(0.5f); // 薄いほうに...
            } else {
                downloadButton.setEnabled(true);
                // The listener keeps the total as it was when this panel was drawn, so this method
                // must run again whenever the selection changes, or the dialog gets a stale size.
                final long totalSize = size;
                itemsInfoLayout.findViewById(R.id.layout_button_download).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showChangeFileDirectoryAlert(totalSize);
                            }
                        });
            }

            itemsInfoLayout.findViewById(R.id.layout_button_delete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection size is read when the button is clicked, not when the
                            // panel was drawn.
                            if (mediaSelectDataList.size() == 0) {
                                // エラーメッセージを表示
                                DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                dialog.setMessage(R.string.string_error_file_not_selected);
                                dialog.setPositiveButton(null);
                                dialog.show();
                                return;
                            }
                            // ストレージファイル削除処理
                            showFileDeleteFromStorageAlert();
                        }
                    });

        } else {
            // getPresenter is not reached without an activity, so the camera branch does nothing
            // while the fragment is detached.
            if (mainActivity == null) {
                return;
            }
            // Each search item has its own presenter, so the counts come from the group in
            // selectedSearchItem.
            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);

            DownloadPresenterImp.ItemsInfo info = presenter.getSelectedItemsInfo();
            if (itemsInfoLayout == null) {
                return;
            }

            itemsInfoLayout.setVisibility(View.VISIBLE);

            TextView itemCount = itemsInfoLayout.findViewById(R.id.item_count);
            TextView itemSize = itemsInfoLayout.findViewById(R.id.item_size);

            itemsInfoLayout.findViewById(R.id.download_info_layout).setVisibility(View.VISIBLE);

            // ファイルが選択された時
            itemCount.setText(String.format(Locale.getDefault(),
                    "%d", info.itemSize));
            // downloadSize is already in megabytes. updateDlTime and the byte conversion below
            // both depend on that unit.
            itemSize.setText(String.format(Locale.getDefault(),
                    "%.1f", info.downloadSize));

            updateDlTime(info.downloadSize);

            ImageView downloadButton = itemsInfoLayout
                    .findViewById(R.id.layout_button_download)
                    .findViewById(R.id.download_button);

            downloadButton.setImageResource(R.drawable.btn_download);

            itemsInfoLayout.findViewById(R.id.layout_button_download).setVisibility(View.VISIBLE);
            itemsInfoLayout.findViewById(R.id.layout_button_download).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 空き容量 >= ダウンロードファイルサイズ であるか
                            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
                            DownloadPresenterImp.ItemsInfo info = presenter.getSelectedItemsInfo();
                            // downloadSize is in megabytes, as the display above shows, so it is
                            // scaled back to bytes. For example, 2.5 becomes 2,621,440 bytes. The
                            // cast to long drops any fraction of a byte.
                            long sizeByBytes = (long) (info.downloadSize * 1024 * 1024);
                            // Free space is checked before the empty-selection check, so with
                            // nothing selected and too little space the free-space error is the
                            // one shown.
                            boolean freeSpaceStatus = isAvailableDownload(sizeByBytes);
                            if (freeSpaceStatus) {
                                if (mediaSelectDataList.size() == 0) {
                                    // エラーメッセージを表示
                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                    dialog.setMessage(R.string.string_error_file_not_selected);
                                    dialog.setPositiveButton(null);
                                    dialog.show();
                                    return;
                                }
                                // ダウンロード処理
                                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                ConnectionPresenterImp connectionPresenter = (ConnectionPresenterImp)
                                        mainActivity.getConnectionPresenter();
                                if (connectionPresenter != null) {
                                    // This is paired with setDownloading(false) in abortDownload.
                                    connectionPresenter.setDownloading(true);
                                }

                                // The cancel flag is reset for each new download so that a tap
                                // from an earlier run is not carried over.
                                isCancelDownloadTapped = false;
                                getPresenter(selectedSearchItem).startDownloadStorageDataProcess(null);

                            } else {
                                // エラーメッセージを表示
                                DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                dialog.setMessage(R.string.string_error_file_download_free_space);
                                dialog.setPositiveButton(null);
                                dialog.show();
                            }
                        }
                    });

            itemsInfoLayout.findViewById(R.id.layout_button_delete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mediaSelectDataList.size() == 0) {
                                // エラーメッセージを表示
                                DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                dialog.setMessage(R.string.string_error_file_not_selected);
                                dialog.setPositiveButton(null);
                                dialog.show();
                                return;
                            }
                            // Cameraファイル削除処理
                            showFileDeleteFromCameraAlert();
                        }
                    });
        }
    }

    /**
     * Camera storage keeps its selection state in the presenter, and downloaded storage keeps it
     * in the adapter. Pull-to-refresh is turned off in both cases while selecting.
     */
    private void startSelectMode() {
        this.editing = true;

        if (selectedStorageTab == 0) { // カメラストレージの時
            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
            presenter.setSelectionMode(true);

            showSelectedItemsInfo();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(false);
            }

        } else {

            if (downloadItemAdapter != null) {
                downloadItemAdapter.updateEditingState(true);
            }

            showSelectedItemsInfo();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }

        // selectAllFileImage is not null-checked, so the views must be bound before selection mode
        // can start.
        selectAllFileImage.setImageResource(R.drawable.btn_cancel);
        // Tag 1 records that this button now shows the cancel image.
        selectAllFileImage.setTag(1);
    }

    /**
     * The dismissal still runs when mainActivity is null. The delayed runnable then checks
     * mainActivity again and does nothing.
     */
    public void abortLoadCameraStorageData() {
        if (mainActivity != null) {
            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
            presenter.abortLoadCameraStorageData();
        }
        dismissGetFileListAnimation();
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void didLoadThumbnailData() {
    }

    public void dismissCancelDownloadDialog() {
        if (this.cancelDownloadDialog != null) {
            this.cancelDownloadDialog.dismiss();
        }
    }

    /**
     * Posting to the UI thread lets presenter callbacks call this from any thread. The isDestroyed
     * check keeps it from dismissing windows on an activity that is already gone.
     */
    public void dismissChangingDirectoryAnimation() {
        if (mainActivity != null && ! mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (changingDirectoryAnimation != null) {
                        if (changingDirectoryAnimation.isShowing()) {
                            changingDirectoryAnimation.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * This waits 300 ms before closing both file-list windows. The fields are set to null only
     * when a showing window was dismissed; a window that is not showing keeps its reference.
     */
    @Override
    public void dismissCheckFileListAnimation() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && ! mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getFileListAnimation != null) {
                                    if (getFileListAnimation.isShowing()) {
                                        getFileListAnimation.dismiss();
                                        getFileListAnimation = null;
                                    }
                                }
                                if (getFileList2Animation != null) {
                                    if (getFileList2Animation.isShowing()) {
                                        getFileList2Animation.dismiss();
                                        getFileList2Animation = null;
                                    }
                                }
                            }
                        });
                    }
                }
            }, 300);
        }
    }

    @Override
    public void dismissConnectingAnimation() {
        if (mainActivity != null && ! mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null) {
                        if (connectingAnimation.isShowing()) {
                            connectingAnimation.dismiss();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void dismissDeleteAnimation() {
        if (mainActivity != null && ! mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deletingAnimation != null) {
                        if (deletingAnimation.isShowing()) {
                            deletingAnimation.dismiss();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void dismissDownloadAbortingAnimation() {
        if (this.handler != null) {
            // 3秒後にダウンロード中断アニメーションを解除させる
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && ! mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadAbortingAnimation != null) {
                                    if (downloadAbortingAnimation.isShowing()) {
                                        downloadAbortingAnimation.dismiss();
                                    }
                                }
                            }
                        });
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void dismissDownloadAnimation() {
        if (this.handler != null) {
            // 0.3秒後にダウンロードアニメーションを解除させる
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && ! mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These views are not null-checked. Resetting to 0 out of 100
                                // makes the next download start from an empty bar.
                                downloadLayout.setVisibility(View.INVISIBLE);
                                progressBar.setProgress(0);
                                progressBar.setMax(100);
                                CMUtil.cleanupView(progressBar);
                                progressCurrentLabel.setText("0");
                                progressTotalLabel.setText("0");
                                fileNameLabel.setText("");
                                thumbnailImageView.setImageBitmap(null);
                            }
                        });
                    }
                }
            }, 300);
        }
    }

    /**
     * This has the same steps and delay as dismissCheckFileListAnimation.
     */
    @Override
    public void dismissGetFileListAnimation() {
        if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity != null && ! mainActivity.isDestroyed()) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getFileListAnimation != null) {
                                    if (getFileListAnimation.isShowing()) {
                                        getFileListAnimation.dismiss();
                                        getFileListAnimation = null;
                                    }
                                }
                                if (getFileList2Animation != null) {
                                    if (getFileList2Animation.isShowing()) {
                                        getFileList2Animation.dismiss();
                                        getFileList2Animation = null;
                                    }
                                }
                            }
                        });
                    }
                }
            }, 300);
        }
    }

    public void dismissLoadingAnimation() {
        if (mainActivity != null && ! mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingAnimation != null) {
                        if (loadingAnimation.isShowing()) {
                            loadingAnimation.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * This needs itemsInfoLayout and mainActivity to be non-null. Its only caller here has checked
     * both. With 1 hour, 5 minutes and 3 seconds, the text reads as the "about" string, then 1 and
     * the hour unit, 05 and the minute unit, and 03 and the second unit.
     */
    private void updateDlTime(double dlSizeMByte) {
        CMTimeClass cmtc = calcEstimatedDlTime(dlSizeMByte);
        TextView dlTimeLayout = itemsInfoLayout.findViewById(R.id.download_time);

        String about = mainActivity.getString(R.string.string_about);
        String hour = mainActivity.getString(R.string.string_hour);
        String min = mainActivity.getString(R.string.string_min);
        String sec = mainActivity.getString(R.string.string_sec);

        String timeString = String.format(Locale.getDefault(),
                "%s %d%s%02d%s%02d%s", about,
                cmtc.hour(), hour, cmtc.min(), min, cmtc.sec(), sec);
        dlTimeLayout.setText(timeString);
    }

    /**
     * The enum ordinal is used as a list index, so selectGroupButtons must be filled in the same
     * order as the SearchItem constants and hold one button per constant.
     */
    private void updateSelectSearchItemButton(final DownloadPresenterImp.SearchItem item) {

        // The index is taken before posting, so the runnable uses the item passed in even if
        // selectedSearchItem changes before it runs.
        final int index = item.ordinal();
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 一回全て非選択状態に
                for (CMTabBarFrameLayout layout: selectGroupButtons) {
                    layout.enabled();
                }
                selectGroupButtons.get(index).selected();

                // indicatorのwidthを設定
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) groupTitleIndicator.getLayoutParams();
                // The indicator is 10dp narrower than the tab and is shifted 5dp right of its left
                // edge, which leaves a 5dp inset on each side. For example, a 200px tab at left
                // 100px with a 2.0 density gives width 180px and translationX 110px.
                params.width = selectGroupButtons.get(index).getWidth() - (int) CMUtil.convertDp2Px(10.0f, mainActivity);
                groupTitleIndicator.setLayoutParams(params);

                // indicatorのpositionを設定
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationX",
                        selectGroupButtons.get(index).getLeft() +
                                (int)CMUtil.convertDp2Px(5.0f, mainActivity)
                );

                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(groupTitleIndicator, holder);
                animator.setDuration(200);
                animator.start();
            }
        });
    }

    /**
     * This does not check mainActivity for null, so it may only be called while the fragment is
     * attached.
     */
    @Override
    public void abortDownload(boolean isSuccess) {
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The counts are kept in a final array so the delayed runnable below can read them after
        // this method returns.
        final int[] counts = finishAbortSelectMode();

        // アニメーション等を消去
        dismissDownloadAnimation();
        dismissDownloadAbortingAnimation();

        ConnectionPresenterImp presenter = (ConnectionPresenterImp)
                mainActivity.getConnectionPresenter();
        if (presenter != null) {
            presenter.setDownloading(false);
        }

        // isSuccess is true when the user cancelled, and false when the camera connection dropped.
        if (isSuccess) { // ダウンロードをキャンセルした場合
            // 0.5秒後にアニメーション
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAbortedDownloadAnimation(counts[0], counts[1]);
                }
            }, 500);
        } else { // 接続が切れた場合
            showAbortedDownloadByConnection();
        }

        // 後のカメラストレージリストの更新
        loadCameraStorageData();
    }
}
