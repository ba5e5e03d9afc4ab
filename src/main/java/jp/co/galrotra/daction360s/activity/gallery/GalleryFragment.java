/*
 * Shows the recordings stored on a connected camera and the files already saved in the app's
 * storage, in one ViewPager whose adapter is swapped between six camera category pages and a
 * single phone storage page. Camera lists come from per-category DownloadPresenterImp objects held
 * by MainActivity, which call back through GalleryMvpView methods such as setRecordItemAdapter,
 * finishLoadCameraStorageThumbnails and the show and dismiss window methods. The phone list is
 * rebuilt from Realm tVideoManagement rows on an AsyncTask. Selection mode is shared state:
 * editing, mediaSelectDataList, the select-all button's tag and the swipe-refresh enablement
 * change together in startSelectMode, finishSelectMode and finishAbortSelectMode. Per-category
 * requested and finished flags decide whether a visit starts a listing, asks for file information
 * or only redraws, and onPause resets them all.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.ConnectionPresenter;
import jp.co.galrotra.daction360s.activity.ConnectionPresenterImp;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.dialog.DactionDialog;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FrameRateForData;
import jp.co.galrotra.daction360s.activity.enums.WideDynamicRangeForData;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryAFile;
import jp.co.galrotra.daction360s.activity.help.DC5000FileOperationsException;
import jp.co.galrotra.daction360s.activity.help.DC5000RealmException;
import jp.co.galrotra.daction360s.activity.importview.DataImportFragment;
import jp.co.galrotra.daction360s.activity.streaimng.StreamingFragment;
import jp.co.galrotra.daction360s.activity.viewer.ViewerFragment;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMTimeClass;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.XCCamStatusMsg;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMTabBarFrameLayout;
import jp.co.galrotra.daction360s.view.DactionCameraStatus;
import jp.co.galrotra.daction360s.view.GetFileList2AnimationWindow;
import jp.co.galrotra.daction360s.view.GetFileListAnimationWindow;
import jp.co.galrotra.daction360s.view.NotificationDialog;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

import com.coremedia.iso.IsoFile;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;

/**
 * A fragment of Main Screen.
 *
 * Gallery screen with two storage tabs: 0 is camera storage and 1 is phone storage. Dialogs and
 * view changes are posted to the activity's UI thread, and each entry point first returns early
 * when the activity is null or destroyed.
 *
 * Gallery screen that lists downloaded and recorded items, refreshes on swipe, and shows per-file
 * information and delete dialogs.
 *
 * Gallery screen with one tab per DownloadPresenterImp.SearchItem, plus a media storage tab backed
 * by downloadItemAdapter. Each SearchItem's presenter and record adapter live on MainActivity, not
 * in this fragment.
 *
 * Gallery screen listing files stored on the camera, in six groups, and on media storage, in one
 * list. It follows the camera connection and UDP status, and closes on the back key, the close
 * button, or the empty-card dialog.
 *
 * The gallery screen. It switches record lists per tab, shows progress and overlay windows for
 * camera operations, and opens the viewer for a chosen file.
 */
