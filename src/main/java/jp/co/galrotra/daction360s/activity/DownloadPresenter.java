/*
 * Declares the operations a download screen's presenter offers for camera storage. These cover
 * fetching thumbnails and file information, starting and cancelling bulk downloads by recording
 * category, saving downloaded files and their database records, and handling item selection and
 * deletion. Every bulk get method returns whether its download could be started, not whether it
 * finished.
 */
package jp.co.galrotra.daction360s.activity;

import android.support.annotation.Keep;

import java.util.List;

import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.util.device.FileInfo;

public interface DownloadPresenter {
    @Keep
    void getThumbnails(String fileName);

    void abortDownload();

    /**
     * Takes the record items to download; the selection getters further down return the same
     * RecordItem type.
     */
    void startDownloadStorageDataProcess(List<RecordItem> items);

    /**
     * サムネイルデータを全て取得する
     *
     * @return サムネイルデータダウンロード開始の成否
     */
    boolean getAllThumbnails();

    /**
     * ストレージ上の全データの情報をダウンロード開始する
     *
     * @return 全動画ダウンロード開始の成否
     */
    boolean getCameraStorageVideoData();

    /**
     * ストレージ上のマニュアル録画データを全てダウンロードする
     *
     * @return マニュアル録画ダウンロード開始の成否
     */
    boolean getCameraStorageManualData();

    /**
     * Separate from getCameraStorageParkingVideoData, so parking data and parking video are
     * requested through different entry points.
     */
    boolean getCameraStorageParkingData();

    /**
     * ストレージ上のイベント録画データを全てダウンロードする
     *
     * @return イベント録画ダウンロード開始の成否
     */
    boolean getCameraStorageEventData();

    /**
     * ストレージ上のパーキング録画動画データを全てダウンロードする
     *
     * @return パーキング録画動画ダウンロード開始の成否
     */
    boolean getCameraStorageParkingVideoData();


    /**
     * ストレージ上のフォトデータを全てダウンロードする
     *
     * @return フォトデータダウンロード開始の成否
     */
    boolean getCameraStoragePhotoData();

    @Keep
    void finishGetFileInfo();

    @Keep
    void startGetFileInfo();

    @Keep
    void loadMediaDataAdapter();

    @Keep
    void getFileInformation();

    @Keep
    void downloadStorageDataFinish();

    @Keep
    void startGetCenterRecFileInfo();

    @Keep
    void finishGetCenterRecFileInfo();

    @Keep
    void abortLoadCameraStorageData();

    @Keep
    void finishLoadCameraStorageThumbnails();

    /**
     * Same file and thumbnail parameters as insertVideoManagement, which also takes the raw
     * thumbnail bytes.
     */
    void saveDatabase(String fileName, String folderName, FileInfo fileInfo,
                      String thumbnailName, FileInfo thumbnailInfo);

    void cancelDownloadStorageDataProcess();

    /**
     * Receives the file name and its FileInfo to identify the entry concerned.
     */
    void removeDuplicate(String fileName, FileInfo fileInfo);

    @Keep
    void removeSelectedItemsFromAdapter();

    void insertVideoManagement(String fileName, String folderName, FileInfo fileInfo,
                               String thumbnailName, FileInfo thumbnailInfo, byte[] thumbnailData);

    void saveFile(String fileName, String folderName);

    void setSelectionMode(boolean b);

    void selectAll(boolean b);

    boolean isDownloading();

    /**
     * The return type is nested in DownloadPresenterImp, so this interface depends on that
     * implementing class.
     */
    DownloadPresenterImp.ItemsInfo getSelectedItemsInfo();

    int getItemType(int position);

    List<RecordItem> getSelectedItems();

    void delete();

    /**
     * Progress arrives as a count already formatted as a String, not as a number.
     */
    @Keep
    void updateGetFileListProgress(String strCount);

    @Keep
    void finishLoadCameraStorageData();

    void saveLog(String fileName, String recFilePath, String tmpLogPath);
}
