package jp.co.galrotra.daction360s.activity.gallery;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.ThumbnailDownloadManager;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;
import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryAFile;
import jp.co.galrotra.daction360s.activity.help.DC5000FileOperationsException;
import jp.co.galrotra.daction360s.activity.help.DC5000RealmException;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.image.CMBitmapFactory;

/**
 * A fragment of Main Screen.
 */


public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        DownloadItemAdapter.OnRecyclerListener,
        GalleryMvpView, RecordItemAdapter.OnRecyclerListener {
    private static final String TAG;

    private DownloadItemAdapter downloadItemAdapter;
    private FrameLayout fileNotFoundLayout;
    private FrameLayout cameraNotFoundLayout;
    private MainActivity mainActivity;
    private RecyclerView recyclerViewManual;
    private RecyclerView recyclerViewVideo;
    private RecyclerView recyclerViewEvent;
    private RecyclerView recyclerViewParkingVideo;
    private RecyclerView recyclerViewParkingEvent;
    private RecyclerView recyclerViewPhoto;
    private DownloadPresenterImp.SearchItem selectedSearchItem = DownloadPresenterImp.SearchItem.MANUAL;

    private boolean finishLoadManualData = false;
    private boolean finishLoadVideoData = false;
    private boolean finishLoadEventData = false;
    private boolean finishLoadParkingVideoData = false;
    private boolean finishLoadParkingEventData = false;
    private boolean finishLoadPhotoData = false;
    private boolean isLoadManualData = false;
    private boolean isLoadVideoData = false;
    private boolean isLoadEventData = false;
    private boolean isLoadParkingVideoData = false;
    private boolean isLoadParkingEventData = false;
    private boolean isLoadPhotoData = false;
    private int selectedStorageTab = 0;
    //Media Select Data (for downloading)
    private ArrayList<Object> mediaSelectDataList = new ArrayList<>();


    /**
     * Shows the list for the selected category, which has three states. If its data has finished
     * loading, the list is only refreshed. If the first request was already sent, only file
     * information is asked for again. Otherwise the full storage fetch starts. Pending thumbnail
     * downloads are aborted first so they do not keep running for the category being left.
     */
    private void loadCameraStorageData() {
        ThumbnailDownloadManager thumbnailDownloadManager = ThumbnailDownloadManager.getInstance(getContext());
        // getInstance may return null here, so the abort is skipped in that case.
        if (thumbnailDownloadManager != null) {
            thumbnailDownloadManager.abortDownload();
        }

        switch (selectedSearchItem) {
            case MANUAL:
                if (finishLoadManualData) {
                    if (recyclerViewManual != null) {
                        // A missing or empty adapter counts as "no files", so the not-found layout
                        // is shown instead of the list.
                        if (recyclerViewManual.getAdapter() != null && recyclerViewManual.getAdapter().getItemCount() > 0) {
                            fileNotFoundLayout.setVisibility(View.GONE);
                            recyclerViewManual.getAdapter().notifyDataSetChanged();

                        } else {
                            fileNotFoundLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    CMLog.e(TAG, "手動録画データ: 取得済み");

                } else {
                    if (!isLoadManualData) {
                        if (mainActivity != null && mainActivity.manualDownloadPresenter != null) {
                            mainActivity.manualDownloadPresenter.getCameraStorageManualData();
                        }
                        // The flag is set even when the activity or presenter is null, so the next
                        // call takes the getFileInformation branch rather than repeating the full
                        // fetch.
                        isLoadManualData = true;

                    } else {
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
     * Builds the downloaded-files adapter from the Realm records for the current storage (internal
     * or not), newest first. The result is a list of per-day groups, each a list whose first
     * element is the date header string followed by that day's DownloadItems. The adapter is also
     * kept in downloadItemAdapter, which selectAllFile reads.
     */
    private DownloadItemAdapter loadDownloadItemData() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<tVideoManagement> tTVideoManagements = realm.where(tVideoManagement.class)
                .sort("captureDateTime", Sort.DESCENDING)
                .equalTo("isInternal", CMDataSaveUtil.isInternal())
                .findAll();

        // When nothing has been saved under this key the set is null, and every item is then
        // marked as not downloaded.
        Set<String> downloadFiles = CMDataSaveUtil.loadStrings(App.getContext(), "DownloadFiles", null);
        // Build the item list from the stored video records
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        for (tVideoManagement t : tTVideoManagements) {
            String filePath = CMUtil.createFilePath(t.realmGet$folderName(), t.realmGet$fileName());
            CameraFolder folder = CameraFolder.getValue(CMUtil.getFolderName(filePath));
            String fileName = t.realmGet$fileName();
            MediaType mediaType = MediaType.getValue(t.realmGet$type());
            long fileSize = t.realmGet$fileSize();
            // thumbnailData must be non-null for every record, because both the decode and the
            // size read its length.
            Bitmap thumbnail = CMBitmapFactory.decodeByteArray(t.realmGet$thumbnailData(), 0, t.realmGet$thumbnailData().length);
            long thumbnailSize = t.realmGet$thumbnailData().length;

            String centerRecFileName = t.realmGet$centerRecFileName();
            long centerRecFileSize = t.realmGet$centerRecFileSize();

            // Round-tripping through "yyyyMMddHHmmss" in the local timezone drops the
            // milliseconds, so 12:34:56.789 becomes 12:34:56.000.
            Date fileCaptureDate = new Date(t.realmGet$captureDateTime());
            String str = CMUtil.dateToStringWithLocalTimezone(fileCaptureDate, "yyyyMMddHHmmss");
            Date dateType = CMUtil.stringToDateWithLocalTimezone(str, "yyyyMMddHHmmss");
            long captureDateTime = dateType.getTime();

            // A second round trip through "yyyyMMdd" truncates the value to local midnight, so
            // 14:05:30 becomes 00:00:00 of the same day. All items from one local day share this
            // captureDate, and it is the grouping key below.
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
            // String.split drops trailing empty strings, but an empty triggerList still gives one
            // empty entry. A null value would throw here.
            String[] triggerArrayList = triggerListStr.split(",");
            ArrayList<String> triggerList = new ArrayList<>();
            for (int i = 0; i < triggerArrayList.length; i++) {
                triggerList.add(triggerArrayList[i]);
            }

            double longitude = t.realmGet$latitude();
            double latitude = t.realmGet$longitude();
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
                isDownload = downloadFiles.contains(fileName);
            }

            downloadItems.add(new DownloadItem(filePath, folder, fileName, mediaType, fileSize, null, thumbnail, thumbnailSize,
                    centerRecFileName, centerRecFileSize, captureDate, captureDateTime, recordTime, recordMode, cameraOperationMode, width, height, imageHeight,
                    triggerList, longitude, latitude, shootingScene, recNo, driveNo, cameraOrientation, wdr, iso, shutter, false, checkMark,
                    isDownload));
        }
        // Every read from the managed records has to happen before this close. The loop above
        // copies the values it needs into plain fields first.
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

            // A new group is opened for the first item and at every change of day. The finished
            // previous group is added before the new one is created.
            if (lastDate == 0 || lastDate != recentDate) {
                if (subList != null) {
                    headList.add(subList);
                }

                subList = new ArrayList<>();
                Date date = new Date(recentDate);
                // mainActivity must be non-null here. The header text uses the app's date display
                // format from resources.
                final String dateStr = CMUtil.dateToStringWithLocalTimezone(date, mainActivity.getString(R.string.string_app_display_format_date_year_month_day));
                subList.add(dateStr);
                CMLog.e(TAG, "data: " + subList.get(subList.size() - 1).toString());
            }

            subList.add(item);
            final DownloadItem text = (DownloadItem) subList.get(subList.size() - 1);
            CMLog.e(TAG, "item: " + text.toString());

            lastDate = recentDate;
        }

        // Flushes the last open group. With no records headList stays empty, and the adapter is
        // built with zero groups.
        if (subList != null) {
            headList.add(subList);
        }

        downloadItemAdapter = new DownloadItemAdapter(mainActivity, headList, GalleryFragment.this);

        cameraNotFoundLayout.setVisibility(View.GONE);

        return downloadItemAdapter;
    }

    /**
     * The count sits between the two resource strings, e.g. first + 3 + second.
     */
    private String makeMessageFailedDownload(int failedMovingFileCount) {
        String message = getResources().getString(R.string.string_message_failed_download_first)
                + failedMovingFileCount
                + getResources().getString(R.string.string_message_failed_download_second);
        return message;
    }

    /**
     * Precondition: mediaSelectDataList holds only DownloadItems. The cast is unchecked, so any
     * other element fails with ClassCastException when it is read. Files are moved in list order
     * and the loop stops at the first failure, so files moved before it stay moved. A new
     * exception of the same type is thrown, without the original as its cause.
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
     * Marks every item of the current storage tab as selected and adds it to mediaSelectDataList,
     * then enters select mode. Tab 0 uses the selected category's record adapter and tab 1 uses
     * the downloaded-files adapter. Any other tab value returns without entering select mode.
     */
    private void selectAllFile() {
        switch (selectedStorageTab) {
            case 0: {
                if (getPresenter(selectedSearchItem).recordItemAdapter != null) {
                    for (int i = 0; i < getPresenter(selectedSearchItem).recordItemAdapter.getItemCount(); i++) {
                        // Each adapter item is one day group. The instanceof checks skip the date
                        // header string at the start of each group.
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
     * The field must be updated before loadCameraStorageData, which switches on it. Select mode is
     * ended first so a selection from the previous category is not carried into the new list.
     */
    private void selectSearchItem(DownloadPresenterImp.SearchItem searchItem) {
        selectedSearchItem = searchItem;
        updateSelectSearchItemButton(searchItem);
        finishSelectMode();

        loadCameraStorageData();
    }
}
