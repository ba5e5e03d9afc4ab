package jp.co.galrotra.daction360s.activity.gallery;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMTimeClass;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMTabBarFrameLayout;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.GetFileList2AnimationWindow;
import jp.co.galrotra.daction360s.view.GetFileListAnimationWindow;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView, RecordItemAdapter.OnRecyclerListener {

    private static final String TAG = GalleryFragment.class.getSimpleName();
    private static final int REQUEST_CODE_STREAMING = 100;
    private static final int REQUEST_CODE_VIEWER = 101;
    private static final int REQUEST_CODE_IMPORT_VIEW = 102;

    private static final int selectMemoryCardTab = 0;
    private static final int selectSmartPhoneTab = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted work runs on that thread.
     */
    private Handler handler = new Handler();
    private boolean editing = false;
    private boolean finishByUser;
    private boolean notifyMemoryCardEmptyError;
    private boolean isCancelDownloadTapped;
    private boolean isOpenStreamingFragment;
    private boolean isOpenViewerFragment;
    private boolean isOpenDataImportFragment;
    private boolean isActionProcessing;

    private RelativeLayout downloadLayout;
    View rootView;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    private TextView fileNameLabel;
    private MainActivity mainActivity;
    private ImageView thumbnailImageView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager contentsViewPager;
    private FrameLayout cameraNotFoundLayout;
    private FrameLayout fileNotFoundLayout;
    private CMFrameLayout selectAllFileButton;
    private ImageView selectAllFileImage;
    private FrameLayout topGroupBar;
    private ImageView groupTitleIndicator;
    private FrameLayout itemsInfoLayout;
    private ImageView selectDataImage;
    private DownloadItemAdapter downloadItemAdapter;
    private RecyclerView recyclerViewManual;
    private RecyclerView recyclerViewVideo;
    private RecyclerView recyclerViewEvent;
    private RecyclerView recyclerViewParkingVideo;
    private RecyclerView recyclerViewParkingEvent;
    private RecyclerView recyclerViewPhoto;
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();
    private GetFileListAnimationWindow getFileListAnimation;
    private GetFileList2AnimationWindow getFileList2Animation;
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow loadingAnimation;
    private ProcessingAnimationWindow deletingAnimation;
    private ProcessingAnimationWindow downloadAbortingAnimation;
    private DactionDialog cancelDownloadDialog;
    private DactionSingleDialog dactionSingleDialog;

    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    private ArrayList<FrameLayout> selectDataButtons = new ArrayList<>();
    private ArrayList<CMTabBarFrameLayout> selectGroupButtons = new ArrayList<>();

    private FormatDate formatDate;
    public boolean isVisible;
    public boolean isConnectedToCamera = true;

    private DactionCameraStatus mDactionCameraStatus;
    private GalleryDataPagerAdapter mediaStorageAdapter;
    private GalleryDataPagerAdapter cameraStorageAdapter;

    private int selectedStorageTab;

    private RecyclerView recyclerViewMedia;
    private DownloadPresenterImp lastPresenter;

    private boolean isLoadManualData = false;
    private boolean isLoadVideoData = false;
    private boolean isLoadEventData = false;
    private boolean isLoadParkingVideoData = false;
    private boolean isLoadParkingEventData = false;
    private boolean isLoadPhotoData = false;

    private boolean finishLoadManualData = false;
    private boolean finishLoadVideoData = false;
    private boolean finishLoadEventData = false;
    private boolean finishLoadParkingVideoData = false;
    private boolean finishLoadParkingEventData = false;
    private boolean finishLoadPhotoData = false;

    // Estimated download time: half of the given amount, in seconds, capped at 23:59:59
    private CMTimeClass calcEstimatedDlTime(double downloadSec) {
        // Halving then flooring drops any half second: 7385 gives 3692 seconds, shown as 01:01:32.
        long totalSec = (long) Math.floor(downloadSec / 2.0);
        long showSec = totalSec % 60;
        long downloadMin = totalSec / 60;
        long showMin = downloadMin % 60;
        long showHour = downloadMin / 60;

        // Anything of 24 hours or more is clamped so the display never needs a day field; 172800
        // gives 86400 seconds, shown as 23:59:59.
        if (showHour >= 24) {
            showHour = 23;
            showMin = 59;
            showSec = 59;
        }

        CMTimeClass cmTimeClass = new CMTimeClass(showHour, showMin, showSec);

        return cmTimeClass;
    }

    /**
     * Hides the summary panel and puts its three labels back to their zero text, so the next
     * showing does not flash stale counts. Does nothing before the layout exists.
     */
    private void dismissSelectedItemsInfo() {
        if (itemsInfoLayout != null) {
            itemsInfoLayout.setVisibility(View.GONE);
            // reset item count
            TextView itemCountView = (TextView) itemsInfoLayout
                    .findViewById(R.id.item_count);
            itemCountView.setText("0");

            // reset data size
            TextView itemSizeView = (TextView) itemsInfoLayout
                    .findViewById(R.id.item_size);
            itemSizeView.setText("0");

            // reset download time
            TextView downloadTimeView = (TextView) itemsInfoLayout
                    .findViewById(R.id.download_time);
            downloadTimeView.setText("00:00");
        }
    }

    private void allSelect() {
        if (mainActivity != null) {
            // The selection change needs the activity, but the summary is refreshed either way.
            getPresenter(selectedSearchItem).selectAll(true);
        }

        showSelectedItemsInfo();

    }

    private void allRelease() {
        if (mainActivity != null) {
            getPresenter(selectedSearchItem).selectAll(false);
        }

        showSelectedItemsInfo();
    }

    /**
     * Ends select mode after a download that was cut short. Returns {not-downloaded selected
     * record items, all selected record items}, in that order. Select mode stays on while any item
     * that was not downloaded is still selected.
     */
    private int[] finishAbortSelectMode() {

        int notDownloadedVideoCount = 0;
        int selectData = 0;
        boolean isSelectedInNotDownloadedItem = false;

        if((mainActivity != null) && (getPresenter(selectedSearchItem).recordItemAdapter != null)) {

            for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                // Each adapter row is itself a list. Only RecordItem entries in it are looked at,
                // and anything else is skipped.
                List objects = (List) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) instanceof RecordItem) {
                        RecordItem recordItem = (RecordItem) objects.get(j);
                        if (recordItem.selected) {
                            selectData++;
                            // A downloaded item drops out of the selection. An item not yet
                            // downloaded stays selected so the user can retry it.
                            if (recordItem.downloaded) {
                                recordItem.selected = false;
                            } else {
                                isSelectedInNotDownloadedItem = true;
                                notDownloadedVideoCount++;
                            }
                        }
                    }
                }
            }
        }

        if(downloadItemAdapter != null) {

            for (int i = 0; i < downloadItemAdapter.getItemCount(); i++) {
                List objects = (List) downloadItemAdapter.getItems().get(i);
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) instanceof DownloadItem) {
                        DownloadItem downloadItem = (DownloadItem) objects.get(j);
                        // A downloaded entry loses its selection. Any entry not yet downloaded
                        // keeps select mode open.
                        if (downloadItem.downloaded) {
                            downloadItem.selected = false;
                        } else {
                            isSelectedInNotDownloadedItem = true;
                        }
                    }
                }
            }
        }

        if (!isSelectedInNotDownloadedItem) {
            Boolean isSelectMode = false;
            getPresenter(selectedSearchItem).setSelectionMode(isSelectMode);
            dismissSelectedItemsInfo();
            if (downloadItemAdapter != null) {
                downloadItemAdapter.updateEditingState(false);
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(true);
            }
            if (mediaSelectDataList != null) {
                mediaSelectDataList.clear();
            }
            selectAllFileImage.setImageResource(R.drawable.btn_select_all);
            // The tag tracks the icon: 0 goes with the select-all image, 1 with the cancel image.
            selectAllFileImage.setTag(0);
            editing = false;
        } else {
            Boolean isSelectMode = true;
            getPresenter(selectedSearchItem).setSelectionMode(isSelectMode);
            showSelectedItemsInfo();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(false);
            }
            selectAllFileImage.setImageResource(R.drawable.btn_cancel);
            selectAllFileImage.setTag(1);
        }

        return new int[] { notDownloadedVideoCount, selectData };
    }

    /**
     * Unlike finishAbortSelectMode, this clears every selection with no conditions and always
     * leaves select mode.
     */
    private void finishSelectMode() {

        if((mainActivity != null) && (getPresenter(selectedSearchItem).recordItemAdapter != null)) {

            for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                List objects = (List) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) instanceof RecordItem) {
                        RecordItem recordItem = (RecordItem) objects.get(j);
                        recordItem.selected = false;
                    }
                }
            }
        }

        if(downloadItemAdapter != null) {

            for (int i = 0; i < downloadItemAdapter.getItemCount(); i++) {
                List objects = (List) downloadItemAdapter.getItems().get(i);
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) instanceof DownloadItem) {
                        DownloadItem downloadItem = (DownloadItem) objects.get(j);
                        downloadItem.selected = false;
                    }
                }
            }
        }

        // The same teardown as the no-pending branch of finishAbortSelectMode. Keep the two in
        // step.
        Boolean isSelectMode = false;
        getPresenter(selectedSearchItem).setSelectionMode(isSelectMode);
        dismissSelectedItemsInfo();
        if (downloadItemAdapter != null) {
            downloadItemAdapter.updateEditingState(false);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (mediaSelectDataList != null) {
            mediaSelectDataList.clear();
        }

        selectAllFileImage.setImageResource(R.drawable.btn_select_all);
        selectAllFileImage.setTag(0);
        editing = false;
    }

    /**
     * Sorts in place so the largest captureDateTime comes first, and returns the same list.
     * Collections.sort is stable, so items with equal times keep their incoming order.
     */
    private ArrayList<DownloadItem> SortDownloadItemList(ArrayList<DownloadItem> downloadItemList) {

        Collections.sort(downloadItemList, new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem lhs, DownloadItem rhs) {
                if (lhs.captureDateTime == rhs.captureDateTime) {
                    return 0;
                } else if (lhs.captureDateTime > rhs.captureDateTime) {
                    return -1;
                } else if (lhs.captureDateTime < rhs.captureDateTime) {
                    return 1;
                }
                return 0;
            }
        });

        return downloadItemList;
    }

    /**
     * The same descending captureDateTime order as SortDownloadItemList, in place and stable.
     */
    private ArrayList<RecordItem> SortRecordItemList(ArrayList<RecordItem> recordItemList) {

        Collections.sort(recordItemList, new Comparator<RecordItem>() {
            @Override
            public int compare(RecordItem lhs, RecordItem rhs) {
                if (lhs.captureDateTime == rhs.captureDateTime) {
                    return 0;
                } else if (lhs.captureDateTime > rhs.captureDateTime) {
                    return -1;
                } else if (lhs.captureDateTime < rhs.captureDateTime) {
                    return 1;
                }
                return 0;
            }
        });

        return recordItemList;
    }

    /**
     * Removes each selected item's files, then its database records. All records are deleted in
     * one Realm transaction that is committed after the whole loop. mediaSelectDataList must hold
     * only DownloadItem objects here, because any other type fails the cast in the loop.
     */
    private void deleteFile() {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        for (DownloadItem downloadItem: (ArrayList<DownloadItem>) (ArrayList) mediaSelectDataList){

            String mFolderPath = downloadItem.folderName.getString();
            String centerRecFolderPath = downloadItem.fileName;
            String mLogFilePath = CMUtil.convertLogFilePath(centerRecFolderPath);
            // A file that does not exist counts as deleted, so records for items already missing
            // on disk are still removed.
            boolean isDeleteSucceed = true;

            File delTarget = new File(CMUtil.getFolderStorageDir(mainActivity) + downloadItem.filePath);
            if (delTarget.exists()) {
                if (!delTarget.delete()) {
                    CMLog.e(TAG, "Failed delete: " + delTarget.getAbsolutePath());
                    isDeleteSucceed = false;
                } else {
                    CMLog.e(TAG, "delete: " + delTarget.getAbsolutePath());
                }
            }

            // CenterRecフォルダ内に同名ファイルがあれば一緒に削除
            delTarget = new File(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.convertCenterRecFilePath(downloadItem.filePath));
            if (delTarget.exists()) {
                if (!delTarget.delete()) {
                    CMLog.e(TAG, "Failed delete: " + delTarget.getAbsolutePath());
                    isDeleteSucceed = false;
                } else {
                    CMLog.e(TAG, "delete: " + delTarget.getAbsolutePath());
                }
            }

            // Records are kept if either file could not be deleted. The database then still points
            // at whatever remains on disk.
            if (isDeleteSucceed) {

                // folderName is matched as a substring, not exactly. The fileName match uses the
                // item's fileName as it is, not the converted log path.
                RealmResults<tVideoManagement> managementRealmResults = realm.where(tVideoManagement.class)
                        .contains("folderName", mFolderPath) // フォルダ名が一致する
                        .equalTo("fileName", centerRecFolderPath) // ファイル名が一致する
                        .findAll();
                for (tVideoManagement videoData : managementRealmResults) {
                    if (videoData != null) {
                        videoData.deleteFromRealm();
                    }
                }

                // The GPS tables are keyed by the log file path derived from fileName, not by the
                // video name itself.
                RealmResults<GpsLogData> gpsLogRealmResults = realm.where(GpsLogData.class)
                        .contains("folderName", mFolderPath) // フォルダ名が一致する
                        .equalTo("fileName", mLogFilePath) // ファイル名が一致する
                        .findAll();
                for (GpsLogData gpsLogData : gpsLogRealmResults) {
                    if (gpsLogData != null) {
                        gpsLogData.deleteFromRealm();
                    }
                }

                RealmResults<GpsLogManagementData> gpsLogManagementRealmResults = realm.where(GpsLogManagementData.class)
                        .contains("gpsLogfolderName", mFolderPath) // フォルダ名が一致する
                        .equalTo("gpsLogfileName", mLogFilePath) // ファイル名が一致する
                        .findAll();
                for (GpsLogManagementData gpsLogManagementData : gpsLogManagementRealmResults) {
                    if (gpsLogManagementData != null) {
                        gpsLogManagementData.deleteFromRealm();
                    }
                }

            }
        }

        // This commit covers every item at once. Deletions made for earlier items stay pending
        // until the loop finishes.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * A download is allowed only when free space is at least twice the file size. A 500 MB file
     * needs 1000 MB free.
     */
    private boolean isAvailableDownload(long fileSize) {
        String available_directory_path = CMDataSaveUtil
                .getInternalStorageDirectory(mainActivity);
        // A saved "AppDataDirectory" takes the place of the internal storage default. The default
        // is only used when nothing is saved.
        available_directory_path = CMDataSaveUtil.loadString(
                mainActivity, "AppDataDirectory", available_directory_path);
        long freeByteSize = 0;
        if (available_directory_path != null) {
            // File.getFreeSpace returns 0 for a path that names no partition. With a null path
            // freeByteSize also stays 0, so any positive size is refused.
            freeByteSize = new File(available_directory_path).getFreeSpace();
        }

        CMLog.e(TAG, "fileSize: " + String.valueOf(fileSize)
                + ", freeByteSize: " + String.valueOf(freeByteSize));


        if (freeByteSize < fileSize * 2) {
            return false;
        } else {
            return true;
        }
    }

}