public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView, RecordItemAdapter.OnRecyclerListener {

    /**
     * Log tag for most CMLog calls here; the page-change listener in onCreateView logs under its
     * own tag instead.
     */
    private static final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * Request codes handed to setTargetFragment when child screens are opened. onActivityResult
     * branches on the streaming and viewer codes; REQUEST_CODE_IMPORT_VIEW has no case there, so
     * an import result goes to the superclass handler.
     */
    private static final int REQUEST_CODE_STREAMING = 100;
    private static final int REQUEST_CODE_VIEWER = 101;
    private static final int REQUEST_CODE_IMPORT_VIEW = 102;

    private static final int selectMemoryCardTab = 0;
    /**
     * Compared with selectedStorageTab in onRefresh. Its value 1 is the same number selectTab
     * treats as phone storage, so a pull on that tab rebuilds the stored list instead of touching
     * the camera.
     */
    private static final int selectSmartPhoneTab = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted work runs on that thread.
     *
     * This is created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();
    /* 選択モードか否か */
    private boolean editing = false;
    /* flags */
    private boolean finishByUser = false;
    /**
     * Latches the empty-memory-card dialog so a stream of UDP status messages reporting an empty
     * card shows it only once. The UDP listener clears it when a status reports the card is no
     * longer empty, and onResume clears it too.
     */
    private boolean notifyMemoryCardEmptyError = false;
    private boolean isCancelDownloadTapped = false;
    /**
     * Stops the streaming screen from being opened twice by quick taps. openStreamingFragment sets
     * it; it is cleared when the enter transition ends on API 23 and later, on commit below that,
     * and again in onResume.
     */
    private boolean isOpenStreamingFragment = false;
    /**
     * Same guard for the viewer screen, cleared by openViewerFragment's transition-end or commit
     * callback and by onResume.
     */
    private boolean isOpenViewerFragment = false;
    /**
     * Same guard for the import screen. onResume does not reset it, so it depends only on the
     * transition-end or commit callback set in openDataImportFragment.
     */
    private boolean isOpenDataImportFragment = false;
    /**
     * Set by onClick and cleared by a Handler 1000 ms later, so any click in that second is
     * dropped, whichever button it came from.
     */
    private boolean isActionProcessing = false;

    //------- UI パーツ ----------//
    private RelativeLayout downloadLayout;
    /* レイアウト */
    View rootView;
    /**
     * Widgets inside downloadLayout. updateProgressDownloadAnimation writes the percentage and the
     * current and total sizes, updateProgressDownloadInfo writes the file name and thumbnail, and
     * dismissDownloadAnimation puts them all back to zero or empty.
     */
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    private TextView fileNameLabel;
    /* MainActivity.class */
    private MainActivity mainActivity;
    /**
     * Shows the bitmap passed to updateProgressDownloadInfo for the file being downloaded; it is
     * set to null when the download overlay is dismissed.
     */
    private ImageView thumbnailImageView;

    /**
     * Disabled whenever selection mode starts and re-enabled when it ends, so a pull-to-refresh
     * cannot rebuild a list while items are being picked from it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * selectTab swaps its adapter between cameraStorageAdapter and mediaStorageAdapter. On the
     * camera adapter the page index equals the SearchItem ordinal, and onPageSelected maps it back
     * to selectedSearchItem.
     */
    private ViewPager contentsViewPager;
    /**
     * Shown on the camera tab while isConnectedToCamera is false; hidden when a session becomes
     * ready or when the phone tab is chosen.
     */
    private FrameLayout cameraNotFoundLayout;
    /**
     * Shown when the list of the current tab or category has no entries after a load, refresh or
     * adapter change, and hidden otherwise.
     */
    private FrameLayout fileNotFoundLayout;
    /**
     * Tapping it reaches onClick, which reads the tag on selectAllFileImage: 0 selects every item
     * of the visible list, any other value ends selection mode.
     */
    private CMFrameLayout selectAllFileButton;
    // ヘッダ(確定用)
    private ImageView selectAllFileImage;
    /**
     * Row of six category tabs; selectTab shows it for camera storage and hides it for phone
     * storage.
     */
    private FrameLayout topGroupBar;
    /**
     * Underline that updateSelectSearchItemButton resizes and slides under the selected category
     * tab.
     */
    private ImageView groupTitleIndicator;
    /**
     * Bottom panel with item count, total size, estimated time and the download and delete
     * buttons. showSelectedItemsInfo fills and wires it for the current tab, and
     * dismissSelectedItemsInfo hides it and zeroes its labels.
     */
    private FrameLayout itemsInfoLayout;
    /**
     * Icon of the storage switch: the memory-on image while the camera tab is selected, memory-off
     * for the phone tab.
     */
    private ImageView selectDataImage;
    /* アダプター */
    /**
     * ダウンロードファイル表示用 Recycler Adapter
     */
    private DownloadItemAdapter downloadItemAdapter;
    /**
     * One list per camera category, in SearchItem order. onCreateView adds them to the pager in
     * this same order, and setRecordItemAdapter and loadCameraStorageData pick one by
     * selectedSearchItem.
     */
    private RecyclerView recyclerViewManual;
    private RecyclerView recyclerViewVideo;
    private RecyclerView recyclerViewEvent;
    private RecyclerView recyclerViewParkingVideo;
    private RecyclerView recyclerViewParkingEvent;
    private RecyclerView recyclerViewPhoto;
    //Media Select Data (for downloading)
    /**
     * On the downloaded-storage tab this holds DownloadItem objects only, because
     * showSelectedItemsInfo casts each entry to DownloadItem.
     *
     * Holds both DownloadItem and RecordItem entries, which is why it is typed as Object.
     */
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();
    /**
     * Progress windows for listing camera files. They are created on the UI thread only when the
     * field is null and set back to null when dismissed, so each listing run gets a fresh window
     * carrying its own title.
     */
    private GetFileListAnimationWindow getFileListAnimation;
    private GetFileList2AnimationWindow getFileList2Animation;
    /**
     * Overlay windows created on the first matching show call and reused afterwards; each dismiss
     * method only hides them and keeps the instance.
     */
    private ProcessingAnimationWindow connectingAnimation;
    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow loadingAnimation;
    private ProcessingAnimationWindow deletingAnimation;
    private ProcessingAnimationWindow downloadAbortingAnimation;
    /**
     * Kept so finishDownload can close the cancel prompt if the download ends while the prompt is
     * still open; each showCancelDownloadDialog call replaces it.
     */
    private DactionDialog cancelDownloadDialog;
    /**
     * Holds the free-space error shown when the destination of a storage move has fewer free bytes
     * than the selected files need.
     */
    private DactionSingleDialog dactionSingleDialog;

    // 画像タブ
    /**
     * Its ordinal selects the camera pager page.
     *
     * This selects which presenter handles actions such as delete, and it starts as MANUAL.
     *
     * This is the default search item. It selects which presenter's record adapter and file info
     * this fragment reads.
     *
     * MANUAL matches page 0, the page the camera adapter shows first.
     *
     * Category whose presenter handles clicks, refresh and streaming lookups. It starts on MANUAL.
     *
     * 選択タブ種別
     */
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
    /**
     * The camera and phone storage buttons, both routed to onClick, which calls selectTab with 0
     * or 1.
     */
    private ArrayList<FrameLayout> selectDataButtons = new ArrayList<>();
    /**
     * The six category tabs in SearchItem order, so updateSelectSearchItemButton can index this
     * list with an ordinal.
     */
    private ArrayList<CMTabBarFrameLayout> selectGroupButtons = new ArrayList<>();

    /**
     * Loaded once in onCreate from the saved SelectedFormatDate setting. While null, both info
     * dialogs fall back to the year-month-day pattern.
     */
    private FormatDate formatDate = null;
    /* 表示しているか否か */
    /**
     * Set from outside. While false, every connection and status callback is ignored.
     *
     * This public flag gates most of the show methods in this class.
     */
    public boolean isVisible = false;
    /**
     * Starts true, so onCreate picks the camera tab unless the flag was set false first. Session
     * callbacks flip it, and selectTab reads it to show or hide cameraNotFoundLayout.
     */
    public boolean isConnectedToCamera = true;

    /* DactionCameraStatus.class */
    private DactionCameraStatus mDactionCameraStatus;
    /**
     * Pager adapter holding only recyclerViewMedia, the phone storage list.
     */
    private GalleryDataPagerAdapter mediaStorageAdapter;
    /**
     * Pager adapter holding the six camera category lists, page index equal to SearchItem ordinal.
     */
    private GalleryDataPagerAdapter cameraStorageAdapter;

    /* gallery/camera file tab */
    /**
     * 0 means camera storage, 1 means phone storage; other values only end selection mode.
     *
     * 0 selects camera storage, 1 selects media storage.
     */
    private int selectedStorageTab = 0; // 0:CAM, 1:APP

    /**
     * The only page of mediaStorageAdapter; setDownloadItemAdapter binds each rebuilt
     * DownloadItemAdapter to it.
     */
    private RecyclerView recyclerViewMedia;
    /**
     * Result of the most recent getPresenter call, returned when mainActivity or the argument is
     * null. onPause calls stopPlayMode on it, and openStreamingFragment reads it through
     * getPresenter(null).
     */
    private DownloadPresenterImp lastPresenter = null;

    /* データリストを取得しているか */
    private boolean isLoadManualData = false;
    /**
     * Set once a category's first camera listing has been requested, so a later visit before it
     * finishes asks the presenter only for file information instead of starting another listing.
     */
    private boolean isLoadVideoData = false;
    private boolean isLoadEventData = false;
    private boolean isLoadParkingVideoData = false;
    private boolean isLoadParkingEventData = false;
    private boolean isLoadPhotoData = false;

    /* データリストを取得完了しているか */
    private boolean finishLoadManualData = false;
    /**
     * Set by finishLoadCameraStorageThumbnails when a category's thumbnails finished without
     * abort, after which loadCameraStorageData only redraws the bound adapter. finishDelete clears
     * the current category's flag and onPause clears all six.
     */
    private boolean finishLoadVideoData = false;
    private boolean finishLoadEventData = false;
    private boolean finishLoadParkingVideoData = false;
    private boolean finishLoadParkingEventData = false;
    private boolean finishLoadPhotoData = false;

    // Estimated download time: half of the given amount, in seconds, capped at 23:59:59
    private CMTimeClass calcEstimatedDlTime(double downloadSec) {
        // Example: 7325 MB gives floor(3662.5) = 3662 s, which splits into 1 h, 1 min and 2 s.
        // updateDlTime passes the selected size in megabytes, so the estimate comes to one second
        // per two megabytes.
        long totalSec = (long) Math.floor(downloadSec / 2.0);
        long showSec = totalSec % 60;
        long downloadMin = totalSec / 60;
        long showMin = downloadMin % 60;
        long showHour = downloadMin / 60;

        // Anything of a day or more is shown as 23:59:59; for instance 172800 MB gives 86400 s,
        // which is 24 h and is therefore clamped.
        if (showHour >= 24) {
            showHour = 23;
            showMin = 59;
            showSec = 59;
        }

        CMTimeClass cmTimeClass = new CMTimeClass(showHour, showMin, showSec);

        return cmTimeClass;
    }

    /**
     * Hides the panel and puts the count, size and time labels back to their zero text, so the
     * next showSelectedItemsInfo starts from a clean view. Before onCreateView the panel is null
     * and nothing happens.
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
     * Runs after a download is cancelled or interrupted. Selected items that did download lose
     * their selection and unfinished ones stay selected. The result is {not-downloaded count,
     * selected count}, taken from the current category's record items only; phone items are not
     * counted. Example: 5 selected, 3 downloaded gives {2, 5}, which abortDownload passes on to
     * showAbortedDownloadAnimation.
     */
    private int[] finishAbortSelectMode() {

        int notDownloadedVideoCount = 0;
        int selectData = 0;
        boolean isSelectedInNotDownloadedItem = false;

        if((mainActivity != null) && (getPresenter(selectedSearchItem).recordItemAdapter != null)) {

            // Each adapter entry is one date group, a List whose first element is the header
            // string and whose later elements are items, which is why the instanceof check skips
            // the header.
            for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                List objects = (List) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) instanceof RecordItem) {
                        RecordItem recordItem = (RecordItem) objects.get(j);
                        if (recordItem.selected) {
                            selectData++;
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
                        if (!downloadItem.selected) {
                            continue;
                        }
                        // A selected entry that was downloaded loses its selection. Any selected
                        // entry not yet downloaded keeps select mode open.
                        if (downloadItem.downloaded) {
                            downloadItem.selected = false;
                        } else {
                            isSelectedInNotDownloadedItem = true;
                        }
                    }
                }
            }
        }

        // With no unfinished selection left, selection mode ends fully, the same end state
        // finishSelectMode produces: panel hidden, refresh enabled, list emptied, button back to
        // select-all with tag 0.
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
     * Leaves selection mode: clears the selected flag on every item of the current category and of
     * the phone list, switches the presenter out of selection mode, hides the panel and empties
     * mediaSelectDataList. selectAllFileImage is used without a null check, so this needs
     * onCreateView to have run.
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

        // Only the current category's presenter is switched out of selection mode; the other
        // categories' presenters are not touched here.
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
     * Orders newest first by captureDateTime: a larger value returns -1 and so sorts earlier, e.g.
     * times 100, 300, 200 become 300, 200, 100. Equal times return 0, and Collections.sort is
     * stable, so such items keep their input order.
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
     * Deletes the selected phone files and their records inside one Realm transaction committed
     * after the whole loop. It runs on the calling thread, the UI thread when the delete dialog's
     * button is pressed, and treats each mediaSelectDataList entry as a DownloadItem, as that list
     * holds on the phone tab.
     */
    private void deleteFile() {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Each item is handled on its own, so a failed deletion for one file does not stop the
        // loop from deleting the others.
        for (DownloadItem downloadItem: (ArrayList<DownloadItem>) (ArrayList) mediaSelectDataList){

            String mFolderPath = downloadItem.folderName.getString();
            String centerRecFolderPath = downloadItem.fileName;
            String mLogFilePath = CMUtil.convertLogFilePath(centerRecFolderPath);
            boolean isDeleteSucceed = true;

            // A file that does not exist is skipped without marking failure, so a missing main or
            // CenterRec file still lets the item's records be removed.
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

            // Records go only when neither delete failed. If one file could not be removed, its
            // video, GPS log and GPS log management rows stay, and the rebuilt list still shows
            // it.
            if (isDeleteSucceed) {

                // The folder is matched with contains while the file name must be equal. The two
                // GPS tables are matched on the log file path that convertLogFilePath derives from
                // the video file name.
                RealmResults<tVideoManagement> managementRealmResults = realm.where(tVideoManagement.class)
                        .contains("folderName", mFolderPath) // フォルダ名が一致する
                        .equalTo("fileName", centerRecFolderPath) // ファイル名が一致する
                        .findAll();
                for (tVideoManagement videoData : managementRealmResults) {
                    if (videoData != null) {
                        videoData.deleteFromRealm();
                    }
                }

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

        // One commit covers every selected file, so all their rows are removed together once the
        // loop ends.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns true when the saved app data directory, falling back to internal storage, has at
     * least twice fileSize free. Example: a 500 MB file needs 1000 MB free. When the path is null
     * free space stays 0, so any positive size is refused while a size of 0 passes.
     */
    private boolean isAvailableDownload(long fileSize) {
        String available_directory_path = CMDataSaveUtil
                .getInternalStorageDirectory(mainActivity);
        available_directory_path = CMDataSaveUtil.loadString(
                mainActivity, "AppDataDirectory", available_directory_path);
        long freeByteSize = 0;
        if (available_directory_path != null) {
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

    /**
     * Brings the current category's list up to date with two flags per category. Finished means
     * only redrawing the bound adapter or showing the empty layout; requested but unfinished means
     * asking the presenter for file information; never requested means starting that category's
     * listing. Thumbnail downloads for the previous view are aborted first.
     */
    private void loadCameraStorageData() {
        ThumbnailDownloadManager thumbnailDownloadManager = ThumbnailDownloadManager.getInstance(getContext());
        if (thumbnailDownloadManager != null) {
            thumbnailDownloadManager.abortDownload();
        }

        switch (selectedSearchItem) {
            case MANUAL:
                // Finished: nothing is fetched from the camera. The adapter is notified so item
                // flags changed elsewhere, such as downloaded or selected, are redrawn.
                if (finishLoadManualData) {
                    if (recyclerViewManual != null) {
                        if (recyclerViewManual.getAdapter() != null && recyclerViewManual.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewManual.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "手動録画データ: 取得済み");

                } else {
                    // First visit: starts the listing and marks it requested even when the
                    // presenter is null, so the next visit only asks for file information.
                    if (!isLoadManualData) {
                        if (mainActivity != null && mainActivity.manualDownloadPresenter != null) {
                            mainActivity.manualDownloadPresenter.getCameraStorageManualData();
                        }
                        isLoadManualData = true;

                    } else {
                        // The listing was requested earlier but thumbnails have not finished, as
                        // also happens after finishDelete clears only the finished flag.
                        if (mainActivity != null && mainActivity.manualDownloadPresenter != null) {
                            mainActivity.manualDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
            case VIDEO:
                if (finishLoadVideoData) {
                    if (recyclerViewVideo != null) {
                        if (recyclerViewVideo.getAdapter() != null && recyclerViewVideo.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewVideo.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "常時録画データ: 取得済み");

                } else {
                    if (!isLoadVideoData) {
                        if (mainActivity != null && mainActivity.videoDownloadPresenter != null) {
                            mainActivity.videoDownloadPresenter.getCameraStorageVideoData();
                        }
                        isLoadVideoData = true;

                    } else {
                        if (mainActivity != null && mainActivity.videoDownloadPresenter != null) {
                            mainActivity.videoDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
            case EVENT:
                if (finishLoadEventData) {
                    if (recyclerViewEvent != null) {
                        if (recyclerViewEvent.getAdapter() != null && recyclerViewEvent.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewEvent.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "衝撃録画データ: 取得済み");

                } else {
                    if (!isLoadEventData) {
                        if (mainActivity != null && mainActivity.eventDownloadPresenter != null) {
                            mainActivity.eventDownloadPresenter.getCameraStorageEventData();
                        }
                        isLoadEventData = true;

                    } else {
                        if (mainActivity != null && mainActivity.eventDownloadPresenter != null) {
                            mainActivity.eventDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
            case PARKING_VIDEO:
                if (finishLoadParkingVideoData) {
                    if (recyclerViewParkingVideo != null) {
                        if (recyclerViewParkingVideo.getAdapter() != null && recyclerViewParkingVideo.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewParkingVideo.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "駐車常時録画データ: 取得済み");

                } else {
                    if (!isLoadParkingVideoData) {
                        if (mainActivity != null && mainActivity.parkingVideoDownloadPresenter != null) {
                            mainActivity.parkingVideoDownloadPresenter.getCameraStorageParkingVideoData();
                        }
                        isLoadParkingVideoData = true;

                    } else {
                        if (mainActivity != null && mainActivity.parkingVideoDownloadPresenter != null) {
                            mainActivity.parkingVideoDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
            case PARKING_EVENT:
                if (finishLoadParkingEventData) {
                    if (recyclerViewParkingEvent != null) {
                        if (recyclerViewParkingEvent.getAdapter() != null && recyclerViewParkingEvent.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewParkingEvent.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "駐車衝撃録画データ: 取得済み");

                } else {
                    if (!isLoadParkingEventData) {
                        if (mainActivity != null && mainActivity.parkingEventDownloadPresenter != null) {
                            // The parking event presenter's listing call is
                            // getCameraStorageParkingData, while the other categories use a method
                            // named after their own category.
                            mainActivity.parkingEventDownloadPresenter.getCameraStorageParkingData();
                        }
                        isLoadParkingEventData = true;

                    } else {
                        if (mainActivity != null && mainActivity.parkingEventDownloadPresenter != null) {
                            mainActivity.parkingEventDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
            case PHOTO:
                if (finishLoadPhotoData) {
                    if (recyclerViewPhoto != null) {
                        if (recyclerViewPhoto.getAdapter() != null && recyclerViewPhoto.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewPhoto.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "静止画撮影データ: 取得済み");

                } else {
                    if (!isLoadPhotoData) {
                        if (mainActivity != null && mainActivity.photoDownloadPresenter != null) {
                            mainActivity.photoDownloadPresenter.getCameraStoragePhotoData();
                        }
                        isLoadPhotoData = true;

                    } else {
                        if (mainActivity != null && mainActivity.photoDownloadPresenter != null) {
                            mainActivity.photoDownloadPresenter.getFileInformation();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the phone storage list from Realm. It is called from AsyncTask background work, opens
     * and closes its own Realm instance, and returns a new DownloadItemAdapter that also replaces
     * the field. Items are grouped by local day, each group a List that starts with the formatted
     * date and continues with that day's items, newest first.
     */
    private DownloadItemAdapter loadDownloadItemData() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<tVideoManagement> tTVideoManagements = realm.where(tVideoManagement.class)
                .sort("captureDateTime", Sort.DESCENDING)
                .equalTo("isInternal", CMDataSaveUtil.isInternal())
                .findAll();

        // File names in the saved DownloadFiles set are marked as downloaded on their items; a
        // null set leaves every item unmarked.
        Set<String> downloadFiles = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);
        // Build the item list from the stored video records
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        for (tVideoManagement t : tTVideoManagements) {
            String filePath = CMUtil.createFilePath(t.realmGet$folderName(), t.realmGet$fileName());
            CameraFolder folder = CameraFolder.getValue(CMUtil.getFolderName(filePath));
            String fileName = t.realmGet$fileName();
            MediaType mediaType = MediaType.getValue(t.realmGet$type());
            long fileSize = t.realmGet$fileSize();
            // The thumbnail bytes are decoded inside the loop, before realm.close, because a
            // managed row cannot be read once its Realm instance is closed.
            Bitmap thumbnail = CMBitmapFactory.decodeByteArray(t.realmGet$thumbnailData(), 0, t.realmGet$thumbnailData().length);
            long thumbnailSize = t.realmGet$thumbnailData().length;

            String centerRecFileName = t.realmGet$centerRecFileName();
            long centerRecFileSize = t.realmGet$centerRecFileSize();

            // Formatting and parsing through the local time zone drops the milliseconds, and the
            // second round with yyyyMMdd drops the time of day, so captureDate is local midnight
            // and equal for all items taken on the same day.
            Date fileCaptureDate = new Date(t.realmGet$captureDateTime());
            String str = CMUtil.dateToStringWithLocalTimezone(fileCaptureDate, "yyyyMMddHHmmss");
            Date dateType = CMUtil.stringToDateWithLocalTimezone(str, "yyyyMMddHHmmss");
            long captureDateTime = dateType.getTime();

            str = CMUtil.dateToStringWithLocalTimezone(dateType, "yyyyMMdd");
            dateType = CMUtil.stringToDateWithLocalTimezone(str, "yyyyMMdd");
            long captureDate = dateType.getTime();

            long recordTime = t.realmGet$recordTime();
            RecordMode recordMode = RecordMode.getValue(t.realmGet$recordMode());
            CameraOperationMode cameraOperationMode = CameraOperationMode.getValue(t.realmGet$operationMode());
            int width = t.realmGet$width();
            int height = t.realmGet$height();
            double imageHeight = t.realmGet$triggerAcceleration();

            String triggerListStr = t.realmGet$triggerList();
            // An empty triggerList gives an empty list. A null value would throw here.
            String[] triggerArrayList = triggerListStr.isEmpty() ? new String[0] : triggerListStr.split(",");
            ArrayList<String> triggerList = new ArrayList<>();
            for (int i = 0; i < triggerArrayList.length; i++) {
                triggerList.add(triggerArrayList[i]);
            }

            double latitude = t.realmGet$latitude();
            double longitude = t.realmGet$longitude();
            ShootingScene shootingScene = ShootingScene.getValue(t.realmGet$scene());
            long recNo = t.realmGet$recNo();
            long driveNo = t.realmGet$driveNo();
            CameraOrientation cameraOrientation = CameraOrientation.getValue(t.realmGet$orientation());
            int wdr = t.realmGet$wdr();
            int iso = t.realmGet$iso();
            String shutter = t.realmGet$shutter();
            boolean checkMark = false;
            boolean isDownload = false;
            if (downloadFiles != null) {
                // isDownload is true only when this exact file name is in the saved set, so a file
                // saved under another name is not marked.
                isDownload = downloadFiles.contains(fileName);
            }

            downloadItems.add(new DownloadItem(filePath, folder, fileName, mediaType, fileSize, null, thumbnail, thumbnailSize,
                    centerRecFileName, centerRecFileSize, captureDate, captureDateTime, recordTime, recordMode, cameraOperationMode, width, height, imageHeight,
                    triggerList, latitude, longitude, shootingScene, recNo, driveNo, cameraOrientation, wdr, iso, shutter, false, checkMark,
                    isDownload));
        }
        realm.close();

        // Sort list by date
        downloadItems = SortDownloadItemList(downloadItems);

        // Put header to list item data with date
        ArrayList<Object> headList = new ArrayList<>();

        long lastDate = 0;
        List<Object> subList = null;
        for (int i = 0; i < downloadItems.size(); i++) {
            DownloadItem item = downloadItems.get(i);
            final long recentDate = item.captureDate;

            // lastDate is 0 only before the first item, so the first item always opens a group;
            // after that a group closes whenever the day differs from the previous item's.
            // Example: days A, A, B give two groups, [A header, item, item] and [B header, item].
            if (lastDate == 0 || lastDate != recentDate) {
                if (subList != null) {
                    headList.add(subList);
                }

                subList = new ArrayList<>();
                Date date = new Date(recentDate);
                // The header uses the app's year-month-day pattern whatever formatDate says, and
                // needs mainActivity for the string.
                final String dateStr = CMUtil.dateToStringWithLocalTimezone(date, mainActivity.getString(R.string.string_app_display_format_date_year_month_day));
                subList.add(dateStr);
                CMLog.e(TAG, "data: " + subList.get(subList.size() - 1).toString());
            }

            subList.add(item);
            final DownloadItem text = (DownloadItem) subList.get(subList.size() - 1);
            CMLog.e(TAG, "item: " + text.toString());

            lastDate = recentDate;
        }

        // A group is added only when the next one begins, so the last group is added here; with no
        // rows headList stays empty.
        if (subList != null) {
            headList.add(subList);
        }

        downloadItemAdapter = new DownloadItemAdapter(mainActivity, headList, GalleryFragment.this);

        // The phone list does not need the camera, so its not-found layout is hidden once the list
        // is built.
        cameraNotFoundLayout.setVisibility(View.GONE);

        return downloadItemAdapter;
    }

    /**
     * Example: with 3 failed files the text is the first string, then 3, then the second string,
     * joined with no added spaces.
     */
    private String makeMessageFailedDownload(int failedMovingFileCount) {
        return getResources().getString(R.string.string_message_failed_download_first)
                + failedMovingFileCount
                + getResources().getString(R.string.string_message_failed_download_second);
    }

    /**
     * Moves each selected file by name from sourceDirectory to destinationDirectory in list order.
     * The first failure stops the loop and is rethrown as a new exception of the same type, so
     * files moved before it stay at the destination.
     */
    private void movingFile(double imageHeight, String sourceDirectory, String destinationDirectory)
            throws DC5000FileOperationsException, DC5000RealmException {
        try {
            ArrayList<DownloadItem> downloadItems = (ArrayList<DownloadItem>) (ArrayList<?>) mediaSelectDataList;

            for (int index = 0; index < downloadItems.size(); ++index) {
                DownloadItem downloadItem = downloadItems.get(index);
                CMChangeDirectoryAFile.changeDirectory(downloadItem.fileName, sourceDirectory, destinationDirectory);
            }

        } catch (DC5000FileOperationsException ex) {
            ex.printStackTrace();
            throw new DC5000FileOperationsException();

        } catch (DC5000RealmException ex) {
            ex.printStackTrace();
            throw new DC5000RealmException();
        }
    }
    /**
     * Marks every item of the visible list selected and appends it to mediaSelectDataList: the
     * current category's record items on the camera tab, the download items on the phone tab. Any
     * other tab value returns without entering selection mode.
     */
    private void selectAllFile() {
        switch (selectedStorageTab) {
            case 0: {
                if (getPresenter(selectedSearchItem).recordItemAdapter != null) {
                    for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                        List subList = (List) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);
                        for (int j = 0; j < subList.size(); j++) {
                            if (subList.get(j) instanceof RecordItem) {
                                RecordItem item = (RecordItem) subList.get(j);
                                item.selected = true;
                                mediaSelectDataList.add(item);
                            }
                        }
                    }
                }
            }
            break;

            case 1: {
                if (downloadItemAdapter != null) {
                    for (int i = 0; i < downloadItemAdapter.getItemCount(); i++) {
                        List subList = (List) downloadItemAdapter.getItems().get(i);
                        for (int j = 0; j < subList.size(); j++) {
                            if (subList.get(j) instanceof DownloadItem) {
                                DownloadItem item = (DownloadItem) subList.get(j);
                                item.selected = true;
                                mediaSelectDataList.add(item);
                            }
                        }
                    }
                }
            }
            break;

            default:
                return;
        }

        startSelectMode();
    }

    /**
     * The order matters: the tab highlight moves first, selection mode ends for the old category,
     * and only then is the new category loaded or redrawn.
     */
    private void selectSearchItem(DownloadPresenterImp.SearchItem searchItem) {
        selectedSearchItem = searchItem;
        updateSelectSearchItemButton(searchItem);
        finishSelectMode();

        loadCameraStorageData();
    }

    /**
     * Switches the storage tab and then ends selection mode. The view work is posted with
     * runOnUiThread after checking the activity is alive; finishSelectMode at the end still runs
     * when that check skips the view work.
     */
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
                        if (!isConnectedToCamera) {
                            if (cameraNotFoundLayout != null) cameraNotFoundLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (cameraNotFoundLayout != null) cameraNotFoundLayout.setVisibility(View.GONE);
                        }
                        selectDataImage.setImageResource(R.drawable.btn_memory_on);
                        contentsViewPager.setAdapter(cameraStorageAdapter);
                        // If the pager already shows the page of selectedSearchItem,
                        // setCurrentItem would not fire onPageSelected, so the connection
                        // presenter is resumed directly; otherwise the page change fires
                        // onPageSelected, which resumes it.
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
                        topGroupBar.setVisibility(View.GONE);
                        showLoadingAnimation();
                        // The Realm read happens in doInBackground, and the adapter is bound in
                        // onPostExecute on the UI thread, after which the loading window is
                        // hidden.
                        AsyncTask<String, Void, DownloadItemAdapter> loadData = new AsyncTask<String, Void, DownloadItemAdapter>() {
                            @Override
                            protected DownloadItemAdapter doInBackground(String... mediaStrings) {
                                return loadDownloadItemData();
                            }

                            protected void onPostExecute(DownloadItemAdapter downloadItemAdapter) {
                                super.onPostExecute(downloadItemAdapter);

                                setDownloadItemAdapter(downloadItemAdapter);

                                // getItemCount, which the loops in this class treat as the number
                                // of date groups, decides between the list and the not-found
                                // layout.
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

        finishSelectMode();
    }

    /**
     * Shows the retry prompt after a cancelled download. downloadIndex is the count of selected
     * files that did not download and itemsCount the total selected, both from
     * finishAbortSelectMode. A count of 0 shows nothing.
     */
    private void showAbortedDownloadAnimation(final int downloadIndex, final int itemsCount) {
        if (downloadIndex == 0) {

            // アニメーションを開始しない

        } else if (this.mainActivity == null || (this.mainActivity != null && this.mainActivity.isDestroyed())) {  // メインアクティビティがnull

            // アニメーションを開始しない

        } else {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final DactionDialog dialog = new DactionDialog(mainActivity, null, null);

                    // The number of files not downloaded goes into the message through
                    // makeMessageFailedDownload.
                    dialog.setMessage(makeMessageFailedDownload(downloadIndex));

                    dialog.setPositiveButtonWithBtnTitle(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The retry repeats the start sequence of the panel's download
                                    // button: keep the screen on, mark the connection as
                                    // downloading, then start without an explicit item list.
                                    dialog.dismiss();

                                    // ダウンロード処理を行う場合は画面オフにしない　
                                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    // ダウンロード中フラグを立てる
                                    ConnectionPresenter connectionPresenter = mainActivity.getConnectionPresenter();
                                    if (connectionPresenter != null) {
                                        ((ConnectionPresenterImp) connectionPresenter).setDownloading(true);
                                    }

                                    isCancelDownloadTapped = false;
                                    getPresenter(selectedSearchItem).startDownloadStorageDataProcess(null);
                                }
                            },
                            getResources().getString(R.string.string_ok_btn_failed_download));
                    dialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishSelectMode();

                            // The tab is switched only when some selected files did download: with
                            // 5 selected and 2 left, 5 - 2 = 3 triggers selectTab(0); with all 5
                            // left nothing switches.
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

    /**
     * Used when a download stops because the connection dropped. It ends selection at once, then
     * shows a one-button dialog whose button closes the whole gallery through finishFragment.
     */
    private void showAbortedDownloadByConnection()
    {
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
                // The message compares the saved AppDataDirectory with the internal directory when
                // the dialog opens; the button handler reads both again when pressed.
                String internalDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
                final String currentDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalDirectory);
                dialog.setTitle(R.string.string_title_movingStorage);
                dialog.setMessage(currentDirectory.equals(internalDirectory) ? R.string.string_message_moving_file_to_external : R.string.string_message_moving_file_to_internal);
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // 移動先のディレクトリの取得
                        String internalDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
                        final String currentDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", internalDirectory);
                        ArrayList<String> before = new ArrayList<>();
                        // The destination is the first external directory when the current one is
                        // internal, and the internal directory otherwise.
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
                        // Refuses the move when the destination has fewer free bytes than the
                        // total, e.g. 200 MB free against 300 MB selected; this check uses one
                        // times the size, while isAvailableDownload asks for twice.
                        if (freeSpace < fileSize) {
                            dactionSingleDialog = new DactionSingleDialog(mainActivity, null, null);
                            dactionSingleDialog.setMessage(R.string.string_error_free_size);
                            dactionSingleDialog.setPositiveButton(null);
                            dactionSingleDialog.show();
                            return;
                        }

                        // ステータスの設定
                        showChangingFileDirectoryAnimation();
                        // StartMessage holds the failure text while the move runs and is set back
                        // to null on failure or in onPostExecute, so it stays set only if the task
                        // never completes.
                        CMDataSaveUtil.saveString(mainActivity, "StartMessage", getString(R.string.string_result_app_data_moving_failed));

                        // ファイル移動
                        AsyncTask<String, Void, DownloadItemAdapter> loadData = new AsyncTask<String, Void, DownloadItemAdapter>() {
                            private boolean moveFailed = false;

                            @Override
                            protected DownloadItemAdapter doInBackground(String... mediaStrings) {
                                try {
                                    // On failure moveFailed is set and a three-second failure
                                    // notice is posted; the list is still rebuilt afterwards so it
                                    // matches what is left on the current storage.
                                    movingFile(fileSize, currentDirectory, destinationDirectory);
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    moveFailed = true;
                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The failure notice also clears StartMessage, since
                                                // the outcome is now reported.
                                                final NotificationDialog notificationDialog = new NotificationDialog(mainActivity, getString(R.string.string_title_movingStorage_failed_alert), 3000);
                                                notificationDialog.show();
                                                CMDataSaveUtil.saveString(mainActivity, "StartMessage", null);
                                            }
                                        });
                                    }
                                }

                                // The selection names files that may have moved, so it is emptied
                                // before the list is rebuilt.
                                mediaSelectDataList.clear();
                                return loadDownloadItemData();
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

                                // The success notice appears only after a completed move, while
                                // the fragment is visible and the activity is still alive.
                                if (!moveFailed && isVisible && mainActivity != null && !mainActivity.isDestroyed()) {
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

    /**
     * ダウンロードファイル情報ダイアログ表示
     *
     * @param item downloadItem
     */
    private void showDownloadFileInfo(DownloadItem item) {
        CMLog.e(TAG, "showDownloadFileInfo: " + item);

        // The dialog is built on mainActivity, so the fragment must still hold its activity when
        // an item's info is requested.
        final Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);

        dialog.setContentView(R.layout.popup_file_information_camera);
        int dialogWidth = getResources().getDisplayMetrics().widthPixels - 40;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        dialog.getWindow().setAttributes(params);

        // The phone file dialog hides the file name row, unlike showRecordFileInfo, which fills
        // it.
        dialog.findViewById(R.id.layout_file_name).setVisibility(View.GONE);

        //撮影日時
        int dateStringId = R.string.string_app_display_format_date_year_month_day;
        // Default pattern when formatDate is null or unmatched: the app's year-month-day string
        // followed by hours and minutes.
        String fmt = mainActivity.getString(dateStringId) + " HH:mm";
        if (formatDate != null) {
            switch (formatDate) {
                case YYYYMMDD:
                    dateStringId = R.string.string_app_display_format_date_year_month_day;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                case MMDDYYYY:
                    dateStringId = R.string.string_app_display_format_date_month_day_year;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                case DDMMYYYY:
                    dateStringId = R.string.string_app_display_format_date_day_month_year;
                    fmt = (mainActivity.getString(dateStringId) + " HH:mm");
                    break;
                default:
                    break;
            }
        }
        ((TextView) dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(item.captureDateTime, fmt));

        //記録モード情報
        switch (item.recordMode) {
            case VIDEO:
                // Video and event items taken in parking mode get the parking titles; the same
                // record modes in other operation modes use the plain titles.
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_video));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_video));
                }
                break;
            case MANUAL:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_photo));
                break;
            case EVENT:
                if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_event));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_event));
                }
                break;
        }

        //動作モード情報
        switch (item.operationMode) {
            case DriveRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_drive_mode));
                break;
            case ActionRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_action_mode));
                break;
            case ParkingRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_parking_mode));
                break;
            case CircuitRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_circuit_mode));
                break;
        }

        //解像度情報
        String fmtStr = "%d \u00d7 %d";
        // The format uses the multiplication sign, so a 1920 by 1080 file reads 1920 × 1080, with
        // digits in the default locale.
        String res = String.format(Locale.getDefault(), fmtStr, item.width, item.height);
        ((TextView) dialog.findViewById(R.id.info_resolution)).setText(res);
        // Scene is filled only for circuit and action modes; every other mode hides its row.
        if ((item.operationMode == CameraOperationMode.CircuitRecMode) || (item.operationMode == CameraOperationMode.ActionRecMode)) {
            //撮影シーン
            switch (item.scene) {
                case Normal:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_normal));
                    break;
                case Landscape:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_landscape));
                    break;
                case Snow:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_snow));
                    break;
                case Monochrome:
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_monochrome));
                    break;
            }
        } else {
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        }

        //ダイナミックレンジ
        if (item.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_off));
        } else if (item.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_low));
        } else if (item.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_high));
        }

        //ISO感度
        ((TextView) dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(item.iso));

        //シャッタースピード
        ((TextView) dialog.findViewById(R.id.info_shutter_speed)).setText(item.shutter);

        //位置情報
        if (CMUtil.isEnabledLocation(item.latitude, item.longitude)) {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_enabled));
        } else {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_disabled));
        }

        //Realm取得用のデータの取得
        String folderName = item.folderName.getString();
        String fileName = item.fileName;
        String realmFileName = CMUtil.convertLogFilePath(fileName);
        // Movie files fill trigger sensitivity, exposure from the GPS log record, frame rate from
        // the file header and the CenterRec row. Image files read exposure from Exif and hide the
        // other three rows.
        if (CMUtil.isMovieFile(item.filePath)) {

            //トリガ感度
            if (item.recordMode == RecordMode.EVENT) {
                if (item.operationMode == CameraOperationMode.DriveRecMode) {
                    // The acceleration is formatted with one decimal in Locale.US so the separator
                    // is always a dot, e.g. 0.3 becomes "0.3"; a string that matches no value
                    // gives null and the data-not-found text.
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.US, "%.1f", item.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_2:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_max));
                                break;
                            case S_0_3:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_high));
                                break;
                            case S_0_4:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_middle));
                                break;
                            case S_0_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_low));
                                break;
                            case S_0_7:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lower));
                                break;
                            case S_1_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lowest));
                                break;
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                        }
                    }
                } else if (item.operationMode == CameraOperationMode.ParkingRecMode) {
                    // Parking sensitivities use two decimals, e.g. 0.05 becomes "0.05", formatted
                    // in Locale.US in the same way.
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.US, "%.2f", item.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_05:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_high));
                                break;
                            case S_0_1:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_middle));
                                break;
                            case S_0_15:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_low));
                                break;
                            default:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                        }
                    }
                } else {
                    dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                }
            } else {
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            //露出値
            Realm realm = Realm.getDefaultInstance();
            // A Realm instance is opened only for this lookup and closed as soon as the EXP text
            // has been read.
            GpsLogManagementData gpsLogManagementData = realm.where(GpsLogManagementData.class)
                                                             .contains("gpsLogfolderName", folderName)
                                                             .equalTo("gpsLogfileName", realmFileName)
                                                             .findFirst();

            CMLog.d(TAG, "managementData: " + gpsLogManagementData);
            double exposure = 0;
            if (gpsLogManagementData != null) {
                String expStr = gpsLogManagementData.realmGet$EXP();
                if (expStr != null) {
                    // The stored EXP text is divided by 10, so "15" shows as 1.5; a missing record
                    // or value shows 0.0.
                    exposure =  Double.parseDouble(expStr) / 10;
                }
            }
            realm.close();
            String exposureStr = exposure + " " + mainActivity.getString(R.string.string_exposure_unit);
            ((TextView) dialog.findViewById(R.id.info_exposure)).setText(exposureStr);

            //フレームレート
            String frameRateStr = "";
            String filePath = CMUtil.getFolderStorageDir(mainActivity) + CMUtil.createFilePath(folderName, fileName);
            try {
                // The movie is opened from the app storage folder by folder and file name.
                IsoFile isoFile = new IsoFile(filePath);
                double frameRate = 0;
                if (isoFile.getMovieBox() != null) {
                    // Frame rate is the movie header's timescale divided by 1000, e.g. 27500 gives
                    // 27.5; a file without a movie box keeps 0 and lands in the first bucket.
                    frameRate = isoFile.getMovieBox().getMovieHeaderBox().getTimescale() / 1000.0;
                }
                isoFile.close();

                // Buckets are tested in the order written, each allowing 0.1 above its
                // FrameRateForData value; anything above the third threshold gets the 29.97 label.
                // An IOException leaves the label empty, so only the unit is shown.
                if (frameRate <= (FrameRateForData.F_5_2.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_5_2);
                } else if (frameRate <= (FrameRateForData.F_13_75.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_13_75);
                } else if (frameRate <= (FrameRateForData.F_27_5.getFloat() + 0.1f)) {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_27_5);
                } else {
                    frameRateStr = mainActivity.getString(R.string.string_frame_rate_29_97);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            frameRateStr = frameRateStr + " " + mainActivity.getString(R.string.string_frame_rate_unit);
            ((TextView) dialog.findViewById(R.id.info_frame_rate)).setText(frameRateStr);

            //中央解像度
            if (item.centerRecFileName != null) {
                // The CenterRec row is shown only for items that carry a CenterRec file name.
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }

        } else if (CMUtil.isImageFile(item.filePath)) {

            //露出値
            double exposure = 0;
            try {
                // The image is read from the app storage folder by the item's relative path.
                Metadata metadata = JpegMetadataReader.readMetadata(new File(CMUtil.getFolderStorageDir(mainActivity) + item.filePath));
                for (Directory directory : metadata.getDirectories()) {
                    // 37380 = Exif exposure bias tag
                    if (directory.containsTag(37380)) {
                        // Only the first directory holding the tag is read; any read error leaves
                        // exposure at 0.
                        exposure = directory.getInt(37380);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String exposureStr = exposure + " " + mainActivity.getString(R.string.string_exposure_unit);
            ((TextView) dialog.findViewById(R.id.info_exposure)).setText(exposureStr);

            //静止画には関係ない項目
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Fonts are resized on every view of the dialog after it is filled, as onCreateView does
        // for the gallery layout.
        for (View view : CMUtil.getAllChildren(dialog.getWindow().getDecorView())) {
            CMUtil.resizeFont(App.getContext(), view);
        }
        dialog.show();
    }



    /**
     * Confirms deletion of the selected camera files; the positive button hands the delete to the
     * current category's presenter.
     */
    private void showFileDeleteFromCameraAlert() {

        final MainActivity finalActivity = mainActivity;
        if (finalActivity != null && !finalActivity.isDestroyed()) {
            finalActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DactionDialog dactionDialog = new DactionDialog(mainActivity, null, null);
                    dactionDialog.setTitle(R.string.string_title_delete);
                    dactionDialog.setMessage(R.string.string_message_delete);
                    dactionDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getPresenter(selectedSearchItem).delete();
                        }
                    });
                    dactionDialog.setNegativeButton(null);
                    dactionDialog.show();
                }
            });
        }
    }

    /**
     * Confirms deletion of the selected phone files. On confirm the files and records go
     * synchronously through deleteFile, then the list is rebuilt in the background while the
     * loading window shows.
     */
    private void showFileDeleteFromStorageAlert() {
        if (mainActivity == null || mainActivity.isDestroyed()) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DactionDialog dialog = new DactionDialog(mainActivity, null, null);
                dialog.setTitle(R.string.string_title_delete);
                dialog.setMessage(R.string.string_message_delete);
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFile();
                        mediaSelectDataList.clear();
                        showLoadingAnimation();
                        new AsyncTask<String, DownloadItemAdapter, DownloadItemAdapter>() {
                            @Override
                            protected DownloadItemAdapter doInBackground(String... data) {
                                return loadDownloadItemData();
                            }

                            @Override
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
                        }.execute("loadMediaStorageDataTask");

                        // Every record item of the current category loses its downloaded mark,
                        // whatever file was deleted.
                        if (getPresenter(selectedSearchItem).recordItemAdapter != null) {
                            for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                                List<Object> weeks = (List<Object>) getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(i);

                                for (int j = 0;j < weeks.size();j++) {
                                    if (weeks.get(j) instanceof RecordItem) {
                                        ((RecordItem) weeks.get(j)).downloaded = false;
                                    }
                                }

                            }
                        }

                        // Runs right after the AsyncTask starts, so selection mode ends before the
                        // rebuilt adapter is bound in onPostExecute.
                        finishSelectMode();
                    }
                });
                dialog.setNegativeButton(null);
                dialog.show();
            }
        });
    }

    /**
     * Builds the info dialog for a camera file from the RecordItem alone. Frame rate and exposure
     * rows are hidden, and the CenterRec row depends on the presenter knowing a CenterRec file for
     * this path.
     */
    private void showRecordFileInfo(RecordItem recordItem) {
        CMLog.e(TAG, "showRecordFileInfo: " + recordItem);

        int gallerySystemWidth;

        /* create dialog */
        final Dialog dialog = new Dialog(mainActivity);

        /* set layout to dialog */
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.85f);
        dialog.setContentView(R.layout.popup_file_information_camera);

        /* get and set width of all dialog  */
        gallerySystemWidth = getResources().getDisplayMetrics().widthPixels - 40;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = gallerySystemWidth;
        dialog.getWindow().setAttributes(params);

        /* set file name */
        String fileName;
        // A file with a CenterRec companion shows both names joined by a slash.
        if (recordItem.centerRecFileName != null) {
            fileName = recordItem.fileName + " / " + recordItem.centerRecFileName;
        } else {
            fileName = recordItem.fileName;
        }
        ((TextView) dialog.findViewById(R.id.info_file_name)).setText(fileName);

        /* set data time format */
        String dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
        // Same choice as in showDownloadFileInfo: the saved date order picks the string, and hours
        // and minutes are appended.
        if (this.formatDate != null) {
            switch (this.formatDate) {
                case YYYYMMDD:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_year_month_day) + " HH:mm";
                    break;
                case MMDDYYYY:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_month_day_year) + " HH:mm";
                    break;
                case DDMMYYYY:
                    dataTimeFormat = mainActivity.getString(R.string.string_app_display_format_date_day_month_year) + " HH:mm";
                    break;
            }

        }

        /* set date time */
        ((TextView) dialog.findViewById(R.id.info_date_time)).setText(CMUtil.convertToLocalTimezoneString(recordItem.captureDateTime, dataTimeFormat));

        /* set mode */
        switch (recordItem.recordMode) {
            case VIDEO:
                if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_video));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_video));
                }
                break;
            case EVENT:
                if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_parking_event));
                } else {
                    ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_event));
                }
                break;
            case MANUAL:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_manual));
                break;
            case PHOTO:
                ((TextView) dialog.findViewById(R.id.info_record_mode)).setText(mainActivity.getString(R.string.string_title_photo));
                break;
        }

        /* set operation mode */
        switch (recordItem.operationMode) {
            case DriveRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_drive_mode));
                break;
            case ActionRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_action_mode));
                break;
            case ParkingRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_parking_mode));
                break;
            case CircuitRecMode:
                ((TextView) dialog.findViewById(R.id.info_operation_mode)).setText(mainActivity.getString(R.string.string_circuit_mode));
                break;
        }

        /* set width & height */
        ((TextView) dialog.findViewById(R.id.info_resolution)).setText(String.format(Locale.getDefault(), "%d × %d", recordItem.width, recordItem.height));

        /* if circuit or action mode then scene will be shown */
        if (recordItem.operationMode == CameraOperationMode.CircuitRecMode || recordItem.operationMode == CameraOperationMode.ActionRecMode) {
            switch (recordItem.scene) {
                case Normal :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_normal));
                    break;
                case Landscape :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_landscape));
                    break;
                case Snow :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_snow));
                    break;
                case Monochrome :
                    ((TextView) dialog.findViewById(R.id.info_shooting_scene)).setText(mainActivity.getString(R.string.string_scene_monochrome));
                    break;
            }
        } else {
            dialog.findViewById(R.id.layout_shooting_scene).setVisibility(View.GONE);
        }


        /* set WDR */

        if (recordItem.wdr == WideDynamicRangeForData.OFF.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_off));
        } else if (recordItem.wdr == WideDynamicRangeForData.LOW.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_low));
        } else if (recordItem.wdr == WideDynamicRangeForData.HIGH.getInt()) {
            ((TextView) dialog.findViewById(R.id.info_wide_dynamic_range)).setText(mainActivity.getString(R.string.string_wide_dynamic_range_high));
        }


        /* set ISO sensitivity */
        ((TextView) dialog.findViewById(R.id.info_iso_sensitivity)).setText(String.valueOf(recordItem.iso));

        /* set shutter */
        ((TextView) dialog.findViewById(R.id.info_shutter_speed)).setText(recordItem.shutter);

        /* set location enabled or not */
        if (CMUtil.isEnabledLocation(recordItem.latitude, recordItem.longitude)) {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_enabled));
        } else {
            ((TextView) dialog.findViewById(R.id.info_location)).setText(mainActivity.getString(R.string.info_location_disabled));
        }

        /* hide frame rate and exposure */
        dialog.findViewById(R.id.layout_frame_rate).setVisibility(View.GONE);
        dialog.findViewById(R.id.layout_exposure).setVisibility(View.GONE);

        // Only movie files can show trigger sensitivity and the CenterRec row; image files hide
        // both, and other types keep the layout's defaults.
        if (CMUtil.isMovieFile(recordItem.filePath)) {

            if (recordItem.recordMode == RecordMode.EVENT) {
                if (recordItem.operationMode == CameraOperationMode.DriveRecMode) {
                    DriveEventSensitivity sensitivity = DriveEventSensitivity.getValue(String.format(Locale.US, "%.1f", recordItem.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(this.mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_2:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_max));
                                break;
                            case S_0_3:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_high));
                                break;
                            case S_0_4:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_middle));
                                break;
                            case S_0_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_low));
                                break;
                            case S_0_7:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lower));
                                break;
                            case S_1_5:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_drive_mode_event_sensitivity_lowest));
                                break;
                            default :
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else if (recordItem.operationMode == CameraOperationMode.ParkingRecMode) {
                    ParkingEventSensitivity sensitivity = ParkingEventSensitivity.getValue(String.format(Locale.US, "%.2f", recordItem.triggerAcceleration));
                    if (sensitivity == null) {
                        ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(this.mainActivity.getString(R.string.string_error_data_not_found));
                    } else {
                        switch (sensitivity) {
                            case S_0_05:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_high));
                                break;
                            case S_0_1:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_middle));
                                break;
                            case S_0_15:
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(mainActivity.getString(R.string.string_parking_mode_event_sensitivity_low));
                                break;
                            default :
                                ((TextView) dialog.findViewById(R.id.info_trigger_sensitivity)).setText(sensitivity.getString());
                                break;
                        }
                    }
                } else {
                    dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
                }
            } else {
                dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            }

            // The presenter is asked by file path; a non-null answer shows the CenterRec row.
            if (getPresenter(selectedSearchItem).getCenterRecFileInfo(recordItem.filePath) != null) {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
            }

        } else if (CMUtil.isImageFile(recordItem.filePath)) {
            dialog.findViewById(R.id.layout_trigger_sensitivity).setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_center_rec_resolution).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        for (View view : CMUtil.getAllChildren(dialog.getWindow().getDecorView()) ) {
            CMUtil.resizeFont(App.getContext(), view);
        }

        dialog.show();
    }

    
    /**
     * Fills the bottom panel for the current tab and wires its buttons. On the phone tab the
     * numbers come from mediaSelectDataList and the download button moves files between storages;
     * on the camera tab they come from the presenter's ItemsInfo and the button starts a download.
     */
    private void showSelectedItemsInfo() {
        // ダウンロード済みストレージが選択されている場合
        if (selectedStorageTab == 1) {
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

            long size = 0;
            for (int i = 0; i < mediaSelectDataList.size(); i++) {
                // fileSize is in bytes; the total is shown in megabytes with one decimal, e.g.
                // 1048576 + 524288 bytes shows 1.5.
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
            // The icon shows the storage the files would move to: external when the current
            // directory is internal, internal otherwise.
            downloadButton.setImageResource(path.equals(internalDir) ?
                    R.drawable.btn_bottom_external_storage_on : R.drawable.btn_bottom_internal_storage_on);

            // With no external storage the button is dimmed to half opacity and its listener
            // removed, so showChangeFileDirectoryAlert cannot run without a destination.
            if (externalDirList == null || externalDirList.isEmpty()) {
                // 外部ストレージが使えないという処理
                downloadButton.setEnabled(false);
                downloadButton.setAlpha(0.5f); // 薄いほうに...
                itemsInfoLayout.findViewById(R.id.layout_button_download).setOnClickListener(null);
            } else {
                downloadButton.setEnabled(true);
                downloadButton.setAlpha(1.0f);
                // The total is captured when the panel is filled; every selection change calls
                // this method again and replaces the listener with a fresh total.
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
                            // An empty selection shows the not-selected error instead of the
                            // delete prompt.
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
            if (mainActivity == null) {
                return;
            }
            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);

            // On the camera tab the count and the size in megabytes come from the current
            // category's presenter, not from mediaSelectDataList.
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
            itemSize.setText(String.format(Locale.getDefault(),
                    "%.1f", info.downloadSize));

            // The estimate is one second per two megabytes, computed by calcEstimatedDlTime.
            updateDlTime(info.downloadSize);

            ImageView downloadButton = itemsInfoLayout
                    .findViewById(R.id.layout_button_download)
                    .findViewById(R.id.download_button);

            // The camera tab always shows the download icon, enabled and fully opaque, undoing any
            // dimming left from the phone tab.
            downloadButton.setImageResource(R.drawable.btn_download);
            downloadButton.setEnabled(true);
            downloadButton.setAlpha(1.0f);

            itemsInfoLayout.findViewById(R.id.layout_button_download).setVisibility(View.VISIBLE);
            itemsInfoLayout.findViewById(R.id.layout_button_download).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 空き容量 >= ダウンロードファイルサイズ であるか
                            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
                            // The info is read again at tap time and converted from megabytes to
                            // bytes, e.g. 1.5 MB is 1572864 bytes, for the doubled free-space
                            // check.
                            DownloadPresenterImp.ItemsInfo info = presenter.getSelectedItemsInfo();
                            long sizeByBytes = (long) (info.downloadSize * 1024 * 1024);
                            boolean freeSpaceStatus = isAvailableDownload(sizeByBytes);
                            if (freeSpaceStatus) {
                                // With enough space, an empty mediaSelectDataList still stops here
                                // with the not-selected error.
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

                                // The connection is marked as downloading before the start call;
                                // abortDownload, finishDownload and onResume on the camera tab
                                // clear the mark.
                                ConnectionPresenterImp connectionPresenter = mainActivity.getConnectionPresenter();
                                if (connectionPresenter != null) {
                                    connectionPresenter.setDownloading(true);
                                }

                                isCancelDownloadTapped = false;
                                // No item list is passed here, unlike the one-item list in
                                // onRecordItemClicked.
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
     * Enters selection mode for the current tab: the presenter's selection mode on the camera tab,
     * the adapter's editing state on the phone tab. Both then fill the panel, disable
     * pull-to-refresh and turn the select-all button into cancel with tag 1.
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

        selectAllFileImage.setImageResource(R.drawable.btn_cancel);
        selectAllFileImage.setTag(1);
    }

    /**
     * Public so the cancel buttons of the file-list windows can call it; it stops the current
     * category's listing and hides those windows after the usual 300 ms.
     */
    public void abortLoadCameraStorageData() {
        if (mainActivity != null) {
            DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
            presenter.abortLoadCameraStorageData();
        }
        dismissGetFileListAnimation();
    }

    /**
     * Gives the presenters a Context through GalleryMvpView; getContext returns null while the
     * fragment is not attached.
     */
    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void didLoadThumbnailData() {
    }

    /**
     * Closes the most recent cancel prompt, if one was ever created.
     */
    public void dismissCancelDownloadDialog() {
        if (this.cancelDownloadDialog != null) {
            this.cancelDownloadDialog.dismiss();
        }
    }

    /**
     * Hides the storage-move window on the UI thread if it is showing; a call when the activity is
     * gone or the window was never created does nothing.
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
     * Waits 300 ms on handler, then hides both file-list windows and clears their fields so the
     * next show creates fresh ones; it does the same work as dismissGetFileListAnimation.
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

    /**
     * Hides the connecting window if it is showing; connection callbacks and onPause call it.
     */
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

    /**
     * Hides the deleting window if it is showing.
     */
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

    /**
     * abortDownload calls this right after the abort, so the aborting window stays visible for the
     * three-second delay.
     */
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

    /**
     * After 300 ms hides the progress overlay and returns its bar, labels and thumbnail to the
     * starting state, so the next download begins at zero. Unlike the window dismissals it does
     * not check whether the overlay is showing.
     */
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
     * Hides and forgets both file-list windows after 300 ms; onPause and
     * abortLoadCameraStorageData call it.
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

    /**
     * Hides the loading window if showing; the phone-list tasks call it from onPostExecute.
     */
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
     * Writes the estimate as the about text, hours, then zero-padded minutes and seconds, each
     * followed by its unit string; e.g. 1 h 1 min 2 s gives the about text, 1, hour unit, 01,
     * minute unit, 02, second unit.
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
     * Highlights the tab of item and slides the indicator under it on the UI thread. The indicator
     * is the tab width less 10 dp wide and sits at the tab's left plus 5 dp, leaving 5 dp each
     * side; e.g. a 120 px tab at 200 px with 5 dp as 10 px gives 100 px at 210. Before layout,
     * width and left read 0.
     */
    private void updateSelectSearchItemButton(final DownloadPresenterImp.SearchItem item) {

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
                // Calling enabled() on every tab and then selected() on one leaves exactly one tab
                // highlighted.
                selectGroupButtons.get(index).selected();

                // indicatorのwidthを設定
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) groupTitleIndicator.getLayoutParams();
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
     * Presenter callback when a download stops. isSuccess true leads, after 500 ms, to the retry
     * prompt; false leads to the close dialog. Either way the screen may sleep again, the
     * downloading mark is cleared and the category list is refreshed.
     */
    @Override
    public void abortDownload(boolean isSuccess) {
        // Screen-on was added when the download started; clearing it first lets the display sleep
        // again on every path that follows.
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Counts are taken before the overlays are hidden and kept for the delayed prompt.
        final int[] counts = finishAbortSelectMode();

        // アニメーション等を消去
        dismissDownloadAnimation();
        dismissDownloadAbortingAnimation();

        ConnectionPresenterImp presenter = mainActivity.getConnectionPresenter();
        if (presenter != null) {
            presenter.setDownloading(false);
        }

        if (isSuccess) { // ダウンロードをキャンセルした場合
            // 0.5秒後にアニメーション
            Handler handler = new Handler();
            // A new Handler on the calling thread's looper runs the prompt 500 ms later, after the
            // progress overlay's 300 ms dismissal.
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

    /**
     * Presenter callback after camera files are deleted. Clearing only the finished flag keeps the
     * requested flag, so loadCameraStorageData asks the presenter for file information rather than
     * starting a new listing.
     */
    @Override
    public void finishDelete() {
        switch (this.selectedSearchItem) {
            case MANUAL:
                this.finishLoadManualData = false;
                break;
            case VIDEO:
                this.finishLoadVideoData = false;
                break;
            case EVENT:
                this.finishLoadEventData = false;
                break;
            case PARKING_VIDEO:
                this.finishLoadParkingVideoData = false;
                break;
            case PARKING_EVENT:
                this.finishLoadParkingEventData = false;
                break;
            case PHOTO:
                this.finishLoadPhotoData = false;
                break;
        }
        // 選択マークを外す
        if (this.getPresenter(selectedSearchItem).recordItemAdapter != null) {
            // GroupItem(親)繰り返し
            for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {
                List list = (List) this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                // ChildItem(子)繰り返し
                for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                    if (list.get(childPosition) instanceof RecordItem) {
                        // RecordItemを処理
                        RecordItem recordItem = (RecordItem) list.get(childPosition);
                        recordItem.selected = false;
                    }
                }
            }
        }

        // The reload comes before finishSelectMode, and both act on the category current at
        // callback time.
        this.loadCameraStorageData();

        this.finishSelectMode();
    }

    /**
     * Presenter callback on a completed download: closes the cancel prompt, lets the screen sleep,
     * ends selection, clears the downloading mark and switches to the phone tab, whose list is
     * rebuilt from Realm.
     */
    @Override
    public void finishDownload() {

        this.dismissCancelDownloadDialog();

        // ディスプレイの自動消灯処理
        this.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.finishSelectMode();

        // メイン画面のダウンロード状態OFF
        ConnectionPresenterImp connectionPresenter = this.mainActivity.getConnectionPresenter();
        if (connectionPresenter != null) {
            connectionPresenter.setDownloading(false);
        }

        // 選択マークを外す
        if (this.getPresenter(selectedSearchItem).recordItemAdapter != null) {
            // GroupItem(親)繰り返し
            for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {
                List list = (List) this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                // ChildItem(子)繰り返し
                for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                    if (list.get(childPosition) instanceof RecordItem) {
                        // RecordItemを処理
                        RecordItem recordItem = (RecordItem) list.get(childPosition);
                        recordItem.selected = false;
                    }
                }
            }
        }

        // メディアストレージのタブへ移動
        this.selectTab(1);
    }

    /**
     * Closes the gallery. Every category presenter that has an adapter stops listing, stops any
     * download and empties its adapter; the phone adapter is emptied and thumbnail loading
     * stopped. Then the fragment is removed.
     */
    public void finishFragment() {

        if (this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.MANUAL).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.VIDEO).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.EVENT).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_VIDEO).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PARKING_EVENT).recordItemAdapter.removeItems();
        }
        if (this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter != null) {
            this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortLoadCameraStorageData();

            if (this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).isDownloading()) {
                this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).abortDownload();
            }

            this.getPresenter(DownloadPresenterImp.SearchItem.PHOTO).recordItemAdapter.removeItems();
        }

        // クラウド
        if (this.downloadItemAdapter != null) {
            this.downloadItemAdapter.removeItems();
        }

        // サムネイル画像読み込み中止
        ThumbnailDownloadManager tm = ThumbnailDownloadManager.getInstance(getContext());
        if (tm != null) {
            tm.abortDownload();
        }

        // アニメーションでスライドアウト
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The exit slide toward the start edge, 300 ms long, is set only on API 23 and later;
            // older devices remove the fragment without it.
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.START);
            slide.setDuration(300);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slide);
            this.setExitTransition(transitionSet);
        }

        // フラグメントを削除する。
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        // After the removal commits, the target fragment is resumed if there is one, and
        // MainActivity's gallery reference is cleared with setGalleryFragment(null, null), the
        // counterpart of the registration in onCreate.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (GalleryFragment.this.getTargetFragment() != null) {
                    GalleryFragment.this.getTargetFragment().onResume();
                }
                mainActivity.setGalleryFragment(null, null);
            }
        });
        // Commit 実行。
        transaction.commit();
    }

    /**
     * Presenter callback when a listing ends; shows the empty layout when the current category's
     * adapter is missing or has no groups.
     */
    @Override
    public void finishLoadCameraStorageData() {
        if (this.mainActivity != null && !this.mainActivity.isDestroyed()) {
            this.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileNotFoundLayout != null) {
                        if (GalleryFragment.this.getPresenter(GalleryFragment.this.selectedSearchItem).recordItemAdapter != null
                                && GalleryFragment.this.getPresenter(GalleryFragment.this.selectedSearchItem).recordItemAdapter.getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the current category finished unless the thumbnail load was aborted. Which flag is set
     * follows selectedSearchItem at the time of this callback.
     */
    @Override
    public void finishLoadCameraStorageThumbnails(boolean isAbort) {
        if (!isAbort) {
            switch (this.selectedSearchItem) {
                case MANUAL:
                    this.finishLoadManualData = true;
                    break;
                case VIDEO:
                    this.finishLoadVideoData = true;
                    break;
                case EVENT:
                    this.finishLoadEventData = true;
                    break;
                case PARKING_VIDEO:
                    this.finishLoadParkingVideoData = true;
                    break;
                case PARKING_EVENT:
                    this.finishLoadParkingEventData = true;
                    break;
                case PHOTO:
                    this.finishLoadPhotoData = true;
                    break;
            }
        }
    }

    /**
     * Maps a SearchItem to the matching presenter field of MainActivity. With a null activity or
     * argument it returns lastPresenter instead; every result, null included, becomes the new
     * lastPresenter.
     */
    public DownloadPresenterImp getPresenter(DownloadPresenterImp.SearchItem searchItem) {
        DownloadPresenterImp downloadPresenter = null;
        if (this.mainActivity != null && searchItem != null) {
            switch (searchItem) {
                case MANUAL:
                    downloadPresenter = this.mainActivity.manualDownloadPresenter;
                    break;
                case VIDEO:
                    downloadPresenter = this.mainActivity.videoDownloadPresenter;
                    break;
                case EVENT:
                    downloadPresenter = this.mainActivity.eventDownloadPresenter;
                    break;
                case PARKING_VIDEO:
                    downloadPresenter = this.mainActivity.parkingVideoDownloadPresenter;
                    break;
                case PARKING_EVENT:
                    downloadPresenter = this.mainActivity.parkingEventDownloadPresenter;
                    break;
                case PHOTO:
                    downloadPresenter = this.mainActivity.photoDownloadPresenter;
                    break;
            }
        } else {
            // A null argument is how openStreamingFragment reads the last presenter without
            // changing it.
            downloadPresenter = this.lastPresenter;
        }
        this.lastPresenter = downloadPresenter;
        return downloadPresenter;
    }

    /**
     * Handles results sent back by the streaming and viewer screens through setTargetFragment.
     * Each result is matched by filePath against the current category's items or the phone list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_STREAMING:
                // ストリーミング画面からの復帰
                if (resultCode == Activity.RESULT_OK) {

                    // 削除
                    RecordItem deleteDataItem = data.getParcelableExtra("RESULT_STREAMING_DATA_DELETED");
                    // A deleted camera file is removed from its date group and the adapter is
                    // rebound. After a match only the inner loop is left, so the outer loop goes
                    // on over the remaining groups.
                    if (deleteDataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = (List) this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof RecordItem) {
                                    // RecordItemを処理
                                    RecordItem recordItem = (RecordItem) list.get(childPosition);

                                    if (recordItem.filePath.equals(deleteDataItem.filePath)) {
                                        // アイテムをリストから削除
                                        if (list.remove(recordItem)) {

                                            // アイテムがなければ先頭要素も削除する
                                            if (list.size() == 1) {
                                                // A group left with only its header drops the header
                                                // too, so the group list itself stays in the adapter
                                                // as an empty list.
                                                list.remove(0);
                                            }

                                            // データを更新
                                            this.setRecordItemAdapter(this.getPresenter(selectedSearchItem).recordItemAdapter);
                                        }
                                        // Only the first matching item of a group is handled.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // ダウンロード成功
                    RecordItem downloadDataItem = data.getParcelableExtra("RESULT_STREAMING_DATA_DOWNLOADED");
                    // A camera file downloaded from the streaming screen is marked downloaded, and
                    // the adapter is rebound so the list redraws it.
                    if (downloadDataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = (List) this.getPresenter(selectedSearchItem).recordItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof RecordItem) {
                                    // RecordItemを処理
                                    RecordItem recordItem = (RecordItem) list.get(childPosition);

                                    if (recordItem.filePath.equals(downloadDataItem.filePath)) {
                                        // ダウンロード済みにする
                                        recordItem.downloaded = true;

                                        // データを更新
                                        this.setRecordItemAdapter(this.getPresenter(selectedSearchItem).recordItemAdapter);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

                break;
            case REQUEST_CODE_VIEWER:
                // ビューア画面からの復帰
                if (resultCode == Activity.RESULT_OK) {

                    // 削除
                    DownloadItem dataItem = data.getParcelableExtra("RESULT_VIEWER_DATA_DELETED");
                    // A file deleted in the viewer is removed from the phone list in the same way,
                    // including the header removal for an emptied group.
                    if (dataItem != null) {

                        // GroupItem(親)繰り返し
                        for (int groupPosition = 0; groupPosition < this.downloadItemAdapter.getItemCount(); groupPosition++) {

                            // 退避されていたGroupItemを取得
                            // NOTE: groupPositionと対応していなくてはならない
                            List list = (List) this.downloadItemAdapter.getItems().get(groupPosition);

                            // ChildItem(子)繰り返し
                            for (int childPosition = 0; childPosition < list.size(); childPosition++) {
                                if (list.get(childPosition) instanceof DownloadItem) {
                                    // DownloadItemを処理
                                    DownloadItem downloadItem = (DownloadItem) list.get(childPosition);

                                    if (downloadItem.filePath.equals(dataItem.filePath)) {
                                        // アイテムをリストから削除
                                        if (list.remove(downloadItem)) {

                                            // アイテムがなければ先頭要素も削除する
                                            if (list.size() == 1) {
                                                list.remove(0);
                                            }

                                            // データを更新
                                            this.setDownloadItemAdapter(this.downloadItemAdapter);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Handles the header and tab buttons. Category taps only move the pager; onPageSelected then
     * updates selectedSearchItem and resumes the connection.
     */
    @Override
    public void onClick(View v) {

        if (this.isActionProcessing) {
            return;
        }

        // The flag is reset by a Handler 1000 ms later, so taps during that second on any button
        // are ignored.
        this.isActionProcessing = true;

        // 選択
        switch (v.getId()) {
            case R.id.select_data_camera:
                // 一覧
                this.selectTab(0);
                break;

            case R.id.select_data_media:
                // メディアストレージ
                this.selectTab(1);
                break;

            case R.id.import_data_button:
                // Photos and movies from the phone's other storage, shown on the phone tab on return
                this.openDataImportFragment();
                break;

            case R.id.select_data_manual:
                // マニュアル
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.MANUAL.ordinal(), true);
                }
                break;

            case R.id.select_data_video:
                // 動画
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.VIDEO.ordinal(), true);
                }
                break;

            case R.id.select_data_event:
                // イベント
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.EVENT.ordinal(), true);
                }
                break;

            case R.id.select_data_parking_video:
                // 駐車（動画）
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PARKING_VIDEO.ordinal(), true);
                }
                break;

            case R.id.select_data_parking:
                // 駐車（イベント）
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PARKING_EVENT.ordinal(), true);
                }
                break;

            case R.id.select_data_photo:
                // 静止画
                if (this.contentsViewPager != null) {
                    this.contentsViewPager.setCurrentItem(DownloadPresenterImp.SearchItem.PHOTO.ordinal(), true);
                }
                break;

            // Tag 0 means not in selection mode, so a tap selects all; tag 1 means selection mode,
            // so a tap cancels it. startSelectMode and finishSelectMode keep tag and icon in step.
            case R.id.select_all_file_button:
                // 全てを選択・選択解除
                if (this.selectAllFileImage.getTag().equals(0)) {
                    // 全て選択
                    this.selectAllFile();
                } else {
                    // 選択しない
                    this.finishSelectMode();
                }
                break;
        }

        // The new Handler is bound to the UI thread's looper, since onClick runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //タッチを可能に
                isActionProcessing = false;
            }
        }, 1000);
    }

    /**
     * Takes MainActivity, registers this fragment with it and adds connection and UDP status
     * listeners whose handlers act only while isVisible is true. Then it loads the date order and
     * picks the starting tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLog.d(TAG, "[FragmentLifecycle] onCreate");

        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        if(mainActivity != null){
            mainActivity.setGalleryFragment(this, this);

            ConnectionPresenter connection = mainActivity.getConnectionPresenter();
            if(connection != null) {
                // A ready session marks the camera connected and reloads the current category on
                // the camera tab; camera not found or disconnected mark it disconnected and show
                // the not-found layout there; errors only hide the progress windows.
                connection.addConnectionListener(new ConnectionPresenterImp.ConnectionPresenterListener() {
                    @Override
                    public void onCheckConnection() {
                        if (isVisible) {
                            showConnectingAnimation();
                        }
                    }

                    @Override
                    public void onStartOpenSession() {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onFinishOpenSession(boolean success) {
                        if (isVisible) {
                        }
                    }

                    @Override
                    public void onReadySession(boolean success, String downloadCtrl, String downloadInfo) {
                        if (isVisible) {
                            dismissConnectingAnimation();

                            isConnectedToCamera = true;

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {

                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.GONE);
                                            }

                                            // selectSearchItem with the current item ends
                                            // selection and loads or redraws that category now
                                            // that the camera answers.
                                            selectSearchItem(selectedSearchItem);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraNotFound() {
                        if (isVisible) {
                            isConnectedToCamera = false;

                            dismissConnectingAnimation();

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {
                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.VISIBLE);
                                            }

                                            // Only the tab highlight is refreshed; nothing is
                                            // loaded, since there is no camera to list.
                                            updateSelectSearchItemButton(selectedSearchItem);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraDisconnected() {
                        if (isVisible) {
                            isConnectedToCamera = false;

                            dismissConnectingAnimation();
                            dismissLoadingAnimation();

                            // プルダウンで選択されタブの場合
                            if (selectedStorageTab == 0) {

                                if(mainActivity != null && !mainActivity.isDestroyed()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cameraNotFoundLayout != null) {
                                                cameraNotFoundLayout.setVisibility(View.VISIBLE);
                                            }

                                            updateSelectSearchItemButton(selectedSearchItem);
                                        }
                                    });


                                }
                            }
                        }
                    }

                    @Override
                    public void onCameraIncompatible(){
                        // An incompatible camera leaves the connection flag as it was and only
                        // reports the problem with a three-second notice.
                        if(isVisible) {
                            dismissConnectingAnimation();
                            dismissLoadingAnimation();

                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 通信できなかった旨の通知
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_attention_camera_incompatible), 3 * 1000);
                                        notificationDialog.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception e) {
                        // A connection error only hides the connecting and loading windows; the
                        // lists and flags stay as they are.
                        if (isVisible) {
                            dismissConnectingAnimation();
                            dismissLoadingAnimation();
                        }
                    }
                });


                // Forwards the camera status to mDactionCameraStatus, created in onResume, and
                // watches the status for an empty memory card.
                connection.addUdpStatusListener(new ConnectionPresenterImp.UdpStatusListener() {
                    @Override
                    public void onUpdateStatus(XCCamStatusMsg xcCamStatusMsg) {
                        if(isVisible) {
                            // When MAIN_STATUS is available, update UI (camera status, ...)
                            if (mDactionCameraStatus!=null) {
                                mDactionCameraStatus.checkCameraStatus(xcCamStatusMsg.getCameraStatus());
                            }
                            // The empty-card dialog is shown once until a status reports the card
                            // present, and its button closes the gallery as a user close, so
                            // onPause keeps the connection.
                            if (xcCamStatusMsg.isSDCardEmpty()) {
                                // SDCARD error occurred
                                if (!notifyMemoryCardEmptyError) {
                                    notifyMemoryCardEmptyError = true;

                                    // notify user to check memory card, and close GalleryFragment
                                    if(mainActivity != null && !mainActivity.isDestroyed()) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //エラーを表示する
                                                DactionSingleDialog mSingleNotifyDialog = new DactionSingleDialog(mainActivity, null, null);
                                                mSingleNotifyDialog.setMessage(R.string.string_attention_sdcard_empty);
                                                mSingleNotifyDialog.setPositiveButton(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Close Gallery Fragment
                                                        finishByUser = true;
                                                        finishFragment();
                                                    }
                                                });
                                                //単一ダイアログの表示
                                                mSingleNotifyDialog.show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Any status without the empty-card condition re-arms the dialog
                                // for the next time the card reads empty.
                                notifyMemoryCardEmptyError = false;
                            }
                        }
                    }

                    @Override
                    public void onErrorOccur(Exception e) {
                        if (isVisible) {
                            if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 通信できなかった旨の通知
                                        NotificationDialog notificationDialog = new NotificationDialog(mainActivity, mainActivity.getString(R.string.string_info_failed_command), 3 * 1000);
                                        notificationDialog.show();
                                    }
                                });
                            }

                        }
                    }

                });

            }
        }

        // The date order is read only here, so a change of the setting while this fragment exists
        // is not picked up.
        formatDate = FormatDate.getValue(CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate"));

        // isConnectedToCamera starts true, so the camera tab is chosen unless the flag was set
        // false before onCreate.
        selectedStorageTab = isConnectedToCamera ? 0 : 1;
    }

    /**
     * Inflates the layout, wires the back key and buttons, builds the seven RecyclerViews and two
     * pager adapters, and keeps the panel, progress and not-found views in fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Acting only on ACTION_UP handles a back press once rather than on both its
                    // down and up events.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // finishByUser tells onPause that the user closed the gallery, so the
                        // camera connection is not destroyed on the way out.
                        finishByUser = true;
                        finishFragment();
                        return true;
                    }
                }
                return false;
            }
        });

        // ヘッダーバー
        CMFrameLayout closeButton = (CMFrameLayout)view.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishByUser = true;
                finishFragment();
            }
        });

        selectDataButtons.add((FrameLayout)view.findViewById(R.id.select_data_camera));
        selectDataButtons.add((FrameLayout)view.findViewById(R.id.select_data_media));

        for (FrameLayout button: selectDataButtons) {
            button.setOnClickListener(this);
        }
        selectDataImage = (ImageView)view.findViewById(R.id.select_data_image);
        view.findViewById(R.id.import_data_button).setOnClickListener(this);


        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_manual));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_video));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_event));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_parking_video));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_parking));
        selectGroupButtons.add((CMTabBarFrameLayout)view.findViewById(R.id.select_data_photo));

        for (CMTabBarFrameLayout tabButton: selectGroupButtons) {
            tabButton.setOnClickListener(this);
        }
        groupTitleIndicator = (ImageView)view.findViewById(R.id.group_title_indicator);

        // ページャー
        topGroupBar = (FrameLayout)view.findViewById(R.id.top_group_bar);


        ArrayList<RecyclerView> pagerOrigins = new ArrayList<RecyclerView>();

        // Lists are built in code on the activity context with MATCH_PARENT layout params and
        // setHasFixedSize(true).
        recyclerViewManual = new RecyclerView(mainActivity);
        recyclerViewManual.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        // One span with span size 1 for every position lays items out in a single column; the same
        // setup repeats for each list.
        final GridLayoutManager manualLayoutManager = new GridLayoutManager(mainActivity, 1);
        manualLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewManual.setLayoutManager(manualLayoutManager);
        recyclerViewManual.setHasFixedSize(true);

        recyclerViewVideo = new RecyclerView(mainActivity);
        recyclerViewVideo.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager videoLayoutManager = new GridLayoutManager(mainActivity, 1);
        videoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewVideo.setLayoutManager(videoLayoutManager);
        recyclerViewVideo.setHasFixedSize(true);

        recyclerViewEvent = new RecyclerView(mainActivity);
        recyclerViewEvent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager eventLayoutManager = new GridLayoutManager(mainActivity, 1);
        eventLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewEvent.setLayoutManager(eventLayoutManager);
        recyclerViewEvent.setHasFixedSize(true);

        recyclerViewParkingVideo = new RecyclerView(mainActivity);
        recyclerViewParkingVideo.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager parkingVideoLayoutManager = new GridLayoutManager(mainActivity, 1);
        parkingVideoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewParkingVideo.setLayoutManager(parkingVideoLayoutManager);
        recyclerViewParkingVideo.setHasFixedSize(true);

        recyclerViewParkingEvent = new RecyclerView(mainActivity);
        recyclerViewParkingEvent.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager parkingEventLayoutManager = new GridLayoutManager(mainActivity, 1);
        parkingEventLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewParkingEvent.setLayoutManager(parkingEventLayoutManager);
        recyclerViewParkingEvent.setHasFixedSize(true);

        recyclerViewPhoto = new RecyclerView(mainActivity);
        recyclerViewPhoto.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager photoLayoutManager = new GridLayoutManager(mainActivity, 1);
        photoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewPhoto.setLayoutManager(photoLayoutManager);
        recyclerViewPhoto.setHasFixedSize(true);

        // The add order makes page index equal SearchItem ordinal, which onClick, selectTab and
        // onPageSelected rely on.
        pagerOrigins.add(recyclerViewManual);
        pagerOrigins.add(recyclerViewVideo);
        pagerOrigins.add(recyclerViewEvent);
        pagerOrigins.add(recyclerViewParkingVideo);
        pagerOrigins.add(recyclerViewParkingEvent);
        pagerOrigins.add(recyclerViewPhoto);

        cameraStorageAdapter = new GalleryDataPagerAdapter(mainActivity, pagerOrigins, null);

        ArrayList<RecyclerView> pagerUsbs = new ArrayList<RecyclerView>();

        recyclerViewMedia = new RecyclerView(mainActivity);
        recyclerViewMedia.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        final GridLayoutManager mediaLayoutManager = new GridLayoutManager(mainActivity, 1);
        mediaLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerViewMedia.setLayoutManager(mediaLayoutManager);
        recyclerViewMedia.setHasFixedSize(true);

        pagerUsbs.add(recyclerViewMedia);

        mediaStorageAdapter = new GalleryDataPagerAdapter(mainActivity, pagerUsbs, null);

        // Pull-to-refresh calls onRefresh on this fragment.
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        contentsViewPager = (ViewPager)view.findViewById(R.id.view_pager);
        // The pager starts on the camera adapter; onResume switches to the phone adapter when
        // selectedStorageTab is 1.
        contentsViewPager.setAdapter(cameraStorageAdapter);
        contentsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CMLog.d("ViewPager","onPageSelected: "+position);
                // Any page change first ends selection mode for the category being left, while
                // selectedSearchItem still names it.
                finishSelectMode();

                switch (position) {
                    case 0:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;
                        break;
                    case 1:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.VIDEO;
                        break;
                    case 2:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.EVENT;
                        break;
                    case 3:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PARKING_VIDEO;
                        break;
                    case 4:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PARKING_EVENT;
                        break;
                    case 5:
                        selectedSearchItem = DownloadPresenterImp.SearchItem.PHOTO;
                        break;
                    // An unknown position leaves selectedSearchItem unchanged.
                    default:
                        break;
                }

                // restart the connection listeners on tab change
                ConnectionPresenter connection = mainActivity.getConnectionPresenter();
                // getConnectionPresenter is called on mainActivity without a null check, so this
                // listener expects the activity to be set.
                if(connection != null){
                    connection.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fileNotFoundLayout = (FrameLayout)view.findViewById(R.id.file_not_found);
        cameraNotFoundLayout = (FrameLayout)view.findViewById(R.id.camera_not_found);

        // ファイル選択
        selectAllFileButton = (CMFrameLayout)view.findViewById(R.id.select_all_file_button);
        selectAllFileButton.setOnClickListener(this);
        selectAllFileImage = (ImageView)view.findViewById(R.id.select_all_file_image);
        // Tag 0 marks the button as select-all until selection mode starts.
        selectAllFileImage.setTag(0);

        //プログレスバー
        itemsInfoLayout = (FrameLayout)view.findViewById(R.id.items_info_layout);

        downloadLayout = (RelativeLayout)view.findViewById(R.id.download_layout);

        fileNameLabel = (TextView)view.findViewById(R.id.filename);
        thumbnailImageView = (ImageView)view.findViewById(R.id.thumbnail);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressCurrentLabel = (TextView)view.findViewById(R.id.label_progress_current);
        progressTotalLabel = (TextView)view.findViewById(R.id.label_progress_total);

        // The panel starts hidden with zeroed labels.
        dismissSelectedItemsInfo();

        // フォントの変更対応
        ArrayList<View> target = CMUtil.getAllChildren(view);
        for(View element : target){
            CMUtil.resizeFont(App.getContext(),element);
        }

        view.requestFocus();

        // Kept so onResume can request focus again, which the back-key listener needs.
        rootView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMLog.d(TAG, "[FragmentLifecycle] onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * In selection mode the item's selected flag as it reaches this callback decides whether it
     * joins or leaves mediaSelectDataList, and the panel is refreshed. Outside selection mode the
     * tap opens the viewer with the whole phone list.
     */
    @Override
    public void onDownloadItemClicked(DownloadItem downloadItem, int position) {
        /* 選択モード */
        if (editing) {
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

    /**
     * A long press outside selection mode clears every other selection, selects this item alone
     * and enters selection mode; a long press during selection mode ends it.
     */
    @Override
    public void onDownloadItemLongPressed(DownloadItem downloadItem, int position) {
        /* 一覧モード */
        if (!editing) {
            /* 他の画像の選択を解除 */
            if (downloadItemAdapter != null) {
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
            mediaSelectDataList.add(downloadItem);
            /* 選択モードに移行 */
            startSelectMode();
            /* 選択モードから一覧モードに戻す */
        } else {
            finishSelectMode();
        }
    }

    /**
     * Stops camera work when the fragment leaves the screen: thumbnails, play mode on the last
     * presenter, and each category's listing, download and list. All load flags are reset so the
     * next visit lists every category again.
     */
    @Override
    public void onPause() {
        super.onPause();
        CMLog.d(TAG, "[FragmentLifecycle] onPause");
        // Cleared first so connection callbacks arriving during teardown are ignored.
        isVisible = false;

        //stop thumbnail download
        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        // stopPlayMode goes to lastPresenter, whichever category it belongs to.
        if (lastPresenter != null) {
            lastPresenter.stopPlayMode();
        }

        // Same per-category cleanup as finishFragment, applied to each presenter that has an
        // adapter.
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

        // With both flags false, the next loadCameraStorageData for any category starts a fresh
        // listing.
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

        // Every overlay is hidden; the delayed dismissals take effect after their own delays.
        dismissCheckFileListAnimation();
        dismissGetFileListAnimation();
        dismissConnectingAnimation();
        dismissLoadingAnimation();
        dismissDownloadAnimation();
        dismissDownloadAbortingAnimation();
        dismissDeleteAnimation();

        // 接続を終了する (ユーザー操作による終了でない場合)
        if (!finishByUser) {
            // Unless the gallery was closed through back, the close button, the empty-card dialog
            // or the play-mode stop, the connection presenter is destroyed on pause.
            if (mainActivity != null) {
                final ConnectionPresenter presenter = mainActivity.getConnectionPresenter();
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        }

        if (mainActivity != null) {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * In selection mode this matches onDownloadItemClicked for camera items. Outside it the tapped
     * item becomes the only selected one; a MOV file then opens the streaming screen, any other
     * file is downloaded alone after the doubled free-space check.
     */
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
                            if (item.filePath.equals(recordItem.filePath)) {
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                    }
                }
                // The whole list is redrawn so only the tapped item shows as selected.
                getPresenter(selectedSearchItem).recordItemAdapter.notifyDataSetChanged();
            }

            // Only MOV files stream; every other media type goes through the download path.
            if (recordItem.mediaType == MediaType.MOV) {
                openStreamingFragment(recordItem, null);
            } else {
                // The check uses this one file's size, so a file needs twice its size free on the
                // app data storage.
                if (isAvailableDownload(recordItem.fileSize)) {
                    /* 端末の画面をスリープさせない */
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // A one-item list is passed, unlike the panel's download button.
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

    /**
     * Same pattern as onDownloadItemLongPressed, applied to the current category's record items.
     */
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
        CMLog.e(TAG, "onRecordItemThumbnailLoaded: " + position);
    }

    /**
     * Waits 200 ms, stops the refresh spinner, then rebuilds the phone list on the phone tab or
     * refreshes the current category on the camera tab; while that presenter is downloading the
     * camera refresh is skipped.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped before the reload, so the loading window or file-list
                // windows show progress instead.
                if (null != mSwipeRefreshLayout) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (selectedStorageTab == selectSmartPhoneTab) {
                    selectTab(selectSmartPhoneTab);
                } else if (!getPresenter(selectedSearchItem).isDownloading()) {
                    loadCameraStorageData();
                }
            }
        }, 200);
    }

    /**
     * Locks portrait, marks the fragment visible, resets the open guards, the empty-card latch and
     * editing, and creates a fresh DactionCameraStatus. On the camera tab it resumes the
     * connection and clears its downloading mark; on the phone tab it rebuilds the stored list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // checkSavingFilePath is called on mainActivity first, so onCreate must already have set
        // it.
        mainActivity.checkSavingFilePath();

        CMLog.d(TAG, "[FragmentLifecycle] onResume");

        // Portrait is requested on every resume.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isVisible = true;

        isOpenStreamingFragment = false;
        isOpenViewerFragment = false;
        notifyMemoryCardEmptyError = false;
        editing = false;

        if (rootView != null) {
            rootView.requestFocus();
        }

        // A new status helper replaces the previous one on every resume, and the UDP listener uses
        // whichever is current.
        mDactionCameraStatus = new DactionCameraStatus();
        mDactionCameraStatus.setCallbacks(new DactionCameraStatus.DactionCameraStatusCallbacks() {

            @Override
            public void startRec() {

            }

            @Override
            public void stopRec() {

            }

            // When the camera's play mode stops, the gallery closes as a user close, so onPause
            // keeps the connection.
            @Override
            public void stopPlayMode() {
                if (isVisible) {
                    dismissLoadingAnimation();
                    finishByUser = true;
                    finishFragment();
                }
            }

            @Override
            public void startPlayMode() {
                // Entering play mode shows a three-second notice while the fragment is visible.
                if (isVisible && mainActivity != null && !mainActivity.isDestroyed()) {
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

        // setDownloading(false) runs on every camera-tab resume; onPause aborts the downloads of
        // presenters that have adapters.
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

    /**
     * Opens the import screen over the container with this fragment as target, aborting thumbnail
     * loading first. The guard resets when the slide-in ends on API 23 and later, or on commit
     * below that where no transition is set.
     */
    public void openDataImportFragment() {
        if (isOpenDataImportFragment) {
            return;
        }

        isOpenDataImportFragment = true;

        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        DataImportFragment importFragment = new DataImportFragment();
        // The target and request code let the import screen report back through onActivityResult.
        importFragment.setTargetFragment(this, REQUEST_CODE_IMPORT_VIEW);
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
        // The commit callback resets the guard only below API 23, where there is no transition to
        // wait for.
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

    /**
     * Opens the streaming screen for a camera file. A given itemList is sent as is; otherwise
     * every record item of lastPresenter's adapter is sent, the tapped one, matched by filePath,
     * selected with its downloaded mark cleared. File and CenterRec information are looked up by
     * path in the current presenter.
     */
    public void openStreamingFragment(RecordItem recordItem, ArrayList<RecordItem> itemList) {
        if (isOpenStreamingFragment) {
            return;
        }

        isOpenStreamingFragment = true;

        ArrayList<RecordItem> list = new ArrayList<>();
        // getPresenter(null) returns lastPresenter, the presenter of the most recent getPresenter
        // call, and stores it again unchanged.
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
        // The bundle keys item, itemList, fileInfo and centerRecFileInfo are what
        // StreamingFragment receives.
        bundle.putParcelable("item", recordItem);
        if (null != itemList) {
            bundle.putParcelableArrayList("itemList", itemList);
        } else {
            bundle.putParcelableArrayList("itemList", list);
        }
        if (null != getPresenter(selectedSearchItem).getFileInfoList()) {
            bundle.putParcelable("fileInfo", (Parcelable) getPresenter(selectedSearchItem).getFileInfoList().get(recordItem.filePath));
        }
        if (null != getPresenter(selectedSearchItem).getCenterRecFileInfoList()) {
            // The CenterRec entry is keyed by the path that convertCenterRecFilePath derives from
            // the item's path.
            bundle.putParcelable("centerRecFileInfo", (Parcelable) getPresenter(selectedSearchItem).getCenterRecFileInfoList().get(CMUtil.convertCenterRecFilePath(recordItem.filePath)));
        }

        // Thumbnail loading stops before the new screen opens.
        ThumbnailDownloadManager manager = ThumbnailDownloadManager.getInstance(getContext());
        if (manager != null) {
            manager.abortDownload();
        }

        StreamingFragment viewer = new StreamingFragment();
        viewer.setTargetFragment(this, REQUEST_CODE_STREAMING);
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

    /**
     * Opens the viewer for a phone file. Without itemList, every DownloadItem of the phone list is
     * sent in list order, with the matching item selected and its downloaded mark cleared.
     */
    public void openViewerFragment(DownloadItem item, ArrayList<DownloadItem> itemList) {

        if (isOpenViewerFragment == true) {
            return;
        }
        isOpenViewerFragment = true;

        // Built from the current adapter, so the list matches what is on screen.
        ArrayList<DownloadItem> currentItemList = new ArrayList<>();
        if (downloadItemAdapter != null) {
            List<Object> groups = downloadItemAdapter.getItems();
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    Object obj = groups.get(i);
                    List<Object> elements = (List<Object>) obj;
                    for (int j = 0; j < elements.size(); j++) {
                        if (elements.get(j) instanceof DownloadItem) {
                            DownloadItem element = (DownloadItem) elements.get(j);
                            if (element.filePath.equals(item.filePath) == true) {
                                element.selected = true;
                                element.downloaded = false;
                            } else {
                                element.selected = false;
                            }
                            currentItemList.add(element);
                        }
                    }
                }
            }
            downloadItemAdapter.notifyDataSetChanged();
        }

        // The passed item is marked too, since it may be a different object from the list entry
        // with the same path.
        item.selected = true;
        item.downloaded = false;

        ThumbnailDownloadManager thumbnailDownloadManager = ThumbnailDownloadManager.getInstance(this.getContext());
        if (thumbnailDownloadManager != null) {
            thumbnailDownloadManager.abortDownload();
        }


        Bundle bundle = new Bundle();
        // The viewer receives the item and the list under the keys item and itemList.
        bundle.putParcelable("item", item);
        if (itemList != null) {
            bundle.putParcelableArrayList("itemList", itemList);
        } else {
            bundle.putParcelableArrayList("itemList", currentItemList);
        }

        ViewerFragment viewerFragment = new ViewerFragment();
        viewerFragment.setTargetFragment(this, REQUEST_CODE_VIEWER);
        viewerFragment.setArguments(bundle);

        /**
         * 右端からスライドして出現するアニメーションを設定
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // エンター時アニメーション設定
            Slide enterSlide = new Slide();
            enterSlide.setSlideEdge(Gravity.END);
            enterSlide.setDuration(300);
            TransitionSet enterTransitionSet = new TransitionSet();
            enterTransitionSet.addTransition(enterSlide);
            enterTransitionSet.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    isOpenViewerFragment = false;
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
            viewerFragment.setEnterTransition(enterTransitionSet);
        }


        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, viewerFragment);
        // After commit the file's name is removed from the saved DownloadFiles set, so the next
        // loadDownloadItemData builds it with isDownload false; the set is saved only when a name
        // was removed.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {


                // 保持ファイルリストを更新
                Set<String> fileNames = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);
                if (fileNames != null) {
                    if (fileNames.contains(item.fileName) == true) {
                        if (fileNames.remove(item.fileName) == true) {
                            CMDataSaveUtil.saveStrings(App.getContext(), "DownloadFiles", fileNames);
                        }
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isOpenViewerFragment = false;
                }


            }
        });
        transaction.commit();
    }

    /**
     * ダウンロードアダプタを設定する
     */
    public void setDownloadItemAdapter(DownloadItemAdapter adapter) {
        // The field is replaced even before onCreateView, when the list view is still null and
        // only the field is set.
        this.downloadItemAdapter = adapter;

        if (this.recyclerViewMedia != null) {
            this.recyclerViewMedia.removeAllViews();
            this.recyclerViewMedia.setAdapter(this.downloadItemAdapter);
        }
    }

    /**
     * Presenter callback with a category's adapter. It is bound to the RecyclerView of
     * selectedSearchItem at the time of the call, then selection mode ends and the empty layout is
     * updated on the UI thread.
     */
    @Override
    public void setRecordItemAdapter(final RecordItemAdapter recordItemAdapter) {

        switch (selectedSearchItem) {
            case MANUAL: // マニュアル
                if (recyclerViewManual != null) {
                    recyclerViewManual.removeAllViews();
                    recyclerViewManual.setAdapter(recordItemAdapter);
                }
                break;
            case VIDEO: // ビデオ
                if (recyclerViewVideo != null) {
                    recyclerViewVideo.removeAllViews();
                    recyclerViewVideo.setAdapter(recordItemAdapter);
                }
                break;
            case EVENT: // イベント
                if (recyclerViewEvent != null) {
                    recyclerViewEvent.removeAllViews();
                    recyclerViewEvent.setAdapter(recordItemAdapter);
                }
                break;
            case PARKING_VIDEO: // ビデオ
                if (recyclerViewParkingVideo != null) {
                    recyclerViewParkingVideo.removeAllViews();
                    recyclerViewParkingVideo.setAdapter(recordItemAdapter);
                }
                break;
            case PARKING_EVENT: // イベント
                if (recyclerViewParkingEvent != null) {
                    recyclerViewParkingEvent.removeAllViews();
                    recyclerViewParkingEvent.setAdapter(recordItemAdapter);
                }
                break;
            case PHOTO: // フォト
                if (recyclerViewPhoto != null) {
                    recyclerViewPhoto.removeAllViews();
                    recyclerViewPhoto.setAdapter(recordItemAdapter);
                }
                break;
            default:
                break;
        }

        // Binding a new adapter ends selection mode, since the old selection belonged to the
        // replaced list.
        finishSelectMode();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileNotFoundLayout != null) {
                    // A null adapter counts as empty and shows the not-found layout.
                    if ((recordItemAdapter != null && recordItemAdapter.getItemCount() > 0)) {
                        fileNotFoundLayout.setVisibility(View.GONE);

                    } else {
                        fileNotFoundLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Asks whether to stop the running download; confirming aborts the current category's
     * presenter download. Opened from the cancel icon of the progress overlay.
     */
    public void showCancelDownloadDialog() {
        cancelDownloadDialog = new DactionDialog(mainActivity, null, null);
        cancelDownloadDialog.setTitle(R.string.string_title_cancel_download);
        cancelDownloadDialog.setMessage(R.string.string_message_cancel_download);
        cancelDownloadDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCancelDownloadTapped = true;

                DownloadPresenterImp presenter = getPresenter(selectedSearchItem);
                presenter.abortDownload();
            }
        });

        cancelDownloadDialog.setNegativeButton(null);
        cancelDownloadDialog.show();

    }

    /**
     * Shows the storage-move window, creating it on the first call; does nothing while the
     * fragment is not visible.
     */
    public void showChangingFileDirectoryAnimation() {
        if (this.isVisible == false) {
            return;
        }

        // The window is created on the calling thread; only show runs on the UI thread.
        if (changingDirectoryAnimation == null) {
            changingDirectoryAnimation = new ProcessingAnimationWindow(mainActivity,
                    R.layout.popup_loading_change_app_data_directory);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (changingDirectoryAnimation != null) {
                        if (changingDirectoryAnimation.isShowing() == false) {
                            changingDirectoryAnimation.show();
                        }
                    }
                }
            });
        }

    }

    /**
     * Creates and shows the second file-list window only when none exists, so a title given while
     * one is already shown is ignored; its cancel button stops the listing.
     */
    @Override
    public void showCheckFileList2Animation(String progressTitle) {
        if (this.isVisible == false) {
            return;
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileList2Animation == null) {
                        getFileList2Animation = new GetFileList2AnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        if (progressTitle != null) {
                            getFileList2Animation.setProgressTitle(progressTitle);
                        }

                        getFileList2Animation.show();
                    }
                }
            });
        }
    }

    /**
     * Same as showCheckFileList2Animation with the first window type; both share the dismiss and
     * progress methods.
     */
    @Override
    public void showCheckFileListAnimation(String progressTitle) {
        if (this.isVisible == false) {
            return;
        }
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation == null) {
                        getFileListAnimation = new GetFileListAnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        if (progressTitle != null) {
                            getFileListAnimation.setProgressTitle(progressTitle);
                        }

                        getFileListAnimation.show();
                    }
                }
            });
        }
    }

    /**
     * Shows the connecting window while visible, creating it on first use; a repeat call while it
     * is showing does nothing.
     */
    @Override
    public void showConnectingAnimation() {
        if (this.isVisible == false) {
            return;
        }
        if (connectingAnimation == null) {
            connectingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_connecting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingAnimation != null) {
                        if (connectingAnimation.isShowing() == false) {
                            connectingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the deleting window with the same visible check and lazy creation.
     */
    @Override
    public void showDeleteAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (deletingAnimation == null) {
            deletingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_deleting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deletingAnimation != null) {
                        if (deletingAnimation.isShowing() == false) {
                            deletingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the aborting window the same way; dismissDownloadAbortingAnimation hides it three
     * seconds after its call.
     */
    @Override
    public void showDownloadAbortingAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (downloadAbortingAnimation == null) {
            downloadAbortingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_download_aborting_animation);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadAbortingAnimation != null) {
                        if (downloadAbortingAnimation.isShowing() == false) {
                            downloadAbortingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the progress overlay and wires its cancel icon to the cancel prompt; unlike the window
     * show methods it does not check isVisible.
     */
    @Override
    public void showDownloadAnimation() {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadLayout != null) {
                        downloadLayout.setVisibility(View.VISIBLE);
                        // setOnClickListener makes the view clickable even with a null listener,
                        // so the overlay takes touches instead of the list below it.
                        downloadLayout.setOnClickListener(null);
                        View cancel = downloadLayout.findViewById(R.id.cancel_download_iv);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCancelDownloadDialog();
                            }
                        });

                        // The bar starts at 0 of 100, matching the percentage written by
                        // updateProgressDownloadAnimation.
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                    }

                }
            });
        }

    }

    /**
     * Shows the first file-list window without a title when none exists.
     */
    @Override
    public void showGetFileListAnimation() {
        if (this.isVisible == false) {
            return;
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation == null) {
                        getFileListAnimation = new GetFileListAnimationWindow(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                abortLoadCameraStorageData();
                            }
                        });

                        getFileListAnimation.show();
                    }
                }
            });
        }
    }

    /**
     * Loading window used by phone-list rebuilds; it is skipped while not visible, so the later
     * dismiss finds nothing to hide.
     */
    public void showLoadingAnimation() {

        if (this.isVisible == false) {
            return;
        }

        if (loadingAnimation == null) {
            loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_camera_control);
        }

        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingAnimation != null) {
                        if (loadingAnimation.isShowing() == false) {
                            loadingAnimation.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates whichever file-list window exists; if both exist they get the same numbers.
     */
    @Override
    public void updateProgressCheckFileListAnimation(final int progress, final int total) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation != null) {
                        getFileListAnimation.setProgress(progress, total);
                    }
                    if (getFileList2Animation != null) {
                        getFileList2Animation.setProgress(progress, total);
                    }
                }
            });
        }

    }

    /**
     * Percent is currentSize * 100 / totalSize truncated, e.g. 37.5 of 150 gives 25; both sizes
     * are shown with one decimal. A totalSize of 0 gives Infinity or NaN, which the int cast turns
     * into Integer.MAX_VALUE or 0.
     */
    @Override
    public void updateProgressDownloadAnimation(final double currentSize, final double totalSize) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    double progressPercentDecpartVal = currentSize * 100 / totalSize;
                    int progressPercentVal = (int) progressPercentDecpartVal;
                    progressBar.setProgress(progressPercentVal);
                    progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.1f", currentSize));
                    progressTotalLabel.setText(String.format(Locale.getDefault(), "%.1f", totalSize));

                }
            });
        }
    }

    /**
     * Shows the name and thumbnail of the file now downloading; null views are skipped.
     */
    @Override
    public void updateProgressDownloadInfo(final String fileName, final Bitmap bitmap) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (fileNameLabel != null) {
                        fileNameLabel.setText(fileName);
                    }

                    if (thumbnailImageView != null) {
                        thumbnailImageView.setImageBitmap(bitmap);
                    }


                }
            });
        }
    }

    /**
     * Same update as updateProgressCheckFileListAnimation, applied to both file-list windows.
     */
    @Override
    public void updateProgressGetFileListAnimation(final int progress, final int total) {
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getFileListAnimation != null) {
                        getFileListAnimation.setProgress(progress, total);
                    }

                    if (getFileList2Animation != null) {
                        getFileList2Animation.setProgress(progress, total);
                    }
                }
            });
        }
    }

}
