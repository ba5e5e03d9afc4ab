/*
 * Realm model for one recorded video file. It holds the original path, folder and file names, size
 * and dimensions, an optional thumbnail, an optional center-recording file, capture metadata such
 * as time, modes, trigger data and position, the WDR, ISO and shutter values, and the favorite and
 * internal flags. VideoManagementTransaction fills every field through the realmSet$ accessors and
 * inserts the row. DCMigration added isInternal when upgrading from schema version 1. Values go
 * through realmGet$/realmSet$, which the Realm proxy subclass overrides when the object is
 * managed.
 */
package jp.co.galrotra.daction360s.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_galrotra_daction360s_database_tVideoManagementRealmProxyInterface;

/**
 * The class name is also the Realm table name; DCMigration looks it up as "tVideoManagement", so
 * renaming the class breaks that migration step.
 */
public class tVideoManagement extends RealmObject
        implements jp_co_galrotra_daction360s_database_tVideoManagementRealmProxyInterface {

    //プライマリーキー
    @PrimaryKey
    @Required
    public String primaryKey;

    //元のファイルパス
    public String originalFilePath;

    //フォルダ名
    public String folderName;

    //ファイル名
    public String fileName;

    //幅
    public int width;

    //高さ
    public int height;

    //ファイルの種類
    public String type;

    //ファイルサイズ
    public long fileSize;

    //サムネイル画像のバイナリ
    public byte[] thumbnailData;

    //サムネイル画像の幅
    public int thumbnailWidth;

    //サムネイル画像の高さ
    public int thumbnailHeight;

    //画角中心録画のファイル名
    public String centerRecFileName;

    //画角中心録画のファイルサイズ
    public long centerRecFileSize;

    //撮影時間(Unixミリ秒)
    public long captureDateTime;

    //動画記録時間
    public long recordTime;

    //記録モード
    public String recordMode;

    //動作モード
    public String operationMode;

    //トリガー加速度
    public double triggerAcceleration;

    //トリガーリスト(カンマ区切り)
    public String triggerList;

    //緯度
    public double latitude;

    //経度
    public double longitude;

    //シーン名
    public String scene;

    //録画番号
    public long recNo;

    //ドライブ番号
    public long driveNo;

    //画像の向き
    public int orientation;

    //WDR
    public int wdr;

    //ISO
    public int iso;

    //シャッタースピード
    public String shutter;

    //お気に入りフラグ
    public boolean favorite;

    //内部or外部
    public boolean isInternal;

    /**
     * Managed proxies are wired to their Realm context here; objects created with new stay
     * unmanaged until they are inserted.
     */
    public tVideoManagement() {
        // プロキシの場合はオブジェクトコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getter
     */
    @Override
    public String realmGet$primaryKey() {
        // Holds a random UUID string when the row comes from VideoManagementTransaction. The key
        // is required and unique.
        return primaryKey;
    }

    @Override
    public String realmGet$originalFilePath() {
        // The source path exactly as given. folderName is derived from it, but fileName is set
        // separately, so the two need not agree.
        return originalFilePath;
    }

    @Override
    public String realmGet$folderName() {
        return folderName;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public byte[] realmGet$thumbnailData() {
        // Null when no thumbnail was supplied. thumbnailWidth and thumbnailHeight are still taken
        // from the FileInfo in that case, so nonzero sizes do not prove a thumbnail exists.
        return thumbnailData;
    }

    @Override
    public int realmGet$thumbnailWidth() {
        return thumbnailWidth;
    }

    @Override
    public int realmGet$thumbnailHeight() {
        return thumbnailHeight;
    }

    @Override
    public String realmGet$centerRecFileName() {
        // Null, with centerRecFileSize 0, when the row was inserted without a center recording.
        return centerRecFileName;
    }

    @Override
    public long realmGet$centerRecFileSize() {
        return centerRecFileSize;
    }

    @Override
    public long realmGet$captureDateTime() {
        // Milliseconds since the epoch, as produced by Date.getTime(); new Date(value) turns it
        // back into a Date.
        return captureDateTime;
    }

    @Override
    public long realmGet$recordTime() {
        return recordTime;
    }

    @Override
    public String realmGet$recordMode() {
        return recordMode;
    }

    @Override
    public String realmGet$operationMode() {
        return operationMode;
    }

    @Override
    public double realmGet$triggerAcceleration() {
        return triggerAcceleration;
    }

    @Override
    public String realmGet$triggerList() {
        // Comma-joined list with no spaces, for example "a,b". An empty string means no triggers.
        // Note that splitting "" on "," yields one empty element, not zero.
        return triggerList;
    }

    @Override
    public double realmGet$latitude() {
        // A primitive double, so unlike the Double fields of GpsLogData it can never be null.
        // Every row carries a number here.
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$scene() {
        return scene;
    }

    @Override
    public long realmGet$recNo() {
        return recNo;
    }

    @Override
    public long realmGet$driveNo() {
        return driveNo;
    }

    @Override
    public int realmGet$orientation() {
        return orientation;
    }

    @Override
    public int realmGet$wdr() {
        return wdr;
    }

    @Override
    public int realmGet$iso() {
        return iso;
    }

    @Override
    public String realmGet$shutter() {
        return shutter;
    }

    @Override
    public boolean realmGet$favorite() {
        // False when the row is inserted by VideoManagementTransaction; setFavorite changes it
        // afterwards.
        return favorite;
    }

    @Override
    public boolean realmGet$isInternal() {
        // A required boolean added by DCMigration's step from version 1. Rows that existed before
        // that upgrade read true.
        return isInternal;
    }

    /**
     * Setter
     */
    @Override
    public void realmSet$primaryKey(String primaryKey) {
        // Realm rejects changing the primary key of a managed object, so set this only before
        // insertion.
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$originalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    @Override
    public void realmSet$folderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void realmSet$thumbnailData(byte[] thumbnailData) {
        // On an unmanaged object this keeps the caller's array itself. Any change to that array
        // before insertion is therefore also seen here.
        this.thumbnailData = thumbnailData;
    }

    @Override
    public void realmSet$thumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    @Override
    public void realmSet$thumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    @Override
    public void realmSet$centerRecFileName(String centerRecFileName) {
        this.centerRecFileName = centerRecFileName;
    }

    @Override
    public void realmSet$centerRecFileSize(long centerRecFileSize) {
        this.centerRecFileSize = centerRecFileSize;
    }

    @Override
    public void realmSet$captureDateTime(long captureDateTime) {
        // Expects epoch milliseconds, the same unit that VideoManagementTransaction writes through
        // Date.getTime().
        this.captureDateTime = captureDateTime;
    }

    @Override
    public void realmSet$recordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public void realmSet$recordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    @Override
    public void realmSet$operationMode(String operationMode) {
        this.operationMode = operationMode;
    }

    @Override
    public void realmSet$triggerAcceleration(double triggerAcceleration) {
        this.triggerAcceleration = triggerAcceleration;
    }

    @Override
    public void realmSet$triggerList(String triggerList) {
        // Readers split this value on commas, so it should keep the "a,b,c" form that
        // VideoManagementTransaction builds.
        this.triggerList = triggerList;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$scene(String scene) {
        this.scene = scene;
    }

    @Override
    public void realmSet$recNo(long recNo) {
        this.recNo = recNo;
    }

    @Override
    public void realmSet$driveNo(long driveNo) {
        this.driveNo = driveNo;
    }

    @Override
    public void realmSet$orientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$wdr(int wdr) {
        this.wdr = wdr;
    }

    @Override
    public void realmSet$iso(int iso) {
        this.iso = iso;
    }

    @Override
    public void realmSet$shutter(String shutter) {
        this.shutter = shutter;
    }

    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void realmSet$isInternal(boolean isInternal) {
        // Defaults to false on a new object unless set. Only the migration path fills true
        // automatically.
        this.isInternal = isInternal;
    }

    /**
     * The getX/setX forms that the callers use, handed on to the accessors above
     */
    public String getFileName() { return realmGet$fileName(); }
    /**
     * Only fileName and folderName have getX forms; every other field is read through its
     * realmGet$ accessor.
     */
    public String getFolderName() { return realmGet$folderName(); }
    public void setCaptureDateTime(long captureDateTime) { realmSet$captureDateTime(captureDateTime); }
    public void setCenterRecFileName(String centerRecFileName) { realmSet$centerRecFileName(centerRecFileName); }
    public void setCenterRecFileSize(long centerRecFileSize) { realmSet$centerRecFileSize(centerRecFileSize); }
    public void setDriveNo(long driveNo) { realmSet$driveNo(driveNo); }
    public void setFavorite(boolean favorite) { realmSet$favorite(favorite); }
    public void setFileName(String fileName) { realmSet$fileName(fileName); }
    public void setFileSize(long fileSize) { realmSet$fileSize(fileSize); }
    public void setFolderName(String folderName) { realmSet$folderName(folderName); }
    public void setHeight(int height) { realmSet$height(height); }
    /**
     * The setter drops the "is" prefix, but the stored field stays isInternal.
     */
    public void setInternal(boolean isInternal) { realmSet$isInternal(isInternal); }
    public void setIso(int iso) { realmSet$iso(iso); }
    public void setLatitude(double latitude) { realmSet$latitude(latitude); }
    public void setLongitude(double longitude) { realmSet$longitude(longitude); }
    public void setOperationMode(String operationMode) { realmSet$operationMode(operationMode); }
    public void setOrientation(int orientation) { realmSet$orientation(orientation); }
    public void setOriginalFilePath(String originalFilePath) { realmSet$originalFilePath(originalFilePath); }
    public void setPrimaryKey(String primaryKey) { realmSet$primaryKey(primaryKey); }
    public void setRecNo(long recNo) { realmSet$recNo(recNo); }
    public void setRecordMode(String recordMode) { realmSet$recordMode(recordMode); }
    public void setRecordTime(long recordTime) { realmSet$recordTime(recordTime); }
    public void setScene(String scene) { realmSet$scene(scene); }
    public void setShutter(String shutter) { realmSet$shutter(shutter); }
    /**
     * Stores the array by reference on unmanaged objects, like realmSet$thumbnailData.
     */
    public void setThumbnailData(byte[] thumbnailData) { realmSet$thumbnailData(thumbnailData); }
    public void setThumbnailHeight(int thumbnailHeight) { realmSet$thumbnailHeight(thumbnailHeight); }
    public void setThumbnailWidth(int thumbnailWidth) { realmSet$thumbnailWidth(thumbnailWidth); }
    public void setTriggerAcceleration(double triggerAcceleration) { realmSet$triggerAcceleration(triggerAcceleration); }
    public void setTriggerList(String triggerList) { realmSet$triggerList(triggerList); }
    public void setType(String type) { realmSet$type(type); }
    public void setWdr(int wdr) { realmSet$wdr(wdr); }
    /**
     * Unlike the tVideoManagement constructor, these setters do no checks, so values pass straight
     * through to the accessors.
     */
    public void setWidth(int width) { realmSet$width(width); }
}
