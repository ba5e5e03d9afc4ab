package jp.co.galrotra.daction360s.activity.gallery;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import java.util.ArrayList;
import java.util.List;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.importview.DataImportFragment;
import jp.co.galrotra.daction360s.activity.streaimng.StreamingFragment;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.NotificationDialog;

public class GalleryFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView,
        RecordItemAdapter.OnRecyclerListener {
    private static final String TAG = GalleryFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /* レイアウト */
    View rootView;
    /* MainActivity.class */
    private MainActivity mainActivity;
    /* DactionCameraStatus.class */
    private DactionCameraStatus mDactionCameraStatus;
    /* アダプター */
    private DownloadItemAdapter downloadItemAdapter;
    /**
     * Category whose presenter handles clicks, refresh and streaming lookups. It starts on MANUAL.
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    /* データリストを取得完了しているか */
    private boolean finishLoadManualData = false;
    private boolean finishLoadVideoData = false;
    private boolean finishLoadEventData = false;
    private boolean finishLoadParkingVideoData = false;
    private boolean finishLoadParkingEventData = false;
    private boolean finishLoadPhotoData = false;
    /* データリストを取得しているか */
    private boolean isLoadManualData = false;
    private boolean isLoadVideoData = false;
    private boolean isLoadEventData = false;
    private boolean isLoadParkingVideoData = false;
    private boolean isLoadParkingEventData = false;
    private boolean isLoadPhotoData = false;
    /* 選択モードか否か */
    private boolean editing = false;
    /**
     * Holds both DownloadItem and RecordItem entries, which is why it is typed as Object.
     */
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();
    /* 表示しているか否か */
    public boolean isVisible = false;
    /* gallery/camera file tab */
    private int selectedStorageTab = 0;
    /* flags */
    private boolean finishByUser = false;
    private boolean notifyMemoryCardEmptyError = false;
    private boolean isCancelDownloadTapped = false;


    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDownloadItemClicked(DownloadItem downloadItem, int position) {
        /* 選択モード */
        if (editing) {
            // The adapter has already flipped the flag, so the list just follows it. add does not
            // check for duplicates, so each click must flip the flag exactly once to keep the list
            // in step.
            if (downloadItem.selected) {
                // 表示が選択済みであれば、追加
                mediaSelectDataList.add(downloadItem);
            } else {
                // 表示が未選択であれば、削除
                mediaSelectDataList.remove(downloadItem);
            }
            showSelectedItemsInfo();
        } else {
            /* 一覧モード */
            openViewerFragment(downloadItem, null);
        }
    }

    @Override
    public void onDownloadItemLongPressed(DownloadItem downloadItem, int position) {
        /* 一覧モード */
        if (!editing) {
            /* 他の画像の選択を解除 */
            if (downloadItemAdapter != null) {
                // Each adapter entry is itself a list of mixed objects, and only DownloadItem
                // elements carry a selection flag. getItemCount() must not exceed
                // getItems().size(), or get(i) throws.
                for (int i = 0; i < downloadItemAdapter.getItemCount(); i++) {
                    List<Object> items = (List<Object>) downloadItemAdapter.getItems().get(i);
                    for (int j=0; j < items.size(); j++) {
                        if (items.get(j) instanceof DownloadItem) {
                            DownloadItem item = (DownloadItem) items.get(j);
                            item.selected = false;
                        }
                    }
                }
            }
            /* 画像を選択 */
            downloadItem.selected = true;
            // The pressed item becomes the first entry of the selection after all other flags are
            // cleared.
            mediaSelectDataList.add(downloadItem);
            /* 選択モードに移行 */
            startSelectMode();
            /* 選択モードから一覧モードに戻す */
        } else {
            // A long press while selecting leaves select mode instead of selecting.
            finishSelectMode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "[FragmentLifecycle] onPause");
        isVisible = false;

        //stop thumbnail download
        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        // Run before the per-category teardown below, so play mode is stopped even when no adapter
        // exists.
        if (lastPresenter != null) {
            lastPresenter.stopPlayMode();
        }

        // Each category is torn down in the same order: stop the list load, abort any running
        // download, then empty the adapter. Categories whose adapter was never built are skipped.
        if (null != getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.MANUAL).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter.removeItems();
        }

        if (null != getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.VIDEO).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter.removeItems();
        }

        if (null != getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.EVENT).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter.removeItems();
        }

        if (null != getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter.removeItems();
        }

        if (null != getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter.removeItems();
        }

        if (null != getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter) {
            getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortLoadCameraStorageData();
            if (getPresenter(DownloadPresenterImp.SearchItem.PHOTO).isDownloading()) {
                getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortDownload();
            }
            getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter.removeItems();
        }

        // Clearing both flag sets makes every category reload from scratch after the next resume,
        // because the cleared adapters no longer match a finished state.
        finishLoadManualData = false;
        finishLoadVideoData = false;
        finishLoadEventData = false;
        finishLoadParkingVideoData = false;
        finishLoadParkingEventData = false;
        finishLoadPhotoData = false;
        isLoadManualData = false;
        isLoadVideoData = false;
        isLoadEventData = false;
        isLoadParkingVideoData = false;
        isLoadParkingEventData = false;
        isLoadPhotoData = false;

        dismissCheckFileListAnimation();
        dismissGetFileListAnimation();
        dismissConnectingAnimation();
        dismissLoadingAnimation();
        dismissDownloadAnimation();
        dismissDownloadAbortingAnimation();
        dismissDeleteAnimation();

        // 接続を終了する (ユーザー操作による終了でない場合)
        if (!finishByUser) {
            if (mainActivity != null) {
                final ConnectionPresenter presenter = mainActivity.getConnectionPresenter();
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        }

        // Undoes the keep-screen-on flag added when a single-file download starts, so the device
        // can sleep again after leaving.
        if (mainActivity != null) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onRecordItemClicked(RecordItem recordItem, int position) {
        /* 選択モード */
        if (editing) {
            if (recordItem.selected) {
                // 表示が選択済みであれば、追加
                mediaSelectDataList.add(recordItem);
            } else {
                // 表示が未選択であれば、削除
                mediaSelectDataList.remove(recordItem);
            }
            showSelectedItemsInfo();
        } else {
            /* 一覧モード */
            if (null != getPresenter(selectedSearchItem).recordItemAdapter) {
                for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                    List<Object> items = (List<Object>) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                    for (int j=0; j < items.size(); j++) {
                        if (items.get(j) instanceof RecordItem) {
                            RecordItem item = (RecordItem) items.get(j);
                            // Matching is by file path, not identity, so only one entry stays
                            // highlighted. filePath must be non-null on every listed item.
                            if (item.filePath.equals(recordItem.filePath)) {
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                    }
                }
                getPresenter(selectedSearchItem).recordItemAdapter.notifyDataSetChanged();
            }

            // MOV files are streamed from the camera, and every other type is downloaded first.
            if (recordItem.mediaType == MediaType.MOV) {
                openStreamingFragment(recordItem, null);
            } else {
                if (isAvailableDownload(recordItem.fileSize)) {
                    /* 端末の画面をスリープさせない */
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The download process takes a list, so a single file is wrapped in a
                    // one-element list.
                    List<RecordItem> itemList = new ArrayList<>();
                    itemList.add(recordItem);
                    /* 画像ダウンロードを開始 */
                    isCancelDownloadTapped = false;
                    getPresenter(selectedSearchItem).startDownloadStorageDataProcess(itemList);
                } else {
                    /* 容量空き不足通知 */
                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                    dialog.setMessage(R.string.string_error_file_download_free_space);
                    dialog.setPositiveButton(null);
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onRecordItemLongPressed(RecordItem recordItem, int position) {
        /* 一覧モード */
        if (!editing) {
            /* 他の画像の選択を解除 */
            if (null != getPresenter(selectedSearchItem).recordItemAdapter) {
                for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                    List<Object> items = (List<Object>) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                    for (int j=0; j < items.size(); j++) {
                        if (items.get(j) instanceof RecordItem) {
                            RecordItem item = (RecordItem) items.get(j);
                            item.selected = false;
                        }
                    }
                }
            }
            /* 画像を選択 */
            recordItem.selected = true;
            mediaSelectDataList.add(recordItem);
            /* 選択モードに移行 */
            startSelectMode();
            /* 選択モードから一覧モードに戻す */
        } else {
            finishSelectMode();
        }
    }

    @Override
    public void onRecordItemThumbnailLoaded(RecordItem recordItem, int position) {
        // Only logs the position. Nothing else reacts to a loaded thumbnail.
        CMLog.e(TAG, "onRecordItemThumbnailLoaded: " + position);
    }

    @Override
    public void onRefresh() {
        // The no-argument Handler posts to the looper of the calling thread. The 200 ms delay lets
        // the pull animation show before it is stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mSwipeRefreshLayout) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A reload is skipped while a download runs, so the list under an active download
                // is not replaced.
                if (!getPresenter(selectedSearchItem).isDownloading()) {
                    loadCameraStorageData();
                }
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.checkSavingFilePath();

        CMLog.d(TAG, "[FragmentLifecycle] onResume");

        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isVisible = true;

        // The open guards are cleared on every resume, so a screen that was opened and closed
        // cannot leave its button blocked.
        isOpenStreamingFragment = false;
        isOpenViewerFragment = false;
        notifyMemoryCardEmptyError = false;
        editing = false;

        if (rootView != null) {
            rootView.requestFocus();
        }

        // A fresh status object each resume, so its callbacks hold this fragment's current state.
        mDactionCameraStatus = new DactionCameraStatus();
        mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {

            @Override
            public void startRec() {

            }

            @Override
            public void stopRec() {

            }

            @Override
            public void stopPlayMode() {
                if (isVisible) {
                    dismissLoadingAnimation();
                    // Set before finishFragment so the onPause that follows leaves the connection
                    // open.
                    finishByUser = true;
                    finishFragment();
                }
            }

            @Override
            public void startPlayMode() {
                if (isVisible && mainActivity != null && !mainActivity.isDestroyed()) {
                    // Posted to the UI thread so the dialog is built there whatever thread
                    // delivers the callback.
                    mainActivity.runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            NotificationDialog dialog = new NotificationDialog(
                                    mainActivity, mainActivity.getString(R.string.string_message_stop_recording_for_download), 3000);
                            dialog.show();
                        }
                    });
                }
            }

            @Override
            public void startSettingMode() {

            }

            @Override
            public void stopSettingMode() {

            }
        });

        // Tab 0 resumes the camera connection and clears its downloading state. Any other tab is
        // re-selected as tab 1.
        if (selectedStorageTab == 0) {
            final ConnectionPresenter presenter = mainActivity.getConnectionPresenter();
            if (null != presenter) {
                presenter.onResume();
                ((ConnectionPresenterImp)presenter).setDownloading(false);
            }
        } else {
            selectTab(1);
        }
    }

    private boolean isOpenViewerFragment = false;
    private boolean isOpenStreamingFragment = false;
    private boolean isOpenDataImportFragment = false;

    private DownloadPresenterImp lastPresenter = null;

    public void openDataImportFragment() {
        if (isOpenDataImportFragment) {
            return;
        }

        isOpenDataImportFragment = true;

        // Thumbnail fetching is stopped before the child screen takes over.
        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        DataImportFragment importFragment = new DataImportFragment();
        // The request code is handed back to this fragment's onActivityResult, so it must differ
        // from the streaming viewer's code, 100.
        importFragment.setTargetFragment(this, 102);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideEnter = new Slide();
            slideEnter.setSlideEdge(Gravity.END);
            slideEnter.setDuration(300);

            TransitionSet set = new TransitionSet();
            set.addTransition(slideEnter);
            set.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // On M and later the guard stays set until the slide-in finishes, so taps
                    // during the 300 ms animation cannot add a second import screen.
                    isOpenDataImportFragment = false;
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            importFragment.setEnterTransition(set);
        }

        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, importFragment);
        // runOnCommit runs only after this transaction is applied, and the support library throws
        // if it is combined with addToBackStack, so this fragment must stay off the back stack.
        // Below M no enter transition exists, so the guard is released here instead.
        ft.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isOpenDataImportFragment = false;
                }
            }
        });
        ft.commit();
    }

    public void openStreamingFragment(RecordItem recordItem, ArrayList<RecordItem> itemList) {
        if (isOpenStreamingFragment) {
            return;
        }

        isOpenStreamingFragment = true;

        ArrayList<RecordItem> list = new ArrayList<>();
        // Every RecordItem across all groups is collected in display order, and only the chosen
        // path is marked selected. Its downloaded flag is reset to false.
        if (null != getPresenter(null) && null != getPresenter(null).recordItemAdapter) {
            List<Object> mediaList = getPresenter(null).recordItemAdapter.getItems();
            if (null != mediaList) {
                for (int j = 0; j < mediaList.size(); j++) {
                    List<Object> items = (List<Object>) mediaList.get(j);
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof RecordItem) {
                            RecordItem item = (RecordItem) items.get(i);
                            if (item.filePath.equals(recordItem.filePath)) {
                                item.selected = true;
                                item.downloaded = false;
                            } else {
                                item.selected = false;
                            }
                            list.add(item);
                        }
                    }
                }
            }
            getPresenter(null).recordItemAdapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("item", recordItem);
        // A list passed by the caller takes priority over the one rebuilt from the adapter.
        if (null != itemList) {
            bundle.putParcelableArrayList("itemList", itemList);
        } else {
            bundle.putParcelableArrayList("itemList", list);
        }
        // Looked up by file path. A missing entry yields null, which Bundle accepts.
        if (null != getPresenter(selectedSearchItem).getFileInfoList()) {
            bundle.putParcelable("fileInfo", (Parcelable) getPresenter(selectedSearchItem).getFileInfoList().get(recordItem.filePath));
        }
        if (null != getPresenter(selectedSearchItem).getCenterRecFileInfoList()) {
            // The center-recording info is keyed by the converted path, not the raw file path.
            bundle.putParcelable("centerRecFileInfo", (Parcelable) getPresenter(selectedSearchItem).getCenterRecFileInfoList().get(CMUtil.convertCenterRecFilePath(recordItem.filePath)));
        }

        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        StreamingFragment viewer = new StreamingFragment();
        viewer.setTargetFragment(this, 100);
        viewer.setArguments(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideEnter = new Slide();
            slideEnter.setSlideEdge(Gravity.END);
            slideEnter.setDuration(300);

            TransitionSet set = new TransitionSet();
            set.addTransition(slideEnter);
            set.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Released only at the end of the slide-in, so repeated taps during the
                    // animation cannot stack viewers.
                    isOpenStreamingFragment = false;
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            viewer.setEnterTransition(set);
        }

        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, viewer);
        // Below M no enter transition exists, so the open guard is released here once the add is
        // applied. This needs the transaction to stay off the back stack, as runOnCommit throws
        // otherwise.
        ft.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isOpenStreamingFragment = false;
                }
            }
        });
        ft.commit();
    }

}
