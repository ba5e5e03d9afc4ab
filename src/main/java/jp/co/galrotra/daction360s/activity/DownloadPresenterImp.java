/*
 * Lists, filters, downloads and deletes recordings stored on a camera reached through
 * XcHttpClient, and feeds the results to a GalleryMvpView and a RecordItemAdapter. Every operation
 * is a chain of steps queued on the shared CMPromise taskPromise: device commands paired with
 * httpClient, and methods of this class paired by name, each step calling doPromise when done so
 * the next one runs. Camera replies arrive in httpClientResponseListener, which fills mediaItems
 * from file lists, fills fileInfoList and centerRecFileInfoList from file info, and hands
 * downloaded temp files to dataRcvSuccess. A download copies each primary file, its "/S0"
 * companion and its log into app storage, then records them in Realm through removeDuplicate and
 * insertVideoManagement. Operations share taskPromise, mediaItems and the file-info maps: delete,
 * getAllThumbnails and downloads replace the queue, while getCameraStorageData appends to an
 * existing one.
 */
package jp.co.galrotra.daction360s.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.gallery.CMInterface;
import jp.co.galrotra.daction360s.activity.gallery.GalleryMvpView;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.SaveFileNameString;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMPromise;
import jp.co.galrotra.daction360s.util.device.CmHttpClient;
import jp.co.galrotra.daction360s.util.device.Command;
import jp.co.galrotra.daction360s.util.device.FileInfo;
import jp.co.galrotra.daction360s.util.device.XcHttpClient;
import jp.co.galrotra.daction360s.util.device.XmlParser;
import jp.co.galrotra.daction360s.util.gpslog.GpsParser;
import jp.co.galrotra.daction360s.view.NotificationDialog;

/**
 * Serves as the PromiseInterface of taskPromise, so the method names queued with this as target
 * are methods of this class, and errorOccur empties the queue when the promise reports an error.
 */
public class DownloadPresenterImp implements DownloadPresenter, CMPromise.PromiseInterface {
  private static final String TAG = "DownloadPresenterImp";

  /**
   * コンテキスト
   */
  private Context context;

  /**
   * GalleryFragment
   */
  private GalleryMvpView galleryMvpView;

  /**
   * RecyclerView アダプター
   */
  public RecordItemAdapter recordItemAdapter;

  /**
   * RecyclerView リスナー
   */
  private RecordItemAdapter.OnRecyclerListener mListener;

  /**
   * MediaItemリスト
   */
  private ArrayList<MediaItem> mediaItems;

  /**
   * 検索用データベース型
   */
  public enum SearchItem {
    /**
     * Each value picks the animation text in getFileInformation and the filter applied to
     * file-info replies: VIDEO and PARKING_VIDEO require a VIDEO record mode with drive or parking
     * operation mode respectively, while the other values accept every file.
     */
    MANUAL,
    VIDEO,
    EVENT,
    PARKING_VIDEO,
    PARKING_EVENT,
    PHOTO
  }

  /**
   * 現在選択されている検索データベース型
   */
  private SearchItem selectedSearchItem = SearchItem.MANUAL;

  /**
   * Builds the selection from mediaItems, not from the adapter; entries whose RecordItem was never
   * created by putToMediaRawData are skipped, and a null mediaItems gives an empty list.
   */
  @Override
  public List<RecordItem> getSelectedItems() {
    List<RecordItem> list = new ArrayList<>();
    if (mediaItems != null) {
      for (MediaItem mediaItem : mediaItems) {
        if (mediaItem.recordItem != null) {
          if (mediaItem.recordItem.selected) {
            list.add(mediaItem.recordItem);
          }
        }
      }
    }
    return list;
  }

  /**
   * Sums the sizes of every selected primary file and of its "/S0" companion in MiB. Example: two
   * selected files of 104857600 bytes each, one with a 52428800-byte companion, give 100 + 100 +
   * 50 = 250.0, with an itemSize of 2.
   */
  @Override
  public ItemsInfo getSelectedItemsInfo() {
    List<RecordItem> selectedItemList = getSelectedItems();

    int itemSize = selectedItemList.size();
    double downloadSize = 0.0;

    if (selectedItemList.size() > 0) {
      for (int i=0; i<selectedItemList.size(); i++) {
        RecordItem item = selectedItemList.get(i);
        String filePath = item.filePath;
        // Every selected path must have an entry in fileInfoList, which is filled by file-info
        // replies in httpClientResponseListener; sizes are bytes divided by 1024 * 1024.
        downloadSize += ((double)fileInfoList.get(filePath).size()) / (1024.0 * 1024.0);

        // The companion only counts when its file info was fetched, so a missing entry adds
        // nothing instead of failing.
        if (centerRecFileInfoList != null) {
          String centerRecFilePath = CMUtil.convertCenterRecFilePath(filePath);
          FileInfo fileInfo = centerRecFileInfoList.get(centerRecFilePath);
          if (fileInfo != null) {
            downloadSize += ((double)fileInfo.size()) / (1024.0 * 1024.0);
          }
        }
      }
    }

    ItemsInfo itemsInfo = new ItemsInfo(selectedItemList.size(), downloadSize);

    return itemsInfo;
  }

  /**
   * 選択中アイテムリスト
   */
  public class ItemsInfo {
    /**
     * Holds the selection count and its total in MiB, as computed by getSelectedItemsInfo.
     */
    public long itemSize;
    public double downloadSize;

    public ItemsInfo(int itemSize, double downloadSize) {
      this.itemSize = itemSize;
      this.downloadSize = downloadSize;
    }
  }

  /**
   * 選択中ダウンロード対象アイテムリスト
   */
  private List<RecordItem> downloadItems;

  /**
   * Tcp Client
   */
  private XcHttpClient httpClient;

  /**
   * Tcp Client Getファイルリスト
   */
  private ArrayList<String> downloadFilePathList = new ArrayList<>();

  /**
   * Tcp Client Downloadingファイルリスト
   */
  private ArrayList<String> downloadingFilePathList = new ArrayList<>();

  /**
   * 処理同期用 (ネットワーク処理等のスレッド待ちが必要な処理があるので) PromiseObject
   */
  private CMPromise taskPromise;

  /**
   * 処理同期用 (ダウンロードを中断するのに必要な処理があるので) PromiseObject
   */
  private CMPromise mAbortDownloadTaskPromise;

  /**
   * 中断中警告ダイアログ
   */
  private DactionSingleDialog mDisconnectingDialog;

  /**
   * ダウンロード中アイテムの円形サムネイル
   */
  private Bitmap thumbnailBitmap = null;

  /**
   * アップデートフラグ
   */
  private boolean needsUpdateDownloadInfo = false;
  /**
   * Set in startDownloadStorageDataProcess and cleared by downloadStorageDataFinish, dataRcvError,
   * the abort promise callbacks and cancelDownloadStorageDataProcess; isDownloading() reports it.
   */
  private boolean isDownloading;
  /**
   * Cleared at each download start and set when an AbortDownload reply arrives; dataRcvError
   * passes it to the view so an abort can be told apart from a failed transfer.
   */
  private boolean isAbortedDownloading;

  /**
   * 保存ファイル名管理
   */
  private SaveFileNameString mSaveFileNames;

  /**
   * ダウンロードファイルサイズ
   */
  private double totalDownloadSize;

  /**
   * ダウンロード済みファイルサイズ
   */
  private double totalDownloadedSizeB;

  /**
   * 周期ファイルサイズ
   */
  private double subDownloadSize;

  /**
   * カメラストレージ読み込みを中断
   */
  private boolean isAbortingLoadCameraStorageData = false;

  /**
   * コンストラクタ
   */
  public DownloadPresenterImp(Context context) {
    // Keeps the context for string resources, the storage directory lookup and creating
    // XcHttpClient. setGalleryFragment must be called before any listing, since
    // getFileInformation, loadMediaDataAdapter and finishLoadCameraStorageThumbnails use
    // galleryMvpView without a null check.
    this.context = context;
  }

  /**
   * setter
   */
  public void setGalleryFragment(GalleryMvpView galleryMvpView, RecordItemAdapter.OnRecyclerListener mListener) {
    // mListener is handed to each RecordItemAdapter built in loadMediaDataAdapter, so a listener
    // set later only takes effect on the next listing.
    this.galleryMvpView = galleryMvpView;
    this.mListener = mListener;
  }

  /**
   * 終了処理
   */
  @Override
  public void finish() {

    // ダイアログ削除
    dismissAllAnimation();

    // TCPクライアントを閉じる
    closeTcpClient();

    // The interface is detached before the queue is emptied and the promise dropped, so the old
    // promise no longer points back at this presenter; the next operation creates a fresh one.
    if (taskPromise != null) {
      taskPromise.setInterface(null);
      taskPromise.removeAllPromise();
      taskPromise = null;
    }

  }

  /**
   * すべてのGalleryFragmentのアニメーションを消す
   */
  private void dismissAllAnimation() {
    // Dismisses every progress dialog the presenter may have shown, whichever operation was
    // running; used by finish and by errorOccurred.
    if (galleryMvpView != null) {
      galleryMvpView.dismissConnectingAnimation(); // 接続開始
      galleryMvpView.dismissGetFileListAnimation(); // ファイルリスト取得
      galleryMvpView.dismissCheckFileListAnimation(); // ファイルチェック
      galleryMvpView.dismissDownloadAnimation(); // ダウンロード
      galleryMvpView.dismissDeleteAnimation(); // 削除
      galleryMvpView.dismissDownloadAbortingAnimation(); // ダウンロード中断
    }
  }

