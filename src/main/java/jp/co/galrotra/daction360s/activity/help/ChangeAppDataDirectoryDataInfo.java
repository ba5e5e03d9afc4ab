/*
 * Holds one tVideoManagement record's values in plain fields so they outlive the Realm instance
 * they were read from. CMChangeDirectoryRealmHelpers builds it on lookup and later reads its
 * fields back to create a new record in the other save location. Only classes in this package can
 * construct it.
 */
package jp.co.galrotra.daction360s.activity.help;

import java.util.UUID;

import jp.co.galrotra.daction360s.database.tVideoManagement;

public class ChangeAppDataDirectoryDataInfo {
    /**
     * A fresh random value for each instance, not copied from the record;
     * insertRealmVideoManagement makes its own key and does not read this field.
     */
    public String primaryKey = UUID.randomUUID().toString();
    public String originalFilePath;     // 動画元ファイルパス
    public String folderName;           // フォルダ名
    public String fileName;             // ファイル名
    public int width;                   // 画像幅
    public int height;                  // 画像高さ
    public String type;                 // 動画形式
    public long fileSize;               // ファイルサイズ
    public byte[] thumbnailData;        // サムネデータ(byte[])
    public int thumbnailWidth;          // サムネ幅
    public int thumbnailHeight;         // サムネ高さ
    public String centerRecFileName;    // センターレックファイル名
    public long centerRecFileSize;      // センターレックファイルサイズ
    public long captureDateTime;
    public long recordTime;
    public String recordMode;           // レコーディングモード
    public String operationMode;        // 動作モード
    public double triggerAcceleration;
    public String triggerList;
    public double latitude;             // 緯度
    public double longitude;            // 経度
    public String scene;
    public long recNo;                  // REC.NO.
    public long driveNo;                // DRIVE No.
    public int orientation;             // 画像回転情報
    public int wdr;                     // WDR
    public int iso;                     // ISO
    public String shutter;              // シャッタースピード
    public boolean favorite;            // お気に入り
    /**
     * Boxed, and negated when the record is re-inserted, so it must be non-null by then.
     */
    public Boolean isInternal;

    /**
     * Reads through the generated realmGet$ accessors, so it must run before the source Realm is
     * closed.
     */
    ChangeAppDataDirectoryDataInfo(tVideoManagement changeDirectoryData) {
        this.originalFilePath = changeDirectoryData.realmGet$originalFilePath();
        this.folderName = changeDirectoryData.realmGet$folderName();
        this.fileName = changeDirectoryData.realmGet$fileName();
        this.width = changeDirectoryData.realmGet$width();
        this.height = changeDirectoryData.realmGet$height();
        this.type = changeDirectoryData.realmGet$type();
        this.fileSize = changeDirectoryData.realmGet$fileSize();
        this.thumbnailData = changeDirectoryData.realmGet$thumbnailData();
        this.thumbnailWidth = changeDirectoryData.realmGet$thumbnailWidth();
        this.thumbnailHeight = changeDirectoryData.realmGet$thumbnailHeight();
        this.centerRecFileName = changeDirectoryData.realmGet$centerRecFileName();
        this.centerRecFileSize = changeDirectoryData.realmGet$centerRecFileSize();
        this.captureDateTime = changeDirectoryData.realmGet$captureDateTime();
        this.recordTime = changeDirectoryData.realmGet$recordTime();
        this.recordMode = changeDirectoryData.realmGet$recordMode();
        this.operationMode = changeDirectoryData.realmGet$operationMode();
        this.triggerAcceleration = changeDirectoryData.realmGet$triggerAcceleration();
        this.triggerList = changeDirectoryData.realmGet$triggerList();
        this.latitude = changeDirectoryData.realmGet$latitude();
        this.longitude = changeDirectoryData.realmGet$longitude();
        this.scene = changeDirectoryData.realmGet$scene();
        this.recNo = changeDirectoryData.realmGet$recNo();
        this.driveNo = changeDirectoryData.realmGet$driveNo();
        this.orientation = changeDirectoryData.realmGet$orientation();
        this.wdr = changeDirectoryData.realmGet$wdr();
        this.iso = changeDirectoryData.realmGet$iso();
        this.shutter = changeDirectoryData.realmGet$shutter();
        this.favorite = changeDirectoryData.realmGet$favorite();
        this.isInternal = changeDirectoryData.realmGet$isInternal();
    }
}
