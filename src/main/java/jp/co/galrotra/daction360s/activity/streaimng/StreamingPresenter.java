/*
 * Lists what a playback screen asks of its presenter: starting and finishing, streaming from an
 * offset with seek, pause and resume, player mode, deleting, downloading and saving a file,
 * aborting, and database steps for duplicates and video records. deleteFinish and
 * downloadStorageDataFinish carry @Keep, so code shrinking keeps them in place by name.
 */
package jp.co.galrotra.daction360s.activity.streaimng;

import android.support.annotation.Keep;

import jp.co.galrotra.daction360s.util.device.FileInfo;

public interface StreamingPresenter {

    void startPresenter();

    void setStreamingPath(String streamingPath);

    void startMovieStreaming(int offset, boolean autoPlay);

    void seekMovieStreaming(int offset, boolean autoPlay);

    void controlPauseMovieStreaming();

    void controlResumeMovieStreaming();

    void stopMovieStreaming();

    void startPlayerMode();

    void stopPlayerMode();

    void deleteFile();

    @Keep
    void deleteFinish();

    void downloadStorageData();

    void saveFile(String directoryName, String streamingPath);

    void abortDownload();

    @Keep
    void downloadStorageDataFinish();

    void finishPlayer();

    void saveLog(String galleryFilePath, String savePath, String tempSaveFilePath);

    void finishPresenter();

    void removeDuplicate(String cameraDirectory, FileInfo fileInfo);

    void saveDatabase(String streamingPath, String firstDuplicatedDirectory, FileInfo fileInfo,
                      String fileDirectory, FileInfo duplicateFileInfo);

    void insertVideoManagement(String fileName, String directoryName, FileInfo fileInfo, String savePath, FileInfo saveFileInfo, byte[] thumbnailImage);

}