  /**
   * タスクが実行中かどうか 例えば、ダウンロード中など
   */
  @Override
  public boolean isDownloading() {
    return isDownloading;
  }

  // End Control

  // Begin Device Http Command

  @Override
  public void startGetFileInfo() {
    // Queued by name before each item's file-info requests in getFileInformation; it does no work
    // of its own and only advances the queue to the next step.
    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  @Override
  public void startGetCenterRecFileInfo() {
    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  /**
   * Queued once after all per-item file-info requests; like the start step it only lets the queue
   * move on, here to loadMediaDataAdapter.
   */
  @Override
  public void finishGetFileInfo() {
    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  @Override
  public void finishGetCenterRecFileInfo() {
    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  /**
   * カメラ側にあるメディアデータ一覧を取得する
   */
  @Override
  public boolean getAllThumbnails() {

    // Starts from an empty list and clears any earlier abort request, because each list reply
    // appends to mediaItems and the abort flag is checked after every reply.
    mediaItems = new ArrayList<>();
    isAbortingLoadCameraStorageData = false;

    openTcpClient();

    // Always replaces taskPromise, so any steps still queued from an earlier operation are left
    // behind with the old promise.
    taskPromise = new CMPromise();
    taskPromise.setInterface(this);
    // Each of the five list replies goes through the GetFileList branch of
    // httpClientResponseListener and appends its "/00" files to the same mediaItems; the filter
    // later applied to file info is whatever selectedSearchItem currently holds.
    taskPromise.addPromisePair(httpClient, Command.GET_VIDEO_FILE_LIST_ALL.signature());
    taskPromise.addPromisePair(httpClient, Command.GET_EVENT_FILE_LIST_ALL.signature());
    taskPromise.addPromisePair(httpClient, Command.GET_PARKING_FILE_LIST_ALL.signature());
    taskPromise.addPromisePair(httpClient, Command.GET_MANUAL_FILE_LIST_ALL.signature());
    taskPromise.addPromisePair(httpClient, Command.GET_PHOTO_FILE_LIST_ALL.signature());
    // getFileInformation is queued behind all five list commands, so it runs only after they have
    // been answered.
    taskPromise.addPromisePair(this, "getFileInformation");

    // Returns whatever doPromise reports for starting the chain.
    return taskPromise.doPromise();
  }

  /**
   * 常時録画データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStorageVideoData() {
    selectedSearchItem = SearchItem.VIDEO;
    return getCameraStorageData(Command.GET_VIDEO_FILE_LIST_ALL.signature());
  }

  /**
   * 衝撃感知データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStorageEventData() {
    selectedSearchItem = SearchItem.EVENT;
    return getCameraStorageData(Command.GET_EVENT_FILE_LIST_ALL.signature());
  }

  /**
   * 駐車時録画データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStorageParkingVideoData() {
    // Parking videos come from the same list command as drive videos; the PARKING_VIDEO search
    // item makes the file-info handler keep only files recorded in ParkingRecMode.
    selectedSearchItem = SearchItem.PARKING_VIDEO;
    return getCameraStorageData(Command.GET_VIDEO_FILE_LIST_ALL.signature());
  }

  /**
   * 駐車時衝撃感知データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStorageParkingData() {
    selectedSearchItem = SearchItem.PARKING_EVENT;
    return getCameraStorageData(Command.GET_PARKING_FILE_LIST_ALL.signature());
  }

  /**
   * 任意データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStorageManualData() {
    selectedSearchItem = SearchItem.MANUAL;
    return getCameraStorageData(Command.GET_MANUAL_FILE_LIST_ALL.signature());
  }

  /**
   * 写真データ取得
   *
   * @return true: リクエスト実行
   * false: 既にリクエスト実行中
   */
  @Override
  public boolean getCameraStoragePhotoData() {
    selectedSearchItem = SearchItem.PHOTO;
    return getCameraStorageData(Command.GET_PHOTO_FILE_LIST_ALL.signature());
  }

  /**
   * カメラストレージにあるデータの読み込みを中断する
   */
  @Override
  public void abortLoadCameraStorageData() {
    // Only sets a flag: the next successful camera reply trims the queue up to
    // loadMediaDataAdapter, and finishLoadCameraStorageThumbnails clears the flag again.
    isAbortingLoadCameraStorageData = true;
  }

  /**
   * カメラストレージにあるデータを取得する
   */
  private boolean getCameraStorageData(String signature) {
    // Clears the previous listing and any abort request before the new list reply starts
    // appending.
    mediaItems = new ArrayList<>();
    isAbortingLoadCameraStorageData = false;

    openTcpClient();

    // An existing promise is reused, so these steps are appended after whatever is already queued
    // on it.
    if (taskPromise == null) {
      taskPromise = new CMPromise();
      taskPromise.setInterface(this);
    }
    // Player mode is requested before the list command, and getFileInformation is queued last so
    // it sees the filled mediaItems.
    taskPromise.addPromisePair(httpClient, Command.START_PLAYER_MODE.signature());
    taskPromise.addPromisePair(httpClient, signature);
    taskPromise.addPromisePair(this, "getFileInformation");
    return taskPromise.doPromise();
  }

  /**
   * ファイルの詳細を取得する
   */
  @Override
  public void getFileInformation() {

    // With nothing to inspect, the adapter is cleared and the load is finished at once; this
    // method then queues nothing further.
    if (taskPromise == null || mediaItems == null || mediaItems.size() <= 0) {

      galleryMvpView.setRecordItemAdapter(null);

      finishLoadCameraStorageData();

      return;
    }

    // ファイル情報の取得
    getFileInformationCount = 0;
    CMLog.e(TAG, "getFileInformation: " + mediaItems.size() + " files");

    // Picks the progress dialog and its text from selectedSearchItem; VIDEO and PARKING_VIDEO
    // share one text and use the second dialog style.
    if (galleryMvpView != null) {
      switch (selectedSearchItem) {
        case VIDEO:
          galleryMvpView.showCheckFileList2Animation(context.getString(R.string.string_checking_video_folder));
          break;
        case EVENT:
          galleryMvpView.showCheckFileListAnimation(context.getString(R.string.string_checking_event_folder));
          break;
        case PARKING_EVENT:
          galleryMvpView.showCheckFileListAnimation(context.getString(R.string.string_checking_parking_folder));
          break;
        case MANUAL:
          galleryMvpView.showCheckFileListAnimation(context.getString(R.string.string_checking_manual_folder));
          break;
        case PHOTO:
          galleryMvpView.showCheckFileListAnimation(context.getString(R.string.string_checking_photo_folder));
          break;
        case PARKING_VIDEO:
          galleryMvpView.showCheckFileList2Animation(context.getString(R.string.string_checking_video_folder));
          break;


      }
    }

    // Counts items that have a path but still lack file info or a RecordItem; this total is the
    // denominator shown in the progress text.
    int needLoadFileCount = 0;
    int progressCount = 0;
    for (int i = 0; i < mediaItems.size(); i++) {

      MediaItem mediaItem = mediaItems.get(i);
      if (mediaItem.filePath != null && (mediaItem.fileInfo == null || mediaItem.recordItem == null)) {
        needLoadFileCount++;
      }
    }

    // When every item is already loaded, no per-item steps are queued and the chain goes straight
    // to loadMediaDataAdapter.
    if (needLoadFileCount > 0) {

      // Every item gets a start step and a progress step, but only items not yet marked infoLoaded
      // get GET_FILE_INFO requests.
      for (int i = 0; i < mediaItems.size(); i++) {

        taskPromise.addPromisePair(this,"startGetFileInfo");

        MediaItem mediaItem = mediaItems.get(i);
        if (!mediaItem.infoLoaded) {
          if (mediaItem.filePath != null) {
            // progressCount grows only with primary-file requests, so the "/S0" request queued
            // next does not advance the shown count.
            taskPromise.addPromisePair(httpClient, Command.GET_FILE_INFO.signature(), mediaItem.filePath);
            progressCount++;
          }
          if (mediaItem.centerFilePath != null) {
            taskPromise.addPromisePair(httpClient, Command.GET_FILE_INFO.signature(), mediaItem.centerFilePath);
          }
        }

        // The count is frozen into the string when queued. Example: with three unloaded items the
        // progress steps carry 1/3, 2/3 and 3/3; an already loaded item repeats the previous
        // value.
        taskPromise.addPromisePair(this, "updateGetFileListProgress",
            String.format(Locale.getDefault(), "%d/%d", progressCount, needLoadFileCount));
      }

      taskPromise.addPromisePair(this, "finishGetFileInfo");
    }

    // 2 stage
    taskPromise.addPromisePair(this, "loadMediaDataAdapter");
    // loadMediaDataAdapter is queued whether or not any file info was requested, so the adapter is
    // rebuilt at the end of every listing that gets this far.
    taskPromise.doPromise();
  }

  /**
   * 指定ファイルのサムネイルをカメラからダウンロードする
   */
  @Override
  public void getThumbnails(final String filePath) {

    // The camera serves thumbnails from its CGI URL, with the file path as data and Thumbnail as
    // arg.
    String url = String.format(XcHttpClient.getCgiUrl() + "data=%s&arg=%s", filePath,"Thumbnail");

    // Caching is off in memory and on disk and the request runs at immediate priority, so each
    // call fetches the thumbnail from the camera again.
    Glide
        .with(App.getContext())
        .load(url)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .priority(Priority.IMMEDIATE)
        .listener(new RequestListener<String, Bitmap>() {
          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            if (e != null) {
              CMLog.e(TAG, "onException[" + model + "]: " + e.getLocalizedMessage());
            } else {
              CMLog.e(TAG, "onException[" + model + "]: ");
            }

            // A failed thumbnail still advances taskPromise, so one missing image does not stall
            // the queued chain.
            if (taskPromise != null) {
              taskPromise.doPromise();
            }

            // Returning false lets Glide go on with its normal failure handling for the target.
            return false;
          }

          @Override
          public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            CMLog.e(TAG, "onResourceReady[" + model + "]: ");

            // The queue is advanced first, before the bitmap is placed in the adapter.
            if (taskPromise != null) {
              taskPromise.doPromise();
            }

            if (recordItemAdapter != null) {
              List<Object> items = recordItemAdapter.getItems();
              boolean isFound = false;
              // Searches each adapter section, a list of a date header followed by RecordItems,
              // for the entry whose path matches, stores the bitmap on it and stops at the first
              // match.
              for (int i=0; i<items.size(); i++) {

                List list = (List)items.get(i);
                for (int j=0; j<list.size(); j++) {
                  if (list.get(j) instanceof RecordItem) {

                    if (((RecordItem)list.get(j)).filePath.equals(filePath)) {
                      ((RecordItem)list.get(j)).thumbnailBitmap = resource;
                      isFound = true;
                      break;
                    }
                  }
                }

                if (isFound) {
                  // The section index is used as the adapter position, so the whole date section
                  // is redrawn.
                  recordItemAdapter.notifyItemChanged(i);
                  break;
                }
              }
            }

            if (galleryMvpView != null) {
              galleryMvpView.didLoadThumbnailData();
            }

            // Returning false lets Glide also deliver the bitmap to the target below, which
            // ignores it; the bitmap is used only through this listener.
            return false;
          }
        })
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

          }
        });
  }

  @Override
  public void loadMediaDataAdapter() {

    // Without a promise the listing has been torn down, for example by finish or by an
    // AbortDownload reply, and nothing is built.
    if (taskPromise == null) {
      CMLog.e(TAG, "loadMediaDataAdapter: Promise is null.");
      return;
    }

    ArrayList<Object> items = new ArrayList<>();

    if (mediaItems != null && mediaItems.size() > 0) {
      // Sorts newest first by capture time; items without a RecordItem compare as time 0 and so
      // end up last.
      mediaItems = SortMediaItems(mediaItems);

      for (int i=0; i<mediaItems.size(); i++) {
        MediaItem mediaItem = mediaItems.get(i);
        // record item
        if (mediaItem.recordItem != null && mediaItem.centerFilePath != null && mediaItem.centerFileInfo != null) {
          // The companion's name and size are copied onto the RecordItem only when its file info
          // arrived.
          mediaItem.recordItem.centerRecFileName = CMUtil.getFileName(mediaItem.centerFilePath);
          mediaItem.recordItem.centerRecFileSize = mediaItem.centerFileInfo.size();
        }
      }

      // Groups the sorted items into one section per capture day: each section is a list whose
      // first element is the day as a yyyy/MM/dd string and whose other elements are RecordItems.
      // Example: three items, two from one day and one from the day before, give [[later day, r1,
      // r2], [earlier day, r3]].
      List list = null;
      long beforeDate = 0;

      for (int i=0; i<mediaItems.size(); i++) {

        MediaItem mediaItem = mediaItems.get(i);

        RecordItem recordItem = mediaItem.recordItem;
        // Items whose file info never came back have no RecordItem and are left out of the
        // adapter, though they stay in mediaItems.
        if (recordItem == null) {
          CMLog.e(TAG, mediaItem.filePath + " はRecordItemがないのでNG");
          continue;
        }
        long currentDate = recordItem.captureDate;

        // captureDate is local midnight of the capture day, set in putToMediaRawData, so equal
        // values mean the same day, and the sort makes same-day items adjacent.
        if (beforeDate == 0 || beforeDate != currentDate) {

          if (list != null) {
            items.add(list);
          }

          list = new ArrayList();
          list.add(CMUtil.dateToStringWithLocalTimezone(new Date(currentDate), "yyyy/MM/dd"));
          CMLog.e(TAG, "data: " + list.get(list.size()-1).toString());
        }
        list.add(recordItem);

        CMLog.e(TAG, "item: " + recordItem.filePath);

        beforeDate = currentDate;
      }

      // The last open section is only added here, after the loop.
      if (list != null) {
        items.add(list);
      }
    }

    // The adapter is replaced on every listing, with an empty section list when nothing was found.
    recordItemAdapter = new RecordItemAdapter(galleryMvpView.context(), items, mListener);
    galleryMvpView.setRecordItemAdapter(recordItemAdapter);

    // Loading dialogs are closed here, before thumbnails load; finishLoadCameraStorageThumbnails
    // is queued as the next step.
    finishLoadCameraStorageData();

    taskPromise.addPromisePair(this,"finishLoadCameraStorageThumbnails");
    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  /**
   * 選択されたアイテムを削除する
   */
  @Override
  public void delete() {
    // Starts a new promise for the deletion chain, replacing any earlier one.
    openTcpClient();
    taskPromise = new CMPromise();
    taskPromise.setInterface(this);

    List<RecordItem> selectedItems = getSelectedItems();
    // With nothing selected, nothing is queued and no dialog is shown.
    if (selectedItems.size() > 0) {

      if (galleryMvpView != null) {
        galleryMvpView.showDeleteAnimation();
      }

      for (RecordItem recordItem : selectedItems) {
        String filePath = recordItem.filePath;

        // 記録ファイル
        taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), filePath);

        // 前方録画
        if (centerRecFileInfoList != null) {

          // The "/S0" companion is deleted only when its file info is known, the same check used
          // for sizes and downloads.
          String centerRecFilePath = CMUtil.convertCenterRecFilePath(filePath);
          FileInfo fileInfo = centerRecFileInfoList.get(centerRecFilePath);
          if (fileInfo != null) {
            taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), centerRecFilePath);
          }
        }

        // ログファイル
        if (CMUtil.isMovieFile(filePath)) {
          // Movie files also have their log deleted; its path is derived with convertLogFilePath
          // rather than taken from the listing.
          String logFilePath = CMUtil.convertLogFilePath(filePath);
          taskPromise.addPromisePair(httpClient, Command.DELETE_FILE.signature(), logFilePath);
        }

      }

      // Queued after all delete commands, so the adapter and mediaItems change only after the
      // camera has answered them.
      taskPromise.addPromisePair(this, "removeSelectedItemsFromAdapter");

      taskPromise.doPromise();
    }

  }

  // End Device Http Command

  // Begin Property

  /**
   * 記録ファイル情報
   */
  private FileInfo recFileInfo;
  /**
   * 記録ファイルパス
   */
  private String recFilePath;
  /**
   * 記録ファイル管理
   */
  private HashMap<String, FileInfo> fileInfoList;

  /**
   * 前方録画ファイル情報
   */
  private FileInfo centerRecFileInfo;
  /**
   * 前方録画ファイルパス
   */
  private String centerRecFilePath;
  /**
   * 前方録画ファイル管理
   */
  private HashMap<String, FileInfo> centerRecFileInfoList;

  /**
   * 録画ファイル一時保存名
   */
  private String savedRecFileName;

  /**
   * Getter for FileInfo
   */
  public FileInfo getRecFileInfo(String filePath) {
    // Returns null for a null path or before any file info has arrived.
    if (filePath == null || fileInfoList == null) {
      return null;
    }
    return fileInfoList.get(filePath);
  }

  /**
   * Getter for FileInfoList
   */
  public HashMap<String, FileInfo> getFileInfoList() {
    return fileInfoList;
  }

  /**
   * Getter for 前方録画FileInfo
   */
  public FileInfo getCenterRecFileInfo(String filePath) {
    // Takes the primary path and maps it to its "/S0" path before the lookup.
    if (filePath == null || centerRecFileInfoList == null) {
      return null;
    }

    String centerRecFilePath = CMUtil.convertCenterRecFilePath(filePath);
    return centerRecFileInfoList.get(centerRecFilePath);
  }

  /**
   * Getter for 前方録画FileInfoList
   */
  public HashMap<String, FileInfo> getCenterRecFileInfoList() {
    return centerRecFileInfoList;
  }

  // end Property

  /**
   * ファイル情報からRecordItemを生成し、該当するMediaItemに設定する
   */
  private void putToMediaRawData(String filePath, FileInfo fileInfo) {
    // Builds the RecordItem for one primary file from its FileInfo and attaches it to the matching
    // MediaItem; called from the file-info branch of httpClientResponseListener.
    CameraFolder folder = CameraFolder.getValue(CMUtil.getFolderName(filePath));
    String fileName = CMUtil.getFileName(filePath);
    MediaType mediaType = MediaType.getValue(fileInfo.type());
    long size = fileInfo.size();
    long thumbSize = fileInfo.thumbSize();
    // captureDateTime is the capture time as a local-timezone Date in milliseconds, used for
    // sorting.
    Date date = CMUtil.convertToLocalTimezoneDate(fileInfo.captureDate(), "yyyyMMddHHmmss");
    long captureDateTime = date.getTime();
    // captureDate drops the time of day by formatting as yyyyMMdd and parsing back, giving local
    // midnight. Example: a capture at 14:30 local time yields the millis of 00:00 on that same
    // day, which loadMediaDataAdapter uses as the section key.
    long captureDate = CMUtil.stringToDateWithLocalTimezone(CMUtil.dateToStringWithLocalTimezone(date, "yyyyMMdd"),
        "yyyyMMdd").getTime();
    long recordTime = fileInfo.recordTime();
    RecordMode recordMode = RecordMode.getValue(fileInfo.recordMode());
    CameraOperationMode operationMode = CameraOperationMode.getValue(fileInfo.operationMode());
    int width = fileInfo.width();
    int height = fileInfo.height();
    double triggerAcceleration = fileInfo.trigger_acceleration();
    ArrayList<String> shockTriggerList = fileInfo.shock_trigger_list();
    double captureLatitude = fileInfo.captureLatitude();
    double captureLongitude = fileInfo.captureLongitude();
    ShootingScene shootingScene = ShootingScene.getValue(fileInfo.shootingScene());
    long recNo = fileInfo.recNo();
    long driveNo = fileInfo.driveNo();
    CameraOrientation orientation = CameraOrientation.getValue(fileInfo.orientation());
    int wdr = fileInfo.wdr();
    int iso = fileInfo.iso();
    String shutter = fileInfo.shutter();

    // 既にダウンロード済みかどうかをデータベースで確認
    boolean alreadyDownloaded;
    // Without a known record mode the file is treated as not yet downloaded.
    if (recordMode != null) {
      // The capture time goes through a UTC round trip at second resolution, so any milliseconds
      // are dropped before the query compares it with stored captureDateTime values.
      Date utcCaptureDate = CMUtil.stringToDateWithUtcTimezone(CMUtil.dateToStringWithUtcTimezone(fileInfo.captureDate(),
          "yyyyMMdd'T'HHmmss"), "yyyyMMdd'T'HHmmss");
      Realm realm = Realm.getDefaultInstance();
      RealmQuery<tVideoManagement> query = realm.where(tVideoManagement.class)
          .contains("recordMode", recordMode.getString().toUpperCase())
          .equalTo("isInternal", Boolean.valueOf(CMDataSaveUtil.isInternal()))
          .equalTo("originalFilePath", filePath)
          .equalTo("captureDateTime", Long.valueOf(utcCaptureDate.getTime()));
      CMLog.d(TAG, "tVideoManagement: " + query.count() + " > " + recordMode.getString().toUpperCase() + ", "
          + utcCaptureDate.getTime() + ", " + size);
      // Any stored row with the same record mode, storage location, original path and capture time
      // marks the file as already downloaded.
      alreadyDownloaded = query.count() > 0L;
      realm.close();
    } else {
      alreadyDownloaded = false;
    }

    RecordItem recordItem = new RecordItem(filePath, folder, fileName, mediaType, size, null, null, thumbSize, null, 0L,
        captureDate, captureDateTime, recordTime, recordMode, operationMode, width, height, triggerAcceleration,
        shockTriggerList, captureLatitude, captureLongitude, shootingScene, recNo, driveNo, orientation, wdr, iso,
        shutter, false, false, alreadyDownloaded);

    // Only the first MediaItem with this primary path receives the RecordItem; if none matches,
    // the RecordItem is dropped.
    if (mediaItems != null) {
      for (int i = 0; i < mediaItems.size(); i++) {
        MediaItem mediaItem = mediaItems.get(i);
        if (filePath.equals(mediaItem.filePath)) {
          mediaItem.recordItem = recordItem;
          return;
        }
      }
    }
  }

  // Begin response definition

  @Override
  public void finishLoadCameraStorageData() {
    if (galleryMvpView != null) {
      galleryMvpView.dismissGetFileListAnimation();
      galleryMvpView.dismissCheckFileListAnimation();
      galleryMvpView.finishLoadCameraStorageData();
    }
  }

  @Override
  public void finishLoadCameraStorageThumbnails() {
    // Tells the view whether loading was aborted, then clears the flag so the next listing starts
    // without it.
    galleryMvpView.finishLoadCameraStorageThumbnails(isAbortingLoadCameraStorageData);
    isAbortingLoadCameraStorageData = false;
  }

  @Override
  public void updateGetFileListProgress(final String strCount) {
    // Parses the "done/total" string queued by getFileInformation; a string that does not split
    // into exactly two parts skips the view update but still advances the queue.
    String[] arrays = strCount.split("/");
    if (arrays.length == 2) {
      int progress = Integer.parseInt(arrays[0]);
      int max = Integer.parseInt(arrays[1]);

      if (galleryMvpView != null) {
        galleryMvpView.updateProgressCheckFileListAnimation(progress, max);
      }
    }

    if (taskPromise != null) {
      taskPromise.doPromise();
    }
  }

  /**
   * tmpSavePath holds the temporary path of the received file, as passed from dataReceived. Each
   * selected item is fetched as a group in the order primary file, then "/S0" file, then log. The
   * rec/center fields carry state across these callbacks until the database row is written. The
   * callback must be invoked on every path, because it advances the queue.
   */
  private void dataRcvSuccess(String filePath, String tmpSavePath, CMInterface<Void> callback) {

    CMLog.d(TAG, "dataRcvSuccess["+filePath+"]: "+tmpSavePath);

    if (filePath != null && mSaveFileNames != null) {

      // All files of one selected item share the UUID registered by addUUID in
      // downloadStorageData, so the primary, companion and log get matching saved names.
      String uuid = mSaveFileNames.getUUID(filePath);

      String saveFileName;
      String saveFilePath;

      // The log is the last file of a movie group, so its arrival writes the GPS log and the
      // database row for the whole group and then clears the group state.
      if (CMUtil.isLogFile(filePath)) {
        // log file
        downloadFilePathList.remove(filePath);

        // With no primary saved in this group, the log is dropped and nothing is written.
        if (savedRecFileName != null) {

          // The log is named from the saved primary name, so it matches the renamed movie rather
          // than the camera's name.
          String logFileName = CMUtil.convertLogFilePath(savedRecFileName);

          saveLog(logFileName, recFilePath, tmpSavePath);

          saveDatabase(savedRecFileName, recFilePath, recFileInfo, centerRecFilePath, centerRecFileInfo);
        }

        // Group state is reset whether or not a row was written, so the next group starts empty.
        savedRecFileName = null;
        recFilePath = null;
        recFileInfo = null;
        centerRecFilePath = null;
        centerRecFileInfo = null;
        downloadingFilePathList.clear();

      } else if (CMUtil.isMovieFile(filePath)) {
        // movie file

        if (filePath.contains("/S0")) {
          // A "/S0" movie is stored as S0 plus the UUID, a primary as 00 plus the UUID. Example:
          // with UUID U the primary becomes 00U.MOV and its companion S0U.MOV, both in a folder
          // named after the camera folder.
          saveFileName = "S0" + uuid + ".MOV";
          centerRecFilePath = filePath;
          centerRecFileInfo = centerRecFileInfoList.get(filePath);
        } else {
          saveFileName = "00" + uuid + ".MOV";
          savedRecFileName = saveFileName;
          recFilePath = filePath;
          recFileInfo = fileInfoList.get(filePath);
        }

        // The saved path keeps the camera file's folder name and is relative to the app data
        // directory that saveFile resolves.
        saveFilePath = CMUtil.createFilePath(CMUtil.getFolderName(filePath), saveFileName);

        saveFile(saveFilePath, tmpSavePath);

        // The saved path is recorded so dataRcvError can delete it if a later file of the group
        // fails; movies never write the database here, they wait for the log.
        downloadFilePathList.remove(filePath);
        downloadingFilePathList.add(saveFilePath);
        callback.callback();
        return;

      } else if (CMUtil.isImageFile(filePath)) {
        // image file

        if (filePath.contains("/S0")) {
          // Images follow the same naming as movies, ending in .JPG.
          saveFileName = "S0" + uuid + ".JPG";
          centerRecFilePath = filePath;
          centerRecFileInfo = centerRecFileInfoList.get(centerRecFilePath);
        } else {
          saveFileName = "00" + uuid + ".JPG";
          savedRecFileName = saveFileName;
          recFilePath = filePath;
          recFileInfo = fileInfoList.get(filePath);
        }

        saveFilePath = CMUtil.createFilePath(CMUtil.getFolderName(filePath), saveFileName);

        saveFile(saveFilePath, tmpSavePath);

        // Images have no log, so the group ends either after the primary or after its "/S0"
        // companion; the next queued path decides which.
        String nextFilePath = null;
        if (downloadFilePathList != null) {

          downloadFilePathList.remove(filePath);

          if (downloadFilePathList.size() > 0) {
            nextFilePath = downloadFilePathList.get(0);
          }
        }

        // When the companion image comes next, the database write is deferred until it arrives, so
        // the row can include both files.
        if (nextFilePath != null && nextFilePath.contains("/S0")) {

          downloadingFilePathList.add(saveFilePath);
          callback.callback();
          return;
        }

        // Written after the primary alone or after the companion, then the group state is cleared.
        saveDatabase(savedRecFileName, recFilePath, recFileInfo, centerRecFilePath, centerRecFileInfo);

        savedRecFileName = null;
        recFilePath = null;
        recFileInfo = null;
        centerRecFilePath = null;
        centerRecFileInfo = null;
        downloadingFilePathList.clear();
      }
    }

    // Reached for log files, images, and calls with a null path or before mSaveFileNames exists,
    // so the queue moves on in each of those cases.
    callback.callback();
  }

  /**
   * Handles a failed transfer or a refused abort: removes the files already saved for the current
   * group, stops the download and resets the view.
   */
  private void dataRcvError() {
    // cache delete
    if (downloadingFilePathList.size() > 0) {

      // Saved paths are relative to the AppDataDirectory setting, falling back to internal
      // storage, the same base saveFile uses.
      String dir = CMDataSaveUtil.loadString(context, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(context));
      for (String filePath : downloadingFilePathList) {
        File sourceFile = new File(dir, filePath);
        if (sourceFile.exists()) {
          if (sourceFile.delete()) {
            CMLog.e(TAG, "delete: " + filePath);
          }
        }
      }
      downloadingFilePathList.clear();
    }

    isDownloading = false;

    // Remaining transfers are dropped; files from groups finished earlier stay saved and recorded.
    if (taskPromise != null) {
      taskPromise.removeAllPromise();
    }

    totalDownloadSize = 0.0;
    totalDownloadedSizeB = 0.0;
    subDownloadSize = 0.0;


    if (galleryMvpView != null) {
      galleryMvpView.dismissDownloadAnimation();
      galleryMvpView.dismissDownloadAbortingAnimation();
    }

    if (galleryMvpView != null) {
      // The view learns whether the stop came from an AbortDownload reply or from a failed
      // transfer.
      galleryMvpView.abortDownload(isAbortedDownloading);
    }


    // A pending abort promise is released so the next abortDownload builds a new one.
    if (mAbortDownloadTaskPromise != null) {
      mAbortDownloadTaskPromise.setInterface(null);
      mAbortDownloadTaskPromise = null;
    }
  }

  // 戻り値を受け取る受信の処理
  private CmHttpClient.OnMessageReceived httpClientResponseListener = new CmHttpClient.OnMessageReceived() {

    @Override
    public void onPostSucceed(String debugMessage) {
    }

    @Override
    public void onPostFailed(String debugMessage) {
    }

    @Override
    public void xcCamMessageReceived(XmlParser.Ccma ccma) {

      // Single entry point for camera replies; each reply ends by advancing taskPromise if it
      // still exists, which is what moves every queued chain forward.
      if (ccma != null) {

        if (ccma.isOk()) {

          // List replies add one MediaItem per primary file, file-info replies validate and store
          // FileInfo; the two are told apart by a substring of the operation name.
          if (ccma.getOperation().contains("GetFileList")) {
            // get file all list

            List<String> list = ccma.getSortedFileList();

            if (mediaItems != null) {
              for (int i=0; i<list.size(); i++) {

                String filePath = list.get(i);
                if (CMUtil.isMovieFile(filePath) || CMUtil.isImageFile(filePath)) {
                  // Only paths containing "/00" become MediaItems; "/S0" and log paths are
                  // attached to them rather than listed separately.
                  if (filePath.contains("/00")) {

                    MediaItem mediaItem = new MediaItem();
                    mediaItem.filePath = filePath;

                    // The companion and log paths are derived from the primary path and kept only
                    // when the same list contains them.
                    String centerRecFilePath = CMUtil.convertCenterRecFilePath(filePath);
                    if (list.contains(centerRecFilePath)) {
                      mediaItem.centerFilePath = centerRecFilePath;
                    }

                    String logFilePath = CMUtil.convertLogFilePath(filePath);
                    if (list.contains(logFilePath)) {
                      mediaItem.logFilePath = logFilePath;
                    }

                    // A movie without its log file is skipped entirely; images need no log.
                    if (mediaItem.filePath != null && CMUtil.isMovieFile(mediaItem.filePath) && mediaItem.logFilePath == null) {
                      CMLog.e(TAG, mediaItem.filePath + " の動画管理ファイルがないのでNG");
                      continue;
                    }

                    mediaItems.add(mediaItem);

                  }
                }
              }
            }
          } else {
            // get file info

            // get result check & switch size
            if (ccma.getFileInfoResult() != null) {

              // The first argument of the reply is the requested path, which may be a primary or a
              // "/S0" file.
              String path = ccma.getArguments().get(0);

              FileInfo fileInfo = new FileInfo(ccma.getFileInfoResult());

              // success1 applies the search-item filter; success2 checks that a movie has the
              // companion files it needs.
              boolean success1 = false; // 検索選択項目のチェック
              boolean success2 = true; // 動画情報が揃っているかチェック

              switch (selectedSearchItem) {
                case VIDEO:
                  if (RecordMode.getValue(fileInfo.recordMode()) == RecordMode.VIDEO
                      && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.DriveRecMode) {
                    success1 = true;
                  } else {
                    CMLog.e(TAG, path + " は常時録画ではないのでNG record_mode=" + fileInfo.recordMode() + ", operation_mode=" + fileInfo.operationMode());
                  }
                  break;
                case EVENT:
                case PARKING_EVENT:
                case MANUAL:
                case PHOTO:
                  success1 = true;
                  break;
                case PARKING_VIDEO:
                  if (RecordMode.getValue(fileInfo.recordMode()) == RecordMode.VIDEO
                      && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.ParkingRecMode) {
                    success1 = true;
                  } else {
                    CMLog.e(TAG, path + " は駐車常時録画ではないのでNG record_mode=" + fileInfo.recordMode() + ", operation_mode=" + fileInfo.operationMode());
                  }
                  break;
              }

              // 動画管理チェック
              if (path.contains("/00")) {
                // Only MOV primaries are checked. Outside drive and parking mode, or at any size
                // other than 2880x1440, the log is enough; a drive or parking recording at
                // 2880x1440 also needs its "/S0" companion.
                if (fileInfo.type().equals(MediaType.MOV.getString())) {
                  CMLog.e(TAG, "チェックデータ: " + path);
                  for (int i=0; i<mediaItems.size(); i++) {
                    MediaItem mediaItem = mediaItems.get(i);
                    if (path.equals(mediaItem.filePath)) {
                      CameraOperationMode mode = CameraOperationMode.getValue(fileInfo.operationMode());
                      // && binds tighter than ||, so this reads as (neither drive nor parking
                      // mode) or (not 2880x1440).
                      if (mode != CameraOperationMode.DriveRecMode && mode != CameraOperationMode.ParkingRecMode || (fileInfo.width() != 2880 || fileInfo.height() != 1440)) {
                        if (mediaItem.logFilePath == null) {
                          CMLog.e(TAG, "ログデータがセットになっていません。");
                          success2 = false;
                        }
                      } else {
                        if (mediaItem.centerFilePath == null || mediaItem.logFilePath == null) {
                          CMLog.e(TAG, "フロント録画またはログデータがセットになっていません。");
                          success2 = false;
                        }
                      }
                      break;
                    }
                  }
                }
              }

              // Only primary replies are counted, and the count is only logged.
              if (path.contains("/00")) {
                getFileInformationCount++;
                CMLog.e(TAG, "getFileInfo: " + getFileInformationCount + " / " + mediaItems.size());
              }

              // A rejected reply removes the first MediaItem whose primary or companion path
              // matches, so a rejected companion also drops its primary.
              if (!success1 || !success2) {
                CMLog.e(TAG, "無効データ: " + path);
                // data remove
                if (mediaItems != null) {
                  for (int i=0; i<mediaItems.size(); i++) {
                    MediaItem mediaItem = mediaItems.get(i);
                    if (path.equals(mediaItem.filePath) || path.equals(mediaItem.centerFilePath)) {
                      mediaItems.remove(mediaItem);
                      break;
                    }
                  }
                }
              } else {

                // After the loop mediaItem is the matched item, or the last item in the list when
                // none matched, and the check below examines that item.
                MediaItem mediaItem = null;
                if (mediaItems != null) {
                  for (int i=0; i<mediaItems.size(); i++) {
                    mediaItem = mediaItems.get(i);
                    if (path.equals(mediaItem.filePath)) {
                      mediaItem.fileInfo = fileInfo;

                      // filePath: データ一覧取得時に取得済みの録画ファイルパス
                      putToMediaRawData(path, fileInfo);
                      break;
                    } else if (path.equals(mediaItem.centerFilePath)) {
                      mediaItem.centerFileInfo = fileInfo;
                      break;
                    }
                  }
                }

                // An item is marked infoLoaded once its primary info is in and either it has no
                // companion or the companion info is in too; getFileInformation skips such items
                // on a later pass.
                if (mediaItem != null && mediaItem.filePath != null && mediaItem.fileInfo != null) {

                  if (mediaItem.centerFilePath == null) {
                    mediaItem.infoLoaded = true;
                  }

                  if (mediaItem.centerFilePath != null && mediaItem.centerFileInfo != null) {
                    mediaItem.infoLoaded = true;
                  }
                }

                // Accepted info is also kept by path, in centerRecFileInfoList for "/S0" files and
                // fileInfoList for the rest; downloads, deletes and size totals read these maps.
                if (path.contains("/S0")) {
                  if (centerRecFileInfoList == null) {
                    centerRecFileInfoList = new HashMap<>();
                  }
                  centerRecFileInfoList.put(path, fileInfo);
                } else {
                  if (fileInfoList == null) {
                    fileInfoList = new HashMap<>();
                  }
                  fileInfoList.put(path, fileInfo);
                }
              }
            }
          }

          // After an abort request, each successful reply removes queued steps until
          // loadMediaDataAdapter is next, so the adapter is still built from what was loaded so
          // far.
          if (isAbortingLoadCameraStorageData) {
            // 次の処理があれば取り消し
            while (taskPromise != null && (!taskPromise.hasNextPromise() || !taskPromise.getNextPromise().contains("loadMediaDataAdapter"))) {
              taskPromise.removeNextPromise();
            }
          }
        }

        // ダウンロード中断
        if (ccma.getOperation().contains("AbortDownload")) {
          // An AbortDownload reply stops the download chain whether or not the camera accepted it:
          // the queue is emptied and taskPromise dropped, so the advance at the end does nothing.
          isAbortedDownloading = true;

          if (taskPromise != null) {
            taskPromise.removeAllPromise();
            taskPromise = null;
          }

          // A refused abort is handled like a failed transfer, cleaning up the files of the
          // current group.
          if (!ccma.isOk()) {
            dataRcvError();
          }
        }
      }

      if (taskPromise != null) {
        taskPromise.doPromise();
      }
    }

    @Override
    public void liveViewDataReceived(byte[] data) {

    }

    @Override
    public void gyroDataReceived(byte[] gyroValueString) {

    }

    @Override
    public void liveViewReceiveError(final Exception ex) {

    }

    @Override
    public void liveViewReceiveTimeout() {

    }

    @Override
    public void errorOccurred(Exception e) {

      // 接続エラー・タイムアウトは個別の処理をしない
      if (e.getLocalizedMessage() == null) {
      } else if (
          e.getLocalizedMessage().contains("failed to connect to /" + XcHttpClient.getAddress())
              || e.getLocalizedMessage().contains("Failed to connect to /" + XcHttpClient.getAddress() + ":" + XcHttpClient.getPort())
              || e.getLocalizedMessage().contains("No route to host")
              || e.getLocalizedMessage().contains("HTTP Status Code = 520")
              || e.getLocalizedMessage().contains("Network is unreachable")
              || e.getLocalizedMessage().contains("connect timed out")
          ) {
      } else if (
          e.getLocalizedMessage().contains("timeout")
          ) {
      }

      // Whatever the message, every error empties the queue and closes all dialogs; the message
      // checks above lead to no different handling.
      if (taskPromise != null) {
        taskPromise.removeAllPromise();
      }

      dismissAllAnimation();
    }

    @Override
    public void onStartGetData(String filePath) {

      // Marks a new primary transfer: its thumbnail is cropped to a circle once and flagged for
      // the next progress update, while "/S0" transfers keep showing the primary's image.
      if (filePath != null) {

        if (CMUtil.isMovieFile(filePath) || CMUtil.isImageFile(filePath)) {

          // downloadItems is set in startDownloadStorageDataProcess, so this callback expects a
          // download to be running.
          for (RecordItem item : downloadItems) {

            CMLog.d(TAG, "filePath: " + item.filePath);

            if (item.filePath.equals(filePath)) {

              if (!item.filePath.contains("/S0")) {
                thumbnailBitmap = CMUtil.getCircleCroppedBitmap(item.thumbnailBitmap, item.operationMode, item.orientation);
                needsUpdateDownloadInfo = true;
              }
              break;
            }
          }
        }
      }
    }

    @Override
    public void onProgress(String filePath, double downloadedSize) {

      // downloadedSize is added as bytes both to the running total and to the amount since the
      // last view update.
      if (filePath != null) {
        totalDownloadedSizeB += downloadedSize;
        subDownloadSize += downloadedSize;

        if (needsUpdateDownloadInfo) {
          if (galleryMvpView != null) {
            galleryMvpView.updateProgressDownloadInfo(filePath, thumbnailBitmap);
          }
          needsUpdateDownloadInfo = false;
        }

        // View updates are throttled to every 0.05 MiB, about 52429 bytes. Example: 16384-byte
        // chunks reach 65536 bytes on the fourth call, which updates the view and resets the
        // counter.
        if (subDownloadSize / (1024.0 * 1024.0) >= 0.05f) {
          subDownloadSize = 0.0;
          double downloadedSizeMB = totalDownloadedSizeB / (1024.0 * 1024.0);
          if (galleryMvpView != null) {
            // Shows downloaded MiB against the total MiB summed in downloadStorageData.
            galleryMvpView.updateProgressDownloadAnimation(downloadedSizeMB, totalDownloadSize);
          }
        }
      }
    }

    @Override
    public void dataReceived(String filePath, String tmpSavePath) {

      CMLog.d(TAG, "dataReceived: " + filePath + " > " + tmpSavePath);

      // A null temp path signals a failed transfer; otherwise the file is stored and the callback
      // advances the queue once dataRcvSuccess is done.
      if (tmpSavePath == null) {

        dataRcvError();

      } else {

        dataRcvSuccess(filePath, tmpSavePath, new CMInterface<Void>() {
          @Override
          public Void callback() {
            if (taskPromise != null) {
              taskPromise.doPromise();
            }
            return null;
          }
        });
      }

    }
  };

  // HttpClientリクエスト送信完了ハンドラ
  private CmHttpClient.SendMessage httpClientRequestListener = new CmHttpClient.SendMessage() {
    // Request completion needs no handling; replies arrive through httpClientResponseListener.
    @Override
    public void sendMessage(String sendMessage) {
    }
  };

  // End response definition

  private int getFileInformationCount = 0;

  // Begin Task Command
  private void downloadStorageData() {

    // Builds the whole download chain up front: for each item, GET_ORIGINAL_FILE for the primary,
    // then for its "/S0" companion if its info is known, then for the log of a movie.
    // dataRcvSuccess relies on this order to know when a group is complete.
    if (galleryMvpView != null) {
      galleryMvpView.showDownloadAnimation();
    }

    // A fresh name table per download, so UUIDs from earlier downloads are not reused.
    mSaveFileNames = new SaveFileNameString();

    totalDownloadSize = 0.0;
    totalDownloadedSizeB = 0.0;
    subDownloadSize = 0.0;

    for (int i = 0; i<downloadItems.size(); i++) {
      RecordItem item = downloadItems.get(i);
      String filePath = item.filePath;

      CMLog.d(TAG, "downloadFile: " + filePath);

      FileInfo fileInfo;
      // Each item must have file info in fileInfoList; its size adds to totalDownloadSize in MiB,
      // the denominator of the progress view. Log sizes are not counted.
      fileInfo = fileInfoList.get(filePath);

      totalDownloadSize += ((double) fileInfo.size()) / (1024.0 * 1024.0);
      taskPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), filePath);
      // downloadFilePathList mirrors the queued transfers; dataRcvSuccess removes each path on
      // arrival and peeks at the next one.
      downloadFilePathList.add(filePath);

      String centerRecFilePath = null;
      if (centerRecFileInfoList != null) {
        String convertedCenterRecFilePath = CMUtil.convertCenterRecFilePath(filePath);
        FileInfo centerRecFileInfo = centerRecFileInfoList.get(convertedCenterRecFilePath);
        if (centerRecFileInfo != null) {
          CMLog.d(TAG, "downloadFile: " + convertedCenterRecFilePath);
          totalDownloadSize += ((double) centerRecFileInfo.size()) / (1024.0 * 1024.0);
          taskPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), convertedCenterRecFilePath);
          downloadFilePathList.add(convertedCenterRecFilePath);
          centerRecFilePath = convertedCenterRecFilePath;
        }
      }

      String logFilePath = CMUtil.convertLogFilePath(filePath);
      // Only movies fetch a log, which is why only image groups can end without one.
      if (CMUtil.isMovieFile(filePath) && logFilePath != null) {
        CMLog.d(TAG, "downloadFile: " + logFilePath);
        taskPromise.addPromisePair(httpClient, Command.GET_ORIGINAL_FILE.signature(), logFilePath);
        downloadFilePathList.add(logFilePath);
      }

      // Registers the group's paths together; dataRcvSuccess later asks for the UUID by each
      // received path.
      mSaveFileNames.addUUID(filePath, centerRecFilePath, logFilePath);
    }

    // The finish step is queued only when there were items, so an empty list ends the chain
    // without downloadStorageDataFinish.
    if (downloadItems.size() > 0) {
      taskPromise.addPromisePair(this, "downloadStorageDataFinish");
    }

    taskPromise.doPromise();
  }

  /**
   * httpClientのcloseを呼び出す
   */
  private void closeTcpClient() {
    // The listener is detached before finish, and the field is nulled so openTcpClient creates a
    // new client next time.
    if (httpClient != null) {
      httpClient.setSendMessageListener(null);
      httpClient.finish();
      httpClient = null;
    }
  }

  /**
   * httpClientのopenを呼び出す
   */
  private void openTcpClient() {
    // Creates the client lazily and reuses it across operations; every reply goes to
    // httpClientResponseListener.
    if (httpClient == null) {
      httpClient = new XcHttpClient(context, httpClientResponseListener);
      httpClient.setSendMessageListener(httpClientRequestListener);
    }
  }

  // End Task Command



  /**
   * cancel download
   */
  @Override
  public void abortDownload() {

    // Uses its own promise so the abort command is not queued behind the transfers still waiting
    // on taskPromise.
    if (galleryMvpView != null) {
      galleryMvpView.showDownloadAbortingAnimation();
    }

    // Built once per abort; repeated calls before it is released add more ABORT_DOWNLOAD commands
    // to the same promise.
    if (mAbortDownloadTaskPromise == null) {
      mAbortDownloadTaskPromise = new CMPromise();
      mAbortDownloadTaskPromise.setInterface(new CMPromise.PromiseInterface() {
        @Override
        public void finish() {

          // Both outcomes reset the download state, empty taskPromise, tell the view the download
          // was aborted and release this promise.
          isDownloading = false;

          totalDownloadSize = 0.0;
          totalDownloadedSizeB = 0.0;
          subDownloadSize = 0.0;

          if (taskPromise != null) {
            taskPromise.removeAllPromise();
          }

          if (galleryMvpView != null) {
            galleryMvpView.abortDownload(true);
          }


          if (mAbortDownloadTaskPromise != null) {
            mAbortDownloadTaskPromise.setInterface(null);
            mAbortDownloadTaskPromise = null;
          }
        }

        @Override
        public void errorOccur(Exception e) {

          isDownloading = false;

          totalDownloadSize = 0.0;
          totalDownloadedSizeB = 0.0;
          subDownloadSize = 0.0;


          if (taskPromise != null) {
            taskPromise.removeAllPromise();
          }

          if (galleryMvpView != null) {
            galleryMvpView.abortDownload(true);
          }


          if (mAbortDownloadTaskPromise != null) {
            mAbortDownloadTaskPromise.setInterface(null);
            mAbortDownloadTaskPromise = null;
          }
        }
      });
    }

    // Without a client no command is queued and doPromise runs on an empty promise.
    if (httpClient != null) {
      mAbortDownloadTaskPromise.addPromisePair(httpClient, Command.ABORT_DOWNLOAD.signature());
    }

    mAbortDownloadTaskPromise.doPromise();

  }

  /**
   * Save File
   */
  @Override
  public void saveFile(String saveFilePath, String tmpSaveFilePath) {
    // Copies the temp file to saveFilePath under the app data directory, creating the folder when
    // needed.
    String dir = CMDataSaveUtil.loadString(context, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(context));
    File sourceFile = new File(dir, saveFilePath);
    CMLog.d(TAG, "saveFile: " + sourceFile.getAbsolutePath());

    if (!sourceFile.getParentFile().exists()) {
      if (sourceFile.getParentFile().mkdirs()) {
        CMLog.e(TAG, "Create new directory " + sourceFile.getParentFile());
      } else {
        CMLog.e(TAG, "Could not create new directory " + sourceFile.getParentFile());
      }
    }

    File cacheFile = new File(tmpSaveFilePath);

    if (CMDataSaveUtil.copyFile(cacheFile, sourceFile)) {
      CMLog.e(TAG, "Copy " + cacheFile.getAbsolutePath() + " to " + sourceFile.getAbsolutePath());
    } else {
      CMLog.e(TAG, "Could not copy " + cacheFile.getAbsolutePath() + " to " + sourceFile.getAbsolutePath());
    }

    // The temp file is deleted whether or not the copy succeeded.
    if (cacheFile.delete()) {
      CMLog.e(TAG, "Clear cache " + cacheFile.getAbsolutePath());
    }
  }

  /**
   * Save DB
   */
  @Override
  public void saveDatabase(String saveFileName, String filePath, FileInfo fileInfo, String centerRecFilePath, FileInfo centerFileInfo) {

    // Writes the database row for a finished group. mediaItems must be non-null, since it is
    // searched for the RecordItem of the primary path to take its thumbnail and set its downloaded
    // flag.
    RecordItem recordItem = null;
    byte[] thumbnailBytes = null;

    for (MediaItem mediaItem : mediaItems) {

      if (mediaItem.recordItem != null) {
        if (mediaItem.recordItem.filePath.equals(filePath)) {
          recordItem = mediaItem.recordItem;
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          // Without a thumbnail an empty array is stored, as readers take its length. PNG is
          // lossless, so the quality argument has no effect.
          if (recordItem.thumbnailBitmap != null) {
            recordItem.thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
          }
          thumbnailBytes = bs.toByteArray();
          break;
        }
      }
    }

    // Earlier rows for the same recording, with their files and GPS data, are removed before the
    // new row is inserted, so a repeated download of one recording leaves a single row.
    removeDuplicate(filePath, fileInfo);
    insertVideoManagement(saveFileName, filePath, fileInfo, centerRecFilePath, centerFileInfo, thumbnailBytes);
    // ダウンロード済み
    if (recordItem != null) {
      recordItem.downloaded = true;
    }

    // ダウンロード済みファイル名を保存
    Set<String> data = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);

    // The set of saved names under DownloadFiles is created on first use and gains this group's
    // primary name.
    if (data == null) {
      data = new HashSet<>();
    }

    data.add(saveFileName);

    CMDataSaveUtil.saveStrings(App.getContext(), "DownloadFiles", data);
  }

  /**
   * 重複データ削除
   * @param filePath
   * @param fileInfo
   */
  @Override
  public void removeDuplicate(@NonNull String filePath, @NonNull FileInfo fileInfo) {

    // Deletes every earlier download of the same recording inside one Realm transaction, matched
    // by record mode, storage location, original camera path and capture time.
    String appFolder = CMDataSaveUtil.loadString(context, "AppDataDirectory", CMDataSaveUtil.getInternalStorageDirectory(context));

    Realm realm = Realm.getDefaultInstance();

    CMLog.d("", "removeDuplicate: beginTransaction");

    realm.beginTransaction();

    RealmResults<tVideoManagement> results = realm.where(tVideoManagement.class)
        .contains("recordMode", fileInfo.recordMode().toUpperCase())
        .equalTo("isInternal", CMDataSaveUtil.isInternal())
        .equalTo("originalFilePath", filePath)
        .equalTo("captureDateTime", fileInfo.captureDate().getTime())
        .findAll();

    for (tVideoManagement data : results) {
      // Folder, file path and log name are read before deleteFromRealm, since a Realm object
      // cannot be read after deletion.
      String filePathTo = CMUtil.createFilePath(data.realmGet$folderName(), data.realmGet$fileName());

      String folder = data.realmGet$folderName();

      String gpsLogFileName = CMUtil.convertLogFilePath(data.realmGet$fileName());

      data.deleteFromRealm();

      // GPS rows and their management rows are found by the log name derived from the saved file
      // name, in the same folder.
      RealmResults<GpsLogData> gpsLogDataList = realm.where(GpsLogData.class)
          .contains("folderName", folder)
          .equalTo("fileName", gpsLogFileName)
          .findAll();

      for (GpsLogData logData : gpsLogDataList) {
        logData.deleteFromRealm();
      }

      RealmResults<GpsLogManagementData> gpsLogManagementDataList = realm.where(GpsLogManagementData.class)
          .contains("gpsLogfolderName", folder)
          .equalTo("gpsLogfileName", gpsLogFileName)
          .findAll();

      for (GpsLogManagementData managementData : gpsLogManagementDataList) {
        managementData.deleteFromRealm();
      }

      // The stored file is deleted from disk too; a missing file is skipped.
      File deleteFile = new File(appFolder, filePathTo);
      CMLog.d(TAG, "removeDuplicate: " + deleteFile.getAbsolutePath());
      if (deleteFile.exists()) {
        if (deleteFile.delete()) {
          CMLog.e(TAG, deleteFile.getAbsolutePath() + " deleted");
        } else {
          CMLog.e(TAG, "Could not delete " + deleteFile.getAbsolutePath());
        }
      }
    }

    // All deletions commit together, then the instance is closed.
    realm.commitTransaction();

    realm.close();

    CMLog.d("", "removeDuplicate: close");
  }

  /**
   * 動画管理データのデータベース登録
   *
   * param #1: 録画ファイル名
   * param #2: 録画ファイルのSDカード上での名前
   * param #3: 録画ファイルのFileInfo
   * param #4: 前方録画ファイルの名前
   * param #5: 前方録画ファイルのFileInfo
   * param #6: サムネイルイメージのデータ（byte配列）
   */
  @Override
  public void insertVideoManagement(@NonNull String fileName, @NonNull String recFilePath, @NonNull FileInfo fileInfo, @Nullable String centerRecFilePath, @Nullable FileInfo centerFileInfo, @Nullable byte[] thumbnailByteData) {
    // Row contents are built by VideoManagementTransaction and written in one executeTransaction
    // call.
    Realm realm = Realm.getDefaultInstance();

    CMLog.d("", "insertVideoManagement: executeTransaction");

    VideoManagementTransaction transaction = new VideoManagementTransaction(fileName, recFilePath, fileInfo, centerRecFilePath, centerFileInfo, thumbnailByteData);
    realm.executeTransaction(transaction);

    CMLog.d("", "insertVideoManagement: close");

    realm.close();
  }

  /**
   * ログファイルをDBに登録する
   *
   * @param fileName ログファイル名
   * @param recFilePath 録画ファイルのパス
   * @param tmpLogPath 一時保存したログファイルのパス
   */
  @Override
  public void saveLog(@NonNull String fileName, @NonNull String recFilePath, @NonNull String tmpLogPath) {

    // Reads the temp log as text, deletes it, and stores its GPS data under the saved log name in
    // the primary's folder.
    File file = new File(tmpLogPath);
    String txt = "";

    try {
      FileInputStream is = new FileInputStream(file);

      BufferedReader reader = new BufferedReader(new InputStreamReader(is));

      StringBuilder stringBuilder = new StringBuilder();

      String line;
      // Each line is written back with a trailing newline, so the text ends with one whenever any
      // line was read.
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
        stringBuilder.append("\n");
      }

      reader.close();
      // txt is assigned only after the whole file is read, so on an IOException GpsParser receives
      // an empty string.
      txt = stringBuilder.toString();
    } catch (IOException e) {
    }

    if (file.delete()) {
      CMLog.e(TAG, "Clear cache " + file.getAbsolutePath());
    }

    String folderName = CMUtil.getFolderName(recFilePath);
    // folderName comes from the camera path, matching the folder name saveFile used for the movie.
    new GpsParser(folderName, fileName, txt).saveValidDataLog();
  }

  /**
   * call on complete download
   */
  @Override
  public void downloadStorageDataFinish() {

    // Final step of the download chain: redraws the adapter so downloaded flags show, empties the
    // queue and shows a 3000 ms completion notice.
    isDownloading = false;

    if (recordItemAdapter != null) {
      recordItemAdapter.notifyDataSetChanged();
    }

    if (taskPromise != null) {
      taskPromise.removeAllPromise();
    }
    if (galleryMvpView != null) {

      new NotificationDialog(
          galleryMvpView.context(),
          galleryMvpView.context().getString(R.string.string_finish_save),
          3000
      ).show();

      galleryMvpView.dismissDownloadAnimation();
      galleryMvpView.finishDownload();
    }

  }

  /**
   * 選択したアイテムのアダプター項目を削除する
   */
  @Override
  public void removeSelectedItemsFromAdapter() {

    // Removes each selected RecordItem from its date section, drops sections left with only their
    // header, and removes the matching MediaItem.
    if (recordItemAdapter != null) {

      for (RecordItem recordItem : getSelectedItems()) {

        List<Object> items = recordItemAdapter.getItems();
        for (int i=0; i<items.size(); i++) {
          List list = (List)items.get(i);

          for (int j=0; j<list.size(); j++) {

            if (list.get(j) instanceof RecordItem) {
              if (((RecordItem)list.get(j)).filePath.equals(recordItem.filePath)) {
                list.remove(j);
              }
            }
          }

          // A size of 1 means only the date header remains.
          if (list.size() == 1) {
            items.remove(i);
          }
        }

        if (mediaItems != null) {
          for (MediaItem mediaItem : mediaItems) {
            if (recordItem.equals(mediaItem.recordItem)) {
              mediaItems.remove(mediaItem);
              break;
            }
          }
        }
      }

      recordItemAdapter.notifyDataSetChanged();
    }

    // The completion notice and dialog close run even without an adapter.
    if (galleryMvpView != null) {
      new NotificationDialog(
          galleryMvpView.context(),
          galleryMvpView.context().getString(R.string.string_finish_delete),
          3000
      ).show();

      galleryMvpView.dismissDeleteAnimation();
      galleryMvpView.finishDelete();
    }
  }

  // error
  @Override
  public void errorOccur(Exception e) {

    // Any error reported by taskPromise just empties the queue; unlike errorOccurred on the client
    // side, no dialogs are closed here.
    if (taskPromise != null) {
      taskPromise.removeAllPromise();
    }
  }

  @Override
  public void setSelectionMode(boolean selectionMode) {
    // Both this and selectAll do nothing before loadMediaDataAdapter has built an adapter.
    if (recordItemAdapter != null) {
      recordItemAdapter.updateEditingState(selectionMode);
    }
  }

  @Override
  public void selectAll(boolean selected) {
    if (recordItemAdapter != null) {
      recordItemAdapter.updateAllSelection(selected);
    }
  }

  /** コントロール **/

  @Override
  public void startDownloadStorageDataProcess(List<RecordItem> _items) {
    CMLog.d(TAG, "startDownloadStorageDataProcess");
    isAbortedDownloading = false;
    // A null argument downloads the current selection instead.
    downloadItems = _items != null ? _items : getSelectedItems();

    openTcpClient();

    // A new promise replaces any earlier one before isDownloading is set and the chain is built.
    taskPromise = new CMPromise();
    taskPromise.setInterface(this);

    isDownloading = true;
    downloadStorageData();
  }

  @Override
  public void cancelDownloadStorageDataProcess() {
    CMLog.d(TAG, "cancelDownloadStorageDataProcess");

    isDownloading = false;

    // Closes the client and drops the promise; the next operation opens a new client through
    // openTcpClient.
    closeTcpClient();

    if (taskPromise != null) {
      taskPromise.setInterface(null);
      taskPromise.removeAllPromise();
      taskPromise = null;
    }
  }

  /**
   * 再生モードを終了する
   */
  public void stopPlayMode() {
    // Only acts while a promise exists: pending steps are dropped and STOP_PLAYER_MODE becomes the
    // only queued step.
    if (taskPromise != null) {
      taskPromise.removeAllPromise();
      taskPromise.addPromisePair(httpClient, Command.STOP_PLAYER_MODE.signature());
      taskPromise.doPromise();
    }
  }

  /**
   * 取得したファイル情報が検索条件に合っているかを確認し、NGの場合はログに出力する
   */
  public void checkData(XmlParser.Ccma ccma) {
    // Logs why a file-info reply fails a stricter check than the one in
    // httpClientResponseListener; it changes no state.
    List<String> arguments = ccma.getArguments();
    String filePath = arguments.get(0);
    FileInfo fileInfo = new FileInfo(ccma.getFileInfoResult());
    StringBuilder message = new StringBuilder();
    message.append("checkData NG: " + filePath);

    boolean isValid;
    // Unlike the reply handler, EVENT, PARKING_EVENT, MANUAL and PHOTO also check the record mode,
    // and the event items the operation mode as well.
    switch (selectedSearchItem) {
      case VIDEO:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.VIDEO
            && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.DriveRecMode;
        break;
      case EVENT:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.EVENT
            && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.DriveRecMode;
        break;
      case PARKING_VIDEO:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.VIDEO
            && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.ParkingRecMode;
        break;
      case PARKING_EVENT:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.EVENT
            && CameraOperationMode.getValue(fileInfo.operationMode()) == CameraOperationMode.ParkingRecMode;
        break;
      case MANUAL:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.MANUAL;
        break;
      case PHOTO:
        isValid = RecordMode.getValue(fileInfo.recordMode()) == RecordMode.PHOTO;
        break;
      default:
        isValid = true;
        break;
    }

    if (!isValid) {
      message.append("\nrecord_mode = " + fileInfo.recordMode() + ", operation_mode = " + fileInfo.operationMode());
    }

    // Movies must also have a positive rec_no and a record_time of at most 30.
    if (CMUtil.isMovieFile(filePath)) {
      if (fileInfo.recNo() <= 0L) {
        message.append("\nrec_no = " + fileInfo.recNo());
        isValid = false;
      }
      if (fileInfo.recordTime() > 30L) {
        message.append("\nrecord_time = " + fileInfo.recordTime());
        isValid = false;
      }
    } else {
      CMUtil.isImageFile(filePath);
    }

    // ISO must lie in 1..6400 for any file type.
    if (!(fileInfo.iso() > 0 && fileInfo.iso() <= 6400)) {
      message.append("\niso = " + fileInfo.iso());
      isValid = false;
    }

    if (!isValid) {
      CMLog.e(TAG, message.toString());
    }
  }

  /**
   * get item type for adapter view
   */
  @Override
  public int getItemType(int position) {

    // Returns 0 when there is no adapter or the position is past its item count.
    int itemType = 0;

    if (recordItemAdapter != null) {
      if (recordItemAdapter.getItemCount() > position) {
        itemType = recordItemAdapter.getItemViewType(position);
      }
    }

    return itemType;
  }

  /**
   * One entry per primary "/00" file from the list replies, with the companion and log paths found
   * beside it; FileInfo and RecordItem are filled in by file-info replies.
   */
  private class MediaItem {
    String filePath = null;
    String centerFilePath = null;
    String logFilePath = null;
    FileInfo fileInfo = null;
    FileInfo centerFileInfo = null;
    boolean infoLoaded;
    RecordItem recordItem;

    MediaItem() {
      filePath = null;
      centerFilePath = null;
      logFilePath = null;
      fileInfo = null;
      centerFileInfo = null;
      infoLoaded = false;
      recordItem = null;
    }
  }

  // 時刻でソート
  private class RecordCompComparator implements Comparator<RecordItem> {
    /**
     * Orders newest first: a later captureDateTime sorts before an earlier one.
     */
    public int compare(RecordItem a, RecordItem b) {

      long x = a.captureDateTime;
      long y = b.captureDateTime;
      if (x==y) {
        return 0;
      } else if (x > y) {
        return -1;
      } else if (x < y) {
        return 1;
      } else {
        return 0;
      }

    }
  }

  /**
   * Sorts in place and returns the same list.
   */
  private List<RecordItem> SortList(List<RecordItem> list) {
    Collections.sort(list, new RecordCompComparator());
    return list;
  }

  // 時刻でソート
  private class MediaCompComparator implements Comparator<MediaItem> {
    /**
     * Same order as RecordCompComparator, with a missing RecordItem counted as time 0 so it goes
     * last.
     */
    public int compare(MediaItem a, MediaItem b) {

      long x = 0;
      if ( a.recordItem != null) {
        x = a.recordItem.captureDateTime;
      }

      long y = 0;
      if (b.recordItem != null) {
        y = b.recordItem.captureDateTime;
      }
      if (x==y) {
        return 0;
      } else if (x > y) {
        return -1;
      } else if (x < y) {
        return 1;
      } else {
        return 0;
      }

    }
  }

  /**
   * Sorts in place; loadMediaDataAdapter reassigns the same list to mediaItems.
   */
  private ArrayList<MediaItem> SortMediaItems(ArrayList<MediaItem> list) {
    Collections.sort(list, new MediaCompComparator());
    return list;
  }
}
