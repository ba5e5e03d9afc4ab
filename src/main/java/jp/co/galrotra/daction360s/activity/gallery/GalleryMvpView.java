/*
 * Contract that the gallery screen's view fulfils for its presenter. It provides a Context and
 * paired show, update and dismiss calls for progress animations while file lists are checked and
 * fetched, files download or abort, files are deleted, and the camera connects. It also has
 * completion callbacks for thumbnails, storage data, downloads and deletes.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemAdapter;

public interface GalleryMvpView {
    Context context();
    void showCheckFileListAnimation(String msg);
    void showCheckFileList2Animation(String msg);
    void updateProgressCheckFileListAnimation(int current,int total);
    void dismissCheckFileListAnimation();
    void showGetFileListAnimation();
    void updateProgressGetFileListAnimation(int current,int total);
    void dismissGetFileListAnimation();
    void showDownloadAnimation();
    void updateProgressDownloadInfo(String filePath, Bitmap bitmap);
    /**
     * Progress and file size are both given as doubles, together with the file path and bitmap
     * passed separately through updateProgressDownloadInfo.
     */
    void updateProgressDownloadAnimation(double progress,double fileSize);
    void dismissDownloadAnimation();
    void showDownloadAbortingAnimation();
    void dismissDownloadAbortingAnimation();
    void showDeleteAnimation();
    void dismissDeleteAnimation();
    void showConnectingAnimation();
    void dismissConnectingAnimation();
    void didLoadThumbnailData();
    void finishLoadCameraStorageThumbnails(boolean success);
    void finishLoadCameraStorageData();
    void finishDownload();
    void finishDelete();
    void setRecordItemAdapter(RecordItemAdapter recordItemAdapter);
    void abortDownload(boolean bSuccess);
}
