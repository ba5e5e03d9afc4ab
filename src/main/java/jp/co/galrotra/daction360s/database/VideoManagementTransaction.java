/*
 * Inserts one tVideoManagement row as a Realm transaction. The constructor captures the new file
 * name, the source path and its FileInfo, plus an optional center-recording path with its own
 * FileInfo and an optional thumbnail. execute builds the row from these values and inserts it.
 * Each run draws a fresh random UUID as the primary key, so executing the same transaction twice
 * stores two rows instead of updating one.
 */
package jp.co.galrotra.daction360s.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.Realm;

import java.util.UUID;

import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;

public class VideoManagementTransaction implements Realm.Transaction {

    private final String newFileName;
    private final String filePath;
    private final FileInfo fileInfo;
    private final String cFilePath;
    private final FileInfo cFileInfo;
    private final byte[] thumbnail;

    public VideoManagementTransaction(
            @NonNull String newFileName,
            @NonNull String filePath,
            @NonNull FileInfo fileInfo,
            @Nullable String cFilePath,
            @Nullable FileInfo cFileInfo,
            @Nullable byte[] thumbnail) {
        this.newFileName = newFileName;
        this.filePath = filePath;
        this.fileInfo = fileInfo;
        this.cFilePath = cFilePath;
        this.cFileInfo = cFileInfo;
        this.thumbnail = thumbnail;
    }

    /**
     * Returns null when no center-recording path was given. In that case the row stores a null
     * centerRecFileName together with a centerRecFileSize of 0.
     */
    private String createCenterRecFileName() {
        return cFilePath != null ? CMUtil.getFileName(cFilePath) : null;
    }

    // トリガーリストをカンマ区切りの文字列にする
    private String createTriggerList() {
        // Joins the elements with commas and no spaces. For example, elements a, b and c give
        // "a,b,c". An empty list gives an empty string, not null.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fileInfo.shock_trigger_list().size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(fileInfo.shock_trigger_list().get(i));
        }
        return builder.toString();
    }

    private tVideoManagement createVideoManagement() {
        final tVideoManagement videoData = new tVideoManagement();
        videoData.realmSet$primaryKey(UUID.randomUUID().toString());
        videoData.realmSet$originalFilePath(filePath);
        // The folder name comes from filePath, while the file name comes from newFileName, so the
        // stored file name can differ from the last part of originalFilePath.
        videoData.realmSet$folderName(CMUtil.getFolderName(filePath));
        videoData.realmSet$fileName(newFileName);
        videoData.realmSet$width(fileInfo.width());
        videoData.realmSet$height(fileInfo.height());
        videoData.realmSet$type(fileInfo.type());

        videoData.realmSet$fileSize(fileInfo.size());
        videoData.realmSet$thumbnailData(thumbnail);
        videoData.realmSet$thumbnailWidth(fileInfo.thumbWidth());
        videoData.realmSet$thumbnailHeight(fileInfo.thumbHeight());

        videoData.realmSet$centerRecFileName(createCenterRecFileName());
        videoData.realmSet$centerRecFileSize((cFileInfo != null) ? cFileInfo.size() : 0);

        // Stores the capture date as epoch milliseconds via Date.getTime. If captureDate()
        // returned null, this would throw and the transaction would be cancelled.
        videoData.realmSet$captureDateTime(fileInfo.captureDate().getTime());
        videoData.realmSet$recordTime(fileInfo.recordTime());
        videoData.realmSet$recordMode(fileInfo.recordMode());
        videoData.realmSet$operationMode(fileInfo.operationMode());
        videoData.realmSet$triggerAcceleration(fileInfo.trigger_acceleration());
        videoData.realmSet$triggerList(createTriggerList());
        videoData.realmSet$latitude(fileInfo.captureLatitude());
        videoData.realmSet$longitude(fileInfo.captureLongitude());
        videoData.realmSet$scene(fileInfo.shootingScene());
        videoData.realmSet$recNo(fileInfo.recNo());
        videoData.realmSet$driveNo(fileInfo.driveNo());
        videoData.realmSet$orientation(fileInfo.orientation());

        videoData.realmSet$wdr(fileInfo.wdr());
        videoData.realmSet$iso(fileInfo.iso());
        videoData.realmSet$shutter(fileInfo.shutter());

        // A new row starts as not favorite. isInternal records the result of
        // CMDataSaveUtil.isInternal() at the moment of insertion.
        videoData.realmSet$favorite(false);
        videoData.realmSet$isInternal(CMDataSaveUtil.isInternal());

        return videoData;
    }

    @Override
    public void execute(Realm realm) {
        // insert writes the unmanaged object without returning a managed copy, so videoData is not
        // tracked after this call.
        realm.insert(createVideoManagement());
    }
}
